// Stand-in for the game engine (the native library MainActivity loads): the shadows in this folder
// answer the Java classes' native methods. It records every native call it receives (name and
// arguments) and answers plainly, as a shipped (release) build would. It has no other logic.
package engine;

import com.belrebex.library.sdl.FeralSDLActivity;
import com.belrebex.nativeframework.FeralGameActivityInterface;
import com.belrebex.nativeframework.types.VariantData;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EngineStandIn {
    /** The version FeralSDLActivity checks against its SDL_*_VERSION constants. */
    static final String VERSION = "2.30.11";

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    /** Preference values the engine was given, by name; web view properties, by group and key. */
    private static final Map<String, VariantData> preferences = new HashMap<>();
    private static final Map<String, String> properties = new HashMap<>();

    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            String list = Arrays.deepToString(args);
            return name + "(" + list.substring(1, list.length() - 1) + ")";
        }
    }

    private EngineStandIn() {
    }

    public static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /** The arguments of the latest call named {@code name}, or null. */
    public static Object[] last(String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).name.equals(name)) {
                    return calls.get(i).args;
                }
            }
        }
        return null;
    }

    public static int count(String name) {
        synchronized (calls) {
            return (int) calls.stream().filter(call -> call.name.equals(name)).count();
        }
    }

    public static void reset() {
        calls.clear();
        synchronized (preferences) {
            preferences.clear();
            properties.clear();
        }
    }

    // Preference natives: keep the values given and return them.

    static void setPreferences(String[] names, VariantData[] values) {
        synchronized (preferences) {
            for (int i = 0; i < names.length && i < values.length; i++) {
                preferences.put(names[i], values[i]);
            }
        }
    }

    static VariantData[] getPreferences(String[] names) {
        VariantData[] values = new VariantData[names.length];
        synchronized (preferences) {
            for (int i = 0; i < names.length; i++) {
                values[i] = preferences.get(names[i]);
            }
        }
        return values;
    }

    static boolean getPreferenceBool(String name) {
        VariantData value;
        synchronized (preferences) {
            value = preferences.get(name);
        }
        return value != null && value.isValid() && value.getBoolean();
    }

    static void setProperty(String group, String key, String value) {
        synchronized (preferences) {
            properties.put(group + "/" + key, value);
        }
    }

    static String getProperty(String group, String key) {
        synchronized (preferences) {
            return properties.get(group + "/" + key);
        }
    }

    static void resetProperties() {
        synchronized (preferences) {
            properties.clear();
        }
    }

    /** As the engine does: the licence checker it is handed goes back to the activity's bindLicenseService. */
    static void performNotchCalibration(Object view) {
        if (!(view instanceof View)) {
            ((FeralGameActivityInterface) FeralSDLActivity.getContext()).bindLicenseService(view);
        }
    }
}
