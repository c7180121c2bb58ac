// Stand-in for the Google Mobile Ads SDK (not served by any registry here): only the members the
// app calls, under the SDK's names. No ad is ever served: every load fails with a LoadAdError.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ", " + domain + ": " + message + ")";
    }
}
