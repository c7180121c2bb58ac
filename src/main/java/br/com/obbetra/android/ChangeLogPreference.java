/*
 * Dialog preference that shows a change log. The message set from its attributes is re-parsed as
 * HTML, the dialog gets an icon, and the negative button is removed.
 */
package br.com.obbetra.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

public class ChangeLogPreference extends DialogPreference {

    public static Spanned fromHtml(String html){
        // The flags overload exists only from N; legacy mode matches the older single-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }else {
            return Html.fromHtml(html);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public ChangeLogPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        setDialogIcon(context.getDrawable(R.drawable.change_log_icon));
        // A message must already be set from XML, because toString is called on it before it is
        // replaced with its styled form.
        setDialogMessage(fromHtml(getDialogMessage().toString()));
        // Null text removes the negative button.
        setNegativeButtonText(null);
    }
}
