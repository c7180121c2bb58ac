/*
 * Votes on definition and word-of-day cards through their real buttons and checks the counts
 * against the server. vote taps a button, sees the count turn to "..." while the request is out,
 * waits for it to change and returns the count before and after, so a test can check a rise of
 * one. A second test drives a VoteController for a definition id the server does not know and
 * expects the old count and an enabled button back.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.dictionary.ads.VoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VotesTest {

    private static String count(View card, int countId) {
        return ((TextView) card.findViewById(countId)).getText().toString();
    }

    /** Taps the button, sees "..." while the vote is out, and returns the count before and after. */
    private static int[] vote(View card, int buttonId, int countId) {
        // The count must be a plain number before the tap, or parseInt throws.
        int before = Integer.parseInt(count(card, countId));
        card.findViewById(buttonId).performClick();
        // The placeholder shows at once, before any reply, so this is checked straight after the
        // click.
        assertEquals("...", count(card, countId));
        // Waits up to 10 seconds for the server's reply to replace the placeholder.
        assertTrue(AppDriver.idleUntil(() -> !count(card, countId).equals("..."), 10000));
        return new int[] {before, Integer.parseInt(count(card, countId))};
    }

    @Test
    public void approveAndDenyOnDefinitionAndWordOfDayCardsShowTheServersNewTotal() throws Exception {
        View definition = AppDriver.card(AppDriver.open(AppDriver.search("casa")), "definition");
        int[] up = vote(definition, R.id.definition_approve, R.id.definition_approve_count);
        int[] down = vote(definition, R.id.definition_deny_icon, R.id.definition_deny_count);
        assertEquals(up[0] + 1, up[1]);
        assertEquals(down[0] + 1, down[1]);
        // the server keeps the new counts
        View reloaded = AppDriver.card(AppDriver.open(AppDriver.search("casa")), "definition");
        assertEquals("" + up[1], count(reloaded, R.id.definition_approve_count));
        assertEquals("" + down[1], count(reloaded, R.id.definition_deny_count));

        // The word-of-day card only shows on the home page, so the launcher intent is used and its
        // page awaited first.
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        AppDriver.waitForPage(home, null);
        View wordOfDay = AppDriver.card(home, "wordofday");
        up = vote(wordOfDay, R.id.word_of_day_approve, R.id.word_of_day_approve_count);
        down = vote(wordOfDay, R.id.word_of_day_deny_icon, R.id.word_of_day_deny_count);
        assertEquals(up[0] + 1, up[1]);
        assertEquals(down[0] + 1, down[1]);
    }

    @Test
    public void aVoteTheServerRefusesPutsTheOldCountBack() throws Exception {
        View card = AppDriver.card(AppDriver.open(AppDriver.search("casa")), "definition");
        View button = card.findViewById(R.id.definition_approve);
        TextView count = card.findViewById(R.id.definition_approve_count);
        String before = count.getText().toString();

        // Built by hand with an id the server refuses; submitVote disables the button straight
        // away while the vote is out.
        new VoteController(button, count, "casa", "no-such-id", "approve", "test", card.getContext()).submitVote();
        assertFalse(button.isEnabled());
        // The refused vote must put back the exact count text read before, and enable the button
        // again.
        assertTrue(AppDriver.idleUntil(() -> count.getText().toString().equals(before), 10000));
        assertTrue(button.isEnabled());
    }
}
