/*
 * Checks the dictionary client's request rules. These cover the key that
 * DiVolleyDataProvider.GeraChave builds from the caller's address and the URL, the retry after the
 * server refuses a key, the error card on a failed or impossible request, and how app links choose
 * the section and the page. The app is pointed at another server only inside AppDriver.withServer.
 * Each check counts the server's requests before and after an action to prove how many went out.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import dictionaryserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
    /**
     * The exact text of the error card, compared against the first card of a failed page.
     */
    private static final String ERROR = "Não foi possível carregar o conteúdo. Verifique sua conexão e puxe a tela para tentar de novo.";

    @Test
    public void keyFollowsTheAddressAndARefusalIsRetriedAtMostTwice() throws Exception {
        String url = "https://www.wordsite.example/mobile_api_3.php?funcao=Get7WordOfDay";
        // The app and the test server must build the same key from the same address and URL. A
        // different address must give a different key, which is why a stale stored address leads
        // to a refusal.
        assertEquals(DictionaryServer.key("127.0.0.1", url), DiVolleyDataProvider.GeraChave("127.0.0.1", url));
        assertNotEquals(DiVolleyDataProvider.GeraChave("10.1.2.3", url), DiVolleyDataProvider.GeraChave("127.0.0.1", url));

        // a stale address: the server refuses the key and names the caller's address, the app
        // keeps that address and asks again (not a first run, so no install notice goes out)
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A stored version_code marks this as a later run, and USERIP holds the stale address the
        // first key is built from.
        preferences.edit().putInt("version_code", 25).putString("USERIP", "10.1.2.3").commit();
        DictionaryServer server = AppDriver.server();
        int asked = server.requests().size();
        DiHomeActivity activity = AppDriver.open(AppDriver.search("lar"));
        assertEquals("Lar | 1 definição | Definição", AppDriver.cards(activity).get(0));
        // The word is looked up twice: once with the refused key and once with the address the
        // refusal named.
        assertEquals(2, Collections.frequency(server.requests().subList(asked, server.requests().size()), "GetWordLemaClass"));
        // The address named in the refusal replaces the stored one, so later keys use it.
        assertEquals("127.0.0.1", preferences.getString("USERIP", ""));

        // a server that always refuses gets three requests, then the error card shows
        AtomicInteger refused = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port. The handler answers every request with
        // a refusal that names an address, so no retry can succeed.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            refused.incrementAndGet();
            byte[] body = "{\"_api_unauthorized\": \"10.9.9.9\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            List<String> cards = AppDriver.withServer("http://127.0.0.1:" + refusing.getAddress().getPort(),
                    () -> AppDriver.pageAfter(activity, () -> activity.onNewIntent(AppDriver.search("casa"))));
            assertEquals("error_response_view", AppDriver.viewType(activity, 0));
            assertEquals(ERROR, cards.get(0));
            // The first request plus two retries make three; the error card follows the last
            // refusal.
            assertEquals(3, refused.get());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void failedRequestAndNoNetworkShowTheErrorCard() throws Exception {
        DiHomeActivity activity = AppDriver.open(new Intent(Intent.ACTION_MAIN));
        int closedPort;
        // Binding to port 0 and closing the socket at once leaves a port with nothing listening,
        // so the request fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<String> cards = AppDriver.withServer("http://127.0.0.1:" + closedPort,
                () -> AppDriver.pageAfter(activity, () -> activity.onNewIntent(AppDriver.search("casa"))));
        assertEquals("error_response_view", AppDriver.viewType(activity, 0));
        assertEquals(ERROR, cards.get(0));
        // A failed page has exactly two cards, with the error card first.
        assertEquals(2, cards.size());

        // without a network nothing is asked
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow now reports no active network. The error card must still show while the
        // request count stays unchanged.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int asked = AppDriver.server().requests().size();
        cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(AppDriver.search("lar")));
        assertEquals(ERROR, cards.get(0));
        assertEquals(asked, AppDriver.server().requests().size());
    }

    @Test
    public void appLinksSwitchTheSectionAndThePage() throws Exception {
        DiHomeActivity activity = AppDriver.open(new Intent(Intent.ACTION_MAIN));

        // The link path names the section, the word and a page. Page 2 of casa makes the third
        // card the definition numbered 4.
        List<String> cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(link("definicao/casa/2")));
        assertEquals("Casa | 4 definições | Definição", cards.get(0));
        assertTrue(cards.get(2).startsWith("4. Casa | "));
        cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(link("cacapalavras/c--a")));
        assertEquals("cacapalavras_detail", AppDriver.viewType(activity, 0));
        assertTrue(cards.get(0), cards.get(0).endsWith(" | cara | casa"));
        // A top20 link opens the top20 list page even with a word segment after it.
        cards = AppDriver.pageAfter(activity, () -> activity.onNewIntent(link("top20/x")));
        assertEquals("top20_header", AppDriver.viewType(activity, 0));

        // a section that asks for nothing sends no request and stops the spinner
        int asked = AppDriver.server().requests().size();
        // Called directly, not through pageAfter, because no new page is expected; the test only
        // waits for the spinner.
        activity.onNewIntent(link("nada/casa"));
        // Waits up to 5000 ms for swipeRefresh to stop refreshing.
        assertTrue(AppDriver.idleUntil(() -> !activity.swipeRefresh.isRefreshing(), 5000));
        assertEquals(asked, AppDriver.server().requests().size());
    }

    /**
     * Builds the VIEW intent that an app link delivers, with the given path after the scheme.
     */
    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("example.words.app://" + path));
    }
}
