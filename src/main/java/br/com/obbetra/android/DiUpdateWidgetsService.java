/*
 * Runs as a background job that serves reloads and vote taps for two home-screen widgets, one
 * showing a random word and one showing a word of the day. onHandleWork reads the intent's
 * "ACTION" extra, rebuilds one VolleyCallback and one DiVolleyDataProvider per widget, and starts
 * a word request or a vote request. Replies arrive through the callbacks: a "getVoteDefinition"
 * success goes to updateVoteCount, any other success to updateRndWidget or updateWodWidget, and
 * any error to resetRndWidget or resetWodWidget. The update and reset methods redraw a widget in
 * full and attach PendingIntents whose ACTION extras are the same strings the switch in
 * onHandleWork handles.
 */
package br.com.obbetra.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary.ads.VolleyCallback;
import br.com.obbetra.android.R.color;
import br.com.obbetra.android.R.id;
import br.com.obbetra.android.R.layout;
import br.com.obbetra.android.R.string;

import com.android.volley.VolleyError;

public class DiUpdateWidgetsService extends JobIntentService {

    /**
     * Both providers are replaced at the start of every handled work item. requestRndWord,
     * requestWodWord and the vote cases read these fields, so onHandleWork must assign them before
     * its switch runs.
     */
    DiVolleyDataProvider wordOfDayProvider;
    DiVolleyDataProvider randomWordProvider;

    /**
     * Set by initRndCallback and initWodCallback. Each provider is constructed with whatever
     * callback object the field holds at that moment, so the callbacks have to exist before the
     * providers are built.
     */
    VolleyCallback wodCallback = null;
    VolleyCallback rndCallback = null;
    String logTag = "UPDATE_WIDGET_SERVICE";

