/*
 * Two URL handling options, grouped into EnumSets by UrlModes.
 */
package app.url;

public enum UrlMode {
    DROP_FRAGMENT,
    NORMALIZE;

    private UrlMode() {
    }
}
