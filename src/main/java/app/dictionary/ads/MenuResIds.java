package app.dictionary.ads;

import br.com.obbetra.android.R;

/**
 * Menu resource ids.
 */
public abstract class MenuResIds {
    public static int share_menu = R.menu.share_menu;
}
