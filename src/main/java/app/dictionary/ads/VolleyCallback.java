package app.dictionary.ads;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the result of a DiVolleyDataProvider request, under the tag the request was sent with.
 */
public interface VolleyCallback {
    void notifySuccess(String requestType, JSONObject response);

    /**
     * error is null when the server kept refusing the request key.
     */
    void notifyError(String requestType, VolleyError error);
}
