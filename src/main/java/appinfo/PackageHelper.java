/*
 * Wraps a Context to answer permission and package questions, mostly by delegating to
 * PackageManager. isInstantAppCaller uses InstantAppUtil's cached check when the caller is this
 * process and asks the package manager about other callers' packages. checkPackageForUid confirms
 * that a package belongs to a uid: through AppOpsManager on KitKat and later, and before that by
 * scanning the uid's package list.
 */
package appinfo;

import platform.VersionChecks;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import androidx.core.util.Pair;

public class PackageHelper {
    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * Checks the binder caller's permission, or this process's own when no IPC is in progress, and
     * returns PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public int checkCallingPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String packageName){
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo getApplicationInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getApplicationLabel2(String packageName) throws PackageManager.NameNotFoundException {

        return this.context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public Pair getAppLabelAndIcon(String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = this.context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(this.context.getPackageManager().getApplicationLabel(applicationInfo), this.context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    public PackageInfo getPackageInfo2(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isInstantAppCaller(){
        // A calling uid equal to our own means the call comes from this process, so the cached
        // self-check answers.
        if (Binder.getCallingUid() == android.os.Process.myUid()){
            return InstantAppUtil.isInstantApp2(this.context);
        }else {
            // Before O there is no per-package instant app query, so other callers count as not
            // instant.
            if (VersionChecks.isAtLeastO()){
                String packageName = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
                if (packageName != null){
                    return this.context.getPackageManager().isInstantApp(packageName);
                }
            }

            return false;
        }
    }

    public final boolean checkPackageForUid(int uid, String packageName){

        if (VersionChecks.isAtLeastKitKat()){
            try {
                AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);

                if (appOpsManager == null){
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }

                // checkPackage throws SecurityException when the package does not belong to the
                // uid, and the catch turns that into false.
                appOpsManager.checkPackage(uid, packageName);
                return true;
            }catch (SecurityException e){
                return false;
            }

        }else {
            String[] packagesForUid = this.context.getPackageManager().getPackagesForUid(uid);

            // A null package name or no packages for the uid gives false; otherwise an exact match
            // with any listed name gives true.
            if (packageName != null && packagesForUid != null){

                for (int i = 0; i < packagesForUid.length; ++i) {
                    if (packageName.equals(packagesForUid[i])){
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
