/*
 * Turns JSON objects into the cards of a word-search results screen. createDiView reads
 * "view_type" and returns a card view, a native ad view, or null when the type is unknown, its
 * JSON is incomplete, or the user turned that card off in the preferences. Each card class
 * inflates its layout, looks up its child views, then binds the JSON in bindContent. When a
 * required JSON field is missing, most cards log the error and hide their CardView instead of
 * throwing. Taps inside cards cast the Context to DiHomeActivity and call back into it, mostly
 * through setSearchState, so those cards must be built with that activity. The two image carousels
 * share PageTurner for timed paging and ImagePagerAdapter for their pages, and the static helpers
 * at the end load native ads and animate the favorites card.
 */
package br.com.obbetra.android;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TimingLogger;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary.ads.VoteController;
import network.VolleySingleton;

/**
 * Abstract, and every member is static, so the class is only a namespace and is never
 * instantiated.
 */
public abstract class DiViewFactory {

    public static final class FooterView extends LinearLayout {
        private Context context;
        private ImageView imgLogo;
        private TextView txtCopyright;

        public FooterView(Context context) {
            super(context);
            initView(context, null, 0);
        }

        /**
         * The inflate attaches the footer layout to this LinearLayout, so the findViewById calls
         * below only work after it.
         */
        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.footer, this);

            imgLogo = (ImageView) findViewById(R.id.footer_logo);
            txtCopyright = (TextView) findViewById(R.id.footer_copyright);

