/*
 * Shows the preferences from R.xml.preferences with an up arrow that closes the screen, and
 * watches the shared preferences only while the screen is resumed.
 */
package br.com.obbetra.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.google.android.material.snackbar.Snackbar;

import app.dictionary.ads.DelegatingPreferenceActivity;

/**
 * Settings screen. Most preferences are read where they are used; a new widget sync frequency
 * reschedules the widget's updates at once.
 */
public class SettingsActivity extends DelegatingPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause keep one listener while the screen is in
        // front; a change made while it is paused does not reschedule the sync.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Changes to any other key are ignored here; the reschedule gets only the context, not the
        // new value.
        if ("rnd_widget_sync_frequency".equals(key)) {
            util.scheduleRndWidgetSync(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showSnackbar(String message) {
        // The snackbar hangs on the activity's content root, android.R.id.content.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
