/*
 * Checks the search view's suggestions after one search. The saved recent query comes first,
 * followed by server words that start with the typed text. An empty text, or a server that gives
 * no words, leaves only the recent search.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

    @Test
    public void theSearchViewSuggestsRecentSearchesThenTheServersWords() throws Exception {
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Casa"));
        AppDriver.waitForPage(home, null);
        // saved from a thread of its own
        assertTrue(AppDriver.idleUntil(() -> AppDriver.recentSearches(home).equals(List.of("casa")), 5000));

        List<String> words = AppDriver.suggestions(home, "ca");
        assertEquals("casa", words.get(0));
        // "casa" can appear twice, first as the recent search and again among the server words.
        assertTrue(words.subList(1, words.size()).containsAll(List.of("cara", "casa", "careta")));
        assertTrue(words.stream().allMatch(word -> word.startsWith("ca")));
        // Text that no word starts with yields an empty list, without the recent search either.
        assertEquals(List.of(), AppDriver.suggestions(home, "xy"));
        // an empty text asks the server nothing
        assertEquals(List.of("casa"), AppDriver.suggestions(home, ""));

        // With the server address switched for this call, no server words come back and only the
        // recent search remains.
        assertEquals(List.of("casa"), AppDriver.withServer("http://127.0.0.1:9", () -> AppDriver.suggestions(home, "ca")));
    }
}
