/*
 * Fixed int arrays of attribute resource ids, each listed in ascending order. Several overlap:
 * FIVE_ATTRS is FOUR_ATTRS plus the single id in ONE_ATTR, TEN_ATTRS holds all of SIX_ATTRS plus
 * four more ids, and TEN_ATTRS_COPY repeats TEN_ATTRS value for value as a separate array.
 */
package app.style;

public abstract class StyleableIds {
    public static final int[] SIX_ATTRS = {16843247, 16843248, 16843249, 2130968764, 2130969148, 2130969149};
    public static final int[] TWELVE_ATTRS = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968757, 2130968758,
            2130968759, 2130968763, 2130969010, 2130969047};
    public static final int[] ONE_ATTR = {2130969233};
    /**
     * Equals FOUR_ATTRS with ONE_ATTR's id appended at the end.
     */
    public static final int[] FIVE_ATTRS = {16842930, 16843256, 2130968796, 2130968797, 2130969233};
    public static final int[] FOUR_ATTRS = {16842930, 16843256, 2130968796, 2130968797};
    public static final int[] THIRTY_SIX_ATTRS = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
            16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968621, 2130968623,
            2130968751, 2130968754, 2130968794, 2130968795, 2130968840, 2130968860, 2130968861, 2130968878, 2130968880,
            2130968885, 2130969021, 2130969039, 2130969098, 2130969103, 2130969112, 2130969147, 2130969199, 2130969250};
    public static final int[] THREE_ATTRS = {16843239, 2130968876, 2130969022};
    public static final int[] FOUR_ATTRS_SECOND = {16843039, 16843040, 2130968974, 2130968976};
    public static final int[] THIRTEEN_ATTRS = {16842994, 16843062, 2130968616, 2130968980, 2130969092, 2130969093, 2130969094,
            2130969095, 2130969108, 2130969230, 2130969231, 2130969234, 2130969235};
    public static final int[] TEN_ATTRS = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968764, 2130969148, 2130969149,
            2130969156, 2130969157};
    /**
     * Same values as TEN_ATTRS, but a separate array object, so a write to one is not seen through
     * the other.
     */
    public static final int[] TEN_ATTRS_COPY = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968764, 2130969148, 2130969149,
            2130969156, 2130969157};
}
