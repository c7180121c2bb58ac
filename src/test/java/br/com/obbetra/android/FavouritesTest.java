/*
 * Robolectric tests of the favourites list, which the app keeps in the "PREFS_NAME" preferences as
 * favoritas_size plus favoritas_0, favoritas_1 and so on. The tests add and remove a word with the
 * star in the definition header, and open the favourites page both from the drawer and from an
 * OPEN_FAVORITAS intent. They also sort the list through a preference, and remove rows through a
 * confirmation dialog until the empty-star card shows. The saved field reads the same preferences
 * the app writes, both to seed favourites before launch and to check them after each change.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * Seeding favourites through this field before a launch makes the app show them, as the
     * shortcut test shows.
     */
    private final SharedPreferences saved =
            RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);

    @Before
    public void notAFirstRun() {
        // Runs before every test, so each launch starts from whatever state
        // AppDriver.installedBefore sets up.
        AppDriver.installedBefore();
    }

    private static String favouritesCard(DiHomeActivity activity, int count) {
        // The card redraws after a change, so this waits up to 5000 ms for " | count | " and then
        // returns the first card either way.
        AppDriver.idleUntil(() -> AppDriver.cards(activity).get(0).contains("| " + count + " |"), 5000);
        return AppDriver.cards(activity).get(0);
    }

    /** Taps the row's remove button: nothing goes before the confirmation, then the row hides. */
    private void remove(ViewGroup list, int row, int left) {
        list.getChildAt(row).findViewById(R.id.favorite_item_remove).performClick();
        // Before the dialog is confirmed, the stored count still includes the row.
        assertEquals(left + 1, saved.getInt("favoritas_size", 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the removal that the positive button posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, saved.getInt("favoritas_size", 0));
        // The row is hidden rather than taken out of the list, so later row indexes still point at
        // the same words.
        assertEquals(View.GONE, list.getChildAt(row).getVisibility());
    }

    @Test
    public void headerStarAddsTheWordAndTheDrawerSectionListsIt() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("Casa"));
        View star = AppDriver.card(activity, "definition_header").findViewById(R.id.definition_header_favorite);
        star.performClick();
        // The word searched as "Casa" is stored in lower case.
        assertEquals(1, saved.getInt("favoritas_size", 0));
        assertEquals("casa", saved.getString("favoritas_0", null));
        // tapped again it takes the word off, and once more puts it back
        star.performClick();
        // A default of -1 means this passes only when a 0 is actually stored, not when the key is
        // missing.
        assertEquals(0, saved.getInt("favoritas_size", -1));
        // A third tap stores the word again for the drawer check below.
        star.performClick();

        // The page showing before the drawer tap, so that the wait returns the favourites page
        // that replaces it.
        Object before = activity.recyclerView.getAdapter();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.favoritas_item, 0);
        AppDriver.waitForPage(activity, before);
        assertEquals("Minhas favoritas | 1 | favorita | Casa", favouritesCard(activity, 1));
        assertTrue(drawer.getMenu().findItem(R.id.favoritas_item).isChecked());
    }

    @Test
    public void shortcutSortsWhenSetAndRemovalAsksHidesTheRowAndCountsDownToTheEmptyStar() throws Exception {
        // Two favourites are stored in insertion order, "mesa" and then "água".
        saved.edit().putInt("favoritas_size", 2).putString("favoritas_0", "mesa").putString("favoritas_1", "água").commit();
        Intent shortcut = new Intent("android.intent.action.OPEN_FAVORITAS");
        DiHomeActivity unsorted = AppDriver.launch(shortcut);
        AppDriver.waitForPage(unsorted, null);
        // Without the sort setting, the list keeps the stored order.
        assertTrue(AppDriver.cards(unsorted).get(0).endsWith("| Mesa | Água"));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_sort_favorites", true).commit();
        // Relaunched because the sort setting takes effect on this new launch.
        DiHomeActivity activity = AppDriver.launch(shortcut);
        AppDriver.waitForPage(activity, null);
        assertEquals("Minhas favoritas | 2 | favoritas | Água | Mesa", favouritesCard(activity, 2));

        ViewGroup list = AppDriver.card(activity, "favoritas").findViewById(R.id.favoritas_list);
        // Removes row 0, "Água", which leaves one favourite.
        remove(list, 0, 1);
        // The remaining word moves down to slot 0.
        assertEquals("mesa", saved.getString("favoritas_0", null));
        assertEquals("Minhas favoritas | 1 | favoritas | Mesa", favouritesCard(activity, 1));

        // Row 1 is still "Mesa" because the hidden row 0 stays in the list.
        remove(list, 1, 0);
        assertEquals("Minhas favoritas | Nenhuma favorita ainda", AppDriver.cards(activity).get(0));
        // With no favourites left, the list holds the empty-star view.
        assertNotNull(list.findViewById(R.id.empty_favorite_star));
    }

    @Test
    public void anEmptyListShowsTheEmptyStar() throws Exception {
        // Nothing is stored in favoritas_* in this test, so the list starts empty.
        DiHomeActivity activity = AppDriver.launch(new Intent("android.intent.action.OPEN_FAVORITAS"));
        AppDriver.waitForPage(activity, null);
        assertEquals("Minhas favoritas | Nenhuma favorita ainda", AppDriver.cards(activity).get(0));
        assertNotNull(AppDriver.card(activity, "favoritas").findViewById(R.id.empty_favorite_star));
    }
}
