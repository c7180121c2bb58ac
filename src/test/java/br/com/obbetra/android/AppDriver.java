package br.com.obbetra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import dictionaryserver.DictionaryServer;

/**
 * Shared by the tests and the start runner: the stand-in dictionary server, the app started the way
 * Android starts it, and the cards it shows.
 */
final class AppDriver {
    private static DictionaryServer server;

    private AppDriver() {
    }

    /**
     * Starts the stand-in server once and points the app's requests at it.
     */
    static synchronized DictionaryServer server() throws IOException {
        if (server == null) {
            server = DictionaryServer.start(0);
            System.setProperty("dictionary.server", server.url());
        }
        return server;
    }

    /**
     * DiHomeActivity created, started and resumed with the given intent, as the launcher or a
     * search does it.
     */
    static DiHomeActivity launch(Intent intent) throws IOException {
        server();
        return Robolectric.buildActivity(DiHomeActivity.class, intent).setup().get();
    }

    /**
     * Marks the app as installed before at its version, so that a launch opens neither the intro
     * screen nor the rating dialog of a first run.
     */
    static void installedBefore() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("version_code", 25).commit();
    }

    /**
     * Runs the main looper, where Volley and the render tasks deliver, until done holds; the
     * looper's clock moves on with the wall clock, so delayed steps run too.
     */
    static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Waits until a page other than the one shown by previousAdapter is on screen, and returns its
     * card texts.
     */
    static List<String> waitForPage(DiHomeActivity activity, Object previousAdapter) {
        idleUntil(() -> {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            return adapter != null && adapter != previousAdapter && adapter.getItemCount() > 0
                    && adapter.getItemCount() == activity.viewItems.size();
        }, 20000);
        return cards(activity);
    }

    static String viewType(DiHomeActivity activity, int index) {
        try {
            return ((org.json.JSONObject) activity.dataItems.get(index)).getString("view_type");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The visible text of each card on the page, one string per card, pieces joined by " | ".
     */
    static List<String> cards(DiHomeActivity activity) {
        List<String> cards = new ArrayList<>();
        for (Object view : new ArrayList<>(activity.viewItems)) {
            List<String> texts = new ArrayList<>();
            collectTexts((View) view, texts);
            cards.add(String.join(" | ", texts));
        }
        return cards;
    }

    /**
     * The words SearchSuggestionsProvider suggests for typed text, as the search view asks them
     * (the selection of res/xml/searchable.xml) from a thread of its own: the words a pick searches.
     */
    static List<String> suggestions(Context context, String typed) throws Exception {
        return inBackground(() -> {
            List<String> words = new ArrayList<>();
            try (Cursor cursor = context.getContentResolver().query(
                    Uri.parse("content://br.com.obbetra.android.SearchSuggestionsProvider/search_suggest_query"),
                    null, " ?", new String[]{typed}, null)) {
                while (cursor.moveToNext()) {
                    words.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
                }
            }
            return words;
        });
    }

    /** The searches SearchSuggestionsProvider keeps. */
    static List<String> recentSearches(Context context) {
        List<String> words = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://br.com.obbetra.android.SearchSuggestionsProvider/suggestions"),
                new String[]{"query"}, null, null, null)) {
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        }
        return words;
    }

    /** Runs action with the app's requests sent to server, then points them back at the stand-in. */
    static <T> T withServer(String server, Callable<T> action) throws Exception {
        String standIn = System.getProperty("dictionary.server");
        System.setProperty("dictionary.server", server);
        try {
            return action.call();
        } finally {
            System.setProperty("dictionary.server", standIn);
        }
    }

    /** Runs a blocking call off the main thread while the main looper, where Volley delivers, runs. */
    static <T> T inBackground(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        idleUntil(task::isDone, 10000);
        return task.get();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The search the system hands the app when the user submits a word. */
    static Intent search(String word) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word);
    }

    /** The app started with intent, once its first page is on screen and settled. */
    static DiHomeActivity open(Intent intent) throws IOException {
        DiHomeActivity activity = launch(intent);
        waitForPage(activity, null);
        settle(activity);
        return activity;
    }

    /** Runs action (a tap, an intent) and returns the card texts of the page it brings, settled. */
    static List<String> pageAfter(DiHomeActivity activity, Runnable action) {
        Object before = activity.recyclerView.getAdapter();
        action.run();
        waitForPage(activity, before);
        return settle(activity);
    }

    /**
     * Runs the looper's clock on by a second, as a user looks at a page before acting: the list
     * is laid out and the steps the page posted with a delay (the spinner's stop) run.
     */
    static List<String> settle(DiHomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return cards(activity);
    }

    /** The first card of the page with the given view_type, or null. */
    static View card(DiHomeActivity activity, String viewType) {
        for (int i = 0; i < activity.dataItems.size(); i++) {
            if (viewType.equals(viewType(activity, i))) {
                return (View) activity.viewItems.get(i);
            }
        }
        return null;
    }

    /** The first text view inside view that shows exactly text (trimmed), or null. */
    static TextView text(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
