package com.belrebex.framework;

/**
 * Attribute id arrays used to read styled attributes; entry order matches the index each value is
 * read from.
 */
public abstract class StyleableAttributes {

    public static final int[] attrsPrimary = {2130969104};

    public static final int[] attrsSecondary = {2130969118, 2130969119};

    public static final int[] attrsTertiary = {16842964};

    public static final int[] attrsQuaternary = {2130969232};

    public static final int[] attrsQuinary = {16842994, 16843062, 2130968616, 2130968980, 2130969092, 2130969093, 2130969094, 2130969095, 2130969108, 2130969230, 2130969231, 2130969234, 2130969235};
}
