/*
 * Reports whether the app runs as an instant app, caching the answer for one application context.
 * On O and later the package manager answers; on older versions the answer is whether a supervisor
 * runtime class can be loaded.
 */
package appinfo;

import platform.VersionChecks;

import android.content.Context;

public abstract class InstantAppUtil {
    private static Boolean cachedInstantApp = null;
    private static Context appContext = null;

    public static synchronized boolean isInstantApp2(Context context){
        Context appContext = context.getApplicationContext();

        // The check is recomputed when nothing is cached yet or when a different application
        // context arrives, compared by reference.
        if (InstantAppUtil.appContext == null || InstantAppUtil.cachedInstantApp == null || InstantAppUtil.appContext != appContext){
            InstantAppUtil.cachedInstantApp = null;
            if (VersionChecks.isAtLeastO()){
                cachedInstantApp = appContext.getPackageManager().isInstantApp();
            }else {
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedInstantApp = true;
                }catch (ClassNotFoundException e){
                    cachedInstantApp = false;
                }
            }
        }

        InstantAppUtil.appContext = appContext;
        return InstantAppUtil.cachedInstantApp;
    }
}
