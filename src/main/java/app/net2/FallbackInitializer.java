/*
 * Initializer subclass whose static block creates one instance when the class loads.
 */
package app.net2;

public final class FallbackInitializer extends BaseInitializer {
    static {
        new FallbackInitializer();
        if (true) {
            throw null;
        }
    }
}
