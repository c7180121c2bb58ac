/*
 * Static helpers for sharing a word's text, link or rendered image through chat, social,
 * plain-text and clipboard targets, with each share logged as an analytics event. Circular-reveal
 * animations show and hide views and dialogs: the rating, rate-app and report-abuse dialogs reveal
 * on show and shrink away before dismissing. Alarm helpers schedule and cancel widget refreshes;
 * they rebuild pending intents with the same target, action and request code so a later call
 * replaces or cancels the earlier alarm. The report-abuse flow shares state through static fields:
 * showReportAbuseDialog stores the context and dialog, and the network callback built by
 * initVolleyListener later reads them. Because of this, only the most recently opened report
 * dialog is tracked.
 */
package br.com.obbetra.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONObject;

import app.dictionary.ads.VolleyCallback;

public abstract class util {

    /**
     * Holds only the most recent spinner; each show replaces this reference, so a hide dismisses
     * only the latest one.
     */
    private static ProgressDialog progressDialog;
    /**
     * Context for the report flow, set by showReportAbuseDialog and read later by the network
     * callbacks to show toasts and hide the spinner.
     */
    static Context appContext;
    /**
     * Replaced on every report submission; the provider is given volleyListener and sends the
     * report.
     */
    static DiVolleyDataProvider dataProvider;
    /**
     * Rebuilt by initVolleyListener before each submission; its callbacks close reportDialog on
     * success.
     */
    static VolleyCallback volleyListener;
    /**
     * The report-abuse dialog currently open; overwritten each time a new one is shown, so success
     * always closes the latest.
     */
    static Dialog reportDialog;
    /**
     * Read only by logScreenView, which skips logging while this is still null.
     */
    static Activity currentActivity;
    private static String logTag = "diUtil";

