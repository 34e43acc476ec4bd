/*
 * Holds a device ID and a platform name, given once to the constructor and only read through the
 * getters.
 */
package com.prirevik.rpg;

public class DeviceInfo {
    private String deviceID;
    private String platform;

    public DeviceInfo(String deviceID, String platform) {
        this.deviceID = deviceID;
        this.platform = platform;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public String getPlatform() {
        return this.platform;
    }
}
