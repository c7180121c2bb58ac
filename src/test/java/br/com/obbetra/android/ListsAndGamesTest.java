/*
 * Drives the home activity through its navigation drawer and checks the pages that the list items,
 * the random-word item and the word-search game produce. Each page is read as a list of card
 * strings, with each card's texts joined by " | ". Every UI action is wrapped in
 * AppDriver.pageAfter, so the assertions only see the page that action led to. The first test also
 * checks that the drawer's checked item follows each selection. The third test walks from the
 * length index through the pattern form to a word's definition.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import dictionaryserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class ListsAndGamesTest {
    /**
     * Period labels in the order the four period cards follow a list's header card, so card i+1 is
     * matched against PERIODS[i].
     */
    private static final String[] PERIODS = {"Do dia", "Da semana", "Do mês", "De todos os tempos"};

    @Test
    public void drawerListsShowTheirEntriesMarkTheirItemAndOpenAnEntry() throws Exception {
        DiHomeActivity activity = AppDriver.open(new Intent(Intent.ACTION_MAIN));
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // drawer item, header title, type label of each period's list
        Object[][] lists = {
                {R.id.top20_item, "As 20 definições mais populares", "Definições"},
                {R.id.top_sinonimos_item, "Sinônimos mais buscados", "Sinônimos"},
                {R.id.top_antonimos_item, "Antônimos mais buscados", "Antônimos"},
                {R.id.top_relacionadas_item, "Relacionadas mais buscadas", "Palavras relacionadas"},
                {R.id.top_exemplos_item, "Exemplos mais buscados", "Exemplos"},
                {R.id.top_flexoes_item, "Flexões mais buscadas", "Flexões"},
                {R.id.top_rimas_item, "Rimas mais buscadas", "Rimas"},
                {R.id.top_reversa_item, "Buscas reversas mais feitas", "Busca reversa"},
        };
        // Each list must give a header card and then one card per period, each starting with its
        // rank 1 entry. For the first row, card 1 must start with "Do dia | Definições | 1 | ".
        for (Object[] list : lists) {
            List<String> cards = AppDriver.pageAfter(activity, () -> activity.onNavigationItemSelected(drawer.getMenu().findItem((Integer) list[0])));
            assertTrue(cards.get(0), cards.get(0).startsWith(list[1] + " | "));
            for (int i = 0; i < 4; i++) {
                assertTrue(cards.get(i + 1), cards.get(i + 1).startsWith(PERIODS[i] + " | " + list[2] + " | 1 | "));
            }
            // The item passed to onNavigationItemSelected must become the drawer's checked item,
            // so each selection moves the mark to itself.
            assertEquals(list[0], drawer.getCheckedItem().getItemId());
        }

        List<String> cards = AppDriver.pageAfter(activity, () -> activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.newest_item)));
        assertTrue(cards.get(0).startsWith("Mais novas | Definições | 1 | "));
        assertEquals(R.id.newest_item, drawer.getCheckedItem().getItemId());

        // an entry of the newest words opens its definition
        TextView first = AppDriver.card(activity, "top20_view").findViewById(R.id.top20_item_word);
        // Read before the click because the click replaces the page, and the new header must start
        // with this word.
        String word = first.getText().toString();
        // The click goes to the word view's parent, the row that holds the whole entry.
        cards = AppDriver.pageAfter(activity, () -> ((View) first.getParent()).performClick());
        assertTrue(cards.get(0), cards.get(0).startsWith(word + " | "));
        // Besides the header text, the first card must be of the definition header type, which
        // shows a definition page was opened and not another list.
        assertEquals("definition_header", AppDriver.viewType(activity, 0));
    }

    @Test
    public void randomWordShowsItsDefinition() throws Exception {
        DiHomeActivity activity = AppDriver.open(new Intent(Intent.ACTION_MAIN));
        DictionaryServer server = AppDriver.server();
        int asked = server.requests().size();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);

        List<String> cards = AppDriver.pageAfter(activity, () -> activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.random_item)));
        // the random word first, then its definition
        assertEquals(List.of("GetJustRandomWord", "GetWordLemaClass"), server.requests().subList(asked, server.requests().size())
                .stream().filter(r -> r.startsWith("Get")).collect(Collectors.toList()));
        assertEquals("definition_header", AppDriver.viewType(activity, 0));
        String word = cards.get(0).substring(0, cards.get(0).indexOf(" | "));
        assertTrue(cards.get(2), cards.get(2).startsWith("1. " + word + " | "));
        assertEquals(word + " - definição", ((TextView) activity.findViewById(R.id.searchEditText)).getText().toString());
    }

    @Test
    public void wordSearchGameFindsTheWordsOfAPattern() throws Exception {
        DiHomeActivity activity = AppDriver.open(new Intent(Intent.ACTION_MAIN));
        NavigationView drawer = activity.findViewById(R.id.navigation_view);

        List<String> cards = AppDriver.pageAfter(activity, () -> activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.cacapalavras_index_item)));
        // The index card holds one text per word length from 2 to 40 letters, which gives 39 texts
        // after splitting on " | ".
        String[] lengths = cards.get(0).split(" \\| ");
        assertEquals(39, lengths.length);
        assertEquals("2 letras", lengths[0]);
        assertEquals("40 letras", lengths[38]);

        cards = AppDriver.pageAfter(activity, () -> AppDriver.text(AppDriver.card(activity, "cacapalavras_index"), "4 letras").performClick());
        assertTrue(cards.get(0).startsWith("Palavras com 4 letras | "));
        View form = AppDriver.card(activity, "cacapalavras_form");
        EditText[] boxes = new EditText[4];
        for (int i = 0; i < 4; i++) {
            // For an n-letter pattern, the form's letter boxes carry the ids 1 to n, so box i is
            // found at id i+1.
            boxes[i] = form.findViewById(i + 1);
        }
        boxes[0].setText("c");
        boxes[3].setText("a");
        // Clear must empty every box, including the two never filled, before the pattern is typed
        // again.
        form.findViewById(R.id.caca_form_clear).performClick();
        for (EditText box : boxes) {
            assertEquals("", box.getText().toString());
        }

        // c _ _ a is sent as c--a
        boxes[0].setText("c");
        boxes[3].setText("a");
        cards = AppDriver.pageAfter(activity, () -> form.findViewById(R.id.caca_form_search).performClick());
        // The pattern heads the result card, followed by the heading, the count text and each
        // matching word.
        assertEquals("c--a | Resultados: palavras com 4 letras | 2 palavras com 4 letras encontradas nesta busca: | cara | casa",
                cards.get(0));

        cards = AppDriver.pageAfter(activity, () -> AppDriver.text(AppDriver.card(activity, "cacapalavras_detail"), "casa").performClick());
        // Tapping a match opens that word's definition page, headed by the capitalised word and
        // its definition count.
        assertEquals("Casa | 4 definições | Definição", cards.get(0));
    }
}