    /**
     * Must be called before screen views can be logged, because logScreenView reports this
     * activity's simple class name.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Passing false requires an earlier call with true; otherwise progressDialog is still null and
     * dismiss throws. The spinner replaces the dialog's default content with a bare ProgressBar,
     * so no title or message is shown.
     */
    public static void setProgressVisible(Context context, boolean visible) {

        if (visible) {
            progressDialog = ProgressDialog.show(context, null, null);
            ProgressBar progressBar = new ProgressBar(context);
            progressDialog.setContentView(progressBar);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * The hashtag is appended on its own line before sending, and the event is logged only after
     * startActivity returns without throwing. NEW_TASK lets this start from a non-activity
     * context.
     */
    public static void shareAsText(String word, String title, String text, Context context) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        String hashtag = System.getProperty("line.separator") + "#euusodicionarioinformal";
        text = text + hashtag;

        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TITLE, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");

        context.startActivity(sendIntent);
        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        util.logEvent(context, "ShareAsText", bundle);

    }


    /**
     * Any failure is logged and the share is dropped, with nothing shown to the user. This covers
     * an unlaid-out view, a file write error, or a provider authority that does not match the
     * manifest.
     */
    public static void shareBitmap(View rootView, String word, String fileName, Context context) {
        try {

            Bitmap screenBitmap = captureShareImage(context, rootView);

            // The file is named by fileName in the cache dir, so the same fileName overwrites the
            // previous image.
            File cachePath = new File(context.getCacheDir(), fileName);
            // PNG ignores the quality value, so the 100 only satisfies the compress signature.
            FileOutputStream stream = new FileOutputStream(cachePath);
            screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            // The second argument false makes the file readable by everyone rather than only by
            // its owner.
            cachePath.setReadable(true, false);

            // READ_URI_PERMISSION lets the chosen app open the content URI. The authority is the
            // package name written twice and followed by the provider suffix, and it must equal
            // the FileProvider authority declared for the app.
            Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "br.com.obbetra.android" + "." + "br.com.obbetra.android" + "." + "provider", cachePath))
                    .setType("image/*");
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_chooser_title)));
            Bundle bundle = new Bundle();
            bundle.putString("word", word);
            util.logEvent(context, "ShareBitmap", bundle);

        } catch (Exception e) {
            Log.e(logTag, "shareBitmap error: " + e);
        }

    }

    /**
     * Only url is shared here; word is used only for the analytics event. The first resolved
     * activity whose package starts with the Facebook app prefix is pinned as the target.
     */
    public static void shareOnFacebook(Context context, String word, String title, String url) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);

        // Prefer the Facebook app; fall back to the web sharer
        boolean facebookAppFound = false;
        // Queries which activities accept a plain-text SEND; the first matching package wins
        // because the loop breaks.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(shareIntent, 0)) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        if (!facebookAppFound) {
            // With no app installed, the link opens the web sharer in a browser, with url appended
            // to the query as given.
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }

        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        util.logEvent(context, "ShareOnFacebook", bundle);
        context.startActivity(shareIntent);

    }

    /**
     * Both the text, with the hashtag on a new line, and the url are UTF-8 encoded into the tweet
     * intent query. For example, a text of "a b" becomes "a+b" before the hashtag is added.
     */
    public static void shareOnTwitter(Context context, String word, String text, String url) {

        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                urlEncode(text + System.getProperty("line.separator") + "#euusodicionarioinformal"),
                urlEncode(url));
        Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

        // Open in the Twitter app when it is installed
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(tweetIntent, 0)) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                tweetIntent.setPackage(info.activityInfo.packageName);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        util.logEvent(context, "ShareOnTwitter", bundle);
        context.startActivity(tweetIntent);

    }

    /**
     * Pinning the package means startActivity throws ActivityNotFoundException when the app is
     * missing. That case shows a toast and skips the analytics event. title and url are not used
     * in the message.
     */
    public static void shareOnWhatsapp(Context context, String word, String title, String text, String url) {

        String message = text + System.getProperty("line.separator") + "#euusodicionarioinformal";

        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            context.startActivity(whatsappIntent);
            Bundle bundle = new Bundle();
            bundle.putString("word", word);
            util.logEvent(context, "ShareOnWhatsapp", bundle);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getResources().getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }

    }

    public static void shareToClipboard(Context context, String word, String title, String text) {

        // title becomes the clip label; the copied text gets the hashtag on a new line.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(title, text + System.getProperty("line.separator") + "#euusodicionarioinformal");
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, context.getResources().getString(R.string.copied_to_clipboard), Toast.LENGTH_LONG).show();

        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        util.logEvent(context, "ShareToClipboard", bundle);

    }

    /**
     * Opens a popup menu at anchorView. The selected item receives a text built from title, the
     * capitalised word, content and a site link. shareView is used only for the image option, and
     * postId only for the abuse report.
     */
    public static void share(final View anchorView, final View shareView, final String word, final String postId,
                                     final String section, final String title, final String content) {

        PopupMenu popup = new PopupMenu(anchorView.getContext(), anchorView);

        // Force the popup to show the menu icons
        try {
            // Reaches the menu's private mPopup helper by reflection so its icons can be forced
            // visible. Any failure is only logged, and the menu still shows without icons.
            Field popupField = Class.forName(PopupMenu.class.getName()).getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object menuPopupHelper = popupField.get(popup);
            Class.forName(menuPopupHelper.getClass().getName())
                    .getMethod("setForceShowIcon", boolean.class)
                    .invoke(menuPopupHelper, Boolean.TRUE);
        } catch (Exception e) {
            Log.e(logTag, "ShowOptionMenuPopup error trying to force show icon: " + e);
        }

        popup.inflate(R.menu.share_menu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                String lineSeparator = System.getProperty("line.separator");
                // The "definicao" section maps to the site root path; any other section becomes a
                // path segment. For example, "expressao" gives "expressao/".
                String sectionPath = !section.equals("definicao") ? section + "/" : "";
                String shareText = "";
                String shareUrl = "";

                try {
                    shareText = title + lineSeparator + lineSeparator;
                    // An empty word shares only the site root and leaves the word line out of the
                    // text.
                    if (word.equals("")) {
                        shareUrl = "https://www.obbetra.com.br/";
                    } else {
                        // The word is lowercased and encoded as ISO-8859-1. For example, "Pão de
                        // queijo" becomes "p%E3o+de+queijo", giving root + sectionPath +
                        // "p%E3o+de+queijo/".
                        shareUrl = "https://www.obbetra.com.br/" + sectionPath
                                + URLEncoder.encode(word.toLowerCase(), "ISO-8859-1") + "/";
                        // formatText only upper-cases the first letter, so "saudade" appears as
                        // "Saudade".
                        shareText = shareText + util.formatText(word) + lineSeparator + lineSeparator;
                    }
                    shareText = shareText + content + lineSeparator + lineSeparator + shareUrl;
                } catch (UnsupportedEncodingException e) {
                    Log.e(logTag, "ShowOptionMenuPopup error trying to encode share url -  word:  "
                            + word.toLowerCase() + " error: " + e);
                }

                int itemId = item.getItemId();
                if (itemId == R.id.share_whatsapp) {
                    util.shareOnWhatsapp(anchorView.getContext(), word, title, shareText, shareUrl);
                } else if (itemId == R.id.share_facebook) {
                    // Facebook receives only the link, and Twitter receives the title as its text
                    // plus the link; only the WhatsApp, text and clipboard options carry the full
                    // shareText.
                    util.shareOnFacebook(anchorView.getContext(), word, title, shareUrl);
                } else if (itemId == R.id.share_twitter) {
                    util.shareOnTwitter(anchorView.getContext(), word, title, shareUrl);
                } else if (itemId == R.id.share_text) {
                    util.shareAsText(word, title, shareText, anchorView.getContext());
                } else if (itemId == R.id.share_image) {
                    // Every image share uses the same cache file name, so each one overwrites the
                    // previous image.
                    util.shareBitmap(shareView, word, "shr_vw.png", anchorView.getContext());
                } else if (itemId == R.id.share_clipboard) {
                    util.shareToClipboard(anchorView.getContext(), word, title, shareText);
                } else if (itemId == R.id.report_abuse) {
                    util.showReportAbuseDialog(anchorView.getContext(), word, postId);
                }
                // Returning false reports the click as unhandled; the popup still closes, and the
                // action already ran above.
                return false;
            }
        });

        popup.show();

    }

    /**
     * Shrinks a circle from the half-diagonal to zero over the default duration. Dismissal waits
     * for the animation's end so the dialog does not vanish before the effect plays.
     */
    public static void hideDialogWithReveal(final Dialog dialog) {

        final View rootView = dialog.getWindow().getDecorView().getRootView();

        int centerX = rootView.getWidth() / 2;
        int centerY = rootView.getHeight() / 2;
        // The half-diagonal reaches every corner from the centre. For example, a 400x300 view
        // gives centre (200,150) and radius 250, so the circle starts by covering the whole view.
        float startRadius = (float) Math.hypot(centerX, centerY);

        Animator animator = ViewAnimationUtils.createCircularReveal(rootView, centerX, centerY, startRadius, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding first keeps the view from flashing back at full size between the
                // animation's end and the dismiss.
                rootView.setVisibility(View.INVISIBLE);
                dialog.dismiss();
            }
        });
        animator.start();

    }

    /**
     * The caller's listener is the only way to react when the view is fully hidden; this method
     * never changes the view's visibility. A duration of zero or less falls back to 250 ms.
     */
    public static void hideViewWithEdgeReveal(View view, int duration, AnimatorListenerAdapter listener) {

        // Circle centered on the right edge of the view
        int centerX = view.getWidth();
        int centerY = view.getHeight() / 2;

        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                (float) Math.hypot(centerX, centerY), 0f);
        animator.addListener(listener);
        animator.setDuration(duration > 0 ? duration : 250L);
        animator.start();

    }

    /**
     * Grows a circle from the centre to the half-diagonal. If creating or starting the animator
     * throws, such as when the view is not yet attached, the view is simply made visible instead.
     */
    public static void showViewWithReveal(View view) {
        try {
            int centerX = view.getWidth() / 2;
            int centerY = view.getHeight() / 2;

            Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f,
                    (float) Math.hypot(centerX, centerY));
            // The view must be made visible before start, or the reveal would animate an invisible
            // view.
            view.setVisibility(View.VISIBLE);
            animator.start();
        } catch (Exception e) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors hideViewWithEdgeReveal by growing from zero at the right edge to the distance of the
     * far left corners. A duration of zero or less means 250 ms.
     */
    public static void showViewWithEdgeReveal(View view, int duration) {

        // Circle centered on the right edge of the view
        int centerX = view.getWidth();
        int centerY = view.getHeight() / 2;
        float endRadius = (float) Math.hypot(centerX, centerY);

        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, endRadius);
        animator.setDuration(duration > 0 ? duration : 250L);
        view.setVisibility(View.VISIBLE);
        animator.start();

    }

    /**
     * Shows the rating text, parsed from HTML, in a dialog that reveals on show and shrinks away
     * when the close button is pressed.
     */
    public static void showRatingDialog(final Context context) {

        final Dialog dialog = new Dialog(context, R.style.dialog_theme);
        // Window features must be requested before setContentView, or the call throws.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.rating_dialog);
        dialog.setTitle(R.string.rating_dialog_title);

        TextView txtView = (TextView) dialog
                .findViewById(R.id.rating_text);
        final Button closeButton = (Button) dialog
                .findViewById(R.id.rating_close_button);

        txtView.setText(fromHtml(context.getResources().getString(R.string.rating_dialog_text)));

        // These attributes are copied now but applied only after show, so the dialog spans the
        // full width and wraps its height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        View rootView = dialog.getWindow().getDecorView().getRootView();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                util.showViewWithReveal(rootView);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                util.hideDialogWithReveal(dialog);

            }
        });

        dialog.show();
        // The left icon can be set only after show, once the window's feature layout exists.
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.app_icon);

        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Uses an alert dialog whose three buttons are created with null listeners. Real listeners are
     * attached after show so that clicks run the reveal animation instead of the dialog's
     * automatic dismiss.
     */
    public static void showRateAppDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alert_dialog_theme);
        builder.setTitle(context.getResources().getString(R.string.rate_dialog_title) + " Dicionário inFormal")
                .setMessage(
                        context.getResources().getString(R.string.rate_dialog_message))
                .setIcon(R.drawable.app_icon)
                .setPositiveButton(context.getResources().getString(R.string.rate_now),
                        null)
                .setNegativeButton(context.getResources().getString(R.string.rate_later),
                        null)
                .setNeutralButton(context.getResources().getString(R.string.rate_never),
                        null);

        // The builder's title appends a fixed app name to the localised title string.
        final AlertDialog dialog = builder.create();
        View rootView = dialog.getWindow().getDecorView().getRootView();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                util.showViewWithReveal(rootView);
            }
        });

        dialog.show();

        // getButton returns the buttons only after show, so these listeners must be set after
        // dialog.show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        util.hideDialogWithReveal(dialog);
                    }
                });

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Never" stores show_rate_dialog as false; only the code that reads that
                        // key decides whether the dialog appears again.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_rate_dialog", false).apply();
                        util.hideDialogWithReveal(dialog);
                    }
                });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The market: URI opens the store app; without one,
                        // ActivityNotFoundException falls back to the store's web page.
                        try {
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + "br.com.obbetra.android")));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + "br.com.obbetra.android")));
                        }

                        // Rating now also turns the dialog off for good, whether the store app or
                        // the web page opened.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_rate_dialog", false).apply();

                        util.hideDialogWithReveal(dialog);
                    }
                });


    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged, so "sAUDADE" becomes
     * "SAUDADE". Empty input is returned as is, and null throws.
     */
    public static final String formatText(String src) {

        if (src.isEmpty()) return src;

        return Character.toUpperCase(src.charAt(0)) + src.substring(1);

    }

    /**
     * The context must be a SettingsActivity, or the cast for the snackbar throws
     * ClassCastException after the alarm is already set.
     */
    public static final void scheduleRndWidgetSync(Context ctx) {

        Intent alarmIntent = new Intent(ctx, UpdateRNDWidgetReceiver.class);
        alarmIntent.putExtra("ACTION", "RELOAD_WIDGET_RND");
        alarmIntent.setAction("android.intent.action.RND_WIDGET_INTENT");

        int requestCode = 1111; // Your own integer which you can use to later
        // identify and cancel the alarm

        PendingIntent pIntent = PendingIntent.getBroadcast(ctx, requestCode,
                alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (pIntent != null) {

            String chosenFrequency = PreferenceManager
                    .getDefaultSharedPreferences(ctx).getString(
                            "rnd_widget_sync_frequency", "180");

            // A non-numeric preference throws NumberFormatException. The default "180" gives 180 ×
            // 60000 = 10,800,000 ms, which is three hours.
            int frequencyMinutes = Integer.parseInt(chosenFrequency);

            AlarmManager manager = (AlarmManager) ctx
                    .getSystemService(Context.ALARM_SERVICE);
            // The first trigger is now, so a sync fires right away. ELAPSED_REALTIME does not wake
            // the device, so deliveries during sleep wait until it next wakes.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),
                    60000 * frequencyMinutes, pIntent);

            ((SettingsActivity) ctx).showSnackbar(ctx.getResources().getString(R.string.sync_frequency_label) + ": " + chosenFrequency + " " + ctx.getResources().getString(R.string.minutes_label));

        }
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch is reached only in theory.
     * It rethrows unchecked so callers need no try block.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(logTag, "urlEncode URLEncoder.encode() " + s, e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    /**
     * Returns an empty string when no address has been stored yet.
     */
    public static final String getUserIp(Context mContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sp.getString("USERIP", "");
    }

    /**
     * Rebuilds the service intent scheduleWidgetUpdates uses, with the same component and request
     * code. Extras are not part of intent matching, so the rebuilt intent finds the same pending
     * intent.
     */
    public static final void cancelWidgetUpdates(Context aContext) {


        Intent alarmIntent = new Intent(aContext, DiUpdateWidgetsService.class);
        AlarmManager manager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);

        int requestCode = 1111; // Your own integer which you can use to later identify and cancel the alarm
        alarmIntent.putExtra("ACTION", "RELOAD_WIDGET_RND");

        // NO_CREATE returns an existing matching pending intent or null and never makes a new one.
        PendingIntent pendingIntent = PendingIntent.getService(aContext, requestCode, alarmIntent, PendingIntent.FLAG_NO_CREATE |  PendingIntent.FLAG_IMMUTABLE);
        // Nothing to cancel when no alarm was scheduled
        if (pendingIntent != null) {
            manager.cancel(pendingIntent);
        }

    }

    /**
     * Scales by the screen's horizontal physical dpi over 160 and rounds. For example, 16 dp at an
     * xdpi of 320 gives 16 × 2 = 32 px. The result follows the measured dpi rather than the
     * density bucket.
     */
    public static int dpToPixels(int dp, Context context) {

        float px = dp * (context.getResources().getDisplayMetrics().xdpi/DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);

    }

    /**
     * Unlike scheduleRndWidgetSync, this targets the update service through getService and shows
     * no snackbar, so any context works. CANCEL_CURRENT with the shared request code replaces an
     * earlier schedule.
     */
    public static final void scheduleWidgetUpdates(Context aContext) {
        // Construct an intent that will start the widget update service

        String chosenFrequency = PreferenceManager
                .getDefaultSharedPreferences(aContext).getString(
                        "rnd_widget_sync_frequency", "180");
        int frequencyMinutes = Integer.parseInt(chosenFrequency);

        AlarmManager manager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(aContext, DiUpdateWidgetsService.class);

        int requestCode = 1111; // Your own integer which you can use to later identify and cancel the alarm
        alarmIntent.putExtra("ACTION", "RELOAD_WIDGET_RND");


        PendingIntent pendingIntent = PendingIntent.getService(aContext, requestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT |  PendingIntent.FLAG_IMMUTABLE);

        int interval = frequencyMinutes * 60000;

        // The first run is immediate, and later runs repeat every interval. The default 180
        // minutes gives 10,800,000 ms.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                interval, pendingIntent);


    }

    // Method to manually check connection status
    public static final boolean isNetworkAvailable(Context aContext) {
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * An empty ip is ignored, so a stored address can never be cleared through this method.
     */
    public static final void setUserIp(Context mContext, String ip) {

        if (!"".equals(ip)) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("USERIP", ip);
            editor.apply();

        }

    }


    /**
     * From Android N (API 24) the flags overload is used with legacy mode. Older versions fall
     * back to the single-argument call, whose deprecation warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * The drawable's intrinsic size must be positive. Drawables that report -1, such as plain
     * colours, make createBitmap throw.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable paints at its old bounds or at zero
        // size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Renders view at its current size, then overlays the site name top-left, the app icon
     * top-right and the footer bottom-centre. view must be laid out, because a zero width or height
     * makes createBitmap throw.
     */
    public static Bitmap captureShareImage(Context context, View view) {

        // create a bitmap object
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Get the background of the root view
        Drawable rootBackgroundDrawable = view.getBackground();
        // Canvas drawing into the bitmap
        Canvas canvas = new Canvas(screenshot);
        // Paints the background, or white when there is none, so transparent areas do not come out
        // transparent in the PNG.
        if (rootBackgroundDrawable != null) {
            rootBackgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }


        view.draw(canvas);

        int color = context.getResources().getColor(R.color.share_text_color);

        Paint textOnBottom = new Paint();
        // 14 sp is converted with the display metrics, so the site label scales with the user's
        // font size.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.getResources().getDisplayMetrics());
        textOnBottom.setColor(color);
        textOnBottom.setTextSize(px);

        textOnBottom.setAntiAlias(true);

        Paint.FontMetrics metrics = textOnBottom.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height. Subtracting descent
        // leaves a baseline where the text's top sits at y≈0, and the extra 5 px pushes it just
        // below the top edge.
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int baseline = (int) (textHeight - metrics.descent);
        canvas.drawText("www.obbetra.com.br", dpToPixels(16, context), baseline + 5, textOnBottom);

        // The app icon is rasterised, scaled to a 48 dp square and placed 5 dp in from the
        // top-right corner.
        Bitmap bitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.app_icon));
        bitmap = scaleBitmap(bitmap, dpToPixels(48, context), dpToPixels(48, context));
        if (bitmap != null)
            canvas.drawBitmap(bitmap, canvas.getWidth() - bitmap.getWidth() - dpToPixels(5, context), dpToPixels(5, context), null);

        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_footer);
        // The footer is scaled to raw pixels, not dp, so it keeps 310x30 on every screen. It is
        // centred horizontally; on a 1080 px wide image, leftOffset is (1080 − 310) / 2 = 385, and
        // the footer sits 3 px above the bottom.
        bitmap = scaleBitmap(bitmap, 310, 30);
        int leftOffset = (canvas.getWidth() - bitmap.getWidth()) / 2;
        canvas.drawBitmap(bitmap, leftOffset, (canvas.getHeight() - bitmap.getHeight() - 3), null);

        return screenshot;

    }

    /**
     * Stretches each axis by its own factor, so the aspect ratio is not preserved. For example,
     * 96x64 scaled to 48x48 uses factors 0.5 and 0.75.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();

        //resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        //recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // Recycles the input bitmap, unless createBitmap handed back bm itself (same size), so
        // callers must not draw or reuse bm after this call. Every caller here reassigns its
        // variable to the returned bitmap.
        if (resizedBitmap != bm) bm.recycle();
        return resizedBitmap;

    }

    /**
     * The callbacks read appContext and reportDialog when the response arrives, not when built. A
     * newer report dialog opened meanwhile is the one closed on success.
     */
    static void initVolleyListener() {
        volleyListener = new VolleyCallback() {
            @Override
            public void notifySuccess(String tag, JSONObject json) {
                // Both outcomes hide the spinner. Only success closes the dialog, so after a
                // failure the user can retry with the same input.
                setProgressVisible(appContext, false);
                Toast.makeText(appContext, appContext.getResources().getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
                util.hideDialogWithReveal(reportDialog);
            }

            @Override
            public void notifyError(String tag, com.android.volley.VolleyError err) {
                setProgressVisible(appContext, false);
                Toast.makeText(appContext, appContext.getResources().getString(R.string.report_failed), Toast.LENGTH_LONG).show();
            }
        };
    }


    /**
     * Null gives false; any other value must fully match the platform's e-mail pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Tapping opens the store page through a market: URI. The notification clears itself when
     * tapped.
     */
    public static final void showUpdateNotification(Context context) {

        Intent appStoreIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id="
                        + "br.com.obbetra.android"));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                appStoreIntent, PendingIntent.FLAG_IMMUTABLE |  PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "DI_CHANNEL")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getResources().getString(R.string.update_notification_title))
                .setContentText(context.getResources().getString(R.string.update_notification_text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setColor(context.getResources().getColor(R.color.notification_color));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O (API 26). The channel is created before notify, and
        // creating one that already exists only updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("DI_CHANNEL",
                    context.getString(R.string.update_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Build the notification and display it
        notificationManager.notify(1, notificationBuilder.build());


    }

    /**
     * Receives the widget alarms and forwards them to the update service. Its static helpers
     * build, set and cancel exact alarms for the random-word and word-of-day widgets.
     */
    public static class UpdateRNDWidgetReceiver extends BroadcastReceiver {

        /**
         * AlarmManager matches alarms by intent equality, so the rebuilt pending intent cancels
         * the earlier alarm. Failures are only logged.
         */
        public static void cancelRndWidgetAlarm(Context context) {
            try {
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingAlarmIntent = buildRndPendingIntent(context);
                alarmManager.cancel(pendingAlarmIntent);
            } catch (Exception e) {
                Log.e(logTag, "failedRNDwidgetRequest error: " + e.getMessage());
            }

        }

        /**
         * Both builders use request code 0 but different actions, and action is part of intent
         * equality, so the random-word and word-of-day alarms stay separate.
         */
        private static PendingIntent buildRndPendingIntent(Context context) {
            Intent nextAlarmIntent = new Intent(context, UpdateRNDWidgetReceiver.class);

            nextAlarmIntent.setAction("android.appwidget.action.RND_WIDGET_RELOAD");
            nextAlarmIntent.putExtra("ACTION", "RELOAD_WIDGET_RND");

            PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    nextAlarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return pendingAlarmIntent;
        }

        private static PendingIntent buildWodPendingIntent(Context context) {
            Intent nextAlarmIntent = new Intent(context, UpdateRNDWidgetReceiver.class);

            nextAlarmIntent.setAction("android.appwidget.action.WOD_WIDGET_RELOAD");
            nextAlarmIntent.putExtra("ACTION", "RELOAD_WIDGET_WOD");

            PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    nextAlarmIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return pendingAlarmIntent;
        }

        /**
         * Always cancels first, then schedules only if at least one random-word widget is placed.
         * With realSchedule false the alarm fires right away; with true it fires one interval from
         * now, 180 minutes by default.
         */
        public static void scheduleRndAlarm(Context context, boolean realSchedule) {
            cancelRndWidgetAlarm(context);
            int appWidgetIds[] = AppWidgetManager
                    .getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, DiRandomWordWidget.class));
            if (appWidgetIds.length > 0) {
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

                String chosenFrequency = PreferenceManager
                        .getDefaultSharedPreferences(context).getString(
                                "rnd_widget_sync_frequency", "180");

                int frequencyMinutes = Integer.parseInt(chosenFrequency);
                // For example, the default "180" gives 180 × 60000 = 10,800,000 ms added to the
                // wall-clock time.
                int interval = (frequencyMinutes) * 60000;

                long exactTime = System.currentTimeMillis();

                if (realSchedule) {
                    exactTime += interval;
                }

                // Before Android M (API 23) setExact is used. From M, setExactAndAllowWhileIdle
                // lets the alarm fire even in Doze. RTC_WAKEUP wakes the device at that wall-clock
                // time.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, exactTime, buildRndPendingIntent(context));
                } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, exactTime, buildRndPendingIntent(context));
                }
            }


        }

        /**
         * Cancels any pending random-word alarm and, if such a widget exists, sets one exact alarm
         * 30 s from now, for example to retry soon.
         */
        public static void scheduleRndAlarmSoon(Context context) {
            cancelRndWidgetAlarm(context);
            int appWidgetIds[] = AppWidgetManager
                    .getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, DiRandomWordWidget.class));
            if (appWidgetIds.length > 0) {
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

                int interval = 30 * 1000;

                long exactTime = System.currentTimeMillis() + interval;

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, exactTime, buildRndPendingIntent(context));
                } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, exactTime, buildRndPendingIntent(context));
                }
            }

        }

        /**
         * Does not cancel first. Setting an alarm with an equal intent replaces any earlier one,
         * so repeated calls still leave a single word-of-day alarm 30 s ahead.
         */
        public static void scheduleWodAlarmSoon(Context context) {

            int appWidgetIds[] = AppWidgetManager
                    .getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, DiWordOfDayWidget.class));
            if (appWidgetIds.length > 0) {
                AlarmManager alarmManager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);

                int interval = 30 * 1000;
                long exactTime = System.currentTimeMillis() + interval;

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, exactTime, buildWodPendingIntent(context));
                } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, exactTime, buildWodPendingIntent(context));
                }
            }

        }

        /**
         * The incoming intent is retargeted to the service with its action and the ACTION extra
         * kept, and the service reads these to pick which widget to refresh.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Hand the broadcast over to the widget update service
            intent.setClass(context, DiUpdateWidgetsService.class);
            DiUpdateWidgetsService.enqueueWork(context, intent);

        }

    }

    /**
     * The application object must be a DiApplication, or the cast throws ClassCastException; the
     * event is passed on unchanged.
     */
    public static void logEvent(Context context, String action, Bundle bundle) {

        FirebaseAnalytics mFirebaseAnalytics;
        mFirebaseAnalytics = ((DiApplication) context.getApplicationContext()).getFirebaseAnalytics();

        mFirebaseAnalytics.logEvent(action, bundle);

    }

    /**
     * An empty screenName logs only the lowercased class. Otherwise the two are joined, so
     * ("report_abuse_form", "Saudade") gives "report_abuse_form/saudade". The event is sent only
     * once setCurrentActivity has run.
     */
    public static void logScreenView(Context context, String screenName, String screenClass) {

        FirebaseAnalytics mFirebaseAnalytics = ((DiApplication) context.getApplicationContext()).getFirebaseAnalytics();

        String screen;
        if (screenName.equals(""))
            screen = screenClass.toLowerCase();
        else {
            screen = screenName + "/" + screenClass.toLowerCase();
        }
        // screenName doubles as the log tag here.
        Log.i(screenName, "Setting screen name: " + screen);

        if (currentActivity != null) {

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, currentActivity.getClass().getSimpleName());

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        }

    }

    /**
     * Opens a form prefilled with the saved name and e-mail. On a valid submit it sends the report
     * through the network provider, and the shared callback then reports the result and closes
     * this dialog.
     */
    public static final void showReportAbuseDialog(Context context, String word, String id) {

        // Set here so the success and error callbacks have a context even if the form is closed
        // before the reply arrives.
        appContext = context;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String user_name = sp.getString("pref_user_name", "");
        String user_email = sp.getString("pref_user_email", "");

        reportDialog = new Dialog(appContext);
        reportDialog.setContentView(R.layout.report_abuse_dialog);
        reportDialog.setCancelable(true);

        Button btnClose = reportDialog.findViewById(R.id.report_close_button);
        Button btnSubmit = reportDialog.findViewById(R.id.report_submit_button);
        btnClose.setText(context.getString(R.string.close));

        final TextInputEditText userName = reportDialog.findViewById(R.id.report_user_name);
        userName.setText(user_name);

        final TextInputEditText userEmail = reportDialog.findViewById(R.id.report_user_email);
        userEmail.setText(user_email);

        final TextInputEditText userMessage = reportDialog.findViewById(R.id.report_message);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(reportDialog.getWindow().getAttributes());
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        View rootView = reportDialog.getWindow().getDecorView().getRootView();

        reportDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                util.showViewWithReveal(rootView);
            }
        });

        reportDialog.show();

        util.logScreenView(context, "report_abuse_form", word);
        // The width attributes are applied after show so the dialog spans the full width.
        reportDialog.getWindow().setAttributes(layoutParams);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                util.hideDialogWithReveal(reportDialog);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every check runs, so all invalid fields show errors at once. Focus ends on the
                // last failing field checked.
                boolean valid = true;

                if (!util.isValidEmail(userEmail.getText())) {
                    userEmail.setError(
                            v.getContext().getResources().getString(R.string.invalid_email),
                            ResourcesCompat.getDrawable(v.getContext().getResources(), R.drawable.error_icon, null));
                    userEmail.requestFocus();
                    valid = false;
                }

                if (userName.getText().toString().isEmpty()) {
                    userName.setError(v.getContext().getResources().getString(R.string.name_required),
                            ResourcesCompat.getDrawable(v.getContext().getResources(), R.drawable.error_icon, null));
                    userName.requestFocus();
                    valid = false;
                }

                // The message needs at least 6 characters. A short message blocks sending even
                // when the other fields pass, which is why sending hangs off this branch's else.
                if (userMessage.getText().toString().length() <= 5) {
                    userMessage.setError(v.getContext().getResources().getString(R.string.message_too_short),
                            ResourcesCompat.getDrawable(v.getContext().getResources(), R.drawable.error_icon, null));
                    userMessage.requestFocus();
                } else if (valid) {


                    Toast.makeText(v.getContext(),
                            v.getContext().getString(R.string.sending_report), Toast.LENGTH_SHORT).show();

                    // The spinner stays until the callback hides it, whether the send succeeds or
                    // fails.
                    setProgressVisible(context, true);

                    appContext = context;
                    // The listener must be built before the provider, because the provider
                    // receives the volleyListener reference at construction.
                    initVolleyListener();
                    dataProvider = new DiVolleyDataProvider(getUserIp(context), context, volleyListener);
                    dataProvider.sendAbuse(word, id, userMessage.getText().toString(), userName.getText().toString(), userEmail.getText().toString());

                    Bundle bundle = new Bundle();
                    bundle.putString("word", word);

                    // The event is logged when the report is sent, before any reply, so it counts
                    // attempts and not only successful reports.
                    util.logEvent(context, "ReportAbuse", bundle);


                }


            }
        });

    }


}
