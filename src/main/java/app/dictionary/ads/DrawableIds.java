package app.dictionary.ads;

import br.com.obbetra.android.R;

/**
 * Drawable resource ids of the app icon and the change log icon.
 */
public abstract class DrawableIds {
    public static int app_icon = R.drawable.app_icon;
    public static int changeLogIcon = R.drawable.change_log_icon;
}
