/*
 * Sends one vote on a word's definition and shows the returned total in a counter view. submitVote
 * builds a new callback, disables the vote view and shows "..." while DiVolleyDataProvider sends
 * the request, then logs an analytics event. When the response arrives, the callback stores the
 * new total, or keeps the number saved before loading, and re-enables the view.
 */
package app.dictionary.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.obbetra.android.DiVolleyDataProvider;
import br.com.obbetra.android.util;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteController {
    private String userIp;
    private View voteView;
    private TextView countView;
    private int count;
    private String word;
    private String definitionId;
    private String voteType;
    private String source;
    private Context context;
    VolleyCallback callback = null;

    public VoteController(View voteView, TextView countView, String word, String definitionId, String voteType, String source, Context context) {
        super();
        this.voteView = voteView;
        this.countView = countView;
        this.count = 0;
        this.word = word;
        this.definitionId = definitionId;
        this.voteType = voteType;
        this.source = source;
        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The user IP stored under the key "USERIP" in the default shared preferences is passed
        // with every vote request.
        this.userIp = prefs.getString("USERIP", "");
    }

    void createCallback() {
        this.callback = new VolleyCallback() {
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    // A response without "total" throws JSONException, which is caught here, and
                    // count keeps the number saved by disableButtonAndShowLoading. A non-numeric
                    // total throws NumberFormatException, which this catch does not handle.
                    VoteController.this.count = Integer.parseInt(response.getString("total"));
                } catch (JSONException e1) {
                    Log.d("DiVoteDefinitionClass", "initVolleyCallback notify success: " + requestType);
                }

                VoteController.this.updateCountView();
            }

            @Override
            public void notifyError(String requestType, com.android.volley.VolleyError error) {
                Log.d("DiVoteDefinitionClass", "initVolleyCallback Response error: " + requestType + " " + error);
                // On error, count still holds the number read from the view before loading, so the
                // old total comes back.
                VoteController.this.updateCountView();
            }
        };
    }

    public void updateCountView() {
        this.countView.setText("" + this.count);
        this.voteView.setEnabled(true);
        this.voteView.setClickable(true);
    }

    public void disableButtonAndShowLoading() {
        this.voteView.setEnabled(false);
        this.voteView.setClickable(false);
        // Must run before "..." is written, because the number shown is saved here. If the text is
        // not an integer, NumberFormatException reaches submitVote's caller with the view already
        // disabled.
        this.count = Integer.parseInt(this.countView.getText().toString());
        this.countView.setText("...");
    }

    public void submitVote() {
        // A new callback is built for each vote.
        this.createCallback();
        this.disableButtonAndShowLoading();
        DiVolleyDataProvider provider = new DiVolleyDataProvider(this.userIp, this.context, this.callback);
        try {
            provider.voteDefinition(this.word, this.definitionId, this.voteType);
            String eventName = "";
            // Any voteType other than "approve" or "deny" leaves eventName empty.
            if (this.voteType.equals("approve")) {
                eventName = "UpVote";
            } else if (this.voteType.equals("deny")) {
                eventName = "DownVote";
            }

            Bundle params = new Bundle();
            params.putString("word", this.word);
            util.logEvent(this.context, eventName, params);
        } catch (NumberFormatException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
