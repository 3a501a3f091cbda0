/*
 * A plain holder filled from a device's /status JSON; netstat starts at 0.
 */
package com.galsaza.model;

/**
 * A device's status; netstat 2 means it is on the network and online.
 */
public class DeviceProperty {

    public int netstat;
}
