/*
 * Initializer subclass whose static block creates one instance at class load.
 */
package app.net2;

public final class NullHolder extends BaseInitializer {
    static {
        new NullHolder();
        if (true) {
            throw null;
        }
    }
}
