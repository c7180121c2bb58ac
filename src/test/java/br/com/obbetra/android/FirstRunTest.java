/*
 * Robolectric tests of what a launch does depending on the version_code, total_app_executions,
 * last_rate_dialog_show and show_rate_dialog values in the default shared preferences. With no
 * stored version the app opens IntroActivity, shows a rating dialog and sends NotifyInstall to the
 * server. A lower stored version shows the dialog and sends NotifyUpgrade without the intro, and
 * either way version 25 is stored afterwards. The rate-app dialog depends on the run count and on
 * when it was last shown, and a newer version reported by the server leads to an update
 * notification. The notice counts are read before each launch, so the checks are of a rise by
 * exactly one.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dictionaryserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void freshInstallOpensTheIntroShowsTheRatingDialogAndNotifiesTheInstall() throws Exception {
        DictionaryServer server = AppDriver.server();
        // Read before launch so the check below needs one new NotifyInstall whatever was counted
        // before.
        int installs = server.notices("NotifyInstall");
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        // The notice is sent in the background, so this waits up to 10000 ms.
        assertTrue(AppDriver.idleUntil(() -> server.notices("NotifyInstall") == installs + 1, 10000));

        // On a fresh install, the first activity the home screen starts is the intro.
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // Builds the intro from that exact intent; setup() carries it through create, start and
        // resume.
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.intro_start).performClick();
        assertTrue(introActivity.isFinishing());

        // The rating dialog shows on the home screen after the intro has closed.
        Dialog rating = ratingDialog();
        assertTrue(((TextView) rating.findViewById(R.id.rating_text)).getText().toString()
                .startsWith("Este dicionário é feito por quem usa. Vote"));
        rating.findViewById(R.id.rating_close_button).performClick();
        assertTrue(AppDriver.idleUntil(() -> !rating.isShowing(), 2000));
        // The current version, 25, is stored, so the next launch is no longer a fresh install.
        assertEquals(25, prefs().getInt("version_code", -1));
    }

    @Test
    public void aLowerStoredVersionShowsTheRatingDialogAndNotifiesTheUpgrade() throws Exception {
        // Stored version 24 is lower than 25, so this launch counts as an upgrade.
        prefs().edit().putInt("version_code", 24).apply();
        DictionaryServer server = AppDriver.server();
        int upgrades = server.notices("NotifyUpgrade");
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(AppDriver.idleUntil(() -> server.notices("NotifyUpgrade") == upgrades + 1, 10000));

        assertTrue(ratingDialog().findViewById(R.id.rating_text).isShown());
        // An upgrade starts no intro activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(25, prefs().getInt("version_code", -1));
    }

    @Test
    public void rateAppDialogShowsFromTheThirdRunADayAfterTheLastUntilNever() throws Exception {
        long now = System.currentTimeMillis();
        // lastShown of 1 ms since the epoch is long past, yet a second run still shows nothing.
        assertNull(runAgain(1, 1));                 // second run on this version
        // At the third run, a dialog last shown an hour ago is not shown again.
        assertNull(runAgain(2, now - 3600000));     // third run, an hour after the last
        // At the third run with the last showing long past, the dialog shows.
        AlertDialog rate = runAgain(2, 1);          // third run, a day after
        assertTrue(((TextView) rate.findViewById(R.id.alertTitle)).getText().toString()
                .startsWith(RuntimeEnvironment.getApplication().getString(R.string.rate_dialog_title)));

        // The neutral button stores show_rate_dialog as false, which turns the dialog off for
        // good.
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(AppDriver.idleUntil(() -> !rate.isShowing(), 2000));
        assertFalse(prefs().getBoolean("show_rate_dialog", true));
        // Even a sixth run with the last showing long past shows no dialog after that choice.
        assertNull(runAgain(5, 1));
    }

    @Test
    public void aReplyAskingForANewerVersionPostsTheUpdateNotification() throws Exception {
        DictionaryServer server = AppDriver.server();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitForPage(AppDriver.launch(new Intent(Intent.ACTION_MAIN)), null);
        // A server reporting the installed version leads to no notification.
        assertEquals(0, shadowOf(notifications).size());

        // The finally block puts 25 back so the newer version stays confined to this launch.
        server.setLatestVersionCode(26);
        try {
            AppDriver.waitForPage(AppDriver.launch(new Intent(Intent.ACTION_MAIN)), null);
        } finally {
            server.setLatestVersionCode(25);
        }
        // The update notification is posted with id 1.
        assertEquals("Nova versão disponível",
                shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());
        // posted on a channel the app holds, or Android 8 and later show nothing
        assertEquals("Atualizações", notifications.getNotificationChannel(
                shadowOf(notifications).getNotification(1).getChannelId()).getName().toString());
    }

    /**
     * A launch of the installed version after the given number of earlier runs, the rate-app
     * dialog last shown at the given time; returns the rate-app dialog it shows, or null.
     */
    private static AlertDialog runAgain(long runs, long lastShown) throws Exception {
        // apply() updates the in-memory values at once, so the launch below reads them even before
        // they reach disk.
        prefs().edit().putInt("version_code", 25).putLong("total_app_executions", runs)
                .putLong("last_rate_dialog_show", lastShown).apply();
        // Clears Robolectric's dialog record so that getLatestDialog sees only what this launch
        // shows.
        ShadowDialog.reset();
        AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        // The app raises the run count by one on launch; reaching runs + 1 marks that its start-up
        // check has run.
        assertTrue(AppDriver.idleUntil(() -> prefs().getLong("total_app_executions", 0) == runs + 1, 10000));
        // Runs any show() still waiting on the main looper before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is not an AlertDialog, or one no longer showing, counts as no rate-app
        // dialog.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static Dialog ratingDialog() {
        // The rating dialog appears after start-up work, so this waits up to 5000 ms for any
        // dialog.
        assertTrue(AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences prefs() {
        // The same default preferences the app reads at launch, here seeded and checked by the
        // tests.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
