package common;

import br.com.obbetra.android.R;

/**
 * String array resource ids.
 */
public abstract class ArrayIds {
    public static int search_type_labels = R.array.search_type_labels;
    public static int search_type_values = R.array.search_type_values;
}
