package com.calmevel.baob.network.response.model;

/**
 * A row of the settings list; tag is the login method it binds, isBind its state.
 */
public class SettingItem {
    public String title;
    public String tag;
    public boolean isBind;
}
