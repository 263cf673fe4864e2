/*
 * Stores handlers keyed by scheme lowercased with the English locale, so case does not matter and
 * folding does not depend on the device locale. A later registration for the same scheme replaces
 * the earlier one.
 */
package app.registry;

import common.DaemonThreadFactory;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class CaseInsensitiveRegistry {
    public final ConcurrentHashMap handlers = new ConcurrentHashMap();

    public final void register(String scheme, DaemonThreadFactory handler) {
        String key = scheme.toLowerCase(Locale.ENGLISH);
        handlers.put(key, handler);
    }
}
