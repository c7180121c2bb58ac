package app.dictionary.ads;

import br.com.obbetra.android.R;

/**
 * Drawable resource ids.
 */
public abstract class ColorIds {
    public static int add_definition = R.drawable.add_definition;
    public static int clearHistoryIcon = R.drawable.clear_history_icon;
    public static int dialog_icon = R.drawable.dialog_icon;
    public static int error_icon = R.drawable.error_icon;
    public static int error_image = R.drawable.error_image;
    public static int error_image_alt = R.drawable.error_image_alt;
    public static int image_error = R.drawable.image_error;
    public static int notification_icon = R.drawable.notification_icon;
    public static int share_footer = R.drawable.share_footer;
    public static int star = R.drawable.star;
    public static int star_outline = R.drawable.star_outline;
}
