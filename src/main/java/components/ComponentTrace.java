package components;

import android.os.Trace;

/**
 * Marks component creations as sections of the system trace.
 */
public abstract class ComponentTrace {

    public static void begin(String name) {
        Trace.beginSection(name);
    }

    public static void end() {
        Trace.endSection();
    }
}
