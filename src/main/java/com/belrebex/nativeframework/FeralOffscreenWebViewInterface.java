package com.belrebex.nativeframework;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView base for offscreen rendering; the static natives give access to the native property
 * bridge and capture drawing.
 */
public abstract class FeralOffscreenWebViewInterface extends WebView {

    public FeralOffscreenWebViewInterface(Context context) {
        super(context);
    }

    public FeralOffscreenWebViewInterface(Context context, AttributeSet set) {
        super(context, set);
    }

    public FeralOffscreenWebViewInterface(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    /**
     * The int argument is ignored and no AttributeSet is passed, so this behaves like the
     * Context-only constructor.
     */
    public FeralOffscreenWebViewInterface(Context context, int i) {
        super(context);
    }

    /**
     * @brief Returns the first value for the property specified by the group and key.
     * @param group    Set name
     * @param key      Property name
     * @return Property value
     */
    public static native String nativeGetPropertyValue(String group, String key);

    /**
     * @brief Set new or replace value for property specified for group and key
     * @param group    Set name
     * @param key      Property name
     * @param value    New/replacement value for property
     * @return true if bridge updated
     */
    public static native boolean nativeSetPropertyValue(String group, String key, String value);

    /**
     * @brief Register new property list entry
     * @param group    Set name
     * @param key      Property name
     * @param value    Default value for property
     * @return true if bridge updated
     */
    public static native boolean nativeRegisterProperty(String group, String key, String value);

    /**
     * @brief Reset java property set and update bridge
     * @return true if bridge updated
     */
    public static native boolean nativeResetPropertyList();

    /**
     * @brief Request the WebView capture is drawn
     * @param object    Capture target
     * @param id    Callback Id value
     * @return true if draw started
     */
    public static native boolean nativeCaptureDraw(Object object, int id);
}
