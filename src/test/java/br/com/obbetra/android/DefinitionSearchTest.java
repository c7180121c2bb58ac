/*
 * Robolectric tests that look words up through DiHomeActivity and check the cards of the page that
 * loads, read as text through AppDriver. They cover a known word and its saving as a recent
 * search, an empty search, each intent that leads to a lookup, suggestions and spelling
 * corrections for unknown words, image cards whose pages turn on java.util.Timer threads, the
 * pager buttons, and the links in the other-info card. AppDriver.open and launch start the
 * activity, pageAfter runs an action and returns the cards of the page it loads, and card and
 * viewType look cards up by their view-type name.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DefinitionSearchTest {

    @Test
    public void knownWordShowsItsCardsAndIsKeptAsRecentSearch() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        List<String> cards = AppDriver.cards(activity);

        // Each card's text must begin with the string at the same index. The empty string at index
        // 4 accepts any card, and index 8 holds only the list title, because the neighbouring
        // words are checked separately below.
        String[] starts = {"Casa | 4 definições | Definição", "Classificação morfossintática | substantivo feminino\nplural: casas",
                "1. Casa | Lugar onde a gente mora", "2. Casa | A família", "", "3. Casa | No futebol",
                "sinônimos de Casa | lar | moradia | residência | barraco | Ver mais... | antônimos de Casa | rua | Ver mais..."
                        + " | palavras relacionadas a Casa | apartamento | quintal | família | Ver mais...",
                "Outras informações sobre Casa | A palavra casa tem 4 letras\nA palavra casa tem 2 vogais - a, a\n"
                        + "A palavra casa tem 2 consoantes - c, s\nA palavra casa ao contrário: asac",
                "Palavras com a letra C - lista vizinha | ", "Casa", "1 | 4 resultados | 2 páginas"};
        for (int i = 0; i < starts.length; i++) {
            // The card text is the failure message, so a mismatch shows the text that was actually
            // found.
            assertTrue(cards.get(i), cards.get(i).startsWith(starts[i]));
        }
        // The neighbour card lists "casa" among the words around it, in the order "careta",
        // "carinho", "caro", "casa", "casebre".
        assertTrue(cards.get(8).contains(" | careta | carinho | caro | casa | casebre | "));
        assertEquals(3, ((ViewPager) AppDriver.card(activity, "image_view").findViewById(R.id.image_list_pager)).getAdapter().getCount());
        // The server's request log records one entry per fetch, here the first image of "casa".
        assertTrue(AppDriver.server().requests().contains("image:casa-1.png"));

        // the toolbar shows the word and its type, and the word is kept as a recent search
        assertEquals("Casa - definição", searchText(activity));
        // The app's search-suggestions provider; the query below selects the rows whose query
        // column equals "casa".
        Uri recent = Uri.parse("content://br.com.obbetra.android.SearchSuggestionsProvider/suggestions");
        // The recent search is stored after the page shows, so this polls for up to 5000 ms until
        // exactly one row matches.
        assertTrue(AppDriver.idleUntil(() -> {
            // try-with-resources closes each cursor before the next poll opens another.
            try (Cursor cursor = activity.getContentResolver().query(recent, null, "query = ?", new String[] {"casa"}, null)) {
                return cursor.getCount() == 1;
            }
        }, 5000));
    }

    @Test
    public void anEmptySearchShowsAnEmptyPageAndTheNextSearchLoads() throws Exception {
        DiHomeActivity activity = AppDriver.open(new Intent(Intent.ACTION_MAIN));
        // Delivers the empty search straight to the running activity, as a new intent would reach
        // it.
        activity.onNewIntent(AppDriver.search(""));
        // settle returns the current cards, and an empty list means the page shows none.
        assertTrue(AppDriver.idleUntil(() -> AppDriver.settle(activity).isEmpty(), 5000));
        List<String> cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(AppDriver.search("gente")));
        assertEquals("Gente | 1 definição | Definição", cards.get(0));
    }

    @Test
    public void everyWayInLooksTheWordUp() throws Exception {
        // Copied into an ArrayList because List.of is immutable and three more intents are added
        // below.
        List<Intent> ways = new ArrayList<>(List.of(
                new Intent("android.intent.action.SUGGESTION", Uri.parse("bacana")),
                new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "bacana"),
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.words.example/x/significado/bacana")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("example.words.app://definicao/bacana/"))));
        for (String action : new String[] {"SEARCH_ON_DI", "RND_WIDGET_INTENT", "WOD_WIDGET_INTENT"}) {
            // These three actions carry the word and the search type as extras instead of in the
            // URI.
            ways.add(new Intent("android.intent.action." + action).putExtra("WORD", "bacana").putExtra("SEARCH_TYPE", "definicao"));
        }
        for (Intent way : ways) {
            // Each way starts its own activity, so one way's page cannot satisfy the next way's
            // check.
            DiHomeActivity activity = AppDriver.launch(way);
            // The intent's text is the failure message and names the way that broke.
            assertEquals(way.toString(), "Bacana | 1 definição | Definição", AppDriver.waitForPage(activity, null).get(0));
            assertEquals("Bacana - definição", searchText(activity));
            // the manifest sends selected text and links of both schemes to the app
            if (Intent.ACTION_VIEW.equals(way.getAction()) || way.getType() != null) {
                assertEquals(DiHomeActivity.class.getName(), activity.getPackageManager().resolveActivity(way, 0).activityInfo.name);
            }
        }
    }

    @Test
    public void unknownWordsGetSuggestionsAndMisspellingsTheirCorrection() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("cassa"));
        List<String> cards = AppDriver.cards(activity);
        // The regex requires "casa" as the first suggested definition, cut to a prefix that ends
        // in "..."; the dots and pipes are escaped.
        assertTrue(cards.get(0), cards.get(0).matches("Você quis dizer: \\| .* \\| 1\\. casa \\| Lugar onde a gente mora, come, dorme e g\\.\\.\\. \\| .*"));
        assertEquals("Oops | A palavra cassa ainda não foi definida.\n\nQue tal ser o primeiro a definir cassa ! | Definir agora", cards.get(1));
        assertEquals("image_suggested", AppDriver.viewType(activity, 2));
        // Tapping the suggested definition's "1. casa" text loads the full page of "casa".
        cards = AppDriver.pageAfter(activity, () -> AppDriver.text(AppDriver.card(activity, "definition_suggested"), "1. casa").performClick());
        assertEquals("Casa | 4 definições | Definição", cards.get(0));

        cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(AppDriver.search("zumbido")));
        // "zumbido" gets only a list of suggested words, followed by a card of view type
        // incentivo_enviar.
        assertEquals("Você quis dizer: | zoado | zoeira", cards.get(0));
        assertEquals("incentivo_enviar", AppDriver.viewType(activity, 1));
        cards = AppDriver.pageAfter(activity, () -> AppDriver.text(AppDriver.card(activity, "vocequisdizer_list"), "zoado").performClick());
        assertEquals("Zoado | 1 definição | Definição", cards.get(0));

        cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(AppDriver.search("mortandela")));
        // A known misspelling gets a correction card ahead of the corrected word's own page, and
        // the toolbar shows the corrected word.
        assertEquals("Erro comum de grafia | O certo é mortadela | Não existe n depois do primeiro t: o certo é mortadela.", cards.get(0));
        assertEquals("Mortadela | 1 definição | Definição", cards.get(1));
        assertEquals("Mortadela - definição", searchText(activity));
    }

    @Test
    public void imageCardsTurnTheirPagesOnlyWhileOnScreen() throws Exception {
        // Snapshot of the live Timer threads taken before launch, so that only threads the page
        // starts are counted.
        Set<Thread> before = timers();
        DiHomeActivity activity = AppDriver.open(AppDriver.search("cassa"));
        // the suggested images, scrolled into view, turn their pages; scrolled away, they stop
        Set<Thread> paging = timersAt(activity, 2, before);
        // Position 2 is the image_suggested card; one new timer thread runs while it is on screen.
        assertEquals(1, paging.size());
        timersAt(activity, 0, before);
        // Scrolling back to position 0 must end that thread, not merely pause it; this waits up to
        // 5000 ms.
        assertTrue(AppDriver.idleUntil(() -> !paging.iterator().next().isAlive(), 5000));
        // back in view, they turn again
        assertEquals(1, timersAt(activity, 2, before).size());
    }

    /** The page scrolled to position, the timer threads then alive that were not before. */
    private static Set<Thread> timersAt(DiHomeActivity activity, int position, Set<Thread> before) {
        activity.recyclerView.scrollToPosition(position);
        // Lets the scroll and the card binding it triggers finish before the threads are read.
        AppDriver.settle(activity);
        Set<Thread> timers = timers();
        // Leaves only the threads that are alive now and were not in the earlier snapshot.
        timers.removeAll(before);
        return timers;
    }

    /** The live threads of java.util.Timer, which the image cards turn their pages with. */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        // The keys of getAllStackTraces are the live threads, and a java.util.Timer created
        // without a name runs on a thread named "Timer-" plus a number.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void pagerLoadsNextLastPreviousAndFirstPage() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        // On page 1 of 2, next and last are shown while previous and first are hidden.
        assertEquals("1100", pagerButtons(activity));
        List<String> cards = AppDriver.pageAfter(activity, () -> tap(activity, R.id.paginator_next));
        // Page 2 continues the numbering at definition 4, at card index 2 after the header cards.
        assertTrue(cards.get(2).startsWith("4. Casa | Cada quadradinho"));
        assertEquals("2 | 4 resultados | 2 páginas", cards.get(7));
        assertEquals("0011", pagerButtons(activity));
        assertTrue(AppDriver.pageAfter(activity, () -> tap(activity, R.id.paginator_first)).get(2).startsWith("1. Casa"));
        assertTrue(AppDriver.pageAfter(activity, () -> tap(activity, R.id.paginator_last)).get(2).startsWith("4. Casa"));
        assertTrue(AppDriver.pageAfter(activity, () -> tap(activity, R.id.paginator_previous)).get(2).startsWith("1. Casa"));

        // a single page: no way to move
        cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(new Intent("android.intent.action.SEARCH_ON_DI")
                .putExtra("WORD", "treta").putExtra("SEARCH_TYPE", "sinonimos")));
        assertEquals("1 | 2 resultados | 1 página", cards.get(3));
        assertEquals("0000", pagerButtons(activity));
    }

    @Test
    public void otherInfoLinksOpenTheWordSearchFormAndTheReversedWord() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("lar"));
        // Link 0 of the other-info card opens the word-search form for words of the same length as
        // "lar".
        List<String> cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(followLink(activity, 0)));
        assertTrue(cards.get(0).startsWith("Palavras com 3 letras | "));
        View form = AppDriver.card(activity, "cacapalavras_form");
        // The form built for three letters has a view with id 3 and none with id 4.
        assertNotNull(form.findViewById(3));
        assertNull(form.findViewById(4));

        // Reloads "lar" because followLink reads the other-info card of the page currently shown.
        AppDriver.pageAfter(activity, () -> activity.onNewIntent(AppDriver.search("lar")));
        cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(followLink(activity, 1)));
        // Link 1 looks up the reversed word "ral", which the dictionary does not know.
        assertTrue(cards.get(1).startsWith("Oops | A palavra ral ainda não foi definida."));
    }

    /** Taps link i of the other-info card; returns the intent it starts, checked to reach the app. */
    private static Intent followLink(DiHomeActivity activity, int i) {
        // The other-info text holds its links as URLSpans, in the order they appear in the text.
        TextView content = AppDriver.card(activity, "outras_infos").findViewById(R.id.outras_infos_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[i].onClick(content);
        Intent started;
        // Takes started intents in the order they were started, skipping any whose action is not
        // ACTION_VIEW.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(started.getAction()));
        // The link's intent must resolve back to this activity, which the caller then feeds it to
        // through onNewIntent.
        assertEquals(DiHomeActivity.class.getName(), activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        return started;
    }

    private static String searchText(DiHomeActivity activity) {
        // The toolbar's search field, which shows the word and the search type after a lookup.
        return ((TextView) activity.findViewById(R.id.searchEditText)).getText().toString();
    }

    private static void tap(DiHomeActivity activity, int button) {
        // The button is looked up inside the paginador card, so it comes from the page currently
        // shown.
        AppDriver.card(activity, "paginador").findViewById(button).performClick();
    }

    /** Which of next, last, previous and first the pager shows, as 1 (shown) or 0. */
    private static String pagerButtons(DiHomeActivity activity) {
        // Appending the int with += adds a digit per button, in the order next, last, previous,
        // first; for example, only next and last shown gives "1100".
        String shown = "";
        for (int id : new int[] {R.id.paginator_next, R.id.paginator_last, R.id.paginator_previous, R.id.paginator_first}) {
            shown += AppDriver.card(activity, "paginador").findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }
}