    /**
     * A null intent is dropped here. Anything else is queued under job id 1, and JobIntentService
     * requires every enqueue for one service class to use the same id.
     */
    public static void enqueueWork(Context context, Intent intent) {
        if (intent == null) return;
        enqueueWork(context, DiUpdateWidgetsService.class, 1, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DiApplication globalVar = (DiApplication) getApplication();
        Context context = globalVar.getApplicationContext();
        // Work runs only when the intent is non-null and util.isNetworkAvailable returns true.
        // Otherwise nothing is sent, not even the partial updates at the end.
        if (intent != null && util.isNetworkAvailable(context)) {
            // An intent without an ACTION extra is ignored before any provider or view is built.
            if (!intent.hasExtra("ACTION")) return;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The callbacks are rebuilt before the providers are created, so each new provider
            // receives a freshly made callback rather than a null field.
            rndCallback = null;
            wodCallback = null;

            initRndCallback();
            initWodCallback();

            randomWordProvider = null;
            wordOfDayProvider = null;

            // Each widget gets its own provider so that each reply reaches the matching callback.
            // A random-word reply ends in updateRndWidget and a word-of-day reply ends in
            // updateWodWidget.
            randomWordProvider = new DiVolleyDataProvider(util.getUserIp(context), context, rndCallback);
            wordOfDayProvider = new DiVolleyDataProvider(util.getUserIp(context), context, wodCallback);

            // These views start empty and are used only for the partial updates after the switch.
            // They change nothing on screen unless a vote case writes a "..." placeholder into one
            // of them.
            RemoteViews rndRemoteViews = new RemoteViews(context.getPackageName(), layout.widget_randomword_new);
            ComponentName watchRndWidget = new ComponentName(context, DiRandomWordWidget.class);

            RemoteViews wodRemoteViews = new RemoteViews(context.getPackageName(), layout.widget_wodlayout_new);
            ComponentName watchWodWidget = new ComponentName(context, DiWordOfDayWidget.class);

            // The "RELOAD_WIDGET" fallback matches no case. In that case only the two empty
            // partial updates at the end are sent, which change nothing.
            String action = intent.getExtras().getString("ACTION", "RELOAD_WIDGET");

            // The reload cases ask a provider for a new word and log an analytics event tagged
            // "RND" or "WOD". The vote cases put "..." on the tapped count and send the vote
            // through the provider with the word and definition id that updateRndWidget or
            // updateWodWidget packed into the tap intent.
            switch (action) {

                case "RELOAD_WIDGET_RND":
                    if (rndCallback == null) {
                        Log.d(logTag, "INIT VOLLEY CALLBACK");
                        initRndCallback();
                    }
                    // If randomWordProvider is null this falls back to resetRndWidget instead of
                    // requesting a word.
                    requestRndWord();

                    Bundle auto_share_RND_bundle = new Bundle();
                    auto_share_RND_bundle.putString("widgetType", "RND");
                    // Only the event name separates this case from MANUAL_RELOAD_WIDGET_RND. The
                    // MANUAL_ form is the one that resetRndWidget and updateRndWidget put on the
                    // widget's own tap targets.
                    util.logEvent(this, "ReloadWidget", auto_share_RND_bundle);
                    break;

                case "RELOAD_WIDGET_WOD":
                    // The word-of-day widget has no MANUAL_ variant. resetWodWidget puts this same
                    // action on its tap targets, so tapped reloads are also logged as
                    // "ReloadWidget".
                    requestWodWord();

                    Bundle auto_share_WOD_bundle = new Bundle();
                    auto_share_WOD_bundle.putString("widgetType", "WOD");
                    util.logEvent(this, "ReloadWidget", auto_share_WOD_bundle);
                    break;

                case "MANUAL_RELOAD_WIDGET_RND":
                    if (rndCallback == null) {
                        Log.d(logTag, "INIT VOLLEY CALLBACK");
                        initRndCallback();
                    }
                    requestRndWord();

                    Bundle share_RND_bundle = new Bundle();
                    share_RND_bundle.putString("widgetType", "RND");
                    util.logEvent(this, "ManualReloadWidget", share_RND_bundle);
                    break;

                case "APPROVE_VOTE_RND":
                    // The placeholder appears only through the partial update after the switch.
                    // updateVoteCount later replaces it with the total from the vote reply.
                    rndRemoteViews.setTextViewText(id.widgetRndVoteUp, "...");
                    // WORD_RND carries the lowercased word and ID_RND carries the dataset's
                    // "definitionid", both put there by updateRndWidget.
                    String auto_word_rnd = intent.getStringExtra("WORD_RND");
                    String auto_id_rnd = intent.getStringExtra("ID_RND");
                    try {
                        //UP RND
                        randomWordProvider.voteDefinition(auto_word_rnd, auto_id_rnd, "approve");
                    } catch (UnsupportedEncodingException e) {
                        // An encoding failure is only logged. No request is sent, so the count
                        // keeps showing "...".
                        Log.d(logTag, "HandleIntent APPROVE_VOTE_RND: " + e);
                    }
                    break;

                case "DENY_VOTE_RND":
                    rndRemoteViews.setTextViewText(id.widgetRndVoteDown, "...");
                    String auto_word_rnd_down = intent.getStringExtra("WORD_RND");
                    String auto_id_rnd_down = intent.getStringExtra("ID_RND");
                    initRndCallback();
                    try {
                        //DOWN RND
                        randomWordProvider.voteDefinition(auto_word_rnd_down, auto_id_rnd_down, "deny");
                    } catch (UnsupportedEncodingException e) {
                        Log.d(logTag, "HandleIntent DENY_VOTE_RND: " + e);
                    }
                    break;

                case "APPROVE_VOTE_WOD":
                    // "approve" and "deny" are the same strings updateVoteCount compares against
                    // the reply's "type" field to pick which count to overwrite.
                    wodRemoteViews.setTextViewText(id.widgetWordOfWeekVoteUpNew, "...");
                    String auto_word_wod = intent.getStringExtra("WORD_WOD");
                    String auto_id_wod = intent.getStringExtra("ID_WOD");
                    initWodCallback();
                    try {
                        //UP WOD
                        wordOfDayProvider.voteDefinition(auto_word_wod, auto_id_wod, "approve");
                    } catch (UnsupportedEncodingException e) {
                        Log.d(logTag, "HandleIntent APPROVE_VOTE_WOD: " + e);
                    }
                    break;

                case "DENY_VOTE_WOD":
                    wodRemoteViews.setTextViewText(id.widgetWordOfWeekVoteDownNew, "...");
                    String auto_word_wod_down = intent.getStringExtra("WORD_WOD");
                    String auto_id_wod_down = intent.getStringExtra("ID_WOD");
                    try {
                        //DOWN WOD
                        wordOfDayProvider.voteDefinition(auto_word_wod_down, auto_id_wod_down, "deny");
                    } catch (UnsupportedEncodingException e) {
                        Log.d(logTag, "HandleIntent DENY_VOTE_WOD: " + e);
                    }
                    break;
            }

            // Both widgets get a partial update on every handled action, which keeps what they
            // show. For a vote this shows "..." on the tapped count until the vote callback writes
            // the new total.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchRndWidget), rndRemoteViews);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWodWidget), wodRemoteViews);
        }
    }

    /**
     * Puts the random-word widget back into its placeholder state. It runs when a request fails,
     * when a reply has no usable definition, or when no provider exists. Because this is a full
     * update, the vote count areas lose their vote intents and every tappable area sends the
     * manual-reload broadcast instead.
     */
    public void resetRndWidget() {
        try {
            RemoteViews rndRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), layout.widget_randomword_new);
            ComponentName watchRndWidget = new ComponentName(getApplicationContext(), DiRandomWordWidget.class);
            rndRemoteViews.setTextViewText(id.widgetRndTitle, getApplication().getResources().getString(string.ID_result_word));
            rndRemoteViews.setTextViewText(id.widgetRndDefinition, getApplication().getResources().getString(string.ID_result_def));
            rndRemoteViews.setTextViewText(id.widgetRndVoteUp, "...");
            rndRemoteViews.setTextViewText(id.widgetRndVoteDown, "...");

            Intent rndIntent = new Intent(getApplicationContext(), DiRandomWordWidget.class);
            rndIntent.removeExtra("ACTION");
            // Intent.filterEquals compares the action and ignores extras. Giving the reload,
            // approve and deny intents their own action strings keeps Android from treating their
            // PendingIntents as one and the same.
            rndIntent.setAction("android.intent.action.RND_WIDGET_RELOAD");
            rndIntent.putExtra("ACTION", "MANUAL_RELOAD_WIDGET_RND");
            rndIntent.putExtra("WIDGET", "RND");

            // The mask keeps the low 28 bits of the clock, which always fit in a non-negative int
            // used as the request code. For example, a clock of 268,435,461 ms (0x10000005) gives
            // request code 5, and the codes wrap around every 2^28 ms.
            long time = System.currentTimeMillis() & 0xfffffff;
            int rndReloadIndex = (int) time;
            // FLAG_ONE_SHOT lets this PendingIntent fire only once. FLAG_IMMUTABLE keeps its
            // intent from being altered by the sender, and Android 12 and later requires either it
            // or FLAG_MUTABLE.
            PendingIntent rndPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), rndReloadIndex, rndIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            rndRemoteViews.setOnClickPendingIntent(id.widgetRndInfo, rndPendingIntent);
            rndRemoteViews.setOnClickPendingIntent(id.widgetRndBody, rndPendingIntent);
            rndRemoteViews.setOnClickPendingIntent(id.widgetRndDefinition, rndPendingIntent);
            rndRemoteViews.setOnClickPendingIntent(id.widgetRndVoteUpText, rndPendingIntent);
            rndRemoteViews.setOnClickPendingIntent(id.widgetRndVoteDownText, rndPendingIntent);

