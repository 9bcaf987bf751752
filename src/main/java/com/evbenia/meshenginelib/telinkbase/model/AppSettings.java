package com.evbenia.meshenginelib.telinkbase.model;

public abstract class AppSettings {

    /**
     * If online status notification is supported
     */
    public static boolean ONLINE_STATUS_ENABLE;
}
