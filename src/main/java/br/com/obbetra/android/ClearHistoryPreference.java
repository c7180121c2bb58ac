/*
 * Confirmation dialog preference that, when accepted, wipes the recent search suggestions and
 * reports this through the hosting settings activity's snackbar.
 */
package br.com.obbetra.android;

import android.content.Context;
import android.preference.DialogPreference;
import android.provider.SearchRecentSuggestions;
import android.util.AttributeSet;

public class ClearHistoryPreference extends DialogPreference {

    public ClearHistoryPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        setDialogIcon(context.getDrawable(R.drawable.clear_history_icon));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult){

        // The authority and mode must match the suggestions provider's configuration for
        // clearHistory to reach its store; the cast below requires the context to be a
        // SettingsActivity.
        if (positiveResult){
            (new SearchRecentSuggestions(getContext(),
                    "br.com.obbetra.android.SearchSuggestionsProvider",
                    3)).clearHistory();

            ((SettingsActivity) getContext()).showSnackbar(getContext().getResources().getString(R.string.historyCleared));
        }

        super.onDialogClosed(positiveResult);
        // Stores whether the dialog was confirmed as this preference's value.
        persistBoolean(positiveResult);
    }
}
