package platform;

import android.os.Build;

/**
 * Platform version checks shared by the app-info helpers.
 */
public abstract class VersionChecks {

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
