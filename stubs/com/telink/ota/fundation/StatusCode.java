// Stand-in for Telink's OTA library (com.telink.ota.fundation, spelled so by its callers), not served
// by any registry: the outcome codes of a firmware update over GATT.
package com.telink.ota.fundation;

public enum StatusCode {
    SUCCESS(0, "ota success"),
    STARTED(1, "ota started"),
    BUSY(2, "ota busy"),
    FAIL_CONNECT(3, "device connection failed"),
    FAIL_GET_VERSION(4, "reading the device version failed"),
    FAIL_GET_VERSION_NEW(5, "the device version is not older than the firmware"),
    FAIL_FIRMWARE_CHECK(6, "firmware check failed"),
    FAIL_STOPPED(7, "ota stopped"),
    FAIL_DISCONNECTED(8, "device disconnected");

    public final int code;
    public final String desc;

    StatusCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
