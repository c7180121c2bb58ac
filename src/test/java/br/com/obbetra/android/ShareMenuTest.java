/*
 * Drives a definition card's share popup the way a user does, then checks what each item leaves
 * behind. choose clicks the card's share button, takes the newest window that Robolectric's window
 * manager holds as the popup, finds its list and clicks the row whose menu item has the given id.
 * The tests then read the intents the activity started, the clipboard, toasts, or the report-abuse
 * dialog and the abuse reports stored by AppDriver's server. install registers fake receiving apps
 * in the shadow package manager, so the share items can be driven down their installed-app branch
 * as well.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;

/** The share menu of a definition card, and the report-abuse dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {

    private static final String URL = "https://www.obbetra.com.br/casa/";

    @Before
    public void notAFirstRun() {
        AppDriver.installedBefore();
    }

    /** Opens the card's share menu and taps the item in the popup's list. */
    static void choose(View card, int itemId) {
        card.findViewById(R.id.definition_share).performClick();
        // Idling the main looper runs whatever the click posted, so the popup's window exists
        // before the window list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup lives in a window of its own rather than in the activity's view tree, so it is
        // found through the shadow window manager, and the last view added is taken to be the
        // popup.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                ((DiHomeActivity) card.getContext()).getWindowManager())).getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by menu id rather than by position, so reordering or hiding other
            // menu items does not break a test; the adapter's items are the MenuItem objects
            // themselves.
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                // The row view is built fresh from the adapter instead of taken from the list's
                // children, and the position doubles as the row id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idles again so the item's action, such as starting an activity or showing a
                // toast or dialog, has run before the caller checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when the popup shows no item with that id, so a missing item fails the test at
        // once instead of silently doing nothing.
        throw new AssertionError("no such item");
    }

    /**
     * Depth-first search: each child is searched, in order, before the view itself is checked, and
     * the first ListView found wins. A view that is not a ViewGroup skips the loop and only checks
     * itself; null means the subtree holds no list.
     */
    private static ListView findList(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** A fake app of the package whose activity takes the filter's intents. */
    private static void install(String packageName, IntentFilter filter) {
        // The class name is the package plus ".Share"; no such class is needed, only an entry the
        // shadow package manager can resolve intents to.
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        // The activity is added before its filter so the filter has a registered component to
        // attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void eachShareItemStartsTheIntentItBuildsWithTheWordsAddress() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        View card = AppDriver.card(activity, "definition");

        choose(card, R.id.share_text);
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        String shared = text.getStringExtra(Intent.EXTRA_TEXT);
        // The hashtag is the last line, newline included: for text ending in the address, "\n",
        // then "#tag", this gives "\n#tag". The next assert therefore also proves that the address
        // sits on the line just before it.
        String hashtag = shared.substring(shared.lastIndexOf('\n'));
        // Expected layout: the heading for the word, a blank line, the card's text, a blank line,
        // then the address and the hashtag line.
        assertTrue(shared, shared.startsWith("Definição de casa\n\nCasa\n\n") && shared.endsWith(URL + hashtag));
        assertTrue(hashtag.startsWith("\n#"));

        // The clipboard item must copy exactly the text the plain share sent, and confirm with a
        // toast.
        choose(card, R.id.share_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shared, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copiado para a área de transferência", ShadowToast.getTextOfLatestToast());

        // With no receiving app registered and Robolectric not checking activities, the item still
        // starts an intent aimed at the app's package, carrying the same text.
        choose(card, R.id.share_whatsapp);
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(shared, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        // Without an installed app, this item falls back to a web address with the word's address
        // appended as-is.
        choose(card, R.id.share_facebook);
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + URL,
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Here the heading and the hashtag, with its leading newline, are encoded together as the
        // text, and the address goes in a separate encoded parameter.
        choose(card, R.id.share_twitter);
        assertEquals("https://twitter.com/intent/tweet?text=" + util.urlEncode("Definição de casa" + hashtag) + "&url="
                + util.urlEncode(URL), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedAppsGetTheirIntentAndAMissingWhatsAppShowsItsToast() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        View card = AppDriver.card(activity, "definition");
        // Registers a fake app that takes plain-text sends, so the share_facebook item is expected
        // to target it with only the address as text.
        install("com.facebook.katana", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        // A filter for views of https addresses on that host, so the share_twitter item resolves
        // to the fake app's package.
        IntentFilter tweets = new IntentFilter(Intent.ACTION_VIEW);
        tweets.addDataScheme("https");
        tweets.addDataAuthority("twitter.com", null);
        install("com.twitter.android", tweets);

        choose(card, R.id.share_facebook);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals(URL, facebook.getStringExtra(Intent.EXTRA_TEXT));
        choose(card, R.id.share_twitter);
        assertEquals("com.twitter.android", shadowOf(activity).getNextStartedActivity().getPackage());

        // From here on Robolectric refuses to start an intent that no registered activity
        // resolves, and no app takes the share_whatsapp intent, so the test expects a toast and no
        // started activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        choose(card, R.id.share_whatsapp);
        assertEquals("O WhatsApp não está instalado", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reportAbuseIsPrefilledSentStoredAndClosesTheDialog() throws Exception {
        // Stored with commit before the dialog opens, so the dialog reads the name and email from
        // preferences when it is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_user_name", "Ana").putString("pref_user_email", "ana@example.com").commit();
        View card = AppDriver.card(AppDriver.open(AppDriver.search("casa")), "definition");
        choose(card, R.id.report_abuse);
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals("Ana", ((TextView) report.findViewById(R.id.report_user_name)).getText().toString());
        assertEquals("ana@example.com", ((TextView) report.findViewById(R.id.report_user_email)).getText().toString());
        ((TextView) report.findViewById(R.id.report_message)).setText("Definição ofensiva");
        // The report count before sending; the new report is expected at this index in the
        // server's list.
        int stored = AppDriver.server().abuseReports().size();
        report.findViewById(R.id.report_submit_button).performClick();
        assertEquals("Enviando a denúncia…", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        // While the report is out, a progress dialog is showing, and the toast announces the send.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // Polls for up to 10 seconds until the server's reply closes the report dialog; the
        // progress dialog must be gone by then too.
        assertTrue(AppDriver.idleUntil(() -> !report.isShowing(), 10000));
        assertEquals("Denúncia enviada. Obrigado!", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        String id = ((TextView) card.findViewById(R.id.definition_id)).getText().toString();
        // The server stores the report under these form field names, with the card's definition id
        // read from the card itself.
        assertEquals(Map.of("palavra", "casa", "id", id, "abuso", "Definição ofensiva", "nome", "Ana",
                "email", "ana@example.com"), AppDriver.server().abuseReports().get(stored));
    }

    @Test
    public void eachBadFieldShowsItsErrorAndAFailedSendKeepsTheDialogOpen() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        choose(AppDriver.card(activity, "definition"), R.id.report_abuse);
        Dialog report = ShadowDialog.getLatestDialog();
        TextView name = report.findViewById(R.id.report_user_name);
        TextView email = report.findViewById(R.id.report_user_email);
        TextView message = report.findViewById(R.id.report_message);
        View send = report.findViewById(R.id.report_submit_button);
        // Taken before any send, so the last assert can show that nothing from this test reached
        // the server.
        int stored = AppDriver.server().abuseReports().size();

        // Each send below leaves one field bad, in the order name, email, message, and each must
        // set that field's error.
        email.setText("ana@example.com");
        message.setText("Definição ofensiva");
        send.performClick();
        assertEquals(activity.getString(R.string.name_required), name.getError().toString());
        name.setText("Ana");
        email.setText("ana@example");
        send.performClick();
        assertEquals(activity.getString(R.string.invalid_email), email.getError().toString());
        email.setText("ana@example.com");
        // "curta" has 5 characters and is refused as too short, while "curta!" with 6 passes and
        // goes on to be sent, so the limit lies between them.
        message.setText("curta");
        send.performClick();
        assertEquals(activity.getString(R.string.message_too_short), message.getError().toString());
        // No toast at all means none of the three refused sends started a request.
        assertEquals(0, ShadowToast.shownToastCount());

        String failed = activity.getString(R.string.report_failed);
        // Inside this block the app talks to an address where the request fails, so the send must
        // end in the report_failed toast.
        AppDriver.withServer("http://127.0.0.1:1", () -> {
            message.setText("curta!");
            send.performClick();
            assertTrue(AppDriver.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000));
            return null;
        });
        // A failed send keeps the dialog open and stores nothing on the server.
        assertTrue(report.isShowing());
        assertEquals(stored, AppDriver.server().abuseReports().size());
    }
}
