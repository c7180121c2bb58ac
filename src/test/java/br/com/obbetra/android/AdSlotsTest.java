/*
 * Drives DiHomeActivity, opened on a search for casa, to check how ad slots enter and leave a
 * page: ad marks become empty_card_ad cards, marks too close together are dropped, the native-ad
 * chain stops after its attempts, and ad card edits keep dataItems and viewItems in step.
 */
package br.com.obbetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.dictionary.ads.AdManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

    /** The view types of the page, and the lists' sizes checked in step (the footer is a view only). */
    private static List<String> types(DiHomeActivity activity) {
        assertEquals(activity.dataItems.size() + 1, activity.viewItems.size());
        List<String> types = new ArrayList<>();
        // Only dataItems is walked, so the footer, which has no data entry, gets no type.
        for (int i = 0; i < activity.dataItems.size(); i++) {
            types.add(AppDriver.viewType(activity, i));
        }
        return types;
    }

    /** The log lines of the native-ad chain that contain the text. */
    private static long adLog(String text) {
        return ShadowLog.getLogsForTag("DIADMANAGER").stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void theAdMarkBecomesAnEmptyAdCardThatStaysEmptyWhenTheAdsFail() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        List<String> types = types(activity);
        // The ad mark sits at index 4, so viewItems.get(4) below is its card.
        assertEquals(List.of("definition_header", "classificacao_morfo", "definition", "definition", "empty_card_ad",
                "definition"), types.subList(0, 6));

        // the one load for the one slot fails, and the chain's end leaves an empty card there
        assertTrue(AppDriver.idleUntil(() -> adLog("FAILED, FINISHED LOADING ADS") == 1, 5000));
        assertEquals(1, adLog("Native ad failed to load"));
        assertEquals(types, types(activity));
        assertTrue(activity.viewItems.get(4) instanceof DiViewFactory.EmptyCardAdView);
        // the interstitial never loads, so none is shown
        assertNull(AdManager.getInterstitialAd());
    }

    @Test
    public void adMarksKeepAtLeastTwoCardsBetweenThem() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        JSONArray dataset = new JSONArray();
        // Of these nine entries, the ads are at 0, 2, 5 and 6: the one at 0 has no card before it,
        // the one at 2 only one, the one at 5 has three and is kept, and the one at 6 follows it
        // directly, so one ad remains, after the third empty card.
        for (String type : new String[] {"native_unified_ad", "empty_card", "native_content_ad", "empty_card",
                "empty_card", "native_app_install_ad", "native_unified_ad", "empty_card", "empty_card"}) {
            dataset.put(new JSONObject().put("view_type", type));
        }
        Object before = activity.recyclerView.getAdapter();
        // Fresh lists make the page built from dataset the whole content, so the types can be
        // compared in full.
        activity.dataItems = new ArrayList();
        activity.viewItems = new ArrayList();
        activity.requestData("getLocal", new JSONObject().put("dataset", dataset));
        AppDriver.waitForPage(activity, before);
        assertEquals(List.of("empty_card", "empty_card", "empty_card", "empty_card_ad", "empty_card", "empty_card"),
                types(activity));
    }

    @Test
    public void theNativeAdChainStopsAfterItsAttempts() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        AppDriver.idleUntil(() -> adLog("FAILED, FINISHED LOADING ADS") == 1, 5000);
        // Clearing the log makes the counts below see only the chain started next, not the one the
        // opening page started.
        ShadowLog.clear();

        new AdManager(activity).setupNativeAds(3);
        assertTrue(AppDriver.idleUntil(() -> adLog("FAILED, FINISHED LOADING ADS") == 1, 5000));
        // Another half second runs with a condition that never holds, so any attempt after the
        // finish line would still be counted.
        AppDriver.idleUntil(() -> false, 500);
        assertEquals(3, adLog("Native ad failed to load"));
        assertEquals(1, adLog("FAILED, FINISHED LOADING ADS"));
    }

    @Test
    public void removeInsertAndReplaceKeepDataAndViewsInStep() throws Exception {
        DiHomeActivity activity = AppDriver.open(AppDriver.search("casa"));
        List<String> types = types(activity);

        activity.insertAdCards("unit");
        // The native_unified_ad entry with the unit id takes the place of the empty_card_ad slot
        // at index 4, while its view stays the empty ad card.
        assertEquals("native_unified_ad", AppDriver.viewType(activity, 4));
        assertEquals("unit", ((JSONObject) activity.dataItems.get(4)).getString("ad_unit_id"));
        assertTrue(activity.viewItems.get(4) instanceof DiViewFactory.EmptyCardAdView);
        // Removing the ad cards brings back the exact types the page opened with, and replacing
        // empty cards with ads changes none of them here.
        activity.removeAllAdCards();
        assertEquals(types, types(activity));
        activity.replaceEmptyCardsWithAds();
        assertEquals(types, types(activity));
        assertEquals(activity.viewItems.size(), activity.recyclerView.getAdapter().getItemCount());

        // a card is removed by its place in the server's list
        activity.removeCard(5);
        types.remove(5);
        assertEquals(types, types(activity));
        assertEquals(activity.viewItems.size(), activity.recyclerView.getAdapter().getItemCount());
    }
}
