package br.com.obbetra.android;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the recent searches that the search view suggests. The authority and mode are the ones
 * DiHomeActivity and ClearHistoryPreference open SearchRecentSuggestions with. The server's words
 * for the typed text follow the recent searches; query runs off the main thread, where the
 * blocking getSuggestions belongs.
 */
public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public SearchSuggestionsProvider() {
        setupSuggestions("br.com.obbetra.android.SearchSuggestionsProvider",
                DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor recent = super.query(uri, projection, selection, selectionArgs, sortOrder);
        if (recent == null || !uri.getPathSegments().contains(SearchManager.SUGGEST_URI_PATH_QUERY)) {
            return recent;
        }
        String typed = (selectionArgs == null || selectionArgs.length == 0) ? "" : selectionArgs[0];
        JSONObject reply = new DiVolleyDataProvider(util.getUserIp(getContext()), getContext(), null).getSuggestions(typed);
        JSONArray words = reply == null ? null : reply.optJSONArray("suggestions");
        if (words == null) {
            return recent;
        }
        MatrixCursor server = new MatrixCursor(recent.getColumnNames());
        for (int i = 0; i < words.length(); i++) {
            String word = words.optString(i);
            server.newRow().add("_id", -1 - i).add(SearchManager.SUGGEST_COLUMN_TEXT_1, word)
                    .add(SearchManager.SUGGEST_COLUMN_QUERY, word);
        }
        return new MergeCursor(new Cursor[]{recent, server});
    }
}