            // clear the vote icons
            rndRemoteViews.setImageViewResource(id.widgetRndVoteUpImg, 0);
            rndRemoteViews.setImageViewResource(id.widgetRndVoteDownImg, 0);

            // Unlike the partial updates in onHandleWork, this replaces the entire view set of
            // every random-word widget instance.
            AppWidgetManager.getInstance(this).updateAppWidget(watchRndWidget, rndRemoteViews);
        } catch (Exception e) {
            Log.e(logTag, "failedRNDwidgetRequest error: " + e.getMessage());
        }
    }

    /**
     * Mirrors resetRndWidget for the word-of-day widget. The difference is that its tap targets
     * send RELOAD_WIDGET_WOD, the same action that scheduled reloads use.
     */
    public void resetWodWidget() {
        try {
            RemoteViews wodRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), layout.widget_wodlayout_new);
            ComponentName watchWodWidget = new ComponentName(getApplicationContext(), DiWordOfDayWidget.class);
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekTitle, getApplication().getResources().getString(string.ID_result_word));
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekDefinition, getApplication().getResources().getString(string.ID_result_def));
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekVoteUpNew, "...");
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekVoteDownNew, "...");

            Intent wodIntent = new Intent(getApplicationContext(), DiWordOfDayWidget.class);
            wodIntent.removeExtra("ACTION");
            wodIntent.setAction("android.intent.action.WOD_WIDGET_RELOAD");
            wodIntent.putExtra("ACTION", "RELOAD_WIDGET_WOD");
            wodIntent.putExtra("WIDGET", "WOD");

            long time = System.currentTimeMillis() & 0xfffffff;
            int wodReloadIndex = (int) time;
            PendingIntent wodPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), wodReloadIndex, wodIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            wodRemoteViews.setOnClickPendingIntent(id.widgetWordOfWeekInfo, wodPendingIntent);
            wodRemoteViews.setOnClickPendingIntent(id.widgetWordOfWeekBody, wodPendingIntent);
            wodRemoteViews.setOnClickPendingIntent(id.widgetWordOfWeekDefinition, wodPendingIntent);
            wodRemoteViews.setOnClickPendingIntent(id.widgetWordOfWeekVoteUpTextNew, wodPendingIntent);
            wodRemoteViews.setOnClickPendingIntent(id.widgetWordOfWeekVoteDownTextNew, wodPendingIntent);

            // clear the vote icons
            wodRemoteViews.setImageViewResource(id.widgetWordOfWeekVoteUpImgNew, 0);
            wodRemoteViews.setImageViewResource(id.widgetWordOfWeekVoteDownImgNew, 0);

            AppWidgetManager.getInstance(this).updateAppWidget(watchWodWidget, wodRemoteViews);
        } catch (Exception e) {
            Log.e(logTag, "failedWODwidgetRequest error: " + e.getMessage());
        }
    }

    /**
     * Needs onHandleWork to have built a provider. When none exists, the widget is redrawn with
     * placeholders instead.
     */
    public void requestRndWord() {
        if (randomWordProvider != null) {
            randomWordProvider.requestRandomWord();
        } else {
            resetRndWidget();
        }
    }

    /**
     * Needs wordOfDayProvider to be set before it is called. onHandleWork does this before its
     * switch.
     */
    public void requestWodWord() {
        wordOfDayProvider.getWordOfDay();
    }

    void initRndCallback() {
        // A success whose action is "getVoteDefinition" updates only a vote count; any other
        // action is treated as a new random word. Any error, whether from a vote or a word
        // request, resets the whole widget to placeholders.
        rndCallback = new VolleyCallback() {
            @Override
            public void notifySuccess(String action, JSONObject result) {
                if (action.equals("getVoteDefinition")) {
                    updateVoteCount(result, "RND");
                } else {
                    //UPDATE WIDGET
                    DiApplication globalVar = (DiApplication) getApplication();
                    Context context = globalVar.getApplicationContext();
                    // The order matters. The reload alarm is cancelled first, then the callback
                    // pauses one second and redraws, and only after the new word is drawn is the
                    // next alarm scheduled through scheduleRndAlarm.
                    util.UpdateRNDWidgetReceiver.cancelRndWidgetAlarm(context);
                    SystemClock.sleep(1000);
                    updateRndWidget(result);
                    util.UpdateRNDWidgetReceiver.scheduleRndAlarm(context, true);
                }
            }

            @Override
            public void notifyError(String action, VolleyError error) {
                resetRndWidget();
            }
        };
    }

    /**
     * The word-of-day callback follows the same routing as the random-word one but does no alarm
     * handling.
     */
    void initWodCallback() {
        wodCallback = new VolleyCallback() {
            @Override
            public void notifySuccess(String action, JSONObject result) {
                if (action.equals("getVoteDefinition")) {
                    updateVoteCount(result, "WOD");
                } else {
                    updateWodWidget(result);
                }
            }

            @Override
            public void notifyError(String action, VolleyError error) {
                resetWodWidget();
            }
        };
    }

    /**
     * A missing "dataset" array is caught by the outer catch, and a failure while reading entries
     * or fields is caught by the inner one. Both paths end in resetRndWidget.
     */
    public void updateRndWidget(JSONObject response) {
        try {
            JSONArray dataSet = response.getJSONArray("dataset");
            boolean dExist = false;
            JSONObject d = null;
            try
            {
                // Only the first entry whose view_type is "definition" is kept; later matches are
                // skipped through dExist. An entry with no view_type throws, so the widget is
                // reset rather than that entry being skipped.
                for (int i = 0; i < dataSet.length(); i++) {
                    JSONObject data = dataSet.getJSONObject(i);
                    if (data.getString("view_type").equals("definition")) {
                        if (!dExist) {
                            d = dataSet.getJSONObject(i);
                            dExist = true;
                        }
                    }
                }
                // An empty dataset, or one with no definition entry, takes the same reset path as
                // malformed JSON.
                if (d == null) throw new JSONException("no definition in the dataset");
                String wordzinho = d.getString("word").toLowerCase();
                String example = d.getString("example").trim();
                // The example is appended in italics below the definition, because the combined
                // text is later passed to util.fromHtml.
                String def = d.getString("definition").trim() + "<br /><br /><i>" + example + "</i>";
                // Pattern.quote makes the word match literally, and quoteReplacement keeps any "$"
                // or "\" in it literal. Matching is case-sensitive and also hits inside longer
                // words. For example, with the word "casa", the text "A casa, Casa, casamento"
                // becomes "A <b>casa</b>, Casa, <b>casa</b>mento".
                def = def.replaceAll(Pattern.quote(wordzinho), Matcher.quoteReplacement("<b>" + wordzinho + "</b>"));
                // "\r\n" comes first in the alternation so that a CRLF pair turns into a single
                // "<br />" and no stray "\r" is left behind.
                def = def.replaceAll("(\r\n|\n)", "<br />");
                RemoteViews rndRemoteViews = new RemoteViews(getPackageName(), layout.widget_randomword_new);
                ComponentName watchRndWidget = new ComponentName(getApplicationContext(), DiRandomWordWidget.class);

                // These calls restore the vote icons that resetRndWidget cleared to resource 0.
                rndRemoteViews.setImageViewResource(id.widgetRndVoteUpImg, color.upvote_rnd);
                rndRemoteViews.setImageViewResource(id.widgetRndVoteDownImg, color.downvote_rnd);

                Intent rndIntent = new Intent(getApplicationContext(), DiRandomWordWidget.class);
                rndIntent.removeExtra("ACTION");
                rndIntent.setAction("android.intent.action.RND_WIDGET_RELOAD");
                rndIntent.putExtra("ACTION", "MANUAL_RELOAD_WIDGET_RND");
                rndIntent.putExtra("WIDGET", "RND");

                long time = System.currentTimeMillis() & 0xfffffff;
                int rndReloadIndex = (int) time;
                // This update uses FLAG_UPDATE_CURRENT, while the reset uses FLAG_ONE_SHOT. The
                // reload here is attached only to widgetRndReload.
                PendingIntent rndPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), rndReloadIndex, rndIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                rndRemoteViews.setOnClickPendingIntent(id.widgetRndReload, rndPendingIntent);

                //UP RND
                Intent rndIntentUp = new Intent(getApplicationContext(), DiRandomWordWidget.class);
                rndIntentUp.removeExtra("ACTION");
                rndIntentUp.removeExtra("WORD_RND");
                rndIntentUp.removeExtra("ID_RND");
                rndIntentUp.removeExtra("WIDGET");

                rndIntentUp.setAction("android.intent.action.RND_WIDGET_APPROVE");
                rndIntentUp.putExtra("ACTION", "APPROVE_VOTE_RND");
                rndIntentUp.putExtra("WORD_RND", wordzinho);
                // Any getString here can throw. Because updateAppWidget is the last step, a
                // missing field leaves nothing half-drawn, and resetRndWidget runs instead.
                rndIntentUp.putExtra("ID_RND", d.getString("definitionid"));
                rndIntentUp.putExtra("WIDGET", "RND");

                time = System.currentTimeMillis() & 0xfffffff;
                int rndUpIndex = (int) time;
                PendingIntent rndPendingIntentUp = PendingIntent.getBroadcast(getApplicationContext(), rndUpIndex, rndIntentUp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                rndRemoteViews.setOnClickPendingIntent(id.widgetRndVoteUpText, rndPendingIntentUp);

                //DOWN RND
                Intent rndIntentDown = new Intent(getApplicationContext(), DiRandomWordWidget.class);
                rndIntentDown.removeExtra("ACTION");
                rndIntentDown.removeExtra("WORD_RND");
                rndIntentDown.removeExtra("ID_RND");
                rndIntentDown.removeExtra("WIDGET");

                rndIntentDown.setAction("android.intent.action.RND_WIDGET_DENY");
                rndIntentDown.putExtra("ACTION", "DENY_VOTE_RND");
                rndIntentDown.putExtra("WORD_RND", wordzinho);
                rndIntentDown.putExtra("ID_RND", d.getString("definitionid"));
                rndIntentDown.putExtra("WIDGET", "RND");

                time = System.currentTimeMillis() & 0xfffffff;
                int rndDownIndex = (int) time;
                PendingIntent rndPendingIntentDown = PendingIntent.getBroadcast(getApplicationContext(), rndDownIndex, rndIntentDown, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                rndRemoteViews.setOnClickPendingIntent(id.widgetRndVoteDownText, rndPendingIntentDown);

                //INTENT RND
                Intent rndNewIntent = new Intent(getApplicationContext(), DiHomeActivity.class);
                rndNewIntent.removeExtra("IS_RND_WIDGET");
                rndNewIntent.removeExtra("WORD");
                rndNewIntent.removeExtra("SEARCH_TYPE");

                rndNewIntent.setAction("android.intent.action.RND_WIDGET_INTENT");
                rndNewIntent.putExtra("IS_RND_WIDGET", true);
                rndNewIntent.putExtra("WORD", wordzinho);
                rndNewIntent.putExtra("SEARCH_TYPE", "definicao");

                time = System.currentTimeMillis() & 0xfffffff;
                int rndNewIntentIndex = (int) time;
                PendingIntent rndOpenAppPendingIntent = PendingIntent.getActivity(getApplicationContext(), rndNewIntentIndex, rndNewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                rndRemoteViews.setOnClickPendingIntent(id.widgetRndBody, rndOpenAppPendingIntent);
                // The title shows the word in its original case, while every intent carries the
                // lowercased form.
                rndRemoteViews.setTextViewText(id.widgetRndTitle, d.getString("word"));
                rndRemoteViews.setTextViewText(id.widgetRndDefinition, util.fromHtml(def));
                // The vote totals are shown exactly as the server sends them. An approve or deny
                // tap later overwrites one of them through updateVoteCount.
                rndRemoteViews.setTextViewText(id.widgetRndVoteUp, d.getString("approvevote"));
                rndRemoteViews.setTextViewText(id.widgetRndVoteDown, d.getString("denyvote"));
                AppWidgetManager.getInstance(this).updateAppWidget(watchRndWidget, rndRemoteViews);
            } catch (JSONException ee) {
                resetRndWidget();
            }
        } catch (JSONException e) {
            resetRndWidget();
        }
    }

    /**
     * The inner try covers only the search for the first "wordofday" entry and returns right after
     * resetting. A missing field after that point reaches the outer catch, which also resets the
     * widget.
     */
    public void updateWodWidget(JSONObject response) {
        try {
            JSONArray dataSet = response.getJSONArray("dataset");
            boolean dExist = false;
            JSONObject d = null;
            try
            {
                for (int i = 0; i < dataSet.length(); i++) {
                    JSONObject data = dataSet.getJSONObject(i);
                    if (data.getString("view_type").equals("wordofday")) {
                        if (!dExist) {
                            d = dataSet.getJSONObject(i);
                            dExist = true;
                        }
                    }
                }
                if (d == null) throw new JSONException("no word of the day in the dataset");
            } catch (JSONException ee) {
                resetWodWidget();
                return;
            }
            // The text is built the same way as in updateRndWidget: lowercased word, appended
            // italic example, case-sensitive bolding, and line breaks turned into "<br />".
            String wordzinho = d.getString("word").toLowerCase();
            String example = d.getString("example").trim();
            String def = d.getString("definition").trim() + "<br /><br /><i>" + example + "</i>";
            def = def.replaceAll(Pattern.quote(wordzinho), Matcher.quoteReplacement("<b>" + wordzinho + "</b>"));
            def = def.replaceAll("(\r\n|\n)", "<br />");
            RemoteViews wodRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), layout.widget_wodlayout_new);
            ComponentName watchWodWidget = new ComponentName(getApplicationContext(), DiWordOfDayWidget.class);

            wodRemoteViews.setImageViewResource(id.widgetWordOfWeekVoteUpImgNew, color.upvote_rnd);
            wodRemoteViews.setImageViewResource(id.widgetWordOfWeekVoteDownImgNew, color.downvote_rnd);

            //UP WOD
            Intent wodIntentUp = new Intent(getApplicationContext(), DiWordOfDayWidget.class);
            wodIntentUp.removeExtra("ACTION");
            wodIntentUp.removeExtra("WORD_WOD");
            wodIntentUp.removeExtra("ID_WOD");
            wodIntentUp.removeExtra("WIDGET");

            wodIntentUp.setAction("android.intent.action.WOD_WIDGET_APPROVE");
            wodIntentUp.putExtra("ACTION", "APPROVE_VOTE_WOD");
            wodIntentUp.putExtra("WORD_WOD", wordzinho);
            wodIntentUp.putExtra("ID_WOD", d.getString("definitionid"));

            // This time value becomes the approve request code. The deny and open-app intents read
            // the clock again, so their codes may differ from this one or be equal within the same
            // millisecond.
            long time = System.currentTimeMillis() & 0xfffffff;
            wodIntentUp.putExtra("WIDGET", "WOD");

            int wodUpIndex = (int) time;
            PendingIntent wodPendingIntentUp = PendingIntent.getBroadcast(getApplicationContext(), wodUpIndex, wodIntentUp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //DOWN WOD
            Intent wodIntentDown = new Intent(getApplicationContext(), DiWordOfDayWidget.class);
            wodIntentDown.removeExtra("ACTION");
            wodIntentDown.removeExtra("WORD_WOD");
            wodIntentDown.removeExtra("ID_WOD");
            wodIntentDown.removeExtra("WIDGET");

            wodIntentDown.setAction("android.intent.action.WOD_WIDGET_DENY");
            wodIntentDown.putExtra("ACTION", "DENY_VOTE_WOD");
            wodIntentDown.putExtra("WORD_WOD", wordzinho);
            wodIntentDown.putExtra("ID_WOD", d.getString("definitionid"));

            time = System.currentTimeMillis() & 0xfffffff;
            int wodDownIndex = (int) time;
            wodIntentDown.putExtra("WIDGET", "WOD");
            PendingIntent wodPendingIntentDown = PendingIntent.getBroadcast(getApplicationContext(), wodDownIndex, wodIntentDown, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //INTENT WOD
            Intent wodNewIntent = new Intent(getApplicationContext(), DiHomeActivity.class);
            wodNewIntent.removeExtra("IS_WOD_WIDGET");
            wodNewIntent.removeExtra("WORD");
            wodNewIntent.removeExtra("SEARCH_TYPE");

            wodNewIntent.setAction("android.intent.action.WOD_WIDGET_INTENT");
            wodNewIntent.putExtra("IS_WOD_WIDGET", true);
            wodNewIntent.putExtra("WORD", wordzinho);
            wodNewIntent.putExtra("SEARCH_TYPE", "definicao");

            time = System.currentTimeMillis() & 0xfffffff;
            int wodNewIntentIndex = (int) time;
            PendingIntent wodOpenAppPendingIntent = PendingIntent.getActivity(getApplicationContext(), wodNewIntentIndex, wodNewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            wodRemoteViews.setOnClickPendingIntent(id.widgetWordOfWeekBody, wodOpenAppPendingIntent);

            // The "dia" field fills the date view, which the random-word widget does not have. A
            // missing "dia" resets the widget like any other missing field.
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekDateNew, d.getString("dia"));
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekTitle, d.getString("word"));
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekDefinition, util.fromHtml(def));
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekVoteUpNew, d.getString("approvevote"));
            wodRemoteViews.setTextViewText(id.widgetWordOfWeekVoteDownNew, d.getString("denyvote"));
            // The vote intents are attached only after all fields have been read. They replace the
            // reload intents that resetWodWidget had put on these same views.
            wodRemoteViews.setOnClickPendingIntent(id.widgetWordOfWeekVoteUpTextNew, wodPendingIntentUp);
            wodRemoteViews.setOnClickPendingIntent(id.widgetWordOfWeekVoteDownTextNew, wodPendingIntentDown);
            AppWidgetManager.getInstance(this).updateAppWidget(watchWodWidget, wodRemoteViews);
        } catch (JSONException e) {
            resetWodWidget();
        }
    }

    /**
     * Turns a vote reply into a new count on one widget and logs an analytics event. For example,
     * {"word":" Casa ","type":"APPROVE","total":"12"} with widgetType "RND" sets widgetRndVoteUp
     * to "12" and logs "WidgetUpVote" with word "casa".
     */
    public void updateVoteCount(JSONObject voteResult, String widgetType) {
        try {
            String word = voteResult.getString("word").trim().toLowerCase();
            String vote = voteResult.getString("type").trim().toLowerCase();
            String tot = voteResult.getString("total");
            String eNameWidgetVote = "";
            // Any type other than "approve" is logged as a down vote. The views below, however,
            // change only for exactly "approve" or "deny".
            if (vote.equals("approve")) {
                eNameWidgetVote = "WidgetUpVote";
            } else {
                eNameWidgetVote = "WidgetDownVote";
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            if (widgetType.equals("RND")) {
                RemoteViews rndRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), layout.widget_randomword_new);
                ComponentName watchRndWidget = new ComponentName(getApplicationContext(), DiRandomWordWidget.class);
                if (vote.equals("approve")) {
                    rndRemoteViews.setTextViewText(id.widgetRndVoteUp, tot);
                } else if (vote.equals("deny")) {
                    rndRemoteViews.setTextViewText(id.widgetRndVoteDown, tot);
                }
                // A partial update changes only the one count, leaving the rest of the widget,
                // including the "..." on the other count, as it was.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchRndWidget), rndRemoteViews);
            } else if (widgetType.equals("WOD")) {
                RemoteViews wodRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), layout.widget_wodlayout_new);
                ComponentName watchWodWidget = new ComponentName(getApplicationContext(), DiWordOfDayWidget.class);
                if (vote.equals("approve")) {
                    wodRemoteViews.setTextViewText(id.widgetWordOfWeekVoteUpNew, tot);
                } else if (vote.equals("deny")) {
                    wodRemoteViews.setTextViewText(id.widgetWordOfWeekVoteDownNew, tot);
                }
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(watchWodWidget), wodRemoteViews);
            }

            //VOTE TRACKER
            Bundle voteTracker = new Bundle();
            voteTracker.putString("word", word);
            voteTracker.putString("widgetType", widgetType);
            util.logEvent(this, eNameWidgetVote, voteTracker);
        } catch (JSONException e) {
            // A reply missing word, type or total logs no analytics event and leaves the tapped
            // count showing "...".
            Log.d(logTag, "updateVoto error: " + e);
        }
    }
}
