/*
 * Loads Google Mobile Ads for the home screen: one interstitial, requested when the object is
 * built and kept in a static field, and a chain of native ads requested one at a time.
 * loadNativeAd builds a new AdLoader per request with a NativeLoadedListener and a
 * NativeLoadFailedListener. Both count the attempt in loadedAdCount and post the next loadNativeAd
 * 100 ms later until maxNativeAds attempts are used, so failures use up the limit just as
 * successes do. Filled ad views collect in the static sNativeAds list, which nextNativeAd walks in
 * a cycle. The context must be a DiHomeActivity, because the listeners cast it to place ads into
 * its cards; setupNativeAds starts the chain.
 */
package app.dictionary.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.com.obbetra.android.DiHomeActivity;
import br.com.obbetra.android.R;
import br.com.obbetra.android.util;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AdManager {
    Context context;
    /**
     * Static, so every AdManager instance shares it. It is null until a load succeeds and again
     * after the ad is dismissed or fails to show.
     */
    private static InterstitialAd sInterstitialAd;
    /**
     * Static list of filled NativeAdView objects, shared by every instance and appended to only by
     * addNativeAd.
     */
    private static List sNativeAds = new ArrayList();
    final String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    final String secondAdUnitId = "YOUR_SECOND_AD_UNIT_ID";
    final String thirdAdUnitId = "YOUR_THIRD_AD_UNIT_ID";
    final String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";
    /**
     * Upper bound on native load attempts per chain; setupNativeAds overwrites it.
     */
    int maxNativeAds = 5;
    /**
     * Read cursor for nextNativeAd, always brought back into range after each read.
     */
    int nextAdIndex = 0;
    /**
     * Replaced by each loadNativeAd call, so the listeners' isLoading checks always query the most
     * recent loader.
     */
    AdLoader nativeAdLoader = null;
    boolean loadingInProgress = false;
    /**
     * Counts attempts, successful or failed, since the last setupNativeAds; compared with
     * maxNativeAds to decide whether to chain another load.
     */
    int loadedAdCount = 0;
    List testDeviceIds = new ArrayList();
    String logTag = "DIADMANAGER";


    public AdManager(Context context) {
        this.context = context;
        this.testDeviceIds.add("YOUR_TEST_DEVICE_ID_1");
        this.testDeviceIds.add("YOUR_TEST_DEVICE_ID_2");
        // The request configuration is a process-wide setting, so setting it before initialize and
        // before the first load means every later request carries the test device list.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        // The completion listener is empty, and the interstitial load below is started without
        // waiting for initialization to finish.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Sets ad audio to half of the app's volume; the SDK accepts values from 0 to 1.
        MobileAds.setAppVolume(0.5f);
        this.loadInterstitialAd();
    }

    public static NativeAdView inflateNativeAdView(Context context) {
        try {
            // The cast needs the layout root to be a NativeAdView. A ClassCastException or any
            // other failure is caught below, and the method then returns null.
            NativeAdView adView = (NativeAdView) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.native_ad_view, null);

            CardView cardView = adView.findViewById(R.id.native_ad_card);
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            // Let images inside the media view keep their aspect ratio
            ViewGroup.OnHierarchyChangeListener listener = new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // Only image children are adjusted; any other view the SDK adds to the media
                    // view, such as a video player, is left as it is.
                    if (child instanceof ImageView) {
                        ImageView imageChild = (ImageView) child;
                        imageChild.setAdjustViewBounds(true);
                    }
                }
                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            };

            // Registered on the media view before any ad content is set, so that images added
            // later by setMediaContent are caught.
            adView.getMediaView().setOnHierarchyChangeListener(listener);

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            return adView;
        } catch (Exception e) {
            // Callers get null on any failure and must check for it, as onNativeAdLoaded does.
            Log.e("DIADMANAGER", "NativeAdView getDiNativeAdView error: " + e.getMessage());
            return null;
        }
    }

    public static InterstitialAd getInterstitialAd() {
        // Callers must check for null; nothing in this class reloads the ad after it is consumed,
        // so loadInterstitialAd has to be called again.
        return sInterstitialAd;
    }

    public static void addNativeAd(NativeAdView nativeAdView) {
        // No limit or duplicate check; the list keeps growing until clearNativeAds replaces it.
        sNativeAds.add(nativeAdView);
    }

    /**
     * Receives each successful native load. It fills a view, stores it, places it in the activity
     * and decides whether to chain another request.
     */
    class NativeLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        final AdManager adManager;
        final Context context;

        NativeLoadedListener(AdManager adManager, Context context) {
            this.adManager = adManager;
            this.context = context;
        }

        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            // The attempt is counted before inflation.
            this.adManager.loadedAdCount++;
            Log.d("DIADMANAGER", "CARREGOU AD ONEBYONE " + this.adManager.loadedAdCount);

            NativeAdView nativeAdView = AdManager.inflateNativeAdView(this.context);
            // If inflation returned null, the ad is dropped and this callback schedules no further
            // load.
            if (nativeAdView != null) {
                this.adManager.populateNativeAdView(nativeAd, nativeAdView);
                nativeAdView.setVisibility(View.VISIBLE);
                AdManager.addNativeAd(nativeAdView);

                // While the current loader still reports loading, the ad is only stored for later
                // use through nextNativeAd; the activity is not updated.
                if (this.adManager.nativeAdLoader.isLoading()) {
                    Log.d("DIADMANAGER", "MORE ADS TO LOAD ONEBYONE " + this.adManager.loadedAdCount);
                } else {
                    Log.d("DIADMANAGER", "FINISHED LOADING AD ONEBYONE " + this.adManager.loadedAdCount);

                    // Puts this ad into the activity's first empty card. A JSONException from that
                    // step is swallowed, and the chain carries on.
                    try {
                        ((DiHomeActivity) this.context).replaceFirstEmptyCardWithAd(nativeAdView, "YOUR_NATIVE_AD_UNIT_ID");
                    } catch (JSONException ignored) {
                    }

                    // Example with maxNativeAds 3: after the first success the count is 1, so the
                    // next load is posted 100 ms later. When the third result arrives the count is
                    // 3, so the chain stops and the remaining empty cards are filled from the
                    // stored ads.
                    if (this.adManager.loadedAdCount < this.adManager.maxNativeAds) {
                        Log.d("DIADMANAGER", "FINISHED ONE, MORE ADS ONEBYONE TO LOAD. NUMBER " + this.adManager.loadedAdCount);
                        // A Handler built without a Looper binds to the calling thread's looper,
                        // so the next load is posted to the thread that delivered this callback.
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new RetryLoadAfterSuccess(this), 100);
                    } else {
                        this.adManager.loadingInProgress = false;
                        ((DiHomeActivity) this.context).replaceEmptyCardsWithAds();
                    }
                }
            }
        }

        /**
         * Starts the next load in the chain. If it throws, the error is only logged and no later
         * attempt is scheduled.
         */
        class RetryLoadAfterSuccess implements Runnable {
            final NativeLoadedListener loadedListener;
            RetryLoadAfterSuccess(NativeLoadedListener loadedListener) {
                this.loadedListener = loadedListener;
            }

            @Override
            public void run() {
                try {
                    this.loadedListener.adManager.loadNativeAd(this.loadedListener.context, "YOUR_NATIVE_AD_UNIT_ID");
                } catch (Exception e) {
                    Log.e(this.loadedListener.adManager.logTag, "onNativeAdLoaded failed loadNativeAdOnebyOne error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Receives native load failures. A failure is counted like a success, so repeated failures
     * still end the chain after maxNativeAds attempts.
     */
    class NativeLoadFailedListener extends AdListener {
        final AdManager adManager;
        final Context context;

        NativeLoadFailedListener(AdManager adManager, Context context) {
            this.adManager = adManager;
            this.context = context;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            this.adManager.loadedAdCount++;
            Log.d("DIADMANAGER", "NAO CARREGOU AD ONEBYONE. AdsAlreadyLoaded = " + this.adManager.loadedAdCount);
            Log.e("DIADMANAGER", "Native ad failed to load ONEBYONE: " + error);

            // Four outcomes: below the limit a retry is posted, through one of two runnables
            // depending on whether the loader is still busy; at the limit loading stops and the
            // empty cards are filled from ads already stored.
            if (this.adManager.nativeAdLoader.isLoading()) {
                Log.e("DIADMANAGER", "The AdLoader is still loading ads. AdsAlreadyLoaded = " + this.adManager.loadedAdCount);
                if (this.adManager.loadedAdCount < this.adManager.maxNativeAds) {
                    Handler handler = new Handler();
                    handler.postDelayed(new RetryLoadAfterFailure(this), 100);
                } else {
                    // Example with maxNativeAds 5: a fifth failed attempt brings the count to 5,
                    // so nothing more is requested and replaceEmptyCardsWithAds runs with whatever
                    // is in sNativeAds.
                    this.adManager.loadingInProgress = false;
                    ((DiHomeActivity) this.context).replaceEmptyCardsWithAds();
                    Log.e("DIADMANAGER", "FAILED, FINISHED LOADING ADS ONEBYONE. AdsAlreadyLoaded = " + this.adManager.loadedAdCount);
                }
            } else if (this.adManager.loadedAdCount < this.adManager.maxNativeAds) {
                Log.d("DIADMANAGER", "FINISHED FAILED ONE, MORE ADS ONEBYONE TO LOAD. AdsAlreadyLoaded =  " + this.adManager.loadedAdCount);
                Handler handler = new Handler();
                handler.postDelayed(new RetryLoadAfterNotLoading(this), 100);
            } else {
                this.adManager.loadingInProgress = false;
                ((DiHomeActivity) this.context).replaceEmptyCardsWithAds();
                Log.e("DIADMANAGER", "FAILED, FINISHED LOADING ADS ONEBYONE. NUMBER" + this.adManager.loadedAdCount);
            }
        }

        /**
         * Posted when the loader was still busy at failure time. It makes the same call as
         * RetryLoadAfterNotLoading, and only its log text differs.
         */
        class RetryLoadAfterFailure implements Runnable {
            final NativeLoadFailedListener failedListener;
            RetryLoadAfterFailure(NativeLoadFailedListener failedListener) {
                this.failedListener = failedListener;
            }

            @Override
            public void run() {
                try {
                    this.failedListener.adManager.loadNativeAd(this.failedListener.context, "YOUR_NATIVE_AD_UNIT_ID");
                } catch (Exception e) {
                    Log.e(this.failedListener.adManager.logTag, "onAdFailedToLoad failed loadNativeAdOnebyOne error: " + e.getMessage());
                }
            }
        }

        /**
         * Posted when the loader had finished. The call is the same as in RetryLoadAfterFailure.
         */
        class RetryLoadAfterNotLoading implements Runnable {
            final NativeLoadFailedListener failedListener;
            RetryLoadAfterNotLoading(NativeLoadFailedListener failedListener) {
                this.failedListener = failedListener;
            }

            @Override
            public void run() {
                try {
                    this.failedListener.adManager.loadNativeAd(this.failedListener.context, "YOUR_NATIVE_AD_UNIT_ID");
                } catch (Exception e) {
                    Log.e(this.failedListener.adManager.logTag, "onAdFailedToLoad not loading failed loadNativeAdOnebyOne error: " + e.getMessage());
                }
            }
        }
    }

    public void clearNativeAds() {
        // Swaps in a new list rather than emptying the old one. nextAdIndex and loadedAdCount are
        // left unchanged.
        sNativeAds = new ArrayList();
    }

    public Boolean hasNativeAds() {
        // Returns a boxed Boolean.
        return sNativeAds.size() > 0;
    }

    public void resetNativeAdIndex() {
        nextAdIndex = 0;
    }

    // Cycles through the loaded native ads, wrapping around at the end
    public Object nextNativeAd() {
        // Example with 3 ads and nextAdIndex 2: ad 2 is returned and the cursor becomes 3, which
        // wraps to 0. With an empty list the cursor goes 0 → 1 → 0 and null is returned.
        int adIndex = nextAdIndex;
        ++nextAdIndex;
        if (nextAdIndex >= sNativeAds.size()) {
            nextAdIndex = 0;
        }

        // The bound check covers an empty list, and also a list replaced by a shorter one since
        // the cursor last moved.
        return adIndex < sNativeAds.size() ? sNativeAds.get(adIndex) : null;
    }

    final void loadNativeAd(Context context, String adUnitId) {
        // A new loader and new listener objects are built on every call. This happens even when
        // the limit check below then skips the request, so nativeAdLoader is replaced either way.
        this.nativeAdLoader = (new AdLoader.Builder(context, adUnitId)).forNativeAd(this.new NativeLoadedListener(this, context)).withAdListener(this.new NativeLoadFailedListener(this, context)).build();
        Log.d("DIADMANAGER", "loadNativeAdOnebyOne " + this.maxNativeAds);

        // Once loadedAdCount reaches maxNativeAds no request is made, which is what finally ends a
        // chain started from a retry runnable.
        if (this.loadedAdCount < this.maxNativeAds) {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each call starts a new thread that issues one single-ad request.
                    nativeAdLoader.loadAd((new AdRequest.Builder()).build());
                }
            })).start();
        }
    }

    final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Registers the same asset views that inflateNativeAdView already set, so the method
        // depends only on the view having these ids.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // The headline and media are set without null checks, while each optional asset below is
        // checked.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            // Missing optional text assets are made INVISIBLE, which keeps their space in the
            // layout.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            // A missing icon uses GONE instead, so its space collapses and the layout shifts.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is registered and filled, so the SDK binds the ad to the
        // finished view.
        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = (new AdRequest.Builder()).build();
        // The result is kept in the static sInterstitialAd field, not in this instance.
        InterstitialAd.load(this.context, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(AdManager.this.logTag, loadAdError.getMessage());
                // A failed load clears any interstitial loaded earlier.
                AdManager.sInterstitialAd = null;
                String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                Log.e(AdManager.this.logTag, "Interstitial ad error." + error);
            }
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AdManager.sInterstitialAd = interstitialAd;
                Log.i(AdManager.this.logTag, "onAdLoaded");

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // An interstitial is shown only once, so the reference is dropped on
                        // dismissal or on a failed show; getInterstitialAd then returns null until
                        // the next load.
                        AdManager.sInterstitialAd = null;
                        Log.d(AdManager.this.logTag, "The interstitial ad was dismissed.");
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        AdManager.sInterstitialAd = null;
                        Log.d(AdManager.this.logTag, "The interstitial ad failed to show.");
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(AdManager.this.logTag, "The interstitial ad was shown.");
                    }
                });
            }
        });
    }

    /**
     * Starts a fresh native chain. sNativeAds is not cleared, so views from earlier chains stay in
     * the list unless clearNativeAds is called.
     */
    public void setupNativeAds(int maxNativeAds) {
        // Without a network connection nothing happens: both maxNativeAds and loadedAdCount keep
        // their previous values.
        if (util.isNetworkAvailable(this.context)) {
            this.maxNativeAds = maxNativeAds;
            // Resetting the count lets a new chain start after an earlier one reached its limit.
            this.loadedAdCount = 0;

            try {
                this.loadNativeAd(this.context, "YOUR_NATIVE_AD_UNIT_ID");
            } catch (Exception e) {
                Log.e(this.logTag, "setupUnifiedNativeAds failed loadNativeAdOnebyOne error: " + e.getMessage());
            }
        }
    }
}
