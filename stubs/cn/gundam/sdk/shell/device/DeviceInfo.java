/*
 * Stand-in for the UC game SDK's device information (a device is not rebuilt here): no phone ids,
 * the MAC address Android answers to apps, and an install id made once per process.
 */
package cn.gundam.sdk.shell.device;

import java.util.UUID;

public class DeviceInfo {

    private static final String INSTALL_ID = UUID.randomUUID().toString();

    public static String getImei() {
        return "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getMac() {
        return "02:00:00:00:00:00";
    }

    public static String getAndroidId() {
        return "";
    }

    public static String getInstallId() {
        return INSTALL_ID;
    }
}
