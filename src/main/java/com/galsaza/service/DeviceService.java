/*
 * A process-wide list of devices, looked up by uuid and replaced by uuid when a device is added
 * again.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices the app knows of.
 */
public class DeviceService {

    private static final DeviceService instance = new DeviceService();

    /**
     * Copy-on-write, so a loop over getDevices never throws ConcurrentModificationException and
     * sees the list as it was when the loop began.
     */
    private final List<DeviceItem> devices = new CopyOnWriteArrayList<>();

    public static DeviceService getInstance() {
        return instance;
    }

    public List<DeviceItem> getDevices() {
        return devices;
    }

    public DeviceItem getDevice(String uuid) {
        for (DeviceItem device : devices) {
            // A device with a null uuid never matches, so adding it again appends a second entry.
            if (device.uuid != null && device.uuid.equals(uuid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Adds the device, in place of a known one with the same uuid.
     */
    public void addDevice(DeviceItem device) {
        // With no match, getDevice returns null and remove does nothing; the new device always
        // goes to the end of the list.
        devices.remove(getDevice(device.uuid));
        devices.add(device);
    }
}
