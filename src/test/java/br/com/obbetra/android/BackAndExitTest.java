/*
 * Robolectric tests of back-key handling in DiHomeActivity, driven through AppDriver. Each test
 * opens the home page, scrolls to the fourth word-of-the-day card and taps its word to load that
 * word's definition page. Back must then restore the same home cards at the same scroll position.
 * With nothing behind the home page, back raises an exit dialog: its positive button finishes the
 * activity. A long back press on the definition page raises the same dialog, and its negative
 * button leaves the page as it was.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackAndExitTest {

    @Before
    public void notAFirstRun() {
        // Runs before every test, so each launch below starts from whatever state
        // AppDriver.installedBefore sets up.
        AppDriver.installedBefore();
    }

    private static void pressBack(DiHomeActivity activity) {
        // Sends a complete key press through the activity's own dispatch, down first and then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static int firstVisible(DiHomeActivity activity) {
        // The cast assumes the home list uses a LinearLayoutManager; the result is
        // RecyclerView.NO_POSITION (-1) while nothing is laid out.
        return ((LinearLayoutManager) activity.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Home scrolled to its fourth card, whose word is then tapped: returns the home cards.
     */
    private static List<String> openTheFourthWordOfTheDay(DiHomeActivity activity) {
        // Passes null here, while the later calls pass the adapter that was showing before the tap
        // or back press.
        List<String> home = AppDriver.waitForPage(activity, null);
        ((LinearLayoutManager) activity.recyclerView.getLayoutManager()).scrollToPositionWithOffset(3, 0);
        // The scroll is applied on a later layout pass, so this polls for up to 5000 ms until card
        // 3 is the first one visible.
        AppDriver.idleUntil(() -> firstVisible(activity) == 3, 5000);
        // Index 3 of viewItems is the fourth card's view, the one scrolled to the top with offset
        // 0 above.
        TextView word = ((View) activity.viewItems.get(3)).findViewById(R.id.word_of_day_word);
        String tapped = word.getText().toString();
        // Taken before the tap so that the wait below looks for a page with a different adapter.
        Object homeAdapter = activity.recyclerView.getAdapter();
        word.performClick();
        List<String> page = AppDriver.waitForPage(activity, homeAdapter);
        assertEquals("definition_header", AppDriver.viewType(activity, 0));
        // The definition page's first card text begins with the word that was tapped, e.g. "Casa |
        // ..." after tapping "Casa".
        assertTrue(page.get(0).startsWith(tapped));
        return home;
    }

    /** Back, then the home page again with its cards and scroll position. */
    private static void backHome(DiHomeActivity activity, List<String> home) {
        // The definition page's adapter, so that the wait returns only once back has swapped in
        // another page.
        Object wordAdapter = activity.recyclerView.getAdapter();
        pressBack(activity);
        assertEquals(home, AppDriver.waitForPage(activity, wordAdapter));
        // The position set in openTheFourthWordOfTheDay must survive the round trip.
        assertEquals(3, firstVisible(activity));
    }

    /** The exit dialog now showing, drawn once so that its buttons can be tapped. */
    private static AlertDialog exitDialog() {
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Checks the positive label so that some other dialog showing at this point is not
        // mistaken for the exit prompt.
        assertEquals("Sair", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Runs the main-thread work that show() left pending, which includes the buttons' layout.
        shadowOf(Looper.getMainLooper()).idle();
        return exit;
    }

    @Test
    public void backReturnsToThePreviousPageAndItsScrollAndWithNothingBehindAsksToExit() throws Exception {
        DiHomeActivity activity = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        backHome(activity, openTheFourthWordOfTheDay(activity));

        // The home page has nothing behind it, so this back press asks to exit instead of changing
        // the page.
        pressBack(activity);
        exitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longBackAsksToExitAndCancelOnlyClosesTheDialogAndBackWithoutCardAnimation() throws Exception {
        // commit() writes synchronously, so the app reads the setting with card animation off when
        // it launches.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_show_card_animation", false).commit();
        DiHomeActivity activity = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        List<String> home = openTheFourthWordOfTheDay(activity);
        // Cards of the definition page, kept to prove that cancelling the dialog leaves them
        // unchanged.
        List<String> page = AppDriver.cards(activity);

        long now = SystemClock.uptimeMillis();
        // The down event has repeat count 0, with down time and event time both set to now.
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        activity.dispatchKeyEvent(down);
        // The same key repeated 500 ms later with repeat count 1 and FLAG_LONG_PRESS, as Android
        // reports a held key.
        activity.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, now + 500, 1, KeyEvent.FLAG_LONG_PRESS));
        // The release comes 600 ms after the down event and ends the long press.
        activity.dispatchKeyEvent(new KeyEvent(now, now + 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        AlertDialog exit = exitDialog();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dismissal runs on the main looper, so this waits up to 5000 ms for it.
        assertTrue(AppDriver.idleUntil(() -> !exit.isShowing(), 5000));
        assertFalse(activity.isFinishing());
        assertEquals(page, AppDriver.cards(activity));
        // The adapter still has exactly the cards it had, so cancelling neither reloaded the page
        // nor added items to it.
        assertEquals(page.size(), activity.recyclerView.getAdapter().getItemCount());

        // After the dialog, back still returns to the home page at position 3.
        backHome(activity, home);
    }
}
