package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import dictionaryserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launcherStartShowsToolbarDrawerAndTheWeeksWordsOfTheDay() throws Exception {
        DiHomeActivity activity = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        List<String> cards = AppDriver.waitForPage(activity, null);

        // the toolbar is the action bar, with the drawer's toggle as its navigation icon
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().findItem(R.id.home_item).isChecked());

        // seven word-of-the-day cards and the footer
        assertEquals(8, cards.size());
        int boldWords = 0;
        for (int i = 0; i < 7; i++) {
            assertEquals("wordofday", AppDriver.viewType(activity, i));
            // date, word, definition and example, approve and deny counts, as the server sent them
            JSONObject day = (JSONObject) activity.dataItems.get(i);
            String word = day.getString("word");
            assertEquals(day.getString("data_extenso") + " | " + util.formatText(word) + " | "
                    + day.getString("definition") + "\n\n" + day.getString("example") + " | "
                    + day.getString("approvevote") + " | " + day.getString("denyvote"), cards.get(i));
            // the word is in bold inside the definition and the example
            Spanned definition = (Spanned) ((TextView) ((View) activity.viewItems.get(i))
                    .findViewById(R.id.word_of_day_definition)).getText();
            for (StyleSpan span : definition.getSpans(0, definition.length(), StyleSpan.class)) {
                if (span.getStyle() == Typeface.BOLD) {
                    assertEquals(word, definition.subSequence(definition.getSpanStart(span), definition.getSpanEnd(span)).toString());
                    boldWords++;
                }
            }
        }
        assertTrue(boldWords > 0);
        assertTrue(cards.get(7).contains("Todos os direitos reservados"));
    }

    @Test
    public void pullToRefreshLoadsTheWordsAgainInPlaceOfThePage() throws Exception {
        DiHomeActivity activity = AppDriver.open(new Intent(Intent.ACTION_MAIN));
        List<String> first = AppDriver.cards(activity);
        Dialog startDialog = ShadowDialog.getLatestDialog();
        DictionaryServer server = AppDriver.server();
        int asked = server.requests().size();

        // Robolectric draws no frames, so the layout's own end-of-pull animation never calls the
        // app's refresh listener: the test calls it as the layout does.
        List<String> again = AppDriver.pageAfter(activity, () -> ((SwipeRefreshLayout.OnRefreshListener)
                ReflectionHelpers.getField(activity.swipeRefresh, "mListener")).onRefresh());
        assertEquals(1, Collections.frequency(server.requests().subList(asked, server.requests().size()), "Get7WordOfDay"));
        assertEquals(first, again);

        // the reloaded page took the old one's place: back has nothing to go to and asks to exit
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotSame(startDialog, exit);
        assertTrue(exit.isShowing());
        assertEquals(activity.getString(R.string.stringExitMessage) + "?",
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
    }
}
