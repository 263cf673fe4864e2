package com.belrebex.framework;

/**
 * Attribute id arrays used to read styled attributes; entry order matches the index each value is
 * read from.
 */
public abstract class StyleableAttributes {
    // aapt can give attributes no other type id than 0x7f01, so the attributes read here are named
    // rather than written as the 0x7f04.... numbers; no code reads the other numbered entries.

    public static final int[] HIDEABLE_PREFERENCE_CATEGORY = {R.attr.hideKey};

    public static final int[] LOADING_SCREEN = {R.attr.loadingBackground, R.attr.loadingImage};

    public static final int[] BACKGROUND_PREFERENCE = {android.R.attr.background};

    public static final int[] NUMBER_EDIT_PREFERENCE = {R.attr.allowNegative};

    public static final int[] SEEK_BAR_PREFERENCE = {android.R.attr.layout, android.R.attr.max, 2130968616, 2130968980, R.attr.seekDefault, 2130969093, R.attr.seekMax, R.attr.seekMin, 2130969108, 2130969230, R.attr.seekInteger, R.attr.seekFormat, R.attr.seekTextSize};
}
