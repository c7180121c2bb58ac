/*
 * Checks the settings screen and where each setting takes effect. Card switches apply on the next
 * search page, animation and favourites order on the next list, name and email in the
 * send-definition form, sync frequency on the alarm, and clearing history on recent searches.
 * Settings is opened from the home drawer by finding the started SettingsActivity intent and
 * building it with Robolectric. Preferences are then changed by clicking them directly. Because
 * the home activity keeps its current page, each check triggers a new page and waits for the
 * adapter to change before reading card types.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.provider.SearchRecentSuggestions;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Six switch keys but only five card types. The sixth switch is checked by the absence of
     * image_suggested on the cassa page.
     */
    private static final String[] SWITCHES = {"preference_show_card_classi", "preference_show_card_sinantrel",
            "preference_show_card_outrasinfo", "preference_show_card_listavizinha", "preference_show_card_image",
            "preference_show_card_image_suggested"};
    private static final String[] CARDS = {"classificacao_morfo", "definition_sin_ant_rel", "outras_infos",
            "definition_lista_vizinha", "image_view"};

    @Test
    public void drawerOpensSettingsWhoseCardSwitchesHideAndShowTheirCardsOnTheNextPage() throws Exception {
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        AppDriver.waitForPage(home, null);
        SettingsActivity settings = openSettings(home);
        assertTrue(settings.getSupportActionBar().isShowing());
        assertEquals("Configurações", settings.getSupportActionBar().getTitle().toString());

        // Each click turns its switch off, so none of the five cards may appear on the next page.
        for (String key : SWITCHES) {
            click(settings, key);
        }
        List<String> types = search(home, "casa");
        for (String card : CARDS) {
            assertFalse(card, types.contains(card));
        }
        // The definition card has no switch and must stay.
        assertTrue(types.contains("definition"));
        assertFalse(search(home, "cassa").contains("image_suggested"));

        // A second click turns the image card back on for the next search.
        click(settings, "preference_show_card_image");
        assertTrue(search(home, "casa").contains("image_view"));
        // The action bar's home button finishes settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void animationSwitchFavouritesOrderAndNameAndEmailTakeEffectWhereTheyAreRead() throws Exception {
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        AppDriver.waitForPage(home, null);
        // The default layout animation is a set; after the switch it must be a single alpha
        // animation.
        assertTrue(home.recyclerView.getLayoutAnimation().getAnimation() instanceof AnimationSet);
        // Three favourites are stored out of order, so the sorted order is visible.
        home.saveFavorites(new String[]{"treta", "casa", "mesa"}, "favoritas", home);
        SettingsActivity settings = openSettings(home);
        click(settings, "preference_show_card_animation");
        click(settings, "preference_sort_favorites");
        type(settings, "pref_user_name", "Ana");
        type(settings, "pref_user_email", "ana@example.com");

        Object page = home.recyclerView.getAdapter();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.favoritas_item, 0);
        // With sorting on, the favourites list reads Casa, Mesa, Treta.
        assertTrue(AppDriver.waitForPage(home, page).get(0).endsWith("| Casa | Mesa | Treta"));
        assertTrue(home.recyclerView.getLayoutAnimation().getAnimation() instanceof AlphaAnimation);

        home.findViewById(R.id.sendDefinitionFAB).performClick();
        // The form is built from the started intent, so it reads the stored name and email.
        Intent intent = shadowOf(home).getNextStartedActivity();
        EnviaDefinicao form = Robolectric.buildActivity(EnviaDefinicao.class, intent).setup().get();
        assertEquals("Ana", ((TextView) form.findViewById(R.id.envia_autor)).getText().toString());
        assertEquals("ana@example.com", ((TextView) form.findViewById(R.id.envia_email)).getText().toString());
    }

    @Test
    public void syncFrequencyReschedulesTheAlarmClearHistoryEmptiesRecentSearchesAndChangeLogOpens() throws Exception {
        AppDriver.server();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "rnd_widget_sync_frequency");
        AlertDialog list = (AlertDialog) ((DialogPreference) settings.findPreference("rnd_widget_sync_frequency")).getDialog();
        // Item 1 of the frequency list reschedules the alarm to 60 * 60000 ms, one hour, and the
        // snackbar reports it.
        shadowOf(list).clickOnItem(1);
        // the item posts the list's dismissal to its window, which this host never runs
        list.dismiss();
        // Runs the posted work so the alarm is rescheduled and the snackbar appears.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        assertEquals(60 * 60000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        assertEquals("Frequência de atualização: 60 minutos", snackbar(settings));

        new SearchRecentSuggestions(settings, "br.com.obbetra.android.SearchSuggestionsProvider", 3)
                .saveRecentQuery("casa", null);
        // The save runs on its own thread, so the test polls for up to 5000 ms.
        assertTrue(AppDriver.idleUntil(() -> AppDriver.recentSearches(settings).equals(List.of("casa")), 5000));
        click(settings, "clear_history");
        ((AlertDialog) ((DialogPreference) settings.findPreference("clear_history")).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms; idling the looper runs the deletion and shows the
        // snackbar.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), AppDriver.recentSearches(settings));
        assertEquals("Histórico de buscas apagado", snackbar(settings));

        click(settings, "change_log");
        AlertDialog log = (AlertDialog) ((DialogPreference) settings.findPreference("change_log")).getDialog();
        assertTrue(log.isShowing());
        // The change log dialog's message must start with its first entry.
        assertTrue(((TextView) log.findViewById(android.R.id.message)).getText().toString()
                .startsWith("3.0.11\nWidgets de palavra aleatória"));
    }

    /**
     * Records the current adapter, starts a search, waits for a different page and returns each
     * item's view type in order.
     */
    private static List<String> search(DiHomeActivity home, String word) {
        Object page = home.recyclerView.getAdapter();
        home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word));
        AppDriver.waitForPage(home, page);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < home.dataItems.size(); i++) {
            types.add(AppDriver.viewType(home, i));
        }
        return types;
    }

    /**
     * Started intents before the settings one are discarded until the SettingsActivity intent is
     * found.
     */
    private static SettingsActivity openSettings(DiHomeActivity home) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.settings_item, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        while (!intent.getComponent().getClassName().equals(SettingsActivity.class.getName())) {
            intent = shadowOf(home).getNextStartedActivity();
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void click(SettingsActivity settings, String key) {
        // Performing the click with the preference screen toggles a switch or opens a dialog, as a
        // tap would.
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
    }

    /**
     * Opens the text dialog, types the text, confirms with the positive button and idles the main
     * looper so the value is stored.
     */
    private static void type(SettingsActivity settings, String key, String text) {
        click(settings, key);
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        preference.getEditText().setText(text);
        ((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String snackbar(SettingsActivity settings) {
        // Waits up to 2000 ms for the snackbar view, then reads its text.
        AppDriver.idleUntil(() -> settings.findViewById(R.id.snackbar_text) != null, 2000);
        return ((TextView) settings.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
