/*
 * Checks search by type. Choosing a type in the toolbar's options menu sets the search hint and
 * makes the next search return that type's results. The spinners on the definition and result
 * headers, and the definition's "Ver mais..." link, switch the same word to another type. The
 * second test sets a Robolectric system property and clears it in finally, so later tests keep the
 * default spinner behaviour.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchByTypeTest {

    @Test
    public void optionsMenuTypeSetsTheHintAndTheSearchShowsItsResults() throws Exception {
        DiHomeActivity activity = AppDriver.open(new Intent(Intent.ACTION_MAIN));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // option, type label, word, header card, first result card
        Object[][] types = {
                {R.id.opt_sinonimos, "sinônimos", "treta", "sinônimos de: | Treta | 2 resultados", "1. Treta | sinônimos de treta: | briga | confusão | rolo | barraco"},
                {R.id.opt_antonimos, "antônimos", "casa", "antônimos de: | Casa | 1 resultado", "1. Casa | antônimos de casa: | rua"},
                {R.id.opt_relacionadas, "palavras relacionadas", "mano", "palavras relacionadas a: | Mano | 3 resultados", "1. Mano | palavras relacionadas a mano: | mina | galera"},
                {R.id.opt_flexoes, "flexões", "casa", "flexões de: | Casa | 1 resultado", "Flexões do substantivo | plural | casas | diminutivo | casinha | aumentativo | casarão"},
                {R.id.opt_exemplos, "exemplos", "louça", "exemplos de: | Louça | 1 resultado", "Besteira | Para de falar besteira e vem ajudar a lavar a louça."},
                {R.id.opt_reversa, "busca reversa", "noturna", "Busca reversa: | Noturna | 1 resultado", "Balada | Festa, casa noturna."},
                {R.id.opt_rimas, "rimas", "treta", "rimas com: | Treta | 4 resultados", "Rimas com | Treta | bicicleta | capeta | careta | mutreta"},
        };
        // The type chosen in the menu governs the following search, so the selection must come
        // before onNewIntent.
        for (Object[] type : types) {
            activity.onOptionsItemSelected(toolbar.getMenu().findItem((Integer) type[0]));
            // The hint always starts with "Buscar por"; only the type label differs.
            assertEquals("Buscar por " + type[1], searchView.getQueryHint().toString());
            List<String> cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(AppDriver.search((String) type[2])));
            assertTrue(cards.get(0), cards.get(0).startsWith((String) type[3]));
            // The second card must match exactly: the first result with its texts in order.
            assertEquals(type[4], cards.get(1));
        }

        // a result is looked up
        List<String> cards = AppDriver.pageAfter(activity, () -> AppDriver.text(AppDriver.card(activity, "rimas_detail"), "mutreta").performClick());
        // The last type searched was rimas, so the page holds the rimas_detail card. Tapping one
        // of its rhymes leaves the type search and opens that word's definition.
        assertEquals("Mutreta | 1 definição | Definição", cards.get(0));
    }

    @Test
    public void headerSpinnersAndSeeMoreLinksSwitchTheType() throws Exception {
        // Robolectric's spinner would also report each selection at once; this makes it report
        // selections as Android does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
            // Index 1 in the definition header's spinner picks synonyms and reloads casa as a
            // synonym search.
            List<String> cards = AppDriver.pageAfter(activity, () -> spinner(activity, "definition_header", R.id.definition_header_spinner).setSelection(1));
            assertEquals("sinônimos de: | Casa | 2 resultados | Sinônimos", cards.get(0));
            // Index 6 in the result header's spinner picks rhymes for the same word, with its
            // single result in the next card.
            cards = AppDriver.pageAfter(activity, () -> spinner(activity, "advanced_search_header", R.id.advanced_search_spinner).setSelection(6));
            assertEquals("rimas com: | Casa | 1 resultado | Rimas", cards.get(0));
            assertEquals("Rimas com | Casa | brasa", cards.get(1));

            // the header's word opens its definition, whose "see more" opens the full list
            cards = AppDriver.pageAfter(activity, () -> AppDriver.text(AppDriver.card(activity, "advanced_search_header"), "Casa").performClick());
            // Tapping the header's word leaves the type search and opens the word's definition.
            assertEquals("Casa | 4 definições | Definição", cards.get(0));
            cards = AppDriver.pageAfter(activity, () -> AppDriver.text(AppDriver.card(activity, "definition_sin_ant_rel"), "Ver mais...").performClick());
            assertEquals("sinônimos de: | Casa | 2 resultados | Sinônimos", cards.get(0));
            // Following the link also rewrites the search field as the word, a dash and the type.
            assertEquals("Casa - sinônimos", ((TextView) activity.findViewById(R.id.searchEditText)).getText().toString());
        } finally {
            // Cleared even when an assertion fails, so the property cannot carry over into other
            // tests.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Finds the card of the given view type with AppDriver.card and returns the spinner with the
     * given id inside it.
     */
    private static Spinner spinner(DiHomeActivity activity, String card, int id) {
        return AppDriver.card(activity, card).findViewById(id);
    }
}
