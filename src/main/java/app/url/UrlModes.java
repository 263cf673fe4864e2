/*
 * Holds NONE as zero and, at class load, builds the empty, single-mode and both-mode UrlMode sets.
 */
package app.url;

import java.util.EnumSet;

public abstract class UrlModes {
    public static final int NONE = 0;

    static {
        EnumSet.noneOf(UrlMode.class);
        UrlMode urlMode = UrlMode.DROP_FRAGMENT;
        EnumSet.of(urlMode);
        UrlMode urlMode2 = UrlMode.NORMALIZE;
        EnumSet.of(urlMode2);
        EnumSet.of(urlMode, urlMode2);
    }
}
