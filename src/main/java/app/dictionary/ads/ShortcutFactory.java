/*
 * Builds a ShortcutInfo.Builder for a context and shortcut id; ShortcutInfo needs API level 25.
 */
package app.dictionary.ads;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutFactory {
    public static ShortcutInfo.Builder createBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }
}
