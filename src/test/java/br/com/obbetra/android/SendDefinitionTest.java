/*
 * Checks the send-definition form EnviaDefinicao: the ways the home activity opens it, the fields
 * it sends to the server, its validation and its behaviour when sending fails. The form is started
 * by taking the intent the home activity asked Android to start and building the activity from it
 * with Robolectric. The first test follows a definition from the page of an unknown word, through
 * the form and the server's stored submissions, back to the newest-words list.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import dictionaryserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class SendDefinitionTest {

    @Test
    public void defineItCardOpensTheFormWhichSendsTheDefinitionThatThenShowsAmongTheNewest() throws Exception {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pirulitar");
        DiHomeActivity home = AppDriver.launch(search);
        AppDriver.waitForPage(home, null);
        int card = 0;
        // The invitation card's position depends on the cards before it, so it is found by
        // scanning the view types.
        while (!"incentivo_enviar".equals(AppDriver.viewType(home, card))) {
            card++;
        }
        ((View) home.viewItems.get(card)).findViewById(R.id.incentivo_button).performClick();

        // The searched word arrives in the form's word field.
        EnviaDefinicao form = open(home);
        assertEquals("pirulitar", field(form, R.id.envia_palavra));
        fill(form, R.id.envia_definicao, "Chupar pirulito é bom & doce.");
        fill(form, R.id.envia_exemplo, "Ele vive a pirulitar.");
        fill(form, R.id.envia_sinonimos, "lamber");
        fill(form, R.id.envia_relacionadas, "doce, bala");
        fill(form, R.id.envia_pais, "Brasil");
        fill(form, R.id.envia_estado, "SP");
        fill(form, R.id.envia_autor, "Ana");
        fill(form, R.id.envia_email, "ana@example.com");
        ((CheckBox) form.findViewById(R.id.envia_giria)).setChecked(true);
        // Counting the submissions first lets the test find its own submission at index sent.
        int sent = AppDriver.server().sentDefinitions().size();
        form.findViewById(R.id.envia_enviar).performClick();

        // A successful send finishes the form; up to 10000 ms are allowed.
        assertTrue(AppDriver.idleUntil(form::isFinishing, 10000));
        assertEquals(form.getString(R.string.definition_sent), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> definitions = AppDriver.server().sentDefinitions();
        assertEquals(sent + 1, definitions.size());
        // Blank fields go out as empty strings, as antonimos does here. Checkboxes go out as "1"
        // when checked and "0" when not, as giria and adulta show.
        String[] keys = {"palavra", "definicao", "exemplo", "sinonimos", "antonimos", "relacionadas", "giria",
                "adulta", "autor", "pais", "estado", "email"};
        String[] values = {"pirulitar", "Chupar pirulito é bom & doce.", "Ele vive a pirulitar.", "lamber", "",
                "doce, bala", "1", "0", "Ana", "Brasil", "SP", "ana@example.com"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], definitions.get(sent).get(keys[i]));
        }

        // The current adapter marks the old page, so waitForPage waits for a different one.
        Object page = home.recyclerView.getAdapter();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.newest_item, 0);
        // The word just sent leads the newest definitions.
        assertTrue(AppDriver.waitForPage(home, page).get(0).startsWith("Mais novas | Definições | 1 | Pirulitar |"));
    }

    @Test
    public void floatingButtonDrawerAndSendDefinitionActionOpenTheForm() throws Exception {
        DiHomeActivity home = AppDriver.launch(new Intent(Intent.ACTION_MAIN));
        AppDriver.waitForPage(home, null);

        home.findViewById(R.id.sendDefinitionFAB).performClick();
        // Opened from the floating button, the word field starts empty.
        assertEquals("", field(open(home), R.id.envia_palavra));
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.send_definition_item, 0);
        assertNotNull(open(home));

        // This action string launches the home activity, which must go straight on to the form.
        DiHomeActivity fromAction = AppDriver.launch(new Intent("android.intent.action.OPEN_SENDDEF"));
        assertNotNull(open(fromAction));
    }

    @Test
    public void missingFieldsAndABadEmailShowErrorsAndAFailedSendKeepsTheForm() throws Exception {
        DictionaryServer server = AppDriver.server();
        // The word comes in the PALAVRA extra, so the word field is filled and gets no error.
        EnviaDefinicao form = Robolectric.buildActivity(EnviaDefinicao.class,
                new Intent().putExtra("PALAVRA", "xodó")).setup().get();
        fill(form, R.id.envia_exemplo, "Meu xodó.");
        fill(form, R.id.envia_email, "ana@");
        int requests = server.requests().size();
        form.findViewById(R.id.envia_enviar).performClick();
        // The condition is always false, so this only lets the looper run for 300 ms.
        AppDriver.idleUntil(() -> false, 300);
        String required = form.getString(R.string.field_required);
        // Filled fields carry no error, empty required fields get field_required, and the
        // malformed email gets invalid_email. While these errors stand, no request goes out.
        assertNull(error(form, R.id.envia_palavra));
        assertNull(error(form, R.id.envia_exemplo));
        assertEquals(required, error(form, R.id.envia_definicao));
        assertEquals(required, error(form, R.id.envia_autor));
        assertEquals(form.getString(R.string.invalid_email), error(form, R.id.envia_email));
        assertEquals(requests, server.requests().size());

        fill(form, R.id.envia_definicao, "Carinho.");
        fill(form, R.id.envia_autor, "Ana");
        fill(form, R.id.envia_email, "ana@example.com");
        // Inside withServer the send fails, and the failure shows as the definition_failed toast.
        AppDriver.withServer("http://127.0.0.1:9", () -> {
            form.findViewById(R.id.envia_enviar).performClick();
            assertTrue(AppDriver.idleUntil(() -> form.getString(R.string.definition_failed)
                    .equals(ShadowToast.getTextOfLatestToast()), 10000));
            return null;
        });
        // After a failed send the form stays open, keeps the typed text and enables the send
        // button again.
        assertFalse(form.isFinishing());
        assertEquals("Carinho.", field(form, R.id.envia_definicao));
        assertTrue(form.findViewById(R.id.envia_enviar).isEnabled());
    }

    /** The send-definition form the activity asked Android to start, started with that intent. */
    private static EnviaDefinicao open(DiHomeActivity home) {
        // The one-element array lets the lambda keep the intent it polled. Started intents for
        // other activities are skipped until the form's own intent comes up.
        Intent[] next = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(EnviaDefinicao.class.getName()), 5000));
        return Robolectric.buildActivity(EnviaDefinicao.class, next[0]).setup().get();
    }

    private static String field(EnviaDefinicao form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    private static void fill(EnviaDefinicao form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String error(EnviaDefinicao form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        // Returns null when no error is set, and otherwise the error text.
        return error == null ? null : error.toString();
    }
}
