package com.belrebex.framework.fragments;

/**
 * Plain holder of a label, enabled state and size values.
 */
public final class DialogSettings
{
    public String  label;
    public boolean enabled;

    public int width;
    public int height;

    public DialogSettings() {}
}
