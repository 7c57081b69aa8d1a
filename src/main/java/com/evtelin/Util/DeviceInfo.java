package com.evtelin.Util;

public class DeviceInfo {

    /**
     * The device time in milliseconds that events and stored requests carry.
     */
    public static long getTime() {
        return System.currentTimeMillis();
    }
}
