// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members the
// app calls, under the SDK's names. No ad is ever served: every load fails with a LoadAdError.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
