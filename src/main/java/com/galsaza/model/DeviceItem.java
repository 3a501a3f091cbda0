/*
 * One known device: its name, the SSID it shows, its uuid, its address and its last reported
 * status.
 */
package com.galsaza.model;

public class DeviceItem {

    public String Name;

    public String ssidName;

    public String uuid;

    /**
     * Where the device answers: host, or host:port.
     */
    public String IP;

    public DeviceProperty devStatus = new DeviceProperty();
}
