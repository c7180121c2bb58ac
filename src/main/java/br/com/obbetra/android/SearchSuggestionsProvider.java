package br.com.obbetra.android;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent searches that the search view suggests. The authority and mode are the ones
 * DiHomeActivity and ClearHistoryPreference open SearchRecentSuggestions with.
 */
public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public SearchSuggestionsProvider() {
        setupSuggestions("br.com.obbetra.android.SearchSuggestionsProvider",
                DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES);
    }
}