            bindContent();

        }

        private void bindContent() {
            // Footer copyright
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            // The end year comes from the device clock when the footer is built, so a footer that
            // stays on screen across New Year keeps showing the old year until it is rebuilt.
            txtCopyright.setText("© 2006-" + year + " " + getResources().getString(R.string.copyright_owner) + " - "
                    + getResources().getString(R.string.copyright_notice) + ".");

            // Logo image
            imgLogo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap loads a new fade_in animation and starts it on the tapped logo, so
                    // fast taps restart the fade instead of queueing several.
                    v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                }
            });
        }


    }

    /**
     * Dialog that shows a title and a description. The text travels in the fragment's arguments
     * Bundle, which the fragment framework restores when it recreates the dialog, so the text
     * survives a rotation.
     */
    public static class InfoDialogFragment extends androidx.fragment.app.DialogFragment {
        private TextView txtTitle;
        private TextView txtDescription;

        private String title;
        private String description;

        /**
         * Needs txtTitle and txtDescription to be found first, so it can only run after
         * onCreateView has inflated the layout.
         */
        private void updateViews() {
            txtTitle.setText(title);
            txtDescription.setText(description);
        }

        /**
         * Requires arguments to be set, as newInstance does. A fragment created with the plain
         * constructor has null arguments, and this line then throws. It also writes into the
         * views, so call it only from onCreateView or later.
         */
        public void loadArguments() {
            Bundle arguments = this.getArguments();
            title = arguments.getString("title");
            description = arguments.getString("description");

            updateViews();
        }

        /**
         * Copies the builder's current values into a Bundle under the keys "title" and
         * "description". An unset value is stored as null, and a TextView shows null as empty
         * text.
         */
        public static InfoDialogFragment newInstance(InfoDialogBuilder builder) {
            InfoDialogFragment instance = new InfoDialogFragment();

            Bundle arguments = new Bundle();
            arguments.putString("title", builder.title);
            arguments.putString("description", builder.description);

            instance.setArguments(arguments);

            return instance;
        }

        /**
         * Returns a color resource id, not a color value. It must be resolved through a Context,
         * for example with ContextCompat.getColor, before it can be used as a color.
         */
        public int getHighlightColorRes() {
            return R.color.highlight;
        }

        public int getSecondaryColorRes() {
            return R.color.secondary;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment adds the returned view to its container
            // itself. Attaching it here as well would give the view two parents.
            View view = inflater.inflate(R.layout.info_dialog, container, false);

            txtTitle = (TextView) view.findViewById(R.id.info_dialog_title);
            txtDescription = (TextView) view.findViewById(R.id.info_dialog_description);

            // loadArguments writes into txtTitle and txtDescription, so it must run after they are
            // found.
            loadArguments();

            return view;
        }

    }

    /**
     * Fluent builder. Each setter returns the builder so calls can be chained, and newInstance
     * reads the package-private fields directly.
     */
    public static class InfoDialogBuilder {
        String title;
        String description;

        public InfoDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public InfoDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Each call creates a new fragment with a snapshot of the current title and description.
         * Changing the builder afterwards does not affect fragments that were already built.
         */
        public InfoDialogFragment build() {
            return InfoDialogFragment.newInstance(this);
        }
    }

    public static class CardListHolder extends RecyclerView.ViewHolder {
        CardView cardView;

        public CardListHolder(View itemView) {
            super(itemView);

            // Caches the card child once per holder, so binding a recycled row does not search the
            // view tree again.
            cardView = (CardView) itemView.findViewById(R.id.list_card);
        }


    }

    /**
     * Like ListHolderB to ListHolderE, this holder only wraps the item view and does no lookups of
     * its own.
     */
    public static class ListHolderA extends RecyclerView.ViewHolder {

        public ListHolderA(View itemView) {
            super(itemView);
        }


    }

    public static class ListHolderB extends RecyclerView.ViewHolder {

        public ListHolderB(View itemView) {
            super(itemView);
        }


    }

    public static class ListHolderC extends RecyclerView.ViewHolder {

        public ListHolderC(View itemView) {
            super(itemView);
        }


    }

    public static class ListHolderD extends RecyclerView.ViewHolder {

        public ListHolderD(View itemView) {
            super(itemView);
        }


    }

    public static class ListHolderE extends RecyclerView.ViewHolder {

        public ListHolderE(View itemView) {
            super(itemView);
        }


    }

    /**
     * Index of word lengths for the letter-pattern search. It shows one tappable entry for every
     * length from 2 to 40, and each entry opens the pattern form for its length.
     */
    public static class CacaPalavrasIndexView extends LinearLayout{
        private Context context;
        private CardView cardView;
        private TextView txtTitle;
        private FlexboxLayout liIndex;
        private JSONObject json;

        public CacaPalavrasIndexView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.caca_palavras_index, this);

            cardView = (CardView) findViewById(R.id.caca_index_card);
            txtTitle = (TextView) findViewById(R.id.caca_index_title);
            liIndex = (FlexboxLayout) findViewById(R.id.caca_index_list);

            bindContent();
        }

        public void bindContent() {

            // one entry per word length, from 2 to 40 letters
            for (int i = 2; i <= 40; i++) {
                TextView txtNumber = new TextView(context);
                txtNumber.setText(i + " " + context.getResources().getString(R.string.letters));
                // The view id carries the length to the click handler, which reads it back with
                // v.getId(). Ids 2 to 40 only need to be unique inside this index.
                txtNumber.setId(i);

                // Resolves the theme's selectableItemBackground attribute to a drawable resource
                // id, so each entry shows the theme's touch feedback when pressed.
                TypedValue outValue = new TypedValue();
                this.context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                txtNumber.setBackgroundResource(outValue.resourceId);

                // Short lengths are emphasised. Length 7 gets 35 px padding and large bold text,
                // while length 12 gets 16 px padding and medium text. Padding is in raw pixels,
                // not dp, so it looks smaller on dense screens.
                if (i <= 10) {

                    txtNumber.setPadding(35, 35, 35, 35);

                    // setTextAppearance(int) only exists from API 23 (M). Older devices need the
                    // Context overload, which takes the same style resource.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        txtNumber.setTextAppearance(this.context, android.R.style.TextAppearance_Large);
                    } else {
                        txtNumber.setTextAppearance(android.R.style.TextAppearance_Large);
                    }
                    txtNumber.setTypeface(txtNumber.getTypeface(), Typeface.BOLD);

                } else {
                    txtNumber.setPadding(16, 16, 16, 16);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        txtNumber.setTextAppearance(this.context, android.R.style.TextAppearance_Medium);
                    } else {
                        txtNumber.setTextAppearance(android.R.style.TextAppearance_Medium);
                    }

                }

                // The tap casts context to DiHomeActivity. An index built with any other Context
                // throws ClassCastException on the first tap.
                txtNumber.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ((DiHomeActivity) context).openCacaPalavrasForm(v.getId());

                    }
                });

                // Entries are added in order, 2 first. The FlexboxLayout wraps them into rows
                // according to its XML settings.
                liIndex.addView(txtNumber);
            }


        }
    }

    /**
     * Form for a letter pattern of fixed length. It has one single-letter box per position,
     * pre-filled from json "word", where '-' marks an unknown letter. Typing a letter moves focus
     * forward and deleting on an empty box moves it back. Clear empties every box, and the search
     * button rebuilds the pattern and starts a search.
     */
    public static class CacaPalavrasFormView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private Button btnClear;
        private TextView txtSize;
        private TextView txtHint;
        private Button btnDoIt;
        private JSONObject json;
        private FlexboxLayout gridLayout;

        public CacaPalavrasFormView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.caca_palavras_form, this);

            cardView = (CardView) findViewById(R.id.caca_form_card);

            txtSize = (TextView) findViewById(R.id.caca_form_size);
            txtHint = (TextView) findViewById(R.id.caca_form_hint);
            btnDoIt = (Button) findViewById(R.id.caca_form_search);
            btnClear = (Button) findViewById(R.id.caca_form_clear);
            gridLayout = (FlexboxLayout) findViewById(R.id.caca_form_grid);

            bindContent();

        }

        public void bindContent() {
            try {

                // size and word are both required. If either is missing, a JSONException goes to
                // the catch below and the whole card is hidden.
                final int size = json.getInt("size");
                final String word = json.getString("word");

                txtSize.setText(util.formatText(context.getResources().getString(R.string.words)) + " "
                        + context.getResources().getString(R.string.size_connector) + " "
                        + size + " " + context.getResources().getString(R.string.letters));

                txtHint.setText(context.getResources().getString(R.string.caca_palavras_hint));

                // The boxes are found by id at tap time, not kept in a list, so Clear relies on
                // the ids 1 to size set in the loop below.
                btnClear.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // findViewById searches this form's own tree, so ids from other cards do
                        // not interfere. A box that cannot be cast or found is skipped by the
                        // empty catch instead of stopping the loop.
                        for (int I = 1; I <= size; I++) {
                            try {
                                TextView input = (TextView) findViewById(I);
                                input.setText("");
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });

                // one single-letter input per position; the input ids are the positions 1..size
                for (int I = 1; I <= size; I++) {

                    // Inflated with a null parent, so the root LinearLayout's own layout_
                    // attributes are not applied. The FlexboxLayout gives it default layout params
                    // when it is added below.
                    LinearLayout v = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.caca_palavras_letter, null);
                    TextInputEditText txtinEdText = (TextInputEditText) v.findViewById(R.id.caca_form_letter);
                    TextInputLayout tili = (TextInputLayout) v.findViewById(R.id.caca_form_letter_layout);
                    String letter = null;

                    tili.setHint("Hello");

                    letter = Integer.toString(I);
                    // The box id is its 1-based position. Focus moves, Clear and the search button
                    // all find boxes through this id, so no other view created in this form may
                    // use ids 1 to size.
                    txtinEdText.setId(I);
                    txtinEdText.setMaxLines(1);
                    txtinEdText.setContentDescription(letter);

                    // This second setHint replaces the earlier one, so the floating hint shows the
                    // position number, for example "3" on the third box.
                    tili.setHint(letter);
                    txtinEdText.setContentDescription(I + "");
                    txtinEdText.setSingleLine(true);
                    // LengthFilter(1) caps every box at one character. Pasted text is cut down to
                    // its first character.
                    txtinEdText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
                    // Pre-fill trace with size 5 and word "ca-a-": box 1 gets 'c', box 2 'a', box
                    // 3 stays empty, box 4 'a', box 5 stays empty. A word shorter than size leaves
                    // the remaining boxes empty, and characters beyond size are ignored.
                    if (!word.isEmpty() && I <= word.length()) {
                        if (word.charAt(I - 1) != '-') {
                            txtinEdText.setText(word.charAt(I - 1) + "");
                        }
                    }

                    // Select-all on focus lets the next typed letter replace a filled box's
                    // letter. Otherwise the one-character filter would reject the keystroke.
                    txtinEdText.setSelectAllOnFocus(true);
                    txtinEdText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

                    // The anonymous TextWatcher below needs an effectively final copy of the loop
                    // variable. Here it keeps the box's own position.
                    final int indexIn = I;

                    txtinEdText.addTextChangedListener(new TextWatcher() {
                        private int tamanhoLetra;
                        private boolean mudando;

                        @Override
                        public void afterTextChanged(Editable s) {
                            String str = txtinEdText.getText().toString();
                            mudando = (tamanhoLetra > s.length());

                            // Once a box holds its one letter, focus jumps to position indexIn +
                            // 1. For the last box that id is not in this form, so the lookup
                            // returns null and focus stays where it is.
                            if (str.length() == 1) {
                                // a typed letter moves the focus to the next input
                                TextView nextInput = (TextView) findViewById(indexIn + 1);
                                if (nextInput != null) {
                                    nextInput.requestFocus();
                                }

                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int cStart, int cCount,
                                                      int cAfter) {
                            // Records the length before each edit, so afterTextChanged can compare
                            // it with the new length.
                            tamanhoLetra = s.length();

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int cStart, int cBefore,
                                                  int cCount) {

                        }
                    });

                    txtinEdText.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            Editable editable = txtinEdText.getText();
                            Objects.requireNonNull(editable);
                            String str = editable.toString();
                            // Both ACTION_DOWN and ACTION_UP arrive for each key press. Acting
                            // only on ACTION_UP makes every press move the focus once, not twice.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                                    // Uses the box's id, which equals its position, so ENTER on
                                    // box 2 moves to box 3.
                                    TextView nextInput = (TextView) findViewById(v.getId() + 1);
                                    if (nextInput != null) {
                                        nextInput.requestFocus();
                                    }
                                }
                                else if (keyCode == KeyEvent.KEYCODE_DEL) {
                                    // DEL on a box that still holds a letter clears it. DEL on an
                                    // empty box moves focus back to the previous position, so
                                    // repeated deletes walk left through the form.
                                    if (str.length() == 1) {
                                        txtinEdText.setText("");
                                    }
                                    else{
                                        TextView previousInput = (TextView) findViewById(v.getId() - 1);
                                        if (previousInput != null) {
                                            previousInput.requestFocus();
                                        }
                                    }
                                }

                            }
                            // Returning false leaves the key unconsumed, so the EditText still
                            // runs its default handling after this listener.
                            return false;
                        }
                    });

                    gridLayout.addView(v);

                }

                btnDoIt.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // empty positions are sent as "-"
                        StringBuilder wordBuilder = new StringBuilder();
                        // Rebuilds the pattern box by box, turning blanks and whitespace into '-'.
                        // Boxes c, a, empty, a, space give "ca-a-", which is the same format the
                        // pre-fill reads.
                        for (int I = 1; I <= size; I++) {
                            TextView input = (TextView) findViewById(I);
                            wordBuilder.append(!input.getText().toString().trim().isEmpty() ? input.getText().toString().trim() : "-");
                        }

                        ((DiHomeActivity) context).setSearchState(wordBuilder.toString(), "cacapalavras", "cacapalavras", 1);
                    }
                });

            } catch (JSONException e1) {
                Log.e("DiViews", "Failed to CacaPalavrasFormView: get size and word" + e1);

                // Both calls run in a row. The card ends GONE, so it takes no space in the list.
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }

        }

    }

    public static class CacaPalavrasDetailView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtWord;
        private ImageView btnShare;
        private TextView txtTotalResult;
        private TextView txtSubtitle;
        private FlexboxLayout llCacaPalavras;
        private JSONObject json;

        public CacaPalavrasDetailView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.caca_palavras_detail, this);


            cardView = (CardView) findViewById(R.id.caca_detail_card);
            txtSubtitle = (TextView) findViewById(R.id.caca_detail_subtitle);
            txtWord = (TextView) findViewById(R.id.caca_detail_word);
            txtTotalResult = (TextView) findViewById(R.id.caca_detail_total);
            llCacaPalavras = (FlexboxLayout) findViewById(R.id.caca_detail_list);
            btnShare = (ImageView) findViewById(R.id.caca_detail_share);

            bindContent();

        }

        public void bindContent() {
            try {
                // All three fields are required. Then total_result, which arrives as a string, is
                // parsed. Text that is not a number throws NumberFormatException, which this
                // JSONException catch does not handle, so it leaves the constructor.
                JSONArray itens = json.getJSONArray("itens");
                String word = json.getString("word");
                String total_result = json.getString("total_result");

                int totalResult = Integer.parseInt(total_result);

                String mainHeader = "";
                String subHeader = "";
                String shareCacaPalavras = "";
                // The pattern length is the length of "word" including its '-' placeholders, so
                // "ca-a-" is shown as a 5-letter search.
                mainHeader = context.getResources().getString(R.string.results) + ": "
                        + context.getResources().getString(R.string.words) + " "
                        + context.getResources().getString(R.string.size_connector) + " "
                        + word.length() + " " + context.getResources().getString(R.string.letters);

                // Picks the wording by count: 0 gives the "none found" sentence, 1 the singular,
                // and anything above 1 the plural. A negative count matches no branch and leaves
                // subHeader empty.
                if (totalResult == 0) {
                    subHeader = context.getResources().getString(R.string.no_results) + " "
                            + context.getResources().getString(R.string.found_none) + " "
                            + context.getResources().getString(R.string.words) + " "
                            + context.getResources().getString(R.string.size_connector) + " "
                            + word.length() + " " + context.getResources().getString(R.string.letters) + " "
                            + context.getResources().getString(R.string.search_suffix) + ":";

                } else if (totalResult == 1) {
                    subHeader = total_result + " " + context.getResources().getString(R.string.word_singular) + " "
                            + context.getResources().getString(R.string.size_connector) + " " + word.length()
                            + " " + context.getResources().getString(R.string.letters) + " "
                            + context.getResources().getString(R.string.found_singular) + " "
                            + context.getResources().getString(R.string.search_suffix) + ":";

                } else if (totalResult > 1) {
                    subHeader = total_result + " " + context.getResources().getString(R.string.words) + " "
                            + context.getResources().getString(R.string.size_connector) + " " + word.length()
                            + " " + context.getResources().getString(R.string.letters) + " "
                            + context.getResources().getString(R.string.found_plural) + " "
                            + context.getResources().getString(R.string.search_suffix) + ":";
                }

                txtWord.setText(word);

                txtSubtitle.setText(util.formatText(mainHeader));
                txtTotalResult.setText(util.formatText(subHeader));

                // Each result becomes a tappable word chip and is also appended to the share text
                // with a space after it.
                for (int I = 0; I < itens.length(); I++) {

                    LayoutInflater inflater = LayoutInflater.from(this.context);
                    // The result_word_item layout must have a TextView as its root, because it is
                    // cast directly without a lookup.
                    TextView lltxt = (TextView) inflater.inflate(R.layout.result_word_item, null);
                    final String resultWord = itens.getString(I);

                    shareCacaPalavras += resultWord + " ";

                    lltxt.setText(resultWord);
                    // Tapping a result starts a "definicao" search for that exact word, on page 1.
                    lltxt.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((DiHomeActivity) context).setSearchState(resultWord, "definicao", "definicao", 1);

                        }
                    });

                    llCacaPalavras.addView(lltxt);

                }

                // Read back from the view after formatting, so the shared header matches what is
                // on screen.
                final String shareMessage = txtSubtitle.getText().toString();
                // Share body layout: the count sentence, one blank line, then every result word
                // separated by spaces.
                final String shareText = txtTotalResult.getText().toString() + System.getProperty("line.separator")
                        + System.getProperty("line.separator")
                        + shareCacaPalavras;

                // Path part of the share target, built from the pattern length. A 5-letter pattern
                // gives "caca-palavras/5-letras".
                final String shareLink = "caca-palavras" + "/" + word.length() + "-letras";

                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        util.share(v, cardView, word, "caca-palavras", shareLink, shareMessage, shareText);
                    }
                });

            } catch (JSONException e) {
                Log.e("DiViews", "Failed to CacaPalavrasDetailView:  " + e);

                // The card ends GONE, as the second call replaces INVISIBLE.
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }
        }
    }

    /**
     * Card listing the rhymes of a word. Each rhyme is tappable and opens its definition, and a
     * share button sends the whole list.
     */
    public static class RimasDetailView extends LinearLayout {
        private JSONObject json;
        private Context context;

        private CardView cardView;

        private TextView txtWord;
        private TextView txtTitle;
        private ImageButton btnShare;

        private FlexboxLayout rhymeFlex;

        public RimasDetailView(Context context, JSONObject json) {
            super(context);
            this.json = json;

            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.rimas_detail, this);

            cardView = (CardView) findViewById(R.id.rimas_card);

            txtWord = (TextView) findViewById(R.id.rimas_word);
            txtTitle = (TextView) findViewById(R.id.rimas_title);

            rhymeFlex = (FlexboxLayout) findViewById(R.id.rimas_list);

            btnShare = (ImageButton) findViewById(R.id.rimas_share);

            bindContent();
        }

        public void bindContent() {
            try {
                // word is required. A missing "word" or "resultados" hides the card through the
                // catch.
                String word = json.getString("word");

                // The header is the rhymes label plus its connector word. The searched word is
                // shown separately in txtWord.
                String header = context.getResources().getString(R.string.rhymes) + " " +
                        context.getResources().getString(R.string.size_connector);

                txtTitle.setText(util.formatText(header));

                txtWord.setText(util.formatText(word));

                // Share title: the same header text followed by the formatted word.
                String shareRimas = context.getResources().getString(R.string.rhymes) + " " +
                        context.getResources().getString(R.string.size_connector) + " " + util.formatText(word);

                JSONArray rimas = json.getJSONArray("resultados");
                String shareText = "";

                for (int r = 0; r < rimas.length(); r++) {
                    // A plain TextView per rhyme, created in code, with the theme's selectable
                    // background so taps give feedback.
                    TextView txtRhyme = new TextView(context);

                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                    txtRhyme.setBackgroundResource(outValue.resourceId);

                    txtRhyme.setText(rimas.getString(r));

                    // The share text collects every rhyme separated by spaces, in the order the
                    // JSON lists them.
                    shareText += rimas.getString(r) + " ";

                    txtRhyme.setPadding(0, 10, 20, 10);

                    txtRhyme.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The rhyme is read back from the tapped view, so the click handler
                            // does not need to capture the loop value.
                            TextView txt = (TextView) v;
                            String rhyme = txt.getText().toString();
                            ((DiHomeActivity) context).setSearchState(rhyme, "definicao", "definicao", 1);
                        }
                    });

                    rhymeFlex.addView(txtRhyme);
                }

                final String finalShareMessage = shareRimas;
                final String finalShareText = shareText;

                // Final copies are needed because the anonymous listener captures them.
                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        util.share(v, cardView, word, "rimas", "rimas", finalShareMessage, finalShareText);

                    }
                });
            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to RimasDetailView: " + e);
                // The card ends GONE.
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }

        }
    }

    /**
     * Error card whose image blinks between two drawables a few times before it settles on the
     * main error image.
     */
    public static class ErrorResponseView extends LinearLayout {

        private JSONObject json;
        private Context context;

        private TextView txtMessage;
        private ImageView errorImage;

        private CardView cardView;

        public ErrorResponseView(Context context, JSONObject json) {
            super(context);
            this.json = json;

            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.error_response, this);

            cardView = (CardView) findViewById(R.id.error_response_card);

            txtMessage = (TextView) findViewById(R.id.error_response_text);

            errorImage = (ImageView) findViewById(R.id.error_response_image);

            bindContent();
        }

        public void bindContent() {
            // blinks the error image a few times, then leaves it shown
            final Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

            // The fade-out waits one second before it starts, so each fade-in is followed by a
            // one-second pause with the image fully shown.
            fadeOutAnimation.setStartOffset(1000);

            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                // Counts fade-in starts across the whole chain. The two listeners hand the
                // animation back and forth, and this counter is what ends the chain.
                int count = 0;

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Trace: fade-in 1 sets count 1 and leads to a fade-out, fade-in 2 sets count
                    // 2 and leads to a fade-out, fade-in 3 sets count 3 and ends the chain. That
                    // gives three fade-ins and two fade-outs.
                    if (count <= 2) {
                        errorImage.startAnimation(fadeOutAnimation);
                    } else {

                        // Final state: the main error image stays visible.
                        errorImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.error_image, null));
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // Every fade-in starts on the main image, which undoes the alternate image set
                    // by the previous fade-out.
                    errorImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.error_image, null));
                    count++;
                }

            });

            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Ending a fade-out always starts the next fade-in. The fade-in listener's
                    // counter decides when the chain stops.
                    errorImage.startAnimation(fadeInAnimation);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // Switching to the alternate drawable as the fade-out starts makes the blink
                    // alternate between the two images.
                    errorImage.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.error_image_alt, null));
                }

            });
            // Starts the chain. The count begins at 0 because the listener was created just above.
            errorImage.startAnimation(fadeInAnimation);
        }


    }

    /**
     * Card with a block of HTML for an example or reverse search. Tapping the word header opens
     * that word's definition.
     */
    public static class ExemplosReversaDetailView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtWord;
        private LinearLayout llContent;
        private JSONObject json;

        public ExemplosReversaDetailView(Context context, JSONObject mJson) {
            super(context);
            this.json = mJson;
            initView(context, null, 0);

        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.exemplos_reversa_detail, this);

            cardView = (CardView) findViewById(R.id.exemplos_card);
            txtWord = (TextView) findViewById(R.id.exemplos_word);

            llContent = (LinearLayout) findViewById(R.id.exemplos_content);

            bindContent();


        }

        public void bindContent() {
            try {
                // Clears earlier content, so binding again replaces the text block instead of
                // adding a second one.
                llContent.removeAllViews();
                String word = json.getString("word");
                txtWord.setText(util.formatText(word));
                // The value is discarded. The call only makes a JSON object without "search_query"
                // fail into the catch and hide the card.
                json.getString("search_query");
                String result = json.getString("resultados");

                TextView txtExamples = new TextView(this.context);
                // resultados is treated as HTML and converted by util.fromHtml, so markup in it is
                // rendered, not shown as text.
                txtExamples.setText(util.fromHtml(result));

                txtExamples.setPadding(0, 10, 20, 10);

                llContent.addView(txtExamples);

                // The click captures the raw "word" value, not the formatted text shown in
                // txtWord.
                txtWord.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((DiHomeActivity) context).setSearchState(word, "definicao", "definicao", 1);
                    }
                });
            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to ExemplosReversaDetailView: " + e);
                // The card ends GONE.
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }
        }
    }

    /**
     * Turns an image card's pages while its pager is in the window: each attach starts a timer
     * that posts update to handler every 3 s, and each detach cancels it. After stop (a touch) the
     * pages stay still, also when the card comes back to the window.
     */
    static final class PageTurner implements View.OnAttachStateChangeListener {
        private final Handler handler;
        private final Runnable update;
        /**
         * Replaced on every attach and still null before the first attach.
         */
        private Timer timer;
        /**
         * Once set, it is never cleared, so a touched carousel never auto-pages again for the life
         * of this object.
         */
        private boolean stopped;

        PageTurner(Handler handler, Runnable update) {
            this.handler = handler;
            this.update = update;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Keeps a stopped carousel still when it is scrolled back into the window.
            if (stopped) return;
            // A new Timer is needed on every attach, because a cancelled java.util.Timer throws
            // IllegalStateException if it is scheduled again.
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the Timer's own background thread, which must not touch
                    // views. Posting update hands it to the handler's thread, where the pager can
                    // be changed.
                    handler.post(update);
                }
            }, 3000, 3000);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Stops future ticks. An update that was already posted to the handler still runs
            // once.
            timer.cancel();
        }

        void stop() {
            stopped = true;
            // Cancelling an already cancelled Timer does nothing, so stop is harmless after a
            // detach.
            timer.cancel();
        }
    }

    /**
     * Carousel of images picked at random from "itens", with at most show_max pages. Each page
     * shows its word and opens that word's definition when tapped. Pages turn every three seconds
     * until the user touches the pager.
     */
    public static class ImageSuggestedView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private boolean autoScroll = true;
        /**
         * Index of the next page to show during automatic paging. It is shared by the Update
         * runnable and survives across ticks.
         */
        private int currentPage = 0;
        private ViewPager viewPager;
        private CircleIndicator circleIndicator;

        private JSONObject json;

        public ImageSuggestedView(Context context, JSONObject mJson) {
            super(context);

            json = mJson;

            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.image_suggested, this);


            cardView = (CardView) findViewById(R.id.image_suggested_card);
            viewPager = (ViewPager) findViewById(R.id.image_suggested_pager);
            circleIndicator = (CircleIndicator) findViewById(R.id.image_suggested_indicator);

            bindContent();
        }

        public void bindContent() {
            try {
                JSONArray itens = json.getJSONArray("itens");

                // Caps the page count at the number of items. With 8 items and show_max 5 there
                // are 5 pages. With 3 items and show_max 5 there are 3.
                int total_items = itens.length();
                int itens_to_show = json.getInt("show_max");
                if (total_items < itens_to_show) {
                    itens_to_show = total_items;
                }

                // Removes any pages left from before, ahead of setting the new adapter below.
                viewPager.removeAllViews();

                final int pageCount = itens_to_show;
                // The no-argument Handler binds to the Looper of the thread running the
                // constructor, normally the main thread, and throws if that thread has no Looper.
                final Handler handler = new Handler();
                final Runnable Update = new Runnable() {
                    public void run() {
                        // Trace with pageCount 3: the ticks show pages 0, 1 and 2. On the next
                        // tick currentPage equals 3, resets to 0, and page 0 is shown again. The
                        // post-increment shows the current index and then advances it.
                        if (currentPage == pageCount) {
                            currentPage = 0;
                        }
                        viewPager.setCurrentItem(currentPage++, true);
                    }
                };

                // Registered on the pager, so the timer only runs while the pager is in the
                // window.
                final PageTurner pageTurner = new PageTurner(handler, Update);
                viewPager.addOnAttachStateChangeListener(pageTurner);

                ImageLoader mImageLoader = VolleySingleton.getInstance(context).getImageLoader();

                List<View> views = new ArrayList<View>();

                // picks distinct random images until itens_to_show are chosen
                List<Integer> sorteados = new ArrayList<Integer>();
                // Draws random indices and keeps only new ones until enough are chosen. The loop
                // ends because itens_to_show is never above total_items. With 0 items it does not
                // run at all.
                while (sorteados.size() < itens_to_show) {
                    Random random = new Random();
                    // nextInt(total_items) returns 0 to total_items minus 1, so every index is a
                    // valid position in itens.
                    int randomInt = random.nextInt(total_items);
                    if (!sorteados.contains(randomInt)) {
                        sorteados.add(randomInt);

                        JSONObject image = itens.getJSONObject(randomInt);

                        final String imageUrl = image.getString("image");

                        // The formatted word is used both as the label and as the search text when
                        // the page is tapped.
                        final String word = util.formatText(image.getString("word"));

                        // The item layout must have a LinearLayout root, because it is cast
                        // without a lookup.
                        final LinearLayout layoutImage = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.image_suggested_item, null);

                        layoutImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((DiHomeActivity) context).setSearchState(word, "definicao", "definicao", 1);
                            }
                        });

                        final TextView txtDescription = (TextView) layoutImage.findViewById(R.id.image_suggested_word);
                        txtDescription.setText(word);

                        final ProgressBar progressBar = (ProgressBar) layoutImage.findViewById(R.id.image_suggested_progress);

                        final NetworkImageView networkImageView = (NetworkImageView) layoutImage.findViewById(R.id.image_suggested_image);

                        // Covers failures in the NetworkImageView's own load, which starts in
                        // onResponse below.
                        networkImageView.setErrorImageResId(R.drawable.image_error);

                        // Asks the shared loader first, so the spinner and layout can react when
                        // the bitmap is ready. The image name from the JSON is appended to a fixed
                        // base address.
                        mImageLoader.get("https://www.words.example/image/" + imageUrl, new ImageLoader.ImageListener() {

                            @Override
                            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {

                                final Bitmap bm = imageContainer.getBitmap();
                                // Volley answers at once with a null bitmap when the image is not
                                // cached yet. The null check keeps the spinner until the call that
                                // carries the real bitmap.
                                if (bm != null) {
                                    RelativeLayout.LayoutParams param = null;

                                    // RelativeLayout params, so the image's parent in the item
                                    // layout must be a RelativeLayout. MATCH_PARENT makes the
                                    // loaded image fill the page.
                                    param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                                    networkImageView.setLayoutParams(param);

                                    progressBar.setVisibility(View.INVISIBLE);

                                    // Hands the same address to the NetworkImageView, which gets
                                    // the bitmap that was just loaded from the loader.
                                    networkImageView.setImageUrl("https://www.words.example/image/" + imageUrl, mImageLoader);

                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the spinner is hidden and the error drawable becomes
                                // the default image.
                                progressBar.setVisibility(View.INVISIBLE);
                                networkImageView.setDefaultImageResId(R.drawable.image_error);

                            }
                        });

                        // Pages are kept in the order their indices were drawn, so the carousel
                        // order is random too.
                        views.add(layoutImage);
                    }
                }

                // The adapter shows these prebuilt views as they are. It creates no pages of its
                // own.
                ImagePagerAdapter imageAdapter = new ImagePagerAdapter(context, views);
                viewPager.setAdapter(imageAdapter);
                // Bound after the adapter is set, so the indicator finds the pages and draws one
                // dot for each.
                circleIndicator.setViewPager(viewPager);

                // touching the pager stops the automatic paging
                viewPager.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Lifting a finger cancels the timer, and automatic paging stays off for
                        // this view, also when it comes back to the window.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            pageTurner.stop();
                        }
                        // Returning false passes the touch on to the pager, so swiping still works
                        // after paging stops.
                        return false;
                    }
                });
            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to ImageSuggestedView: " + e);

                // The card ends GONE.
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }
        }

    }

    /**
     * Carousel of every image in "itens", in JSON order, under the word as title. It pages
     * automatically every three seconds until touched and has a share button.
     */
    public static class ImageListView extends LinearLayout{
        private Context context;

        private CardView cardView;
        private TextView txtTitle;
        private ImageButton btnShare;

        private boolean autoScroll = true;
        private int currentPage = 0;

        private ViewPager viewPager;
        private JSONObject json;

        private CircleIndicator circleIndicator;

        public ImageListView(Context context, JSONObject mJson) {
            super(context);

            json = mJson;

            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.image_list, this);

            cardView = (CardView) findViewById(R.id.image_list_card);
            txtTitle = (TextView) findViewById(R.id.image_list_title);
            viewPager = (ViewPager) findViewById(R.id.image_list_pager);
            btnShare = (ImageButton) findViewById(R.id.image_list_share);
            circleIndicator = (CircleIndicator) findViewById(R.id.image_list_indicator);

            bindContent();
        }

        public void bindContent() {
            try {
                // The formatted word serves as the title, the share subject and the share title.
                final String word = util.formatText(json.getString("word"));
                final JSONArray itens = json.getJSONArray("itens");

                // Removes earlier pages before the new adapter is set.
                viewPager.removeAllViews();

                txtTitle.setText(word);

                final int total_items = itens.length();

                // Bound to the main Looper explicitly, so the page updates run on the main thread
                // whatever thread builds the view.
                final Handler handler = new Handler(Looper.getMainLooper());
                final Runnable Update = new Runnable() {
                    public void run() {
                        // Same wrap-around as the suggested carousel. With 4 images it shows 0, 1,
                        // 2, 3, then 0 again.
                        if (currentPage == total_items) {
                            currentPage = 0;
                        }
                        viewPager.setCurrentItem(currentPage++, true);
                    }
                };
                // Registered on the pager, so the timer runs only while the pager is attached to
                // the window.
                final PageTurner pageTurner = new PageTurner(handler, Update);
                viewPager.addOnAttachStateChangeListener(pageTurner);

                List<View> views = new ArrayList<View>();

                ImageLoader mImageLoader = VolleySingleton.getInstance(context).getImageLoader();

                // One page per image name, in the order of the JSON array.
                for (int I = 0; I < itens.length(); I++) {
                    final String imageName = itens.getString(I);

                    // The item layout must have a RelativeLayout root, because it is cast without
                    // a lookup.
                    final RelativeLayout layoutCard = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_list_item, null);

                    final NetworkImageView networkImageView = (NetworkImageView) layoutCard.findViewById(R.id.image_list_image);

                    final ProgressBar progressBar = (ProgressBar) layoutCard.findViewById(R.id.image_list_progress);

                    networkImageView.setErrorImageResId(R.drawable.image_error);

                    mImageLoader.get("https://www.words.example/image/" + imageName, new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                            final Bitmap bm = imageContainer.getBitmap();
                            // Skips Volley's first, bitmap-less answer for images that are not
                            // cached. The spinner stays up until the real bitmap arrives.
                            if (bm != null) {
                                RelativeLayout.LayoutParams param = null;

                                param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                                networkImageView.setLayoutParams(param);

                                progressBar.setVisibility(View.INVISIBLE);

                                networkImageView.setImageUrl("https://www.words.example/image/" + imageName, mImageLoader);

                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.INVISIBLE);
                            networkImageView.setDefaultImageResId(R.drawable.image_error);

                        }
                    });

                    views.add(layoutCard);
                }

                // The adapter shows these prebuilt views as they are.
                ImagePagerAdapter adapter = new ImagePagerAdapter(context, views);
                viewPager.setAdapter(adapter);
                circleIndicator.setViewPager(viewPager);

                // touching the pager stops the automatic paging
                viewPager.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A lifted finger stops auto-paging for good. Returning false lets the
                        // pager still handle the swipe.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            pageTurner.stop();
                        }
                        return false;
                    }
                });
                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The share passes the word as its title and an empty text.
                        util.share(v, cardView, word, "imagem", "definicao", word, "");
                    }
                });

            } catch (JSONException e) {
                Log.e("DiViews", "Failed to ImageListView: " + e);

                // The card ends GONE.
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }

        }
    }

    /**
     * Card shown for a word that has no definition yet. It builds a styled message around the word
     * and a button that asks the activity to open the send-definition screen.
     */
    public static class IncentivoEnviarView extends LinearLayout {
        private Context context;

        private CardView cardView;
        private TextView txtTitle;
        private Button btnNewWord;

        private TextView txtDefineComplement;

        private JSONObject json;

        public IncentivoEnviarView(Context context, JSONObject json) {
            super(context);

            this.json = json;

            initView(context, null, 0);
        }


        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;

            LayoutInflater.from(context).inflate(R.layout.incentivo_enviar, this);

            cardView = (CardView) findViewById(R.id.incentivo_card);

            txtTitle = (TextView) findViewById(R.id.incentivo_title);
            txtDefineComplement = (TextView) findViewById(R.id.incentivo_text);

            btnNewWord = (Button) findViewById(R.id.incentivo_button);

            bindContent();
        }

        public void bindContent() {
            try {
                // A fixed literal, not a string resource, so it is not translated.
                txtTitle.setText("Oops");

                // The message is built from separate builders. append copies text and spans into
                // definicao, so changing a part after it was appended does not change what was
                // already copied.
                SpannableStringBuilder definicao = new SpannableStringBuilder();
                SpannableStringBuilder definicaoStart = new SpannableStringBuilder(context.getResources().getString(R.string.word_prefix));
                definicaoStart.append(" ");
                definicao.append(definicaoStart);

                String word = json.getString("word");
                SpannableStringBuilder definicaoMiddle = new SpannableStringBuilder(word);
                // The word is shown 1.3 times larger and in bold. The spans cover the word as it
                // is before the trailing space is appended.
                definicaoMiddle.setSpan(new RelativeSizeSpan(1.3f), 0, definicaoMiddle.length(), 0);
                definicaoMiddle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, definicaoMiddle.length(), 0);
                definicaoMiddle.append(" ");
                definicao.append(definicaoMiddle);

                SpannableStringBuilder ainda = new SpannableStringBuilder(context.getResources().getString(R.string.not_yet_defined));
                // Two line separators put the call to action in its own paragraph.
                ainda.append(System.getProperty("line.separator") + System.getProperty("line.separator"));
                definicao.append(ainda);

                SpannableStringBuilder definicaoEnd = new SpannableStringBuilder(context.getResources().getString(R.string.start_defining));
                definicaoEnd.append(" ");
                definicao.append(definicaoEnd);

                // The word builder is reused. It now holds "word " and gets "!" appended before it
                // is copied again. For word "xyz" the full text reads: prefix, " xyz ", not-yet
                // text, blank line, start-defining text, " xyz !".
                definicaoMiddle.setSpan(new RelativeSizeSpan(1.3f), 0, definicaoMiddle.length(), 0);
                definicaoMiddle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, definicaoMiddle.length(), 0);
                definicaoMiddle.append("!");

                definicao.append(definicaoMiddle);

                // SPANNABLE keeps the size and bold spans when the text is stored in the TextView.
                txtDefineComplement.setText(definicao, TextView.BufferType.SPANNABLE);
                btnNewWord.setText(context.getResources().getString(R.string.define_now));

                Drawable d = AppCompatResources.getDrawable(context, R.drawable.add_definition);

                // Tints the add_definition icon with button_icon, whatever color the drawable has.
                DrawableCompat.setTint(d, ContextCompat.getColor(context, R.color.button_icon));

                // Puts the icon at the start of the button, at its intrinsic size, with no other
                // compound drawables.
                btnNewWord.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

                // The tap casts context to DiHomeActivity and asks it to open the send-definition
                // flow.
                btnNewWord.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DiHomeActivity) context).openSendDefinition();
                    }
                });
            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to IncentivoEnviarView: " + e);
                // The card ends GONE.
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }

        }
    }

    /**
     * Page navigation for a search result. Its first, previous, next and last buttons restart the
     * same search on another page, and buttons that have no target page are hidden.
     */
    public static class PaginatorView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtTotalResult;
        private TextView txtTotalPages;
        private ImageButton btnFirstPage;
        private ImageButton btnPreviousPage;
        private ImageButton btnNextPage;
        private ImageButton btnLastPage;

        private Button btnPageNumber;

        private JSONObject json;


        public PaginatorView(Context context, JSONObject json) {
            super(context);

            this.json = json;

            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.paginator, this);

            cardView = (CardView) findViewById(R.id.paginator_card);
            btnFirstPage = (ImageButton) findViewById(R.id.paginator_first);
            btnPreviousPage = (ImageButton) findViewById(R.id.paginator_previous);
            btnNextPage = (ImageButton) findViewById(R.id.paginator_next);
            btnLastPage = (ImageButton) findViewById(R.id.paginator_last);
            btnPageNumber = (Button) findViewById(R.id.paginator_page);
            txtTotalResult = (TextView) findViewById(R.id.paginator_total_result);
            txtTotalPages = (TextView) findViewById(R.id.paginator_total_pages);

            bindContent();
        }

        public void bindContent() {
            try {
                String word = json.getString("word");
                String tipo_busca = json.getString("tipo_busca");
                String page = json.getString("page");
                String total_result = json.getString("total_result");
                String total_pages = json.getString("total_pages");

                // All three counts arrive as strings and are parsed. Text that is not a number
                // throws NumberFormatException, which the JSONException catch does not handle.
                final int tp = Integer.parseInt(total_pages);
                final int np = Integer.parseInt(page);
                final int tr = Integer.parseInt(total_result);

                // Shows the page exactly as sent, not the parsed number.
                btnPageNumber.setText(page);

                // Any count other than more than one uses the singular label, including 0.
                if (tr > 1)
                    txtTotalResult.setText(total_result + " " + context.getString(R.string.results));
                else
                    txtTotalResult.setText(total_result + " " + context.getString(R.string.result_singular));
                // With one page, or zero pages, the else branch hides all four buttons.
                if (tp > 1) {
                    txtTotalPages.setText(total_pages + " " + context.getString(R.string.pages));


                    // For page 3 of 5: next goes to 4, previous to 2, last to 5, and first to 1.
                    // All four buttons stay visible.
                    final int nextp = np + 1;
                    final int prevp = np - 1;
                    // next and last are offered only when a later page exists. On page 5 of 5 both
                    // are hidden.
                    if (nextp <= tp) {
                        btnNextPage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((DiHomeActivity) context).setSearchState(word, tipo_busca, tipo_busca, nextp);

                            }
                        });
                        btnNextPage.setEnabled(true);

                        btnLastPage.setEnabled(true);
                        btnLastPage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((DiHomeActivity) context).setSearchState(word, tipo_busca, tipo_busca, tp);

                            }
                        });
                    } else {
                        // GONE, not just disabled, so no empty space is left where the buttons
                        // were.
                        btnNextPage.setEnabled(false);
                        btnNextPage.setVisibility(ImageButton.GONE);
                        btnLastPage.setEnabled(false);
                        btnLastPage.setVisibility(ImageButton.GONE);
                    }
                    // previous and first are offered only after page 1.
                    if (np > 1) {
                        btnPreviousPage.setEnabled(true);
                        btnPreviousPage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((DiHomeActivity) context).setSearchState(word, tipo_busca, tipo_busca, prevp);

                            }
                        });
                        btnFirstPage.setEnabled(true);
                        btnFirstPage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((DiHomeActivity) context).setSearchState(word, tipo_busca, tipo_busca, 1);

                            }
                        });
                    } else {
                        // On page 1 the backward buttons are hidden and take no space.
                        btnPreviousPage.setEnabled(false);
                        btnPreviousPage.setVisibility(ImageButton.GONE);
                        btnFirstPage.setEnabled(false);
                        btnFirstPage.setVisibility(ImageButton.GONE);
                    }
                } else {
                    // The singular label is also used when total_pages is 0.
                    txtTotalPages.setText(total_pages + " " + context.getString(R.string.page_singular));
                    btnNextPage.setEnabled(false);
                    btnNextPage.setVisibility(ImageButton.GONE);
                    btnLastPage.setEnabled(false);
                    btnLastPage.setVisibility(ImageButton.GONE);
                    btnPreviousPage.setEnabled(false);
                    btnPreviousPage.setVisibility(ImageButton.GONE);
                    btnFirstPage.setEnabled(false);
                    btnFirstPage.setVisibility(ImageButton.GONE);

                }
            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to PaginatorView: " + e);
                // Here GONE comes first and INVISIBLE second, so the card ends INVISIBLE and still
                // takes its layout space.
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }

        }

    }

    /**
     * Card of facts about a word, built as one HTML block: adult and slang flags, letter count,
     * vowels, consonants and the reversed word. The letter count and the reversed word are links
     * in the app's own URI scheme, and a share button sends the title and the plain text.
     */
    public static class OutrasInfosView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtTitle;
        private TextView txtContent;
        private ImageButton btnShare;

        private JSONObject json;

        public OutrasInfosView(Context context, JSONObject mJson) {
            super(context);

            json = mJson;
            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.outras_infos, this);

            cardView = (CardView) findViewById(R.id.outras_infos_card);
            txtTitle = (TextView) findViewById(R.id.outras_infos_title);
            txtContent = (TextView) findViewById(R.id.outras_infos_content);
            btnShare = (ImageButton) findViewById(R.id.outras_infos_share);

            bindContent();
        }

        public void bindContent() {
            try {
                final String word = json.getString("word");

                // Title: the label followed by the formatted word.
                String oTituloTxt = context.getResources().getString(R.string.other_info_title) + " " + util.formatText(word);
                txtTitle.setText(oTituloTxt);

                String content = "";

                // Flags count only when they are exactly the string "1". Missing flag keys throw
                // and hide the card.
                if (json.getString("isadult").equals("1")) {
                    content += context.getResources().getString(R.string.word_prefix) + " <font color=#006dbf>" + word + "</font> "
                            + context.getResources().getString(R.string.is_adult) + "<br>";
                }
                if (json.getString("isslang").equals("1")) {
                    content += context.getResources().getString(R.string.word_prefix) + " <font color=#006dbf>" + word + "</font> "
                            + context.getResources().getString(R.string.is_slang) + "<br>";
                }
                // one "-" per letter: an empty word search pattern of the same size
                String emptyPattern = "";
                for (int i = 0; i < word.length(); i++) {
                    emptyPattern += "-";
                }
                // The link target carries the empty pattern built above. For "casa" it carries
                // "----", which is the form's notation for four empty boxes, while the link text
                // shows the "tamanho" value and the letters label.
                content += context.getResources().getString(R.string.word_prefix) + " <font color=#006dbf>" + word + "</font>"
                        + " " + context.getResources().getString(R.string.has_label) + " <font color=#006dbf><a href=\"example.words.app://cacapalavras_form/" + emptyPattern + "/\">" + json.getString("tamanho") + " "
                        + context.getResources().getString(R.string.letters) + "</a></font><br>";
                // Shows the vowel count followed by the vowels themselves, both exactly as the
                // server sent them.
                content += context.getResources().getString(R.string.word_prefix) + " <font color=#006dbf>" + word + "</font>"
                        + " " + context.getResources().getString(R.string.has_label) + " " + json.getString("total_vogais") + " "
                        + context.getResources().getString(R.string.vowels) + " - " + json.getString("so_vogais") + "<br>";
                content += context.getResources().getString(R.string.word_prefix) + " <font color=#006dbf>" + word + "</font>"
                        + " " + context.getResources().getString(R.string.has_label) + " " + json.getString("total_consoantes") + " "
                        + context.getResources().getString(R.string.consonants) + " - " + json.getString("so_consoantes") + "<br>";
                // The reversed word is both the link text and the target of a definition link.
                content += context.getResources().getString(R.string.word_prefix) + " <font color=#006dbf>" + word + "</font>"
                        + " " + context.getResources().getString(R.string.reversed) + ": <font color=#006dbf><a href=\"example.words.app://definicao/" + json.getString("invertida") + "/\"> " + json.getString("invertida")
                        + "</a></font>";

                // The HTML is converted once, and font colors and anchors become spans.
                txtContent.setText(util.fromHtml(content));
                // LinkMovementMethod makes the anchor spans respond to taps. Without it the links
                // would be styled but inert.
                txtContent.setMovementMethod(LinkMovementMethod.getInstance());

                final String finalTitle = oTituloTxt;
                // toString drops the spans, so the shared text has no markup or link targets.
                final String finalContent = txtContent.getText().toString();
                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        util.share(v, cardView, word, "outrasinfos", "definicao", finalTitle, finalContent);
                    }
                });

            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to OutrasInfosView: " + e);
                // The card ends INVISIBLE and keeps its space.
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }

        }

    }

    public static class ListaVizinhaView extends LinearLayout {
        private TextView txtTitle;
        private TextView txtTotal;
        private LinearLayout llList;
        private CardView cardView;
        private Context context;
        private JSONObject json;

        /**
         * Here bindContent runs from the constructor rather than from initView. It must come after
         * initView, because it uses the views that initView looks up.
         */
        public ListaVizinhaView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);
            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.lista_vizinha, this);

            cardView = (CardView) findViewById(R.id.lista_vizinha_card);
            txtTitle = (TextView) findViewById(R.id.lista_vizinha_title);
            txtTotal = (TextView) findViewById(R.id.lista_vizinha_total);
            llList = (LinearLayout) findViewById(R.id.lista_vizinha_list);
        }

        public void bindContent() {
            try {
                // Clears the list, so a second bindContent call replaces the rows instead of
                // adding to them.
                llList.removeAllViews();
                String word = json.getString("word");
                String letra = json.getString("letra");
                String totalPalavras = json.getString("total_palavras");
                JSONArray lista = json.getJSONArray("lista");

                // Title is made of the label, the letter, a dash and the neighbor-list label.
                txtTitle.setText(context.getString(R.string.words_with_letter) + " " + letra + " - " + context.getString(R.string.neighbor_list));
                txtTotal.setText(totalPalavras + " " + context.getString(R.string.words));

                for (int I = 0; I < lista.length(); I++) {
                    JSONObject item = lista.getJSONObject(I);
                    final String itemWord = item.getString("word");
                    String isDefined = item.getString("isdefined");
                    String isSlang = item.getString("isslang");
                    String isAdult = item.getString("isadult");

                    TextView txtItem = new TextView(context);
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                    txtItem.setBackgroundResource(outValue.resourceId);
                    // TextViewCompat applies the style in the same way on every API level, without
                    // the version check used in the index card.
                    TextViewCompat.setTextAppearance(txtItem, android.R.style.TextAppearance_Medium);
                    txtItem.setTextColor(ContextCompat.getColor(context, R.color.word_text));
                    txtItem.setText(itemWord);

                    // adult or slang words are italic, defined words are bold
                    if (isAdult.equals("1") || isSlang.equals("1")) {
                        txtItem.setTypeface(txtItem.getTypeface(), Typeface.ITALIC);
                    }
                    // Style trace: adult or slang gives ITALIC. Defined gives BOLD. Defined and
                    // also adult or slang ends as BOLD_ITALIC, because the last setTypeface call
                    // wins.
                    if (isDefined.equals("1")) {
                        txtItem.setTypeface(txtItem.getTypeface(), Typeface.BOLD);
                        if (isAdult.equals("1") || isSlang.equals("1")) {
                            txtItem.setTypeface(txtItem.getTypeface(), Typeface.BOLD_ITALIC);
                        }
                    }
                    // The comparison is exact and case-sensitive, so only an identical spelling
                    // gets the highlight color.
                    if (itemWord.equals(word)) {
                        txtItem.setTextColor(ContextCompat.getColor(context, R.color.highlight));
                    }
                    txtItem.setPadding(0, 10, 20, 10);

                    // Tapping a row opens the definition of that row's word on page 1.
                    txtItem.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((DiHomeActivity) context).setSearchState(itemWord, "definicao", "definicao", 1);
                        }
                    });

                    llList.addView(txtItem);
                }
            } catch (JSONException e) {
                Log.e("DiViews", "Failed to ListaVizinhaView: " + e);
                // The card ends INVISIBLE and keeps its space.
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }
        }
    }

    /**
     * Message card driven by the server: a title, HTML content with links, and optional colors for
     * the background, title and content.
     */
    public static class GenericMessageView extends LinearLayout {
        private Context context;

        private CardView cardView;

        private TextView txtTitle;
        private TextView txtContent;

        private JSONObject json;


        public GenericMessageView(Context context, JSONObject json) {
            super(context);

            this.json = json;
            initView(context, null, 0);

            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;

            LayoutInflater.from(context).inflate(R.layout.generic_message, this);

            cardView = (CardView) findViewById(R.id.generic_message_card);

            txtTitle = (TextView) findViewById(R.id.generic_message_title);
            txtContent = (TextView) findViewById(R.id.generic_message_content);

        }


        public void bindContent() {
            try {
                // Both title and content pass through util.formatText. The content is then read as
                // HTML.
                txtTitle.setText(util.formatText(json.getString("title")));
                String content = util.formatText(json.getString("content"));
                // Links in the content keep their targets as spans.
                txtContent.setText(util.fromHtml(content));
                // Makes the links tappable.
                txtContent.setMovementMethod(LinkMovementMethod.getInstance());
                // optional colors sent by the server
                if(json.has("background_color"))
                    cardView.setBackgroundColor(Color.parseColor(json.getString("background_color")));
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. Other text throws
                // IllegalArgumentException, which the JSONException catch does not handle.
                if(json.has("title_color"))
                    txtTitle.setTextColor(Color.parseColor(json.getString("title_color")));
                if(json.has("content_color"))
                    txtContent.setTextColor(Color.parseColor(json.getString("content_color")));
            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to GenericMessageView: " + e);
                // The card ends INVISIBLE and keeps its space.
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }
        }
    }

    public static class GenericListView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtTitle;
        private TextView txtContent;

        private LinearLayout llItens;

        private JSONObject json;

        public GenericListView(Context context, JSONObject json) {
            super(context);

            this.json = json;
            initView(context, null, 0);

            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;

            LayoutInflater.from(context).inflate(R.layout.generic_list, this);

            cardView = (CardView) findViewById(R.id.generic_list_card);

            txtTitle = (TextView) findViewById(R.id.generic_list_title);
            txtContent = (TextView) findViewById(R.id.generic_list_content);

            llItens = (LinearLayout) findViewById(R.id.generic_list_items);

        }


        public void bindContent() {
            try {
                txtTitle.setText(util.formatText(json.getString("title")));
                // Here the content is plain formatted text, not HTML as in the message card.
                txtContent.setText(util.formatText(json.getString("content")));

                if(json.has("background_color"))
                    cardView.setBackgroundColor(Color.parseColor(json.getString("background_color")));
                if(json.has("title_color"))
                    txtTitle.setTextColor(Color.parseColor(json.getString("title_color")));
                if(json.has("content_color"))
                    txtContent.setTextColor(Color.parseColor(json.getString("content_color")));

                // Read before the loop. A missing search_type hides the card before any rows are
                // added.
                final String searchType = json.getString("search_type");

                JSONArray itens = json.getJSONArray("itens");
                for (int I = 0; I < itens.length(); I++) {
                    LayoutInflater inflater = LayoutInflater.from(this.context);

                    // Inflated with a null parent, so the root's layout_ attributes are not
                    // applied.
                    final View v = inflater.inflate(R.layout.generic_list_item, null);
                    // Rows get ids 0 to n minus 1, in the order of itens.
                    v.setId(I);
                    final TextView txtText = (TextView) v.findViewById(R.id.generic_list_item_text);
                    final JSONObject item = itens.getJSONObject(I);
                    final String wordIn = item.getString("word");

                    String searchedWord = util.formatText(wordIn);

                    txtText.setText(searchedWord);

                    // Read again for every row, so all rows share one color when item_color is
                    // present.
                    if(json.has("item_color"))
                        txtText.setTextColor(Color.parseColor(json.getString("item_color")));

                    v.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DiHomeActivity activity = (DiHomeActivity) context;
                            // Searches the text shown in the row, which is the formatted word, not
                            // the raw "word" value.
                            activity.setSearchState(txtText.getText().toString(), searchType, searchType, 1);
                        }
                    });

                    // fade animation
                    v.animate().alpha(1).setDuration(500);
                    // Starts a fade to full opacity over 500 ms. It is only visible if the item
                    // layout starts below alpha 1.
                    llItens.addView(v);
                }

            }catch (JSONException e){
                Log.e("DiViews", "Failed to GenericListView: " + e);
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }
        }
    }

    public static class SinAntRelDetailView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtWordHeader;
        private TextView txtHeader;
        private FlexboxLayout flLista;
        private ImageView btnShare;
        private JSONObject json;


        public SinAntRelDetailView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;

            initView(context, null, 0);

        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.sin_ant_rel_detail, this);

            cardView = (CardView) findViewById(R.id.sin_ant_rel_detail_card);
            txtWordHeader = (TextView) findViewById(R.id.sin_ant_rel_detail_word);
            txtHeader = (TextView) findViewById(R.id.sin_ant_rel_detail_header);
            flLista = (FlexboxLayout) findViewById(R.id.sin_ant_rel_detail_list);
            btnShare = (ImageView) findViewById(R.id.sin_ant_rel_detail_share);

            bindContent();

        }

        public void bindContent() {
            try {
                // Clears earlier chips, so binding again does not duplicate them.
                flLista.removeAllViews();

                final String word = json.getString("word");
                // Header text is the "position" value, a dot, a space, and the formatted word.
                txtWordHeader.setText(json.getString("position") + ". " + util.formatText(word));
                txtWordHeader.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ((DiHomeActivity) context).setSearchState(word, "definicao", "definicao", 1);
                    }
                });
                // Lowercased copy, used only as the share subject.
                final String word_clean = json.getString("word").toLowerCase();
                final String queryType = json.getString("tipo_busca");
                String mainHeader = "";
                // Chooses the header label by search type. A type other than these three leaves it
                // empty, so the header starts with a space.
                switch (queryType) {
                    case "sinonimos":

                        mainHeader = context.getResources().getString(R.string.synonyms) + " " + context.getResources().getString(R.string.label_connector);

                        break;
                    case "antonimos":
                        mainHeader = context.getResources().getString(R.string.antonyms) + " " + context.getResources().getString(R.string.label_connector);

                        break;
                    case "relacionadas":

                        mainHeader = context.getResources().getString(R.string.related) + " " + context.getResources().getString(R.string.related_connector);

                        break;
                }

                // The raw word follows the label, not the formatted one.
                txtHeader.setText(mainHeader + " " + json.getString("word") + ":");

                JSONArray resultados = json.getJSONArray("resultados");
                // Result words equal to search_query get the highlight below.
                final String search_query = json.getString("search_query");

                String shareSinAntRel = "";

                for (int I = 0; I < resultados.length(); I++) {

                    final String resultWord = resultados.getString(I);
                    LayoutInflater inflater = LayoutInflater.from(this.context);
                    TextView txtRel = (TextView) inflater.inflate(R.layout.result_word_item, null);

                    txtRel.setText(resultWord);
                    // Share list joined with ", ". The last word also gets the separator.
                    shareSinAntRel += resultWord + ", ";
                    // the searched word is highlighted in the list
                    if (resultWord.equals(search_query)) {
                        // The comparison is exact and case-sensitive, so a result that differs
                        // only in case stays unhighlighted.
                        txtRel.setTextColor(ContextCompat.getColor(context, R.color.highlight));
                        txtRel.setTypeface(null, Typeface.BOLD);
                        // Scaling grows the chip's drawing, not its layout size. The extra padding
                        // adds space around it in the flex row.
                        txtRel.setScaleY(1.3f);
                        txtRel.setScaleX(1.3f);
                        txtRel.setPadding(util.dpToPixels(15, context), util.dpToPixels(3, context), util.dpToPixels(15, context), 0);
                    }

                    txtRel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((DiHomeActivity) context).setSearchState(resultWord, "definicao", "definicao", 1);
                        }
                    });


                    flLista.addView(txtRel);

                }

                // A final copy is needed for the listener.
                final String finalShareSinAntRel = shareSinAntRel;
                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The header is read at tap time, so the share uses whatever text the
                        // header shows then.
                        util.share(v, cardView, word_clean, queryType, queryType, txtHeader.getText().toString(), finalShareSinAntRel);
                    }
                });

            }catch (JSONException e){
                Log.e("DiViews", "Failed to SinAntRelDetailView: " + e);
                // The card ends GONE.
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }

        }

    }

    /**
     * Ranked word list for one period and search type. Each row shows a position and a word and
     * opens a search of that type, and the "novas" type lists the newest words and opens them as
     * definitions.
     */
    public static class Top20View extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtPeriodo;
        private TextView txtTipo;
        private LinearLayout llItens;
        private JSONObject json;

        public Top20View(Context context, JSONObject mJson) {
            super(context);
            json = mJson;

            initView(context, null, 0);

        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.top20, this);

            cardView = (CardView) findViewById(R.id.top20_card);
            txtPeriodo = (TextView) findViewById(R.id.top20_period);
            txtTipo = (TextView) findViewById(R.id.top20_type);
            llItens = (LinearLayout) findViewById(R.id.top20_list);

            bindContent();
        }

        public void bindContent() {
            try {

                String headerPeriod = "";
                String headerType = "";
                // The raw period key, replaced below by its label.
                String periodoTxt = json.getString("periodo");
                final String queryType = json.getString("top_type");

                // "novas" gets fixed header texts and skips both period and type mapping.
                boolean novas = false;

                if (queryType.equals("novas")) {
                    novas = true;
                    headerPeriod = context.getString(R.string.newest);
                    headerType = context.getString(R.string.definitions_type);
                }

                if (!novas) {
                    // Maps the period key to its label. A key other than these four leaves
                    // headerPeriod empty, so the period line shows nothing.
                    switch (periodoTxt) {
                        case "dia":
                            periodoTxt = util.formatText(context.getString(R.string.period_day));
                            headerPeriod = periodoTxt;
                            break;
                        case "semana":
                            periodoTxt = util.formatText(context.getString(R.string.period_week));
                            headerPeriod = periodoTxt;
                            break;
                        case "mes":
                            periodoTxt = util.formatText(context.getString(R.string.period_month));
                            headerPeriod = periodoTxt;
                            break;
                        case "sempre":
                            periodoTxt = util.formatText(context.getString(R.string.period_always));
                            headerPeriod = periodoTxt;
                            break;
                    }

                    // Maps the search type to its label. An unknown type leaves the type line
                    // empty.
                    String tipoTxt = "";
                    switch (queryType) {
                        case "sinonimos":
                            tipoTxt = context.getString(R.string.synonyms);
                            break;
                        case "antonimos":
                            tipoTxt = context.getString(R.string.antonyms);
                            break;
                        case "relacionadas":
                            tipoTxt = context.getString(R.string.related);
                            break;
                        case "exemplos":
                            tipoTxt = context.getString(R.string.examples);
                            break;
                        case "reversa":
                            tipoTxt = context.getString(R.string.reverse_search);
                            break;
                        case "rimas":
                            tipoTxt = context.getString(R.string.rhymes);
                            break;
                        case "flexoes":
                            tipoTxt = context.getString(R.string.inflections);
                            break;
                        case "definicao":
                            tipoTxt = context.getString(R.string.definitions_type);

                            break;
                    }
                    headerType = tipoTxt;
                }

                // the newest words are opened as definitions
                String type = queryType;
                if (queryType.equals("novas")) {
                    type = "definicao";
                }

                // Both header lines pass through util.formatText.
                txtPeriodo.setText(util.formatText(headerPeriod));
                txtTipo.setText(util.formatText(headerType));

                JSONArray itens = json.getJSONArray("itens");
                for (int I = 0; I < itens.length(); I++) {

                    LayoutInflater inflater = LayoutInflater.from(this.context);
                    final View v = inflater.inflate(R.layout.top20_item, null);
                    // Rows get ids 0 to n minus 1, in list order.
                    v.setId(I);

                    final TextView txtWord = (TextView) v.findViewById(R.id.top20_item_word);
                    final TextView txtPosition = (TextView) v.findViewById(R.id.top20_item_position);

                    final JSONObject item = itens.getJSONObject(I);

                    txtWord.setText(util.formatText(item.getString("word")));
                    txtPosition.setText(item.getString("position"));

                    // A final copy is needed for the anonymous listener in this loop.
                    final String type2 = type;

                    v.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            DiHomeActivity main = (DiHomeActivity) context;
                            // Searches the formatted word shown in the row, with the type chosen
                            // above, on page 1.
                            main.setSearchState(txtWord.getText().toString(), type2, type2, 1);
                        }
                    });

                    // fade animation
                    v.animate().alpha(1).setDuration(500);
                    llItens.addView(v);

                }
            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to Top20View: " + e);
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }

        }

    }

    /**
     * Card of word inflections. "descricao" is a comma-separated list, and an entry written as
     * label:word shows the label plus a linked word, while an entry without ':' is a link on its
     * own. A share button sends all entries as text.
     */
    public static class FlexoesDetailView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtType;
        private LinearLayout ll;
        private ImageButton btnShareFlexoes;
        private JSONObject json;

        public FlexoesDetailView(Context context, JSONObject mJson) {
            super(context);
            this.json = mJson;
            initView(context, null, 0);
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.flexoes_detail, this);

            cardView = (CardView) findViewById(R.id.flexoes_card);
            txtType = (TextView) findViewById(R.id.flexoes_type);
            ll = (LinearLayout) findViewById(R.id.flexoes_list);
            btnShareFlexoes = (ImageButton) findViewById(R.id.flexoes_share);

            bindContent();
        }

        public void bindContent() {
            try {
                // Clears earlier rows, so binding again replaces them.
                ll.removeAllViews();

                // An empty type means there is nothing to show, and the else branch at the end
                // hides the card.
                final String type = json.getString("type");

                if (!type.isEmpty()) {

                    final String word = util.formatText(json.getString("word").trim());
                    txtType.setText(util.formatText(json.getString("type").trim()));

                    String shareTitle = util.formatText(json.getString("type").trim());
                    String shareFlexoes = "";

                    // "descricao" is a comma separated list; an entry "label:word" links to that word
                    final String desc = json.getString("descricao");

                    // String.split drops trailing empty pieces, so "a,b," gives two entries, while
                    // an empty piece in the middle of the list still gives an empty row.
                    String[] lista = desc.split(",");

                    // Entry trace for "plural:casas,feminino:meninas": two rows. The first shows
                    // "plural" and "casas", and tapping it opens "casas".
                    if (lista.length > 1) {
                        for (int I = 0; I < lista.length; I++) {
                            // "a:b:c" gives three pieces shown side by side. Only the second piece
                            // gets the link style, and it is also the search target.
                            final String[] pieces = lista[I].split(":");

                            // Several pieces share one wrapping flex row, so a long label and word
                            // can wrap together.
                            if (pieces.length > 1) {
                                FlexboxLayout flexboxLayout = new FlexboxLayout(this.context);
                                flexboxLayout.setFlexWrap(FlexWrap.WRAP);
                                flexboxLayout.setFlexDirection(FlexDirection.ROW);

                                for (int pieceIndex = 0; pieceIndex < pieces.length; pieceIndex++) {
                                    TextView oTexto3 = new TextView(this.context);
                                    oTexto3.setText("");
                                    oTexto3.setText(pieces[pieceIndex]);

                                    shareFlexoes += pieces[pieceIndex] + " ";

                                    oTexto3.setPadding(0, 10, 20, 10);
                                    // Index 1 is the linked word. It gets the link color and touch
                                    // feedback, while the label at index 0 stays plain.
                                    if (pieceIndex == 1) {

                                        TypedValue outValue = new TypedValue();
                                        this.context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                                        oTexto3.setBackgroundResource(outValue.resourceId);
                                        oTexto3.setTextColor(ContextCompat.getColor(this.context, R.color.link));
                                    }

                                    flexboxLayout.addView(oTexto3);
                                }
                                // Each entry becomes its own line in the share text.
                                shareFlexoes += System.getProperty("line.separator");
                                // pieces has at least two elements here, so index 1 exists.
                                final String searchWord = pieces[1];
                                // The listener is on the whole row, so tapping the label also
                                // opens the word.
                                flexboxLayout.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DiHomeActivity mainActivity = (DiHomeActivity) context;
                                        mainActivity.setSearchState(searchWord, "definicao", "definicao", 1);

                                    }
                                });

                                ll.addView(flexboxLayout);

                            } else {
                                // An entry without ':' is itself the search word, shown in link
                                // color.
                                TextView oTexto2 = new TextView(this.context);
                                oTexto2.setText("");
                                oTexto2.setText(lista[I]);
                                shareFlexoes += lista[I] + " ";

                                oTexto2.setPadding(0, 10, 20, 10);

                                oTexto2.setTextColor(ContextCompat.getColor(this.context, R.color.link));

                                TypedValue outValue = new TypedValue();
                                this.context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                                oTexto2.setBackgroundResource(outValue.resourceId);

                                // The whole entry, exactly as split from the list, is the search
                                // target.
                                final String searchWord = lista[I];
                                oTexto2.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DiHomeActivity mainActivity = (DiHomeActivity) context;
                                        mainActivity.setSearchState(searchWord, "definicao", "definicao", 1);

                                    }
                                });

                                ll.addView(oTexto2);

                                shareFlexoes += System.getProperty("line.separator");
                            }

                        }
                    } else {

                        // Runs for a list with no comma. The whole "descricao" is one entry and is
                        // handled the same way as a single item above.
                        final String[] pieces = json.getString("descricao").split(":");

                        // For "plural:casas" there is one row, and a tap opens "casas".
                        if (pieces.length > 1) {
                            FlexboxLayout flexboxLayout1 = new FlexboxLayout(this.context);
                            flexboxLayout1.setFlexWrap(FlexWrap.WRAP);
                            flexboxLayout1.setFlexDirection(FlexDirection.ROW);

                            for (int pieceIndex = 0; pieceIndex < pieces.length; pieceIndex++) {
                                TextView oTexto4 = new TextView(this.context);
                                oTexto4.setText("");
                                oTexto4.setText(pieces[pieceIndex]);

                                shareFlexoes += pieces[pieceIndex] + " ";

                                oTexto4.setPadding(0, 10, 20, 10);
                                if (pieceIndex == 1) {

                                    TypedValue outValue = new TypedValue();
                                    this.context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                                    oTexto4.setBackgroundResource(outValue.resourceId);
                                    oTexto4.setTextColor(ContextCompat.getColor(this.context, R.color.link));
                                }

                                // Set on every pass of the loop with the same value, so the row's
                                // listener searches the piece at index 1.
                                final String searchWord = pieces[1];

                                flexboxLayout1.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DiHomeActivity mainActivity = (DiHomeActivity) context;
                                        mainActivity.setSearchState(searchWord, "definicao", "definicao", 1);

                                    }
                                });

                                flexboxLayout1.addView(oTexto4);
                            }
                            shareFlexoes += System.getProperty("line.separator");
                            ll.addView(flexboxLayout1);
                        } else {
                            // No ':' at all. The whole text is one link.
                            TextView oTexto5 = new TextView(this.context);
                            final String res = json.getString("descricao");
                            oTexto5.setText("");
                            oTexto5.setText(res);
                            shareFlexoes += res + " ";

                            oTexto5.setPadding(0, 10, 20, 10);
                            oTexto5.setTextColor(ContextCompat.getColor(this.context, R.color.link));

                            TypedValue outValue = new TypedValue();
                            this.context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                            oTexto5.setBackgroundResource(outValue.resourceId);

                            oTexto5.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DiHomeActivity mainActivity = (DiHomeActivity) context;
                                    mainActivity.setSearchState(res, "definicao", "definicao", 1);

                                }
                            });

                            shareFlexoes += System.getProperty("line.separator");
                            ll.addView(oTexto5);
                        }

                    }

                    // Final copies are needed for the share listener.
                    final String finalShareTitle = shareTitle;
                    final String finalShareFlexoes = shareFlexoes;

                    btnShareFlexoes.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            util.share(v, cardView, word, "flexoes", "flexoes", finalShareTitle, finalShareFlexoes);

                        }
                    });

                } else {
                    // The card ends INVISIBLE and keeps its space.
                    cardView.setVisibility(CardView.GONE);
                    cardView.setVisibility(CardView.INVISIBLE);
                }
            }
            catch (JSONException e){
                Log.e("DiViews", "Failed to FlexoesDetailView: " + e);
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }
        }
    }

    public static class Top20HeaderView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtTitle;
        private TextView txtDescription;
        private JSONObject json;

        public Top20HeaderView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);

        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.top20_header, this);

            cardView = (CardView) findViewById(R.id.top20_header_card);

            txtTitle = (TextView) findViewById(R.id.top20_header_title);
            txtDescription = (TextView) findViewById(R.id.top20_header_description);

            bindContent();
        }

        public void bindContent() {
            try {

                String title = "";
                String description = "";

                // -1 stands for an unknown top_type. No case below matches it, so title and
                // description stay empty.
                int type = -1;
                String queryType = json.getString("top_type");

                // First maps the type key to a number, then the number to texts. The numbers are
                // only used between these two switches.
                switch (queryType) {
                    case "definicao":
                        type = 0;
                        break;
                    case "sinonimos":
                        type = 1;
                        break;
                    case "antonimos":
                        type = 2;
                        break;
                    case "relacionadas":
                        type = 3;
                        break;
                    case "exemplos":
                        type = 4;
                        break;
                    case "flexoes":
                        type = 5;
                        break;
                    case "rimas":
                        type = 6;
                        break;
                    case "reversa":
                        type = 7;
                        break;
                }

                switch (type) {
                    case 0:
                        // For definitions the same string is used as both title and description.
                        title = context.getString(R.string.top_definitions);
                        description = context.getString(R.string.top_definitions);
                        break;
                    case 1:
                        title = context.getString(R.string.top_synonyms_title);
                        description = context.getString(R.string.top_synonyms_description);
                        break;
                    case 2:
                        title = context.getString(R.string.top_antonyms_title);
                        description = context.getString(R.string.top_antonyms_description);
                        break;
                    case 3:
                        title = context.getString(R.string.top_related_title);
                        description = context.getString(R.string.top_related_description);
                        break;
                    case 4:
                        title = context.getString(R.string.top_examples_title);
                        description = context.getString(R.string.top_examples_description);
                        break;
                    case 5:
                        title = context.getString(R.string.top_inflections_title);
                        description = context.getString(R.string.top_inflections_description);
                        break;
                    case 6:
                        title = context.getString(R.string.top_rhymes_title);
                        description = context.getString(R.string.top_rhymes_description);
                        break;
                    case 7:
                        title = context.getString(R.string.top_reverse_title);
                        description = context.getString(R.string.top_reverse_description);
                        break;
                }

                // Both texts pass through util.formatText.
                txtTitle.setText(util.formatText(title));
                txtDescription.setText(util.formatText(description));
            }catch (JSONException e){
                Log.e("DiViews", "Failed to Top20HeaderView: " + e);
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }
        }
    }

    public static class AdvancedSearchHeaderView extends LinearLayout {
        private Context context;
        private TextView txtTitle;
        private TextView txtWord;
        private TextView txtTotal;
        private DiCustomSpinner spnSearch;
        private CardView cardView;
        private ImageButton btnShare;
        private JSONObject json;

        /**
         * bindContent runs from the constructor after initView has found the views.
         */
        public AdvancedSearchHeaderView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);

            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.advanced_search_header, this);

            cardView = (CardView) findViewById(R.id.advanced_search_card);
            txtTitle = (TextView) findViewById(R.id.advanced_search_title);
            txtWord = (TextView) findViewById(R.id.advanced_search_word);
            txtTotal = (TextView) findViewById(R.id.advanced_search_total);
            spnSearch = (DiCustomSpinner) findViewById(R.id.advanced_search_spinner);
            btnShare = (ImageButton) findViewById(R.id.advanced_search_share);
        }

        public void bindContent() {
            try {
                // Formatted once. The same text is shown, used in the share title and searched
                // when the word is tapped.
                final String word = util.formatText(json.getString("word"));
                txtWord.setText(word);
                // Tapping the word opens its definition, using the text shown.
                txtWord.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((DiHomeActivity) context).setSearchState(((TextView) v).getText().toString(), "definicao", "definicao", 1);
                    }
                });

                final String searchType = json.getString("tipo_busca");
                String header;
                // Header label per search type. An unknown type gives an empty label, so the title
                // reads just ":".
                switch (searchType) {
                    case "sinonimos":
                        header = context.getResources().getString(R.string.synonyms) + " " + context.getResources().getString(R.string.label_connector);
                        break;
                    case "antonimos":
                        header = context.getResources().getString(R.string.antonyms) + " " + context.getResources().getString(R.string.label_connector);
                        break;
                    case "relacionadas":
                        header = context.getResources().getString(R.string.related) + " " + context.getResources().getString(R.string.related_connector);
                        break;
                    case "rimas":
                        header = context.getResources().getString(R.string.rhymes) + " " + context.getResources().getString(R.string.size_connector);
                        break;
                    case "flexoes":
                        header = context.getResources().getString(R.string.inflections) + " " + context.getResources().getString(R.string.label_connector);
                        break;
                    case "exemplos":
                        header = context.getResources().getString(R.string.examples) + " " + context.getResources().getString(R.string.label_connector);
                        break;
                    case "reversa":
                        header = context.getResources().getString(R.string.reverse_search_title);
                        break;
                    default:
                        header = "";
                        break;
                }

                // Share title is the label and the word, separated by one space.
                final String shareTitle = header + " " + word;
                txtTitle.setText(header + ":");

                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes an empty section and an empty text, with the search type as the
                        // share target.
                        util.share(v, cardView, word, "", searchType, shareTitle, "");
                    }
                });

                // An empty total_result is read as 0. Other text that is not a number throws
                // NumberFormatException.
                int totalResult = 0;
                String total_result = json.getString("total_result");
                if (!total_result.equals("")) {
                    totalResult = Integer.parseInt(total_result);
                }

                // 0 shows the no-results text, 1 the singular, and anything else the count with
                // the plural label.
                if (totalResult == 0) {
                    txtTotal.setText(context.getResources().getString(R.string.no_results));
                } else if (totalResult == 1) {
                    txtTotal.setText("1 " + context.getResources().getString(R.string.result_singular));
                } else {
                    txtTotal.setText(totalResult + " " + context.getResources().getString(R.string.results));
                }

                // Position of the current type in the values array. It is -1 when the type is not
                // listed.
                final int selectedIndex = Arrays.asList(context.getResources().getStringArray(R.array.search_type_values)).indexOf(searchType);

                // Labels are shown, and values are read in the selection handler at the same
                // position. The two arrays must have the same order and length.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, context.getResources().getStringArray(R.array.search_type_labels));

                adapter.setDropDownViewResource(androidx.appcompat.R.layout.support_simple_spinner_dropdown_item);
                spnSearch.setAdapter(adapter);
                spnSearch.setSelection(selectedIndex);

                // Mirrors the open state onto the selected flag, so the spinner's selector can
                // style itself while its list is open.
                spnSearch.setSpinnerEventsListener(new DiCustomSpinner.SpinnerEventsListener() {

                    @Override
                    public void onSpinnerOpened() {
                        spnSearch.setSelected(true);
                    }

                    @Override
                    public void onSpinnerClosed() {
                        spnSearch.setSelected(false);

                    }
                });

                // the first selection event fires on setup and is skipped
                spnSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Swallows every other selection event. The setup selection fires the first
                    // event, which sets the flag. A user choice then runs the search and clears
                    // the flag. The reset 300 ms later fires another event, which sets the flag
                    // again.
                    boolean selected = false;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                        // Only a selection made while the flag is set counts as the user's choice.
                        if (this.selected) {
                            String[] searchTypes = context.getResources().getStringArray(R.array.search_type_values);
                            String newSearchType = searchTypes[position];

                            ((DiHomeActivity) context).setSearchState(txtWord.getText().toString(), newSearchType, newSearchType, 1);

                            // Cleared before the reset, so the event caused by the reset is
                            // ignored.
                            selected = false;

                            // The reset waits 300 ms, so the spinner moves back to the current
                            // type after the new search has started.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    spnSearch.setSelection(selectedIndex);
                                }
                            }, 300);
                        } else {
                            // The first event comes from setSelection during setup and is only
                            // recorded.
                            selected = true;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            } catch (JSONException e) {
                Log.e("DiViews", "Failed to AdvancedSearchHeaderView: " + e);
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }
        }
    }

    public static class ClassiMorfoView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtTitle;
        private TextView txtTipo;
        private ImageButton btnShare;

        private JSONObject json;

        public ClassiMorfoView(Context context, JSONObject mJson) {
            super(context);
            this.json = mJson;
            // context is set here because initView below uses it. The other cards set it inside
            // initView.
            this.context = context;

            initView();
        }

        private void initView() {
            LayoutInflater.from(context).inflate(R.layout.classi_morfo, this);

            cardView = (CardView) findViewById(R.id.classi_morfo_card);
            txtTitle = (TextView) findViewById(R.id.classi_morfo_title);
            txtTipo = (TextView) findViewById(R.id.classi_morfo_content);
            btnShare = (ImageButton) findViewById(R.id.classi_morfo_share);

            bindContent();
        }

        private void bindContent() {
            // Set before the try, so it is in place even when the JSON fields are missing.
            txtTitle.setText(context.getResources().getString(R.string.classification_title));
            try {
                String tipo = json.getString("classificacao");
                final String word = json.getString("word");
                final String wordId = json.getString("wordid");

                // The classification arrives as HTML, and its links become tappable through the
                // movement method.
                txtTipo.setText(util.fromHtml(tipo));
                txtTipo.setMovementMethod(LinkMovementMethod.getInstance());

                // Plain text without the markup, kept for the share.
                final String finalTipo = txtTipo.getText().toString();
                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes wordId where most cards pass a section name, with "definicao" as
                        // the target.
                        util.share(v, cardView, word, wordId, "definicao", v.getResources().getString(R.string.classification_title), finalTipo);
                    }
                });
            } catch (JSONException e1) {
                Log.e("DiViews", "Failed to ClassiMorfoView: " + e1);
                cardView.setVisibility(CardView.GONE);
                // The card ends INVISIBLE and keeps its space.
                cardView.setVisibility(CardView.INVISIBLE);
            }

        }

    }

    /**
     * Private; in this file only createDiView creates it.
     */
    private static final class DefinitionView extends LinearLayout {
        private CardView cardView;
        private TextView txtDefinitionId;
        private TextView txtWord;
        private ImageButton btnShare;
        private TextView txtDefinition;
        private TextView txtApproveVote;
        private TextView txtDenyVote;
        private TextView txtAuthor;
        private LinearLayout llApprove;
        private ImageView approveIcon;
        private ImageView denyIcon;
        private Context context;
        private JSONObject json;

        private DefinitionView(Context context, JSONObject json) {
            super(context);
            // Measures initView and bindContent. dumpToLog only writes when the "TEMPO" tag is
            // loggable at VERBOSE level.
            TimingLogger timingLogger = new TimingLogger("TEMPO", "DiView");
            this.json = json;
            initView(context, null, 0);
            timingLogger.addSplit("init view");
            bindContent();
            timingLogger.addSplit("set content");
            // The splits cover building and binding only, not layout or drawing.
            timingLogger.dumpToLog();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            View.inflate(context, R.layout.definition, this);

            cardView = (CardView) findViewById(R.id.definition_card);
            txtDefinitionId = (TextView) findViewById(R.id.definition_id);
            txtWord = (TextView) findViewById(R.id.definition_word);
            btnShare = (ImageButton) findViewById(R.id.definition_share);
            txtDefinition = (TextView) findViewById(R.id.definition_text);
            txtApproveVote = (TextView) findViewById(R.id.definition_approve_count);
            txtDenyVote = (TextView) findViewById(R.id.definition_deny_count);
            txtAuthor = (TextView) findViewById(R.id.definition_author);
            approveIcon = (ImageView) findViewById(R.id.definition_approve_icon);
            llApprove = (LinearLayout) findViewById(R.id.definition_approve);
            denyIcon = (ImageView) findViewById(R.id.definition_deny_icon);
        }

        private void bindContent() {
            try {
                txtDefinitionId.setText(json.getString("definitionid"));
                // Header text is the position, a dot, a space and the formatted word, for example
                // "3. " followed by the word.
                txtWord.setText(String.format("%s. %s", json.getString("position"), util.formatText(json.getString("word"))));
                // Lowercased, because the bolding below looks for this exact lowercase form.
                final String word = json.getString("word").toLowerCase();
                final String definitionId = json.getString("definitionid");

                // the word is shown in bold inside the definition and the example
                String definition = (json.getString("definition").trim() + "<br /><br /><i>"
                        + json.getString("example").trim() + "</i>")
                        .replaceAll(Pattern.quote(word), Matcher.quoteReplacement("<b>" + word + "</b>"))
                        .replaceAll("(\r\n|\n)", "<br />");
                // Trace with word "casa", definition "A casa é\ngrande" and example "Minha casa":
                // the result is "A <b>casa</b> é<br />grande<br /><br /><i>Minha <b>casa</b></i>".
                // Quoting makes regex and replacement characters in the word literal. The match is
                // case-sensitive, so "Casa" is not bolded.
                txtDefinition.setText(util.fromHtml(definition));

                txtApproveVote.setText(json.getString("approvevote"));

                // An approve tap works anywhere on the approve area, while a deny tap only works
                // on its icon.
                llApprove.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The JSON is read again at tap time. A missing key there is logged
                            // and no vote is created.
                            approveIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
                            (new VoteController(v, txtApproveVote, json.getString("word"), json.getString("definitionid"), "approve", "DefinitionCard", getContext())).submitVote();
                        } catch (JSONException e) {
                            Log.e("DiViews", "Failed to DefinitionView btn_definition_approve: " + e);
                        }
                    }
                });

                // The deny icon itself bounces. VoteController gets the deny count view, the word,
                // the definition id and "deny".
                denyIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bounce));
                            (new VoteController(v, txtDenyVote, json.getString("word"), json.getString("definitionid"), "deny", "DefinitionCard", getContext())).submitVote();
                        } catch (JSONException e) {
                            Log.e("DiViews", "Failed to DefinitionView btn_definition_deny: " + e);
                        }
                    }
                });

                txtDenyVote.setText(json.getString("denyvote"));

                // HTML line with the username in a fixed color and the creation date exactly as
                // sent.
                String author = getContext().getResources().getString(R.string.sent_by) + " <font color=#006dbf>"
                        + json.getString("username") + "</font> " + getContext().getResources().getString(R.string.sent_on)
                        + " " + json.getString("creationdate");
                txtAuthor.setText(util.fromHtml(author));

                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Built at tap time from the text the definition shows then, with the
                        // markup removed.
                        String shareTitle = getContext().getResources().getString(R.string.definition_label) + " "
                                + getContext().getResources().getString(R.string.label_connector) + " " + word;
                        String shareText = txtDefinition.getText().toString();
                        util.share(v, cardView, word, definitionId, "definicao", shareTitle, shareText);
                    }
                });
            } catch (JSONException e) {
                Log.e("DiViews", "Failed to DefinitionView: " + e);
                cardView.setVisibility(CardView.GONE);
                // The card ends INVISIBLE and keeps its space.
                cardView.setVisibility(CardView.INVISIBLE);
            }
            // Requests a redraw after binding, whether binding succeeded or not.
            invalidate();
        }
    }

    public static class DefinitionSinAntRelView extends LinearLayout {
        private Context context;
        private LinearLayout llRoot;
        private TextView txtSinonimos;
        private TextView txtAntonimos;
        private TextView txtRelacionadas;
        private CardView cardView;
        private LinearLayout llSinonimos;
        private LinearLayout llAntonimos;
        private LinearLayout llRelacionadas;
        private FlexboxLayout flSinonimos;
        private FlexboxLayout flAntonimos;
        private FlexboxLayout flRelacionadas;
        private JSONObject json;

        /**
         * bindContent runs from the constructor after initView has found the views.
         */
        public DefinitionSinAntRelView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);
            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.definition_sin_ant_rel, this);

            llRoot = (LinearLayout) findViewById(R.id.sin_ant_rel_root);
            cardView = (CardView) findViewById(R.id.sin_ant_rel_card);
            llSinonimos = (LinearLayout) findViewById(R.id.sinonimos_section);
            llAntonimos = (LinearLayout) findViewById(R.id.antonimos_section);
            llRelacionadas = (LinearLayout) findViewById(R.id.relacionadas_section);
            txtSinonimos = (TextView) findViewById(R.id.sinonimos_title);
            txtAntonimos = (TextView) findViewById(R.id.antonimos_title);
            txtRelacionadas = (TextView) findViewById(R.id.relacionadas_title);
            flSinonimos = (FlexboxLayout) findViewById(R.id.sinonimos_list);
            flAntonimos = (FlexboxLayout) findViewById(R.id.antonimos_list);
            flRelacionadas = (FlexboxLayout) findViewById(R.id.relacionadas_list);
        }

        public void bindContent() {
            try {
                final String word = json.getString("word");
                String sinonimos = json.getString("sinonimos");
                String antonimos = json.getString("antonimos");
                String relacionadas = json.getString("relacionadas");

                // Clears all three lists, so binding again does not duplicate chips.
                flSinonimos.removeAllViews();
                flAntonimos.removeAllViews();
                flRelacionadas.removeAllViews();

                // each section shows its first ten words and a "see more" link
                if (!sinonimos.isEmpty()) {
                    txtSinonimos.setText(context.getResources().getString(R.string.synonyms) + " "
                            + context.getResources().getString(R.string.label_connector) + " " + util.formatText(word));
                    txtSinonimos.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((DiHomeActivity) context).setSearchState(word, "sinonimos", "sinonimos", 1);
                        }
                    });

                    // Trace with 14 synonyms: items 1 to 10 become chips and items 11 to 14 are
                    // skipped. The loop still reads every item, and "see more" is added even when
                    // there are fewer than 10.
                    int count = 0;
                    for (String item : sinonimos.split(",")) {
                        // The pre-increment makes count equal the item's 1-based position when it
                        // is compared.
                        if (++count <= 10) {
                            TextView txtItem = new TextView(context);
                            txtItem.setText(item);
                            txtItem.setTextColor(ContextCompat.getColor(context, R.color.word_text));
                            TypedValue outValue = new TypedValue();
                            context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                            txtItem.setBackgroundResource(outValue.resourceId);
                            txtItem.setPadding(0, 10, 20, 10);
                            txtItem.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ((DiHomeActivity) context).setSearchState(((TextView) v).getText().toString(), "definicao", "definicao", 1);
                                }
                            });
                            flSinonimos.addView(txtItem);
                        }
                    }

                    // The link runs the full synonyms search, where the complete list appears.
                    TextView txtMore = new TextView(context);
                    txtMore.setText(context.getString(R.string.see_more) + "...");
                    txtMore.setTextColor(ContextCompat.getColor(context, R.color.link));
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                    txtMore.setBackgroundResource(outValue.resourceId);
                    txtMore.setPadding(0, 10, 20, 10);
                    // The tap starts a "sinonimos" search for the same word.
                    txtMore.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((DiHomeActivity) context).setSearchState(word, "sinonimos", "sinonimos", 1);
                        }
                    });
                    flSinonimos.addView(txtMore);
                } else {
                    // An empty string hides the whole section, title included.
                    llSinonimos.setVisibility(View.GONE);
                }

                // Antonyms follow the same rules: ten chips at most, then a link to the full
                // "antonimos" search.
                if (!antonimos.isEmpty()) {
                    txtAntonimos.setText(context.getResources().getString(R.string.antonyms) + " "
                            + context.getResources().getString(R.string.label_connector) + " " + util.formatText(word));
                    txtAntonimos.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((DiHomeActivity) context).setSearchState(word, "antonimos", "antonimos", 1);
                        }
                    });

                    int count = 0;
                    for (String item : antonimos.split(",")) {
                        if (++count <= 10) {
                            TextView txtItem = new TextView(context);
                            txtItem.setText(item);
                            txtItem.setTextColor(ContextCompat.getColor(context, R.color.word_text));
                            TypedValue outValue = new TypedValue();
                            context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                            txtItem.setBackgroundResource(outValue.resourceId);
                            txtItem.setPadding(0, 10, 20, 10);
                            txtItem.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ((DiHomeActivity) context).setSearchState(((TextView) v).getText().toString(), "definicao", "definicao", 1);
                                }
                            });
                            flAntonimos.addView(txtItem);
                        }
                    }

                    TextView txtMore = new TextView(context);
                    txtMore.setText(context.getString(R.string.see_more) + "...");
                    txtMore.setTextColor(ContextCompat.getColor(context, R.color.link));
                    txtMore.setPadding(0, 10, 20, 10);
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                    txtMore.setBackgroundResource(outValue.resourceId);
                    txtMore.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((DiHomeActivity) context).setSearchState(word, "antonimos", "antonimos", 1);
                        }
                    });
                    flAntonimos.addView(txtMore);
                } else {
                    // An empty string hides the antonyms section.
                    llAntonimos.setVisibility(View.GONE);
                }

                // Related words follow the same rules, linking to "relacionadas".
                if (!relacionadas.isEmpty()) {
                    txtRelacionadas.setText(context.getResources().getString(R.string.related) + " "
                            + context.getResources().getString(R.string.related_connector) + " " + util.formatText(word));
                    txtRelacionadas.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((DiHomeActivity) context).setSearchState(word, "relacionadas", "relacionadas", 1);
                        }
                    });

                    int count = 0;
                    for (String item : relacionadas.split(",")) {
                        if (++count <= 10) {
                            TextView txtItem = new TextView(context);
                            txtItem.setText(item);
                            txtItem.setTextColor(ContextCompat.getColor(context, R.color.word_text));
                            txtItem.setPadding(0, 10, 20, 10);
                            TypedValue outValue = new TypedValue();
                            context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                            txtItem.setBackgroundResource(outValue.resourceId);
                            txtItem.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ((DiHomeActivity) context).setSearchState(((TextView) v).getText().toString(), "definicao", "definicao", 1);
                                }
                            });
                            flRelacionadas.addView(txtItem);
                        }
                    }

                    TextView txtMore = new TextView(context);
                    txtMore.setText(context.getString(R.string.see_more) + "...");
                    txtMore.setTextColor(ContextCompat.getColor(context, R.color.link));
                    txtMore.setPadding(0, 10, 20, 10);
                    TypedValue outValue = new TypedValue();
                    context.getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
                    txtMore.setBackgroundResource(outValue.resourceId);
                    txtMore.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((DiHomeActivity) context).setSearchState(word, "relacionadas", "relacionadas", 1);
                        }
                    });
                    flRelacionadas.addView(txtMore);
                } else {
                    // An empty string hides the related section.
                    llRelacionadas.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                Log.e("DiViews", "Failed to DefinitionSinAntRelView: " + e);
                // The card ends INVISIBLE and keeps its space.
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }
        }
    }

    /**
     * Placeholder card for an ad slot. It only inflates empty_card_ad, and nothing is bound.
     */
    public static class EmptyCardAdView extends LinearLayout {
        private Context context;
        private JSONObject json;
        private CardView cardView;

        public EmptyCardAdView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);
        }

        private void initView(Context mContext, AttributeSet attrs, int defStyle) {
            this.context = mContext;
            LayoutInflater.from(context).inflate(R.layout.empty_card_ad, this);

            cardView = (CardView) findViewById(R.id.empty_card_ad);
        }
    }

    /**
     * Placeholder card. It only inflates empty_card, and nothing is bound.
     */
    public static class EmptyCardView extends LinearLayout {
        private Context context;
        private JSONObject json;
        private CardView cardView;

        public EmptyCardView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);
        }

        private void initView(Context mContext, AttributeSet attrs, int defStyle) {
            this.context = mContext;
            LayoutInflater.from(context).inflate(R.layout.empty_card, this);

            cardView = (CardView) findViewById(R.id.empty_card);
        }
    }

    /**
     * Card for a common misspelling: a fixed title, the correct spelling after its label, and the
     * server's explanation.
     */
    public static class CommonErrorView extends LinearLayout {
        private Context context;

        private CardView cardView;
        private TextView txtTitle;
        private TextView txtCorrectWord;
        private TextView txtSubtitle;

        private JSONObject json;

        public CommonErrorView(Context context, JSONObject json) {
            super(context);

            this.json = json;
            initView(context, null, 0);

            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;

            LayoutInflater.from(context).inflate(R.layout.common_error, this);

            cardView = (CardView) findViewById(R.id.common_error_card);

            txtTitle = (TextView) findViewById(R.id.common_error_title);
            txtSubtitle = (TextView) findViewById(R.id.common_error_explanation);
            txtCorrectWord = (TextView) findViewById(R.id.common_error_correct_word);


        }



        public void bindContent() {
            try {
                String mainTitle = context.getResources().getString(R.string.common_error_title);
                txtTitle.setText(mainTitle);
                // correct_word is shown exactly as sent, without formatting.
                txtCorrectWord.setText(context.getResources().getString(R.string.correct_spelling) + " " + json.getString("correct_word"));
                // explanation is plain text, not HTML.
                txtSubtitle.setText( json.getString("explanation"));

            } catch (JSONException e) {
                Log.e("DiViews", "Failed to CommonErrorView: " + e);
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }

        }
    }

    /**
     * Word-of-the-day card: date, word, definition with example, vote buttons and share. Tapping
     * the word opens its definition.
     */
    public static class WordOfDayView extends LinearLayout {
        private Context context;

        private CardView cardView;
        private TextView txtData;
        private TextView txtWordId;
        private TextView txtWord;
        private TextView txtDefinition;
        private TextView txtApproveVote;
        private ImageView denyIcon;
        private ImageView approveIcon;
        private TextView txtDenyVote;
        private ImageButton btnShare;

        private LinearLayout llApprove;
        private LinearLayout llFooter;

        private JSONObject json;

        public WordOfDayView(Context context, JSONObject json) {
            super(context);

            this.json = json;
            initView(context, null, 0);
            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.word_of_day, this);

            cardView = (CardView) findViewById(R.id.word_of_day_card);

            txtData = (TextView) findViewById(R.id.word_of_day_date);

            txtWordId = (TextView) findViewById(R.id.word_of_day_id);
            txtWord = (TextView) findViewById(R.id.word_of_day_word);
            txtDefinition = (TextView) findViewById(R.id.word_of_day_definition);

            txtApproveVote = (TextView) findViewById(R.id.word_of_day_approve_count);

            btnShare = (ImageButton) findViewById(R.id.word_of_day_share);

            llApprove = (LinearLayout) findViewById(R.id.word_of_day_approve);
            approveIcon = (ImageView) findViewById(R.id.word_of_day_approve_icon);
            txtDenyVote = (TextView) findViewById(R.id.word_of_day_deny_count);
            denyIcon = (ImageView) findViewById(R.id.word_of_day_deny_icon);

            llFooter = (LinearLayout) findViewById(R.id.word_of_day_footer);

        }

        public void bindContent() {
            try {
                // The date text is shown exactly as the server wrote it.
                txtData.setText(json.getString("data_extenso"));
                txtWord.setText(util.formatText(json.getString("word")));
                txtWordId.setText(json.getString("definitionid"));
                // Lowercased, because the bolding below matches this exact lowercase form.
                final String word = json.getString("word").toLowerCase();
                final String definitionId = json.getString("definitionid");
                String example = json.getString("example").trim();

                // the word is shown in bold inside the definition and the example
                String definition = json.getString("definition").trim() + "<br /><br /><i>" + example + "</i>";
                // Quoted on both sides, so characters in the word are literal. The match is
                // case-sensitive, as in the definition card.
                definition = definition.replaceAll(Pattern.quote(word), Matcher.quoteReplacement("<b>" + word + "</b>"));
                // Runs after the bolding, so the bold tags cannot land inside the <br /> tags
                // added here.
                definition = definition.replaceAll("(\r\n|\n)", "<br />");
                txtDefinition.setText(util.fromHtml(definition));

                txtApproveVote.setText(json.getString("approvevote"));
                txtDenyVote.setText(json.getString("denyvote"));

                final String shareWordOfDay = context.getResources().getString(R.string.definition_label) + " "
                        + context.getResources().getString(R.string.label_connector) + " " + word;
                // Taken at bind time, so the shared text matches the definition shown now, without
                // markup.
                final String shareText = txtDefinition.getText().toString();

                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        util.share(v, cardView, word, definitionId, "definicao", shareWordOfDay, shareText);
                    }
                });

                // Votes read the word and id from the views at tap time, so the formatted word
                // shown on screen is what is sent.
                llApprove.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The approve icon fades in as feedback, while the tap is on the whole
                        // approve area.
                        approveIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                        (new VoteController(v, txtApproveVote, txtWord.getText().toString(), txtWordId.getText().toString(), "approve", "WordOfDayCard", context)).submitVote();
                    }
                });

                // Only the deny icon takes taps, and it bounces as feedback.
                denyIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.bounce);
                        v.startAnimation(myAnim);
                        (new VoteController(v, txtDenyVote, txtWord.getText().toString(), txtWordId.getText().toString(), "deny", "WordOfDayCard", context)).submitVote();
                    }
                });

                txtWord.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Checked with instanceof, so a card shown in any other Context ignores
                        // the tap instead of throwing.
                        if (context instanceof DiHomeActivity)
                            ((DiHomeActivity) context).setSearchState(txtWord.getText().toString(), "definicao", "definicao", 1);
                    }
                });
            } catch (JSONException e1) {
                Log.e("DiViews", "Failed to WordOfDayView: " + e1);
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }
        }
    }

    /**
     * Card for a search that found close matches: a preview of the closest word's definition, a
     * list of other suggestions, and a link to continue with the original query.
     */
    public static class DefinitionSuggestedView extends LinearLayout{
        private Context context;
        private CardView cardView;
        private TextView txtSubHeader;
        private TextView txtErrorTitle;
        private TextView txtWord;
        private TextView txtDefPreview;
        private TextView txtContinue;

        private FlexboxLayout flSuggestions;
        private ImageButton imgButtonShare;

        private JSONObject json;

        public DefinitionSuggestedView(Context context, JSONObject json) {
            super(context);
            this.json = json;
            initView(context, null, 0);
            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.definition_suggested, this);

            cardView = (CardView) findViewById(R.id.suggested_card);

            txtContinue = (TextView) findViewById(R.id.suggested_continue);

            txtDefPreview = (TextView) findViewById(R.id.suggested_preview);

            txtSubHeader = (TextView) findViewById(R.id.suggested_subheader);
            txtWord = (TextView) findViewById(R.id.suggested_word);

            txtErrorTitle = (TextView) findViewById(R.id.suggested_title);

            imgButtonShare = (ImageButton) findViewById(R.id.suggested_share);

            flSuggestions = (FlexboxLayout) findViewById(R.id.suggested_list);

        }

        public void bindContent() {
            try {
                // Labels are built from resources plus punctuation, not from the JSON.
                txtErrorTitle.setText(context.getResources().getString(R.string.did_you_mean) + ":");
                txtSubHeader.setText(context.getResources().getString(R.string.instead_of) + ":");
                txtContinue.setText(context.getResources().getString(R.string.continue_search) + "...");


                // Continue searches json "word", read at tap time. A missing key is logged and
                // nothing happens.
                txtContinue.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((DiHomeActivity) context).setSearchState(json.getString("word"), "definicao", "definicao", 1);

                        } catch (JSONException e1) {
                            Log.e("DiViews", "Failed to DefinitionSuggestedView disparaBusca sugg_cliquecontinue: " + e1);
                        }
                    }
                });

                // The "1. " prefix is fixed. The word is shown as sent, without formatting.
                txtWord.setText("1. " + json.getString("word"));

                txtWord.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ((DiHomeActivity) context).setSearchState(json.getString("word"), "definicao", "definicao", 1);

                        } catch (JSONException e1) {
                            Log.e("DiViews", "Failed to DefinitionSuggestedView disparaBusca sugg_palavra: " + e1);
                        }
                    }
                });
                //underline text
                txtWord.setPaintFlags(txtWord.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                // Preview of at most 40 characters, always followed by "...". A 100-character
                // definition shows its first 40, and "curta" becomes "curta...".
                String definition = json.getString("definition");

                // preview of at most 40 characters
                txtDefPreview.setText(definition.substring(0, Math.min(definition.length(), 40)) + "...");

                // Suggestions are plain strings. Each becomes an underlined link that searches its
                // own text.
                final JSONArray sugestoes = json.getJSONArray("suggestions");

                String androidShareLetter = "";
                // The share text starts with the did-you-mean label, and every suggestion adds a
                // block below it.
                androidShareLetter += context.getString(R.string.did_you_mean) + ":" + System.getProperty("line.separator");

                for (int I = 0; I < sugestoes.length(); I++) {
                    TextView txtResult = new TextView(context);

                    txtResult.setText(sugestoes.getString(I));

                    try {
                        // Each block is a line break, the formatted word, a line break, then the
                        // site address with the lowercase word URL-encoded in ISO-8859-1 (so "é"
                        // becomes %E9), and another line break.
                        androidShareLetter += System.getProperty("line.separator") + util.formatText(sugestoes.getString(I))
                                + System.getProperty("line.separator") + "https://www.words.example/"
                                + URLEncoder.encode(sugestoes.getString(I).toLowerCase(), "ISO-8859-1") + "/"
                                + System.getProperty("line.separator");
                    } catch (UnsupportedEncodingException ignored) {

                    }

                    // Padding is in raw pixels on all sides.
                    txtResult.setPadding(10, 10, 10, 10);

                    TextViewCompat.setTextAppearance(txtResult, android.R.style.TextAppearance_Medium);

                    txtResult.setTextColor(ContextCompat.getColor(context, R.color.link));
                    txtResult.setPaintFlags(txtResult.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // The tap searches the text shown on the chip, on page 1.
                    txtResult.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((DiHomeActivity) context).setSearchState(((TextView) v).getText().toString(), "definicao", "definicao", 1);

                        }
                    });

                    flSuggestions.addView(txtResult);
                }

                // Read after the loop. If it is missing, the card is hidden with the suggestion
                // chips already added.
                final String palavraErrada = json.getString("original_query");

                final String message = context.getString(R.string.share_suggestions_title) + " " + palavraErrada;

                final String sugest = androidShareLetter;

                imgButtonShare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share subject is the original misspelled query, with an empty
                        // section.
                        util.share(v, cardView, palavraErrada, "", "definicao", message, sugest);

                    }
                });
            } catch (JSONException e) {
                Log.e("DiViews", "Failed to DefinitionSuggestedView: " + e);
                // The card ends INVISIBLE and keeps its space.
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }

        }

    }


    /**
     * Did-you-mean card with suggestions only, with no preview and no continue link. Each
     * suggestion searches its own text, and share sends them all.
     */
    public static class VoceQuisDizerView extends LinearLayout{
        private Context context;
        private CardView cardView;

        private TextView txtErrorTitle;
        private FlexboxLayout flSuggestions;
        private ImageButton imgButtonShare;

        private JSONObject json;

        public VoceQuisDizerView(Context context, JSONObject json) {
            super(context);
            this.json = json;
            initView(context, null, 0);
            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.voce_quis_dizer, this);

            cardView = (CardView) findViewById(R.id.voce_quis_dizer_card);
            txtErrorTitle = (TextView) findViewById(R.id.voce_quis_dizer_title);
            imgButtonShare = (ImageButton) findViewById(R.id.voce_quis_dizer_share);

            flSuggestions = (FlexboxLayout) findViewById(R.id.voce_quis_dizer_list);

        }

        public void bindContent() {
            try {
                txtErrorTitle.setText(context.getResources().getString(R.string.did_you_mean) + ":");

                // A missing suggestions array hides the card before anything is added.
                final JSONArray sugestoes = json.getJSONArray("suggestions");

                String androidShareLetter = "";
                androidShareLetter += context.getString(R.string.did_you_mean) + ":" + System.getProperty("line.separator");

                for (int I = 0; I < sugestoes.length(); I++) {
                    TextView txtResult = new TextView(context);

                    txtResult.setText(sugestoes.getString(I));

                    try {
                        // The same block format as the other suggestions card: formatted word,
                        // then the site address with the ISO-8859-1 encoded lowercase word.
                        androidShareLetter += System.getProperty("line.separator") + util.formatText(sugestoes.getString(I))
                                + System.getProperty("line.separator") + "https://www.words.example/"
                                + URLEncoder.encode(sugestoes.getString(I).toLowerCase(), "ISO-8859-1") + "/"
                                + System.getProperty("line.separator");
                    } catch (UnsupportedEncodingException ignored) {

                    }

                    txtResult.setPadding(10, 10, 10, 10);

                    TextViewCompat.setTextAppearance(txtResult, android.R.style.TextAppearance_Medium);

                    txtResult.setTextColor(ContextCompat.getColor(context, R.color.link));
                    txtResult.setPaintFlags(txtResult.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    txtResult.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ((DiHomeActivity) context).setSearchState(((TextView) v).getText().toString(), "definicao", "definicao", 1);

                        }
                    });

                    flSuggestions.addView(txtResult);
                }

                // The subject for sharing is the original query, read after the list is built.
                final String palavraErrada = json.getString("original_query");

                final String message = context.getString(R.string.share_suggestions_title) + " " + palavraErrada;

                final String sugest = androidShareLetter;

                imgButtonShare.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        util.share(v, cardView, palavraErrada, "", "definicao", message, sugest);

                    }
                });
            }catch (JSONException e){
                Log.e("DiViews", "Failed to VoceQuisDizerView: " + e);
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }

        }

    }

    /**
     * Inflates hidden_view and binds nothing, so its look comes entirely from that layout.
     */
    public static class HiddenView extends LinearLayout {
        private Context context;
        private JSONObject json;

        public HiddenView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);
        }

        private void initView(Context mContext, AttributeSet attrs, int defStyle) {
            this.context = mContext;
            LayoutInflater.from(mContext).inflate(R.layout.hidden_view, this);


        }
    }

    /**
     * Header of a definition result: the word, the definition count, a favorite toggle, share, and
     * a spinner that repeats the search with another type.
     */
    public static class DefinitionHeaderView extends LinearLayout {
        private Context context;
        private CardView cardView;
        private TextView txtWord;
        private TextView txtTotal;
        private ImageButton btnFavorite;
        private ImageButton btnShare;
        private DiCustomSpinner spnSearch;

        private JSONObject json;

        public DefinitionHeaderView(Context context, JSONObject mJson) {
            super(context);
            json = mJson;
            initView(context, null, 0);

            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.definition_header, this);

            cardView = (CardView) findViewById(R.id.definition_header_card);
            txtWord = (TextView) findViewById(R.id.definition_header_word);
            txtTotal = (TextView) findViewById(R.id.definition_header_total);
            spnSearch = (DiCustomSpinner) findViewById(R.id.definition_header_spinner);

            btnFavorite = (ImageButton) findViewById(R.id.definition_header_favorite);
            btnShare = (ImageButton) findViewById(R.id.definition_header_share);
        }

        public void bindContent() {
            try {
                final String word = json.getString("word");
                final String wordId = json.getString("wordid");

                // The count arrives as a string. Text that is not a number throws
                // NumberFormatException. The line after it passes the raw word to the activity
                // with setQuery, at every bind.
                int total_def = Integer.parseInt(json.getString("total_def"));

                ((DiHomeActivity) context).setQuery(json.getString("word"));

                // Share title is the definition label, its connector, and the raw word.
                final String shareTitle = context.getString(R.string.definition_label) + " " + context.getString(R.string.label_connector) + " "
                        + word;

                btnShare.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        util.share(v, cardView, word, wordId, "definicao", shareTitle, "");

                    }
                });

                txtWord.setText(util.formatText(word));

                // 0 shows the no-definitions text, 1 the singular text, and anything else the
                // count with the plural label.
                if (total_def == 0) {
                    txtTotal.setText(this.context.getResources().getString(R.string.no_definitions));
                } else if (total_def == 1) {
                    txtTotal.setText(1 + " " + this.context.getResources().getString(R.string.one_definition));
                } else {
                    txtTotal.setText(total_def + " " + this.context.getResources().getString(R.string.definitions_plural));
                }

                // The initial star comes from the activity's favorites at bind time: filled and
                // active when the word is a favorite, outlined and inactive when it is not.
                if (((DiHomeActivity) context).isFavorite(word)) {
                    btnFavorite.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.star, null));
                    btnFavorite.setColorFilter(ContextCompat.getColor(context, R.color.favorite_active));
                } else {
                    btnFavorite.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.star_outline, null));
                    btnFavorite.setColorFilter(ContextCompat.getColor(context, R.color.favorite_inactive));
                }

                // Toggles the favorite, then updates the icon, the animation and a Snackbar to
                // match.
                btnFavorite.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The activity is asked on every tap, so the toggle follows the stored
                        // state even if it was changed elsewhere.
                        if (((DiHomeActivity) context).isFavorite(word)) {
                            ((DiHomeActivity) context).removeFavorite(word);

                            btnFavorite.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.star_outline, null));
                            btnFavorite.setColorFilter(ContextCompat.getColor(context, R.color.favorite_inactive));
                            Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                            v.startAnimation(myAnim);

                            Snackbar.make(cardView, context.getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_LONG).show();
                        } else {
                            ((DiHomeActivity) context).addFavorite(word);

                            btnFavorite.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.star, null));
                            btnFavorite.setColorFilter(ContextCompat.getColor(context, R.color.favorite_active));
                            Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                            v.startAnimation(myAnim);

                            Snackbar.make(cardView, context.getResources().getString(R.string.favorite_added), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });

                // Labels and search_type_values must be in the same order. The handler maps a
                // position to the value at that index.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, context.getResources().getStringArray(R.array.search_type_labels));

                adapter.setDropDownViewResource(androidx.appcompat.R.layout.support_simple_spinner_dropdown_item);
                spnSearch.setAdapter(adapter);
                // Index 0 is treated as this header's own type, and the reset below also returns
                // to it.
                spnSearch.setSelection(0);

                spnSearch.setSpinnerEventsListener(new DiCustomSpinner.SpinnerEventsListener() {

                    @Override
                    public void onSpinnerOpened() {
                        spnSearch.setSelected(true);
                    }

                    @Override
                    public void onSpinnerClosed() {
                        spnSearch.setSelected(false);

                    }
                });

                // the first selection event fires on setup and is skipped
                spnSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Swallows every other event: the setup selection sets the flag, a user choice
                    // searches and clears it, and the reset to 0 after 300 ms sets it again.
                    boolean selected = false;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                        if (this.selected) {
                            String[] searchTypes = context.getResources().getStringArray(R.array.search_type_values);
                            String searchType = searchTypes[position];

                            ((DiHomeActivity) context).setSearchState(txtWord.getText().toString(), searchType, searchType, 1);

                            selected = false;

                            // The reset waits 300 ms, then moves the spinner back to the first
                            // entry.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // This reset fires another selection event, which is ignored
                                    // because the flag was cleared.
                                    spnSearch.setSelection(0);
                                }
                            }, 300);
                        } else {
                            selected = true;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
            }

            catch (JSONException e1) {
                Log.e("DiViews", "Failed to DefinitionHeaderView: " + e1);
                cardView.setVisibility(CardView.GONE);
                cardView.setVisibility(CardView.INVISIBLE);
            }

        }
    }

    /**
     * Card listing the user's favorite words, with an animated count, optional alphabetical order,
     * remove buttons behind a confirm dialog, share, and a blinking empty-state star.
     */
    public static class FavoritasView extends LinearLayout{
        private Context context;
        private CardView cardView;
        private TextView txtTitle;
        private TextView txtSubtitle;
        private TextView txtLabel;
        private LinearLayout ll;
        private ImageButton btnShare;

        /**
         * Shared between bindContent and the remove dialog, which decrements it and animates the
         * count toward the new value.
         */
        int total;

        private JSONObject json;

        public FavoritasView(Context context, JSONObject json) {
            super(context);
            this.json = json;
            initView(context, null, 0);

            bindContent();
        }

        private void initView(Context context, AttributeSet attrs, int defStyle) {
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.favoritas, this);

            cardView = (CardView) findViewById(R.id.favoritas_card);
            txtTitle = (TextView) findViewById(R.id.favoritas_title);
            txtSubtitle = (TextView) findViewById(R.id.favoritas_count);
            txtLabel = (TextView) findViewById(R.id.favoritas_label);
            ll = (LinearLayout) findViewById(R.id.favoritas_list);
            btnShare = (ImageButton) findViewById(R.id.favoritas_share);

        }

        public void bindContent() {
            try {
                txtTitle.setText(util.formatText(context.getString(R.string.my_favorites)));

                // Parsed from a string. Text that is not a number throws NumberFormatException.
                total = Integer.parseInt(json.getString("total"));

                // Must come before animateCount, which parses the text currently shown as the
                // animation's start value. Here the count rises from 0.
                txtSubtitle.setText("0");

                // 0 and 1 both take the singular label. The label is not updated when favorites
                // are removed.
                if (total > 1) {
                    txtLabel.setText(" " + context.getString(R.string.favorites_plural));
                } else {
                    txtLabel.setText(" " + context.getString(R.string.favorite_singular));
                }

                // Returns right away. The counter runs over one second while the list is built.
                animateCount(this, total);

                JSONArray favoritas_itens = json.getJSONArray("favoritas_itens");

                String androidShare = "";

                // Off by default, which keeps the order the server sent.
                boolean alphabeticalOrder = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_sort_favorites", false);
                if (alphabeticalOrder) {

                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < favoritas_itens.length(); i++) {
                        list.add(favoritas_itens.getString(i));
                    }
                    // decomposed (NFD) forms keep accented letters next to their base letters
                    Collections.sort(list, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            Normalizer.Form form = Normalizer.Form.NFD;
                            // NFD splits "á" into "a" plus an accent mark, so "ábaco" sorts before
                            // "bola". Without it, "á" would sort after every plain letter. The
                            // comparison still follows code points, so "Zebra" sorts before
                            // "abacate".
                            return Normalizer.normalize(o1, form).compareTo(Normalizer.normalize(o2, form));
                        }
                    });

                    // Wrapped back into a JSONArray, so the code below reads both orders the same
                    // way.
                    favoritas_itens = new JSONArray(list);
                }

                // With no favorites, only the empty-state blink is shown, and share gets no
                // listener.
                if (favoritas_itens.length() > 0) {
                    for (int I = 0; I < favoritas_itens.length(); I++) {

                        LayoutInflater inflater = LayoutInflater.from(this.context);
                        final View view = inflater.inflate(R.layout.favorite_item, null);
                        view.setId(I);
                        final TextView favoriteText = (TextView) view.findViewById(R.id.favorite_item_word);
                        final ImageButton btnDetach = (ImageButton) view.findViewById(R.id.favorite_item_remove);

                        // The list shows the formatted word, and removal and search later read
                        // this displayed text.
                        String oTexto = util.formatText(favoritas_itens.getString(I));

                        favoriteText.setText(oTexto);
                        try {
                            // Each favorite adds a share block: formatted word, then the site
                            // address with the lowercase word encoded in ISO-8859-1. ISO-8859-1 is
                            // a charset every Java platform must support, so the catch is not
                            // expected to run.
                            androidShare += System.getProperty("line.separator") + util.formatText(favoritas_itens.getString(I))
                                    + System.getProperty("line.separator") + "https://www.words.example/"
                                    + URLEncoder.encode(favoritas_itens.getString(I).toLowerCase(), "ISO-8859-1") + "/"
                                    + System.getProperty("line.separator");
                        } catch (UnsupportedEncodingException ignored) {

                        }

                        // Removal waits for a yes in a dialog. No leaves the favorite as it is.
                        btnDetach.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                new AlertDialog.Builder(context).setTitle(context.getString(R.string.remove_favorite_title))
                                        .setMessage(context.getString(R.string.remove_favorite_message) + "?")
                                        .setIcon(R.drawable.dialog_icon)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                ((DiHomeActivity) context).removeFavorite(favoriteText.getText().toString());

                                                // The Snackbar is anchored to the card, so it finds
                                                // the screen's container from there.
                                                Snackbar.make(cardView, context.getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_LONG).show();

                                                // Trace with 3 favorites: removing one sets total to
                                                // 2 and the shown count animates from 3 to 2. At 0,
                                                // animateCount hides the number and shows the
                                                // no-favorites text.
                                                animateCount(FavoritasView.this, --total);

                                                // The empty-state star appears under the now empty
                                                // list.
                                                if (total == 0) {
                                                    startBlinkAnimation(FavoritasView.this);

                                                }

                                                // The row is hidden, not removed, so the other rows
                                                // keep their ids.
                                                view.setVisibility(View.GONE);

                                            }
                                        }).setNegativeButton(android.R.string.no, null).show();
                            }
                        });

                        // Tapping a row opens the definition of its displayed word.
                        view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                ((DiHomeActivity) context).setSearchState(favoriteText.getText().toString(), "definicao", "definicao", 1);

                            }
                        });

                        // fade animation
                        view.animate().alpha(1).setDuration(500);
                        ll.addView(view);
                    }

                    final String shareTitle = getContext().getResources().getString(R.string.share_favorites_title);
                    final String shareText = androidShare;

                    btnShare.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Shares the whole list under a fixed section name, with an empty
                            // word.
                            util.share(v, cardView, "", "minhas_favoritas", "definicao", shareTitle, shareText);

                        }
                    });
                } else {
                    // Also adds the empty-state view to the list.
                    startBlinkAnimation(this);

                }
            } catch (JSONException e) {
                Log.e("DiViews", "Failed to FavoritasView: " + e);
                cardView.setVisibility(CardView.INVISIBLE);
                cardView.setVisibility(CardView.GONE);
            }

        }

    }

    /**
     * Pager adapter over views built in advance. It creates nothing, it only adds and removes the
     * given pages.
     */
    public static class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        /**
         * A raw List whose elements must be ViewGroups, because instantiateItem casts each one.
         */
        private List views;

        public ImagePagerAdapter(Context c, List views) {
            this.context = c;
            this.views = views;
        }

        @Override
        public int getCount() {
            // The page count is fixed by the list passed in.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // The page view itself is the key returned by instantiateItem, so an identity check is
            // enough.
            return (v == obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager calls this for pages near the current one. The page must not already have
            // a parent, which destroyItem ensures by removing it.
            ViewGroup v = (ViewGroup) views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page makes it free to be added again when the user pages back.
            container.removeView((View) object);
        }
    }

    /**
     * Builds a native ad card and starts loading its ad. The view stays invisible until an ad
     * arrives. It returns null if ad_unit_id or item_position is missing.
     */
    public static NativeAdView createNativeAdView(Context context, JSONObject json) {
        NativeAdView adView = (NativeAdView) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.native_ad_view, null);
        CardView cardView = (CardView) adView.findViewById(R.id.native_ad_card);
        // Registers each asset view with the NativeAdView, so populateNativeAdView can reach them
        // through the getters.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        // stays hidden until the ad is loaded
        adView.setVisibility(View.INVISIBLE);
        try {
            // Loading is asynchronous. The view is returned at once and filled or removed later by
            // loadNativeAd's listeners.
            loadNativeAd(context, json.getString("ad_unit_id"), adView, json.getInt("item_position"));
            return adView;
        } catch (JSONException e) {
            Log.e("DiViews", "Failed to NativeAdView: " + e);
            // The inflated view is discarded and the caller gets null.
            return null;
        }
    }

    /**
     * Returns Object because results differ: a NativeAdView, a card LinearLayout, or null for an
     * unknown type, a card turned off in the preferences, a native ad with incomplete JSON, or a
     * missing "view_type".
     */
    public static Object createDiView(Context context, JSONObject json) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Every card preference defaults to true, so cards show until the user turns them off.
            boolean showImage = preferences.getBoolean("preference_show_card_image", true);
            boolean showImageSuggested = preferences.getBoolean("preference_show_card_image_suggested", true);
            boolean showClassi = preferences.getBoolean("preference_show_card_classi", true);
            boolean showSinAntRel = preferences.getBoolean("preference_show_card_sinantrel", true);
            boolean showOutrasInfo = preferences.getBoolean("preference_show_card_outrasinfo", true);
            boolean showListaVizinha = preferences.getBoolean("preference_show_card_listavizinha", true);

            // cards the user turned off in the preferences are not created
            switch (json.getString("view_type")) {
                // All four ad type names use the same unified native ad view.
                case "native_express_ad":
                case "native_app_install_ad":
                case "native_content_ad":
                case "native_unified_ad":
                    return createNativeAdView(context, json);
                case "hidden_view":
                    return new HiddenView(context, json);
                case "empty_card":
                    return new EmptyCardView(context, json);
                case "empty_card_ad":
                    return new EmptyCardAdView(context, json);
                case "generic_message":
                    return new GenericMessageView(context, json);
                case "generic_list":
                    return new GenericListView(context, json);
                case "definition_header":
                    return new DefinitionHeaderView(context, json);
                // Each optional card returns null when its preference is off, so the caller gets
                // nothing to add.
                case "classificacao_morfo":
                    if (showClassi) {
                        return new ClassiMorfoView(context, json);
                    }
                    return null;
                case "definition":
                    // DefinitionView is private, so this is the only way to build one.
                    return new DefinitionView(context, json);
                case "wordofday":
                    return new WordOfDayView(context, json);
                case "common_error":
                    return new CommonErrorView(context, json);
                case "definition_suggested":
                    return new DefinitionSuggestedView(context, json);
                case "vocequisdizer_list":
                    return new VoceQuisDizerView(context, json);
                case "definition_sin_ant_rel":
                    if (showSinAntRel) {
                        return new DefinitionSinAntRelView(context, json);
                    }
                    return null;
                case "cacapalavras_index":
                    return new CacaPalavrasIndexView(context, json);
                case "cacapalavras_form":
                    return new CacaPalavrasFormView(context, json);
                case "cacapalavras_detail":
                    return new CacaPalavrasDetailView(context, json);
                case "outras_infos":
                    if (showOutrasInfo) {
                        return new OutrasInfosView(context, json);
                    }
                    return null;
                case "definition_lista_vizinha":
                    if (showListaVizinha) {
                        return new ListaVizinhaView(context, json);
                    }
                    return null;
                case "paginador":
                    return new PaginatorView(context, json);
                case "image_view":
                    if (showImage) {
                        return new ImageListView(context, json);
                    }
                    return null;
                case "incentivo_enviar":
                    return new IncentivoEnviarView(context, json);
                case "image_suggested":
                    if (showImageSuggested) {
                        return new ImageSuggestedView(context, json);
                    }
                    return null;
                case "favoritas":
                    return new FavoritasView(context, json);
                case "top20_header":
                    return new Top20HeaderView(context, json);
                case "top20_view":
                    return new Top20View(context, json);
                case "advanced_search_header":
                    return new AdvancedSearchHeaderView(context, json);
                case "sin_ant_rel_detail":
                    return new SinAntRelDetailView(context, json);
                case "flexoes_detail":
                    return new FlexoesDetailView(context, json);
                case "exemplos_reversa_detail":
                    return new ExemplosReversaDetailView(context, json);
                case "rimas_detail":
                    return new RimasDetailView(context, json);
                case "error_response_view":
                    return new ErrorResponseView(context, json);
                // Unknown types give null instead of throwing.
                default:
                    return null;
            }
        } catch (JSONException e) {
            // Reached when "view_type" is missing or not a string.
            Log.e("DiViews", "Failed to createDiView: " + e);
            return null;
        }
    }

    /**
     * Loads one native ad into adView after a delay that depends on the item's position. On
     * success the ad is shown. On failure the activity removes the card at that position.
     */
    public static void loadNativeAd(final Context context, String adUnitId, final View adView, final int itemPosition) {

        // The builder links the ad unit, the success listener and the failure listener before
        // build.
        final AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                // adView must be a NativeAdView, because it is cast here.
                populateNativeAdView(nativeAd, (NativeAdView) adView);

                // Made visible only after all assets are filled.
                adView.setVisibility(View.VISIBLE);

            }

        }).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The failure reason is not logged, only the fact that loading failed.
                Log.e("DiViews", "Native ad failed to load.");

                ((DiHomeActivity) context).removeCard(itemPosition);
                // GONE plus zero padding leaves no gap, even if the activity keeps the view in
                // place.
                adView.setVisibility(View.GONE);
                adView.setPadding(0, 0, 0, 0);
            }
        }).build();

        // loads are spread out by the item position
        final int totalDelay = itemPosition * 50;
        // Item 0 loads at once, and item 6 after 300 ms. The no-argument Handler posts to the
        // calling thread's Looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new default request for every load.
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }, (totalDelay));


    }

    /**
     * Headline, body and call to action are always set. Icon, price, store, stars and advertiser
     * are shown only when the ad has them, and hidden ones are INVISIBLE, so they still take their
     * space.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(nativeAd.getBody());

        ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon can be missing, so it is checked before its drawable is used.
        NativeAd.Image icon = nativeAd.getIcon();


        // INVISIBLE, not GONE, keeps the ad layout stable whether or not an icon is present.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView)adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The rating is a Double in the ad and is converted to float for the RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar)adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView)adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is filled, and it binds the ad to the view.
        adView.setNativeAd(nativeAd);
        adView.invalidate();
    }

    /**
     * Animates the shown favorites count from its current value to total over one second. A total
     * of 0 or less hides the number and shows the no-favorites text in the label.
     */
    public static void animateCount(FavoritasView favoritasView, int total) {
        if (total > 0) {
            // The start value is parsed from the text shown, so the text must be a whole number.
            // bindContent sets it to "0" before the first call.
            ValueAnimator animated = ValueAnimator.ofInt(Integer.parseInt(favoritasView.txtSubtitle.getText().toString()), total);
            // Trace from 0 to 12: during the second the text steps through the values in between
            // and ends at "12".
            animated.setDuration(1000);
            animated.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // getAnimatedValue returns an Integer for ofInt, so toString gives plain
                    // digits.
                    favoritasView.txtSubtitle.setText(animation.getAnimatedValue().toString());
                }
            });

            animated.start();
        } else {
            // no favorites left
            favoritasView.txtSubtitle.setVisibility(View.GONE);

            // Replaces the label text, so the no-favorites text takes the place of the count.
            String noFavorites = favoritasView.getContext().getString(R.string.no_favorites);

            favoritasView.txtLabel.setText(noFavorites);
        }

    }

    /**
     * Adds the empty-favorites view to the list and blinks its star between filled and outlined.
     * Each call adds another copy of the view.
     */
    public static void startBlinkAnimation(FavoritasView favoritasView) {
        final LayoutInflater inflater = LayoutInflater.from(favoritasView.getContext());
        final View llEmptyFavorite = inflater.inflate(R.layout.empty_favorites, null);

        final ImageView imgFavoriteStar = (ImageView) llEmptyFavorite.findViewById(R.id.empty_favorite_star);

        // Added before the animation starts, so the star is on screen when the animation runs.
        favoritasView.ll.addView(llEmptyFavorite);

        // the star blinks between filled and outlined a few times
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(favoritasView.getContext(), R.anim.fade_in);
        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(favoritasView.getContext(), R.anim.fade_out);
        // The star stays filled for one second before each fade-out.
        fadeOutAnimation.setStartOffset(1000);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            int count = 0;

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Trace: fade-ins 1 to 3 each lead to a fade-out, and fade-in 4 ends the chain.
                // That gives four fade-ins and three fade-outs, ending on the filled star.
                if (count <= 3) {
                    imgFavoriteStar.startAnimation(fadeOutAnimation);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Each fade-in starts with the filled, active-colored star.
                imgFavoriteStar.setImageDrawable(ResourcesCompat.getDrawable(favoritasView.getContext().getResources(), R.drawable.star, null));
                imgFavoriteStar.setColorFilter(ContextCompat.getColor(favoritasView.getContext(), R.color.favorite_active));

                count++;
            }

        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ending a fade-out always starts the next fade-in. The counter in that listener
                // stops the chain.
                imgFavoriteStar.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Each fade-out starts with the outlined, inactive-colored star.
                imgFavoriteStar.setImageDrawable(ResourcesCompat.getDrawable(favoritasView.getContext().getResources(), R.drawable.star_outline, null));
                imgFavoriteStar.setColorFilter(ContextCompat.getColor(favoritasView.getContext(), R.color.favorite_inactive));
            }

        });


        // Starts the chain. The count begins at 0 because the listener was just created.
        imgFavoriteStar.startAnimation(fadeInAnimation);

    }


}
