package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import dictionaryserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionsTest {

    @Test
    public void aSearchIsSavedAndSuggestedForAPrefix() throws Exception {
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Treta"));
        AppDriver.waitForPage(home, null);

        // saved from a thread of its own; the search view would ask the same query, but this host
        // gives it no searchable info
        assertTrue(AppDriver.idleUntil(() -> AppDriver.recentSearches(home, "tre").equals(List.of("treta")), 5000));
        assertEquals(List.of(), AppDriver.recentSearches(home, "casa"));
    }

    @Test
    public void getSuggestionsGivesTheServersWordsForAPrefixAndNullForAnEmptyQueryOrNoServer() throws Exception {
        DictionaryServer server = AppDriver.server();
        DiVolleyDataProvider provider = new DiVolleyDataProvider("", RuntimeEnvironment.getApplication(), null);

        JSONArray words = inBackground(() -> provider.getSuggestions("ca")).getJSONArray("suggestions");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < words.length(); i++) {
            assertTrue(words.getString(i).startsWith("ca"));
            list.add(words.getString(i));
        }
        assertTrue(list.containsAll(List.of("cara", "casa")));
        assertNull(inBackground(() -> provider.getSuggestions("")));

        System.setProperty("dictionary.server", "http://127.0.0.1:9");
        try {
            assertNull(inBackground(() -> provider.getSuggestions("ca")));
        } finally {
            System.setProperty("dictionary.server", server.url());
        }
    }

    /** Runs the blocking call off the main thread while the main looper, where Volley delivers, runs. */
    private static JSONObject inBackground(Callable<JSONObject> call) throws Exception {
        FutureTask<JSONObject> task = new FutureTask<>(call);
        new Thread(task).start();
        assertTrue(AppDriver.idleUntil(task::isDone, 10000));
        return task.get();
    }
}
