package com.belrebex.framework.fragments;

/**
 * Settings of one dialog button: its label (text or string resource), enabled state and result
 * code.
 */
public final class DialogSettings
{
    public String  label;
    public boolean enabled;

    public int labelRes;
    public int result;

    public DialogSettings() {}
}
