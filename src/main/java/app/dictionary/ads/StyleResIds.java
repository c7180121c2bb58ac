package app.dictionary.ads;

import br.com.obbetra.android.R;

/**
 * Holder for style resource ids; not final, so reassignable.
 */
public abstract class StyleResIds {
    public static int styleResA = 2131951618;
    public static int styleResB = 2131951619;
    public static int alert_dialog_theme = R.style.alert_dialog_theme;
    public static int dialog_theme = R.style.dialog_theme;
}
