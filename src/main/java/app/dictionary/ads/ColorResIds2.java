package app.dictionary.ads;

import br.com.obbetra.android.R;

/**
 * Color resource ids.
 */
public abstract class ColorResIds2 {
    public static int button_icon = R.color.button_icon;
    public static int favorite_active = R.color.favorite_active;
    public static int favorite_inactive = R.color.favorite_inactive;
    public static int highlight = R.color.highlight;
    public static int link = R.color.link;
    public static int secondary = R.color.secondary;
    public static int word_text = R.color.word_text;
}
