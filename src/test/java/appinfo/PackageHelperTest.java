/*
 * Runs PackageHelper and InstantAppUtil under Robolectric against the app's own package: lookups
 * of info, label, icon and version, uid and permission checks, and the caching of the instant-app
 * answer. Calls on the shadow package manager and binder set the instant flag and the calling uid
 * that the later checks see.
 */
package appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageHelper helper = new PackageHelper(app);
    private final String me = app.getPackageName();

    @Test
    public void tellsAboutThisApp() throws Exception {
        assertEquals(me, helper.getApplicationInfo2(me, 0).packageName);
        assertEquals("Dicionário", helper.getApplicationLabel2(me).toString());
        Pair labelAndIcon = helper.getAppLabelAndIcon(me);
        assertEquals("Dicionário", labelAndIcon.first.toString());
        assertTrue(labelAndIcon.second instanceof Drawable);
        assertEquals("3.0.11", helper.getPackageInfo2(me, 0).versionName);
        // A package that is not installed throws NameNotFoundException rather than returning null.
        assertThrows(PackageManager.NameNotFoundException.class, () -> helper.getPackageInfo2("com.example.absent", 0));
        assertFalse(helper.isInstantAppCaller());
        assertTrue(helper.checkPackageForUid(Process.myUid(), me));
        assertFalse(helper.checkPackageForUid(Process.myUid(), "com.example.absent"));
    }

    @Test
    public void permissionChecksAnswerGrantedOrDenied() {
        // CAMERA is denied until the shadow application grants it at run time.
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkCallingPermission(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkCallingPermission(Manifest.permission.CAMERA));

        // For the app's own package INTERNET is granted, while CAMERA still counts as denied even
        // after the grant above.
        assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkPackagePermission(Manifest.permission.INTERNET, me));
        assertEquals(PackageManager.PERMISSION_DENIED, helper.checkPackagePermission(Manifest.permission.CAMERA, me));
    }

    @Test
    public void instantAppAnswerIsCachedPerApplicationContextAndAskedForOtherCallers() {
        assertFalse(InstantAppUtil.isInstantApp2(app));
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(me).applicationInfo;
        // Setting the instant flag on the package's own ApplicationInfo changes what a fresh
        // lookup finds, without clearing any cached answer.
        info.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        // the same application context keeps the answer it had
        assertFalse(InstantAppUtil.isInstantApp2(app));
        assertFalse(new PackageHelper(app).isInstantAppCaller());
        // another one asks again
        Context other = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // The wrapper returns itself as its application context, so it is a different cache key
        // and its lookup sees the flag.
        assertTrue(InstantAppUtil.isInstantApp2(other));
        // The cache keeps one context's answer at a time: after other has asked, app is looked up
        // again and now reads true.
        assertTrue(InstantAppUtil.isInstantApp2(app));

        // a caller from another uid is asked about by its package name; an unknown uid is not instant
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        assertFalse(helper.isInstantAppCaller());
        // Once the other uid is named as this package, which is now flagged instant, the caller
        // counts as instant.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid() + 1, me);
        assertTrue(helper.isInstantAppCaller());
    }
}
