package app.dictionary.ads;

import br.com.obbetra.android.R;

/**
 * Animation resource ids.
 */
public abstract class AnimationIds {
    public static int bounce = R.anim.bounce;
    public static int fade_in = R.anim.fade_in;
    public static int fade_out = R.anim.fade_out;
}
