package br.com.obbetra.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dictionary.ads.AdManager;
import app.dictionary.ads.DictionaryItem;
import app.dictionary.ads.VolleyCallback;

/**
 * Main Activity. Dictionary request logic/Layout inflation, user interaction...
 */
public class DiHomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Firebase analytics interactivity tracking
     */
    private FirebaseAnalytics analytics;

    /**
     * String for search type
     */
    private String searchType = "definicao";

    /**
     * String for current section
     */
    private String currentSection = "home";

    /**
     * int for cacapalavras length
     */
    private int cacaPalavrasSize = 2;

    /**
     * String for search word
     */
    private String searchWord = "";

    /**
     * String for current word of cacapalavras
     */
    private String cacaPalavrasWord = "";

    /**
     * int for result page
     */
    private int resultPage = 1;

    /**
     * int for dataset size
     */
    private int datasetSize = 0;

    /**
     * boolean for refreshing state
     */
    private boolean refreshing = false;

    /**
     * boolean for show card animation preference
     */
    private boolean showCardAnimation;

    /**
     * int for recycler view scroll position
     */
    private int scrollPosition = 0;

    /**
     * Data provider for url requests
     */
    DiVolleyDataProvider dataProvider;
    /**
     * Preference listener
     */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceListener;
    /**
     * AdManager
     */
    private AdManager adManager;
    /**
     * FloatingActionButton
     */
    private FloatingActionButton floatingButton;
    /**
     * RecyclerView
     */
    RecyclerView recyclerView;
    /**
     * Swipe to refresh widget
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Navigation Drawer
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ActionBarDrawerToggle drawerToggleReverse;
    /**
     * SharedPreferences
     */
    SharedPreferences preferences;
    /**
     * LayoutManager
     */
    LinearLayoutManager layoutManager;
    /**
     * Stack of previous views.
     */
    private Stack backStack = new Stack();
    /**
     * Volley Callback interface
     */
    VolleyCallback mCallback = null;
    /**
     * Toolbar
     */
    Toolbar toolbar;
    /**
     * NavigationView
     */
    NavigationView navigationView;
    /**
     * SearchView
     */
    private SearchView searchView;
    /**
     * Menu for searchView
     */
    private Menu optionsMenu;
    /**
     * ArrayList to keep track of dataset items
     */
    public ArrayList dataItems = new ArrayList();
    /**
     * ArrayList that keeps track of corresponding Views for RecyclerView
     */
    public ArrayList viewItems = new ArrayList();
    /**
     * Favorite words
     */
    protected String[] favorites;
    /**
     * Pseudo Json Dataset to force rendering of a custom view
     */
    private JSONObject pseudoResponse;
    /**
     * counter for animation
     */
    private int animationStarted;
    private int animationEnded;
    /**
     * EditText as a "button" for on tap search
     */
    private EditText searchEditText;

    /**
     * Ads settings
     */
    String interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private int firstInterstitialCount = 7;
    private int otherInterstitialCount = 10;
    private int pageViewCount = 0;
    private int pageViewsToReloadAds = 1;
    private int pageViewsSinceAdReload = 0;
    private boolean reloadAdsOnRefresh = false;
    private boolean adsEnabled = true;
    private boolean firstInterstitialShown = false;
    private boolean reloadingAds = false;

    /**
     * Currently installed app version code
     */
    private int actualVersionCode;
    /**
     * Currently installed app version name
     */
    private String appVersion;

    /**
     * Hides keyboard.
     *
     * @param activity the Main Activity
     */
    public static void hideKeyboard(Activity activity) {
        // getCurrentFocus can return null when no view has focus. The catch below absorbs that
        // case.
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // ignored when there is no focused view
        }
    }

    /**
     * Called when activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before anything else that uses the activity.
        super.onCreate(savedInstanceState);

        // setting current activity in util, for later use
        util.setCurrentActivity(this);

        // set current version code.
        actualVersionCode = 25;
        // actualVersionCode is compared with the stored version_code in VersionCheckTask and with
        // the server's actual_version_code in processAppParams. Install and upgrade detection and
        // the update notice depend on it changing with each release.
        appVersion = "3.0.11";

        // load card animation preference
        loadCardAnimationPreference();

        // allow vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.layout_main);

        // init volley callback
        initVolleyCallback();


        // get default preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // preference stuff
        sharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only the card animation key is watched. The value is cached in showCardAnimation
                // and read on every refresh and back navigation.
                if (key.equals("preference_show_card_animation")) {
                    loadCardAnimationPreference();
                }
            }

        };
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly. A listener held only in a local variable could be garbage-collected and
        // stop receiving changes.
        preferences.registerOnSharedPreferenceChangeListener(sharedPreferenceListener);

        // toolbar and things
        toolbar = findViewById(R.id.toolbar);

        // setup the toolbar object
        setSupportActionBar(toolbar);

        ImageView logoImage = findViewById(R.id.di_logo);


        // enable the floating button
        floatingButton = findViewById(R.id.sendDefinitionFAB);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSendDefinition();
            }
        });

        // navigation drawer layout
        drawerLayout = findViewById(R.id.drawer_layout);

        // drawer toggle/hamburguer button
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.stringOpenDrawer, R.string.stringCloseDrawer);

        // attach the drawer toggle
        drawerLayout.addDrawerListener(drawerToggle);

        // action bar home/up display options
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // syncs the icon hamburguer <-> back
        drawerToggle.syncState();

        // reverse drawer toggle/hamburguer button
        drawerToggleReverse = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.stringOpenDrawer, R.string.stringCloseDrawer);

        // navigation drawer menu
        navigationView = findViewById(R.id.navigation_view);

        // set navigation/drawer click handler
        navigationView.setNavigationItemSelectedListener(this);

        // volley data provider
        dataProvider = new DiVolleyDataProvider(util.getUserIp(this), this, mCallback);

        // layout manager
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.recyclerview);
        // refreshView and the back animations cast the layout manager to LinearLayoutManager, so
        // it has to stay one.
        recyclerView.setLayoutManager(layoutManager);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // set colors
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorSwipePrimary),
                ContextCompat.getColor(this, R.color.colorSwipeSecondary));

        // clear focus
        swipeRefresh.requestFocus();

        // set refreshing to false
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // onRefresh listener
            @Override
            public void onRefresh() {
                // set refreshing
                refreshing = true;

                // refresh the view
                refreshView();
            }
        });
        /**
         * disable touch on recyclerView during refreshing state
         */
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a reload is in progress, returning true consumes every touch, so the old
                // cards cannot be scrolled or tapped.
                if (refreshing) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        swipeRefresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (refreshing) {
                    return false;
                } else {
                    return true;
                }
            }
        });

        // Load favorites array
        favorites = loadFavoritesArray("favoritas", getApplicationContext());

        // set the edittext personalized handler
        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                /**
                 *  define the listener that will be chained at the end of reveal
                 *  this will set the search view, after reveal animation
                 */
                AnimatorListenerAdapter revealListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // setupSearchView runs only when the 250 ms reveal ends. It reads
                        // optionsMenu, which is set by onCreateOptionsMenu.
                        setupSearchView();
                    }
                };
                // drawer button transition
                animateDrawerArrowIn();
                // hides the edittext button, shows the search view after reveal animation
                util.hideViewWithEdgeReveal(searchEditText, 250, revealListener);
            }
        });
        /**
         * reveal the search text once it is attached to the window
         */
        searchEditText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Each time the search text is attached again, it is revealed and the drawer arrow
                // turns back into the hamburger, undoing animateDrawerArrowIn.
                util.showViewWithEdgeReveal(searchEditText, 250);
                animateDrawerArrowOut();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        Drawable searchIcon = AppCompatResources.getDrawable(this, R.drawable.ic_menu_search);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);


        /**
         * Load FirebaseAnalytics in a new thread
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                DiApplication app = (DiApplication) getApplication();
                // analytics is assigned on this worker thread. renderResponse skips its
                // screen-view logging while it is still null.
                analytics = app.getFirebaseAnalytics();
            }
        }).start();

        /**
         * Handle intent on the main thread once onCreate has returned, since it touches the views
         */
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (DiHomeActivity.this.getIntent() != null) {
                    handleIntent(DiHomeActivity.this.getIntent());
                }

            }
        });

        /**
         * Create AdManager
         */
        if (adManager == null) {
            adManager = new AdManager(this);
        }

        /**
         * Check app version in background
         */
        new VersionCheckTask().execute();

        /**
         * Create the app shortcuts in a new thread
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                createShortcuts();
            }
        }).start();

    }

    /**
     * Build Shortcut Links
     */
    private void createShortcuts() {
        // ShortcutManager was added in API 25, so older devices get no shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            /**
             * ShortcutManager for app shortcut links
             */
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            /**
             *  Shortcut Intent definitions
             */
            // Shortcut triggered to send definition section
            Intent sendDefIntent = new Intent(this, EnviaDefinicao.class);
            sendDefIntent.setAction(Intent.ACTION_MAIN);

            // Shortcut triggered to favorites section
            Intent openFavoritasIntent = new Intent(this,
                    DiHomeActivity.class);
            // These action strings must match the branches in handleIntent, which open the
            // matching section.
            openFavoritasIntent.setAction("android.intent.action.OPEN_FAVORITAS");

            // Shortcut triggered to word search section
            Intent openCacaPalavrasIntent = new Intent(this,
                    DiHomeActivity.class);
            openCacaPalavrasIntent.setAction("android.intent.action.OPEN_CACAPALAVRAS");

            // Shortcut triggered to top 20 section
            Intent openTop20Intent = new Intent(this,
                    DiHomeActivity.class);
            openTop20Intent.setAction("android.intent.action.OPEN_TOP20");

            /**
             * Build the shortcuts ids, labels, icons and onClick behaviors
             */
            ShortcutInfo shortcutSendDefinition = new ShortcutInfo.Builder(this, "id1")
                    .setShortLabel(getResources().getString(R.string.shortcutSendDefinition))
                    .setLongLabel(getResources().getString(R.string.shortcutSendDefinition))
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_menu_edit))
                    .setIntent(sendDefIntent)
                    .build();   // Return a valid ShortcutInfo instance.

            // setDynamicShortcuts replaces the whole dynamic set, so every launch republishes the
            // same four shortcuts. Their ids must stay stable.
            ShortcutInfo shortcutFavorites = new ShortcutInfo.Builder(this, "id2")
                    .setShortLabel(getResources().getString(R.string.shortcutFavoritesShort))
                    .setLongLabel(getResources().getString(R.string.shortcutFavoritesLong))
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_item_favoritas))
                    .setIntent(openFavoritasIntent)
                    .build();   // Return a valid ShortcutInfo instance.

            ShortcutInfo shortcutCacaPalavras = new ShortcutInfo.Builder(this, "id3")
                    .setShortLabel(getResources().getString(R.string.stringCacaPalavras))
                    .setLongLabel(getResources().getString(R.string.stringCacaPalavrasLong))
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_item_cacapalavras))
                    .setIntent(openCacaPalavrasIntent)
                    .build();   // Return a valid ShortcutInfo instance.

            ShortcutInfo shortcutTop20 = new ShortcutInfo.Builder(this, "id4")
                    .setShortLabel(getResources().getString(R.string.stringTop20))
                    .setLongLabel(getResources().getString(R.string.stringTop20Long))
                    .setIcon(Icon.createWithResource(this, R.mipmap.ic_item_top20))
                    .setIntent(openTop20Intent)
                    .build();   // Return a valid ShortcutInfo instance.

            /**
             * Finally, register shortcuts on shortcutManager
             * the Icons and onClick listeners will show up
             * when user hold DownTouch the app icon in Android menu
             */
            shortcutManager.setDynamicShortcuts(Arrays.asList(shortcutSendDefinition,
                    shortcutFavorites, shortcutCacaPalavras, shortcutTop20));
        }
    }

    /**
     * Called when the user selects the search menu item
     */
    private void setupSearchView() {

        // get the search item
        searchView = (SearchView) optionsMenu.findItem(R.id.action_search).getActionView();

        // get the search manager from system
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // set max width of actionbar
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // not iconified
        searchView.setIconified(false);

        // expand action view
        optionsMenu.findItem(R.id.action_search).expandActionView();

        // reveal searchView:
        ImageView magImage = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        util.showViewWithReveal(magImage);

        // remove the left padding of the search text
        searchView.findViewById(androidx.appcompat.R.id.search_src_text)
                .setPadding(0, 0, 0, 2);

    }

    /**
     * Inflate the options menu
     *
     * @param menu The options menu
     * @return true to display the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // optionsMenu stays null until this runs. resetSearch catches the failure that causes when
        // it runs first.
        optionsMenu = menu;

        // get the search item
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // get the search manager from system
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // set max width of actionbar
        searchView.setMaxWidth(Integer.MAX_VALUE);
        optionsMenu = menu;

        /**
         * set the search view's query hint
         */
        updateQueryHint();

        return true;
    }

    /**
     * updates the query hint based on searchType
     */
    public void updateQueryHint() {

        // hint = Digite uma palavra por
        String hint = getResources().getString(R.string.stringSearchHint) + " ";

        // switch search type
        switch (searchType) {
            // A type with no case here, such as "random", leaves the hint as just the prefix with
            // a trailing space.
            case "definicao":
                hint += getResources().getString(R.string.stringDefinicao);
                break;

            case "antonimos":
                hint += getResources().getString(R.string.stringAntonimos);
                break;

            case "sinonimos":
                hint += getResources().getString(R.string.stringSinonimos);
                break;

            case "relacionadas":
                hint += getResources().getString(R.string.stringRelacionadas);
                break;

            case "flexoes":
                hint += getResources().getString(R.string.stringFlexoes);
                break;

            case "rimas":
                hint += getResources().getString(R.string.stringRimas);
                break;

            case "reversa":
                hint += getResources().getString(R.string.stringReversa);
                break;

            case "exemplos":
                hint += getResources().getString(R.string.stringExemplos);
                break;
        }
        searchView.setQueryHint(hint);
    }

    /**
     * Releases the native ads
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The native ads are released only when the activity is destroyed.
        adManager.clearNativeAds();
    }

    /**
     * Handle back button pressed long time actions
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {

        // if back button is pressed long, ignore it and show the 'exit' dialog
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the long press, so the normal back handling does not run as
            // well.
            showExitDialog();
            return true;
        } else {
            // gives priority to other actions to respond to long presses
            return super.onKeyLongPress(keyCode, event);
        }
    }

    /**
     * Handles a new intent delivered to the running activity
     *
     * @param intent the new intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later calls to getIntent return this newest intent instead of the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Respond to an options menu item selection.
     *
     * @param item The menu item selected
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Items that match none of these ids leave searchType unchanged, but the hint is still
        // recomputed.
        if (id == R.id.opt_definicao) {
            searchType = "definicao";
        }
        if (id == R.id.opt_sinonimos) {
            searchType = "sinonimos";
        }
        if (id == R.id.opt_antonimos) {
            searchType = "antonimos";
        }
        if (id == R.id.opt_relacionadas) {
            searchType = "relacionadas";
        }
        if (id == R.id.opt_exemplos) {
            searchType = "exemplos";
        }
        if (id == R.id.opt_flexoes) {
            searchType = "flexoes";
        }
        if (id == R.id.opt_rimas) {
            searchType = "rimas";
        }
        if (id == R.id.opt_reversa) {
            searchType = "reversa";
        }

        // update query hint in searchview
        updateQueryHint();

        // updates the hint
        if (searchWord.isEmpty()) {
            // The toolbar text is rewritten only when no word is loaded, because a loaded word and
            // its type are shown there instead.
            updateSearchText();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * @param item The selected item from the Navigation Drawer
     * @return boolean
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.home_item) {

            currentSection = "home";

            // reset search results
            searchWord = "";

            // default
            searchType = "definicao";

            // load content
            refreshView();
        }

        // send definitions
        if (id == R.id.send_definition_item) {
            // get the drawerlayout
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            // close the drawer
            drawer.closeDrawer(Gravity.START);

            // uncheckItem
            item.setChecked(false);

            // open send definition view
            openSendDefinition();
        }

        // word search
        if (id == R.id.cacapalavras_index_item) {
            currentSection = "cacapalavras_index";

            // default
            cacaPalavrasWord = "";

            // reset search results
            searchType = "definicao";

            // only used for updateSearchText
            searchWord = "";

            // load content
            refreshView();
        }

        if (id == R.id.favoritas_item) {
            currentSection = "favoritas";

            // reset search results
            searchType = "definicao";

            // only used for header info
            searchWord = "";

            // load content
            loadFavoritesView();
        }

        // top items
        if (id == R.id.top20_item) {
            currentSection = "top20";

            // no search
            searchType = "definicao";
            searchWord = "";

            // load content
            refreshView();
        }
        if (id == R.id.newest_item) {
            currentSection = "novas";

            // no search
            searchType = "definicao";
            searchWord = "";

            // load content
            refreshView();
        }
        if (id == R.id.random_item) {
            currentSection = "random";

            // no search
            searchType = "random";

            // load content
            refreshView();
            // Random is a one-off action, so its drawer item is unchecked at once.
            item.setChecked(false);
        }

        // top sinonimos etc
        if (id == R.id.top_sinonimos_item) {
            currentSection = "topsinonimos";

            // no search
            searchType = "sinonimos";
            searchWord = "";

            // load content
            refreshView();
        }
        if (id == R.id.top_antonimos_item) {
            currentSection = "topantonimos";

            // no search
            searchType = "antonimos";
            searchWord = "";

            // load content
            refreshView();
        }
        if (id == R.id.top_relacionadas_item) {
            currentSection = "toprelacionadas";

            // no search
            searchType = "relacionadas";
            searchWord = "";

            // load content
            refreshView();
        }
        if (id == R.id.top_exemplos_item) {
            currentSection = "topexemplos";

            // no search
            searchType = "exemplos";
            searchWord = "";

            // load content
            refreshView();
        }
        if (id == R.id.top_flexoes_item) {
            currentSection = "topflexoes";

            // no search
            searchType = "flexoes";
            searchWord = "";

            // load content
            refreshView();
        }
        if (id == R.id.top_rimas_item) {
            currentSection = "toprimas";

            // no search
            searchType = "rimas";
            searchWord = "";

            // load content
            refreshView();
        }
        if (id == R.id.top_reversa_item) {
            currentSection = "topreversa";

            // no search
            searchType = "reversa";
            searchWord = "";

            // load content
            refreshView();
        }

        // share app
        if (id == R.id.share_app_item) {
            Intent share = new Intent(Intent.ACTION_SEND);

            // FLAG_ACTIVITY_NEW_TASK starts the chooser in a separate task.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String title = getApplicationContext().getString(R.string.stringShareTitle);
            String text = (getApplicationContext().getString(R.string.stringShareText) + System.getProperty("line.separator")
                    + System.getProperty("line.separator")
                    + "https://play.google.com/store/apps/details?id=br.com.obbetra.android");

            share.putExtra(Intent.EXTRA_TITLE, title);
            share.putExtra(Intent.EXTRA_TEXT, text);

            share.setType("text/plain");
            startActivity(share);

            util.logEvent(this, "DrawerMenuShareApp", null);
        }

        // rate app
        if (id == R.id.rate_app_item) {
            try {
                // The market scheme needs a store app installed. Without one,
                // ActivityNotFoundException leads to the web page instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=br.com.obbetra.android")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=br.com.obbetra.android")));
            }

            util.logEvent(this, "DrawerMenuRateApp", null);
        }

        // settings
        if (id == R.id.settings_item) {
            util.logScreenView(this, "settings", "");
            item.setChecked(false);
            openSettings();

            // revert checked item to default/home
            navigationView.setCheckedItem(R.id.defaultNav);
        }

        // get the drawerlayout
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // close the drawer
        drawer.closeDrawer(Gravity.START);
        // The drawer is closed for every item. Returning true marks the selection as handled.
        return true;
    }

    /**
     * Show floating button
     */
    public void showFloatingButton() {
        // The button slides back 500 ms after the call, over 100 ms.
        floatingButton.animate()
                .translationY(0)
                .setStartDelay(500)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Visibility is restored when the slide starts, which undoes the GONE left
                        // by hideFloatingButton.
                        floatingButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Hide floating button
     */
    public void hideFloatingButton() {
        // The start delay is reset to 0 because the view's animator keeps settings between calls,
        // and showFloatingButton sets a 500 ms delay on it.
        floatingButton.animate()
                .translationY(floatingButton.getHeight())
                .setStartDelay(0)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The button becomes GONE only after it has slid down by its own height.
                        floatingButton.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Send Definition Sub Menu
     */
    public void openSendDefinition() {
        // revert checked item to default/home
        navigationView.setCheckedItem(R.id.defaultNav);

        Intent sendDefIntent = new Intent(DiHomeActivity.this,
                EnviaDefinicao.class);
        // The current word is prefilled in the form. It is often empty, because loadContent clears
        // searchWord after most requests.
        sendDefIntent.putExtra("PALAVRA", searchWord);

        /**
         * define transition animation for send definition activity
         */
        Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(DiHomeActivity.this,
                floatingButton, "pencil").toBundle();
        // The shared-element name "pencil" must match the transitionName of the view in the target
        // activity, or the scene transition has nothing to animate.
        startActivity(sendDefIntent, bundle);
    }

    /**
     * Opens the word search form with one letter box per position
     *
     * @param size number of letters
     */
    public void openCacaPalavrasForm(int size) {
        cacaPalavrasSize = size;
        cacaPalavrasWord = "";
        searchWord = "";
        currentSection = "cacapalavras_form";
        refreshView();
    }

    /**
     * Settings Sub Menu
     */
    public void openSettings() {
        // revert checked item to default/home
        navigationView.setCheckedItem(R.id.defaultNav);
        startActivity(new Intent(DiHomeActivity.this, SettingsActivity.class));
    }

    /**
     * Animate the drawer button from the arrow back to the hamburguer icon
     */
    private void animateDrawerArrowOut() {
        if (getSupportActionBar() != null) {
            // Offsets from 1 to 0 are fed to the toggle by hand, which draws the arrow turning
            // back into the hamburger without opening the drawer. The 250 ms duration matches the
            // reveal of the search text.
            ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.0f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float slideOffset = (Float) valueAnimator.getAnimatedValue();
                    drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
                }
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }
    }

    /**
     * Animate the drawer button from the hamburguer icon to the arrow
     */
    private void animateDrawerArrowIn() {
        if (getSupportActionBar() != null) {
            // Offsets from 0 to 1 turn the hamburger into an arrow while the search view expands,
            // and the drawer stays closed.
            ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float slideOffset = (Float) valueAnimator.getAnimatedValue();
                    drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
                }
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(250);
            anim.start();
        }
    }

    /**
     * Treats URL/Intent Handling
     * case the intent has a uri or string OR it is called by search query etc,
     * this method gets the URIs and figure out the right requests to be called.
     *
     * @param intent The react intent.
     */
    private void handleIntent(Intent intent) {

        // open home page
        if (intent.getAction().equals(Intent.ACTION_MAIN)) {

            // check if backstack has items, if not, go on....
            if (!backStack.empty()) {
                return;
            }
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // SEARCH action comes from the AppSearch. assign the value to the search box
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchEditText.setText(query);
            // set search word
            searchWord = query;
            // set localSearchType as index for now
            currentSection = searchType;
            setResultPage(1);
            resetSearch();

            // open search suggestion
        } else if (intent.getAction().equals("android.intent.action.SUGGESTION")) {
            // A suggestion carries its word in the data string when there is one. The QUERY extra
            // is used only as a fallback.
            String query = intent.getDataString();
            if (query == null) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
            searchEditText.setText(query);
            // set search word
            searchWord = query;
            // set localSearchType as index for now
            currentSection = searchType;
            setResultPage(1);
            resetSearch();
        } else if (intent.getAction().equals("android.intent.action.RND_WIDGET_INTENT") ||
                intent.getAction().equals("android.intent.action.WOD_WIDGET_INTENT") ||
                intent.getAction().equals("android.intent.action.SEARCH_ON_DI")) {

            searchWord = intent.getStringExtra("WORD");
            // set the requested section as default
            currentSection = searchType = intent.getStringExtra("SEARCH_TYPE");
            setResultPage(1);
        } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            // handleViewIntent calls refreshView itself, so this returns to avoid loading twice.
            handleViewIntent(intent);
            return;

            // open favoritas
        } else if (intent.getAction().equals("android.intent.action.OPEN_FAVORITAS")) {
            currentSection = "favoritas";
            searchType = "definicao";
            searchWord = "";

            // Favorites are built locally from preferences, so they are rendered directly and
            // refreshView is not called.
            loadFavoritesView();
            return;

            // open word search index
        } else if (intent.getAction().equals("android.intent.action.OPEN_CACAPALAVRAS")) {
            currentSection = "cacapalavras_index";
            cacaPalavrasWord = "";
            searchType = "definicao";
            searchWord = "";

            // open top 20
        } else if (intent.getAction().equals("android.intent.action.OPEN_TOP20")) {
            currentSection = "top20";
            searchType = "definicao";
            searchWord = "";

            // open send definition in a new activity
        } else if (intent.getAction().equals("android.intent.action.OPEN_SENDDEF")) {
            openSendDefinition();
            return;

            // PROCESS_TEXT (triggered from text selection menu)
        } else if (intent.getAction().equals(Intent.ACTION_PROCESS_TEXT)) {
            // get the selected text
            searchWord = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString();

            // set localSearchType as index for now
            currentSection = searchType;

            // set result page
            setResultPage(1);

            // log event to firebase
            Bundle bundle = new Bundle();
            bundle.putString("word", searchWord);
            util.logEvent(this, "SearchOnDi", bundle);
        } else {
            // An unrecognised action loads nothing.
            return;
        }
        // try to load the content
        refreshView();
    }

    /**
     * Handles VIEW intents (web links and app scheme links)
     *
     * @param intent the VIEW intent
     */
    public void handleViewIntent(Intent intent) {
        if (intent.getData() != null) {
            Uri data = intent.getData();
            String scheme = data.getScheme();
            if (scheme != null) {
                // Web links are expected in the form /segment/type/word. For example,
                // "/x/significado/casa" gives the word "casa" and the type "definicao". With fewer
                // than three segments nothing is set, and any previous searchWord is kept.
                if (scheme.equals("http")) {
                    List<String> pathSegments = data.getPathSegments();
                    if (pathSegments.size() >= 3) {
                        searchWord = pathSegments.get(2);
                        String type = pathSegments.get(1);
                        if (type.equals("significado")) {
                            type = "definicao";
                        }
                        searchType = type;
                        currentSection = type;
                    }
                } else if (scheme.equals("example.words.app")) {
                    // host is the section, path is word and optional page
                    currentSection = data.getHost();
                    List<String> pathSegments = data.getPathSegments();
                    int size = pathSegments.size();
                    if (size > 0) {
                        searchWord = pathSegments.get(0);
                        if (size > 1) {
                            // A non-numeric page segment opens the first page.
                            try {
                                resultPage = Integer.parseInt(pathSegments.get(1));
                            } catch (NumberFormatException e) {
                                resultPage = 1;
                            }
                        }
                        refreshView();
                    }
                    // This returns without falling to the shared refresh below. A link with no
                    // path changes currentSection but loads nothing.
                    return;
                }
            } else {
                // A URI without a scheme is used whole as the search word.
                searchWord = data.toString();
            }
        } else {
            searchWord = intent.getDataString();
            currentSection = "home";
            refreshView();
        }
        if (searchWord != null) {
            refreshView();
        }
    }

    /**
     * resets search
     */
    private void resetSearch() {

        // collapse search item
        try {
            // A menu that does not exist yet is logged and skipped, so a search can still load.
            optionsMenu.findItem(R.id.action_search).collapseActionView();
        } catch (Exception e) {
            Log.e(currentSection, "Error finding searchmenuitem " + e);
        }

        // updating hint
        try {
            updateSearchText();
        } catch (Exception e) {
            Log.e(currentSection, "Error setting EditSearchText " + e);
        }
    }

    /**
     * Sets the search state and reloads the view.
     *
     * @param word           search word
     * @param search_type    search type
     * @param currentSection current section
     * @param result_page    result page
     */
    public void setSearchState(String word, String search_type,
                               String currentSection, int result_page) {
        // The order matters: setSearchType refreshes the hint, and refreshView runs last so it
        // sees all four values.
        setQuery(word);
        setSearchType(search_type);
        setSection(currentSection);
        setResultPage(result_page);
        refreshView();
    }

    /**
     * Sets query
     *
     * @param query search word
     */
    public void setQuery(String query) {
        this.searchWord = query;
    }

    /**
     * Sets search type
     *
     * @param type search type
     */
    public void setSearchType(String type) {
        this.searchType = type;
        updateQueryHint();
    }

    /**
     * Sets section
     *
     * @param section current section
     */
    public void setSection(String section) {
        this.currentSection = section;
    }

    /**
     * Sets result page
     *
     * @param page result page
     */
    public void setResultPage(int page) {
        this.resultPage = page;
    }

    /**
     * loadContent()
     * The main logic of searches and sections loading is here.
     * runs request and calls setRecyclerView
     */
    public void loadContent() {
        /**
         * check if network is available.
         */
        if (util.isNetworkAvailable(this)) {

            // New lists are created instead of clearing the old ones, because the old lists were
            // passed to the DictionaryItem that is now on the back stack.
            dataItems = new ArrayList();
            viewItems = new ArrayList();

            // shows refreshing on screen
            showRefreshing();

            // hide the floating action button
            hideFloatingButton();

            // reset scrollPosition
            scrollPosition = 0;

            /**
             * switches the section and decides which view to render
             */
            int section = 0;
            // Any section name not listed here maps to -1, and the default branch below only hides
            // the spinner.
            switch (currentSection) {
                case "home":
                    section = 0;
                    break;
                case "cacapalavras":
                    section = 2;
                    break;
                case "cacapalavras_index":
                    section = 3;
                    break;
                case "cacapalavras_form":
                    section = 4;
                    break;
                case "top20":
                    section = 5;
                    break;
                case "novas":
                    section = 6;
                    break;
                case "random":
                    section = 7;
                    break;
                case "definicao":
                    section = 8;
                    break;
                case "sinonimos":
                    section = 9;
                    break;
                case "antonimos":
                    section = 10;
                    break;
                case "relacionadas":
                    section = 11;
                    break;
                case "rimas":
                    section = 12;
                    break;
                case "flexoes":
                    section = 13;
                    break;
                case "exemplos":
                    section = 14;
                    break;
                case "reversa":
                    section = 15;
                    break;
                case "topsinonimos":
                    section = 16;
                    break;
                case "topantonimos":
                    section = 17;
                    break;
                case "toprelacionadas":
                    section = 18;
                    break;
                case "topexemplos":
                    section = 19;
                    break;
                case "topflexoes":
                    section = 20;
                    break;
                case "toprimas":
                    section = 21;
                    break;
                case "topreversa":
                    section = 22;
                    break;
                case "favoritas":
                    section = 1;
                    break;
                default:
                    section = -1;
                    break;
            }

            switch (section) {
                // home
                case 0:
                    // Home shows the word of the day, and its response is rendered as
                    // getWordOfDay.
                    dataProvider.getWordOfDay();
                    break;

                // favoritas
                case 1:
                    /**
                     * Loads favorites section, which is based on SharedPreferences
                     */
                    loadFavoritesView();
                    // Favorites are built locally and rendered straight away, so the reset of
                    // searchWord below is skipped.
                    return;

                // caça palavras
                case 2:
                    // if it is coming from history, search by cachePalavraWord
                    if (searchWord.equals("")) {
                        // An empty searchWord means the page is coming back from history, so the
                        // last word is reused. The word's length is sent as the letter count; for
                        // example, "casa" requests 4 letters.
                        searchWord = cacaPalavrasWord;
                    } else {
                        // if new word came, set cachePalavras Word
                        cacaPalavrasWord = searchWord;
                    }

                    // request word definitions with searchWord and its length
                    dataProvider.getCacaPalavras(searchWord, searchWord.length(), resultPage);

                    // changes searchType to def
                    searchType = "definicao";

                    break;

                // caça palavras index
                case 3:
                    buildCacaPalavrasIndex();
                    requestData("getCacaPalavrasIndex", pseudoResponse);
                    // The index comes from a locally built response and no network request is
                    // made. It still takes this branch only when the network check above passes.
                    return;

                // caça palavras form
                case 4:
                    /**
                     * Form for the number of letters in the definition
                     */

                    // if it is coming from history, search by cachePalavraWord
                    if (searchWord.equals("")) {
                        searchWord = cacaPalavrasWord;
                    } else {
                        // if new word came, set cachePalavras Word and length
                        cacaPalavrasWord = searchWord;
                        cacaPalavrasSize = searchWord.length();
                    }
                    buildCacaPalavrasForm(cacaPalavrasSize, cacaPalavrasWord);

                    // changes searchType to def
                    searchType = "definicao";
                    // Case 4 returns early and skips the reset at the end of this method, so
                    // searchWord is cleared here.
                    searchWord = "";

                    // pass json to request method in requestData
                    requestData("getCacaPalavrasForm", pseudoResponse);
                    return;

                // top20
                case 5:
                    // request
                    dataProvider.getTop20();

                    // changes searchType to def
                    searchType = "definicao";
                    break;

                // Newest
                case 6:
                    // check if it is coming from backstack
                    if (searchWord.equals("")) {
                        // request
                        dataProvider.getNewestWords();

                        // changes searchType to def
                        searchType = "definicao";
                    } else {
                        // nothing to load
                        hideRefreshing();
                        return;
                    }
                    break;

                // Random
                case 7:
                    // request
                    dataProvider.requestRandomWord();

                    // changes searchType to def
                    searchType = "definicao";
                    break;

                // Definicao
                case 8:
                    // check if it is coming from backstack
                    if (!searchWord.equals("")) {
                        dataProvider.getDefinition(searchWord, resultPage);
                        // The definition and search cases return early, so searchWord is not
                        // cleared at the end of this method. renderResponse still needs it for the
                        // back-stack entry, the recent suggestions and the analytics log. An empty
                        // word makes no request.
                        return;
                    } else {
                        hideRefreshing();
                        return;
                    }

                // sinonimos
                case 9:
                    // antonimos
                case 10:
                    // relacionadas
                case 11:
                    // Synonyms, antonyms and related words share one request, told apart by
                    // searchType. handleIntent sets currentSection equal to searchType, which
                    // keeps the two values consistent here.
                    dataProvider.getRelatedWords(searchWord, searchType, resultPage);
                    return;

                case 12:
                    // rimas
                case 13:
                    // flexoes
                case 14:
                    // exemplos
                case 15:
                    // reversa
                    dataProvider.advancedSearch(searchWord, searchType, resultPage);
                    return;

                // top sinonimos
                case 16:
                    // change search type
                    searchType = "sinonimos";
                    // searchType is updated so that the hint and the back-stack entry match the
                    // top list shown.
                    dataProvider.getTopAdvancedSearch("sinonimos");
                    break;

                case 17:
                    // TopAntonimos
                    searchType = "antonimos";
                    dataProvider.getTopAdvancedSearch("antonimos");
                    break;
                case 18:
                    // TopRelacionadas
                    searchType = "relacionadas";
                    dataProvider.getTopAdvancedSearch("relacionadas");
                    break;
                case 19:
                    // TopExemplos
                    searchType = "exemplos";
                    dataProvider.getTopAdvancedSearch("exemplos");
                    break;
                case 20:
                    // TopFlexoes
                    searchType = "flexoes";
                    dataProvider.getTopAdvancedSearch("flexoes");
                    break;
                case 21:
                    // TopRimas
                    searchType = "rimas";
                    dataProvider.getTopAdvancedSearch("rimas");
                    break;
                case 22:
                    // TopReversa
                    searchType = "reversa";
                    dataProvider.getTopAdvancedSearch("reversa");
                    break;
                default:
                    hideRefreshing();
                    return;
            }
            //resets searchword to prevent reload.
            searchWord = "";
        } else {
            // Without a network connection, a locally built error card is rendered instead of
            // making a request.
            showErrorView();
        }
    }

    /**
     * Load favorites section loads favorites section based on SharedPreferences
     */
    public void loadFavoritesView() {
        dataItems = new ArrayList();
        viewItems = new ArrayList();

        // load the favorites array from shared prefs
        String[] favoritas = loadFavoritesArray("favoritas", getApplicationContext());

        // instantiate favoritas items array. convert from java array to a json array
        JSONArray favoritasItens = new JSONArray(Arrays.asList(favoritas));

        // set json object
        JSONObject response = new JSONObject();
        // This builds a response shaped like a server reply, so the normal rendering path can draw
        // favorites. For example, three saved words give
        // {"dataset":[{"view_type":"favoritas","total":"3","favoritas_itens":[...]}]}, with total
        // stored as a string.
        JSONArray dataset = new JSONArray();
        JSONObject d = new JSONObject();
        try {
            // Add the keys
            d.put("view_type", "favoritas");
            d.put("total", "" + favoritas.length);
            d.put("favoritas_itens", favoritasItens);

            // add the item to dataset
            dataset.put(d);

            // set the dataset array
            response.put("dataset", dataset);

        } catch (JSONException e) {
            Log.e(currentSection, "getFavoritasView error: " + e);
        }
        requestData("getFavoritas", response);
    }

    /**
     * Renders an error view
     */
    public void showErrorView() {
        // The same single-item dataset shape is used here, with view_type "error_response_view"
        // and the localized message as desc.
        JSONObject response = new JSONObject();
        JSONArray dataset = new JSONArray();
        JSONObject d = new JSONObject();
        try {
            // Add the keys
            d.put("view_type", "error_response_view");
            d.put("desc", getApplicationContext().getString(R.string.stringErrorResponse));

            // add the item to dataset
            dataset.put(d);

            // set the dataset array
            response.put("dataset", dataset);
        } catch (JSONException e) {
            Log.e(currentSection, "pseudo_json_error_response = error_creating_response " + e);
        }
        requestData("getErrorMsg", response);
    }

    /**
     * Reads the app parameters sent with a response
     *
     * @param appParams app_params object
     */
    private void processAppParams(JSONObject appParams) {
        // Each key has its own try, so a missing or mistyped key keeps only that setting at its
        // previous value. firstInterstitialCount defaults to 7 and otherInterstitialCount to 10.
        // This method is called from doInBackground, so it runs off the main thread.
        try {
            firstInterstitialCount = appParams.getInt("first_interstitial");
        } catch (JSONException e) {
            Log.e(currentSection, "processAppParams = error_parsing_app_params " + e);
        }
        try {
            otherInterstitialCount = appParams.getInt("other_interstitial");
        } catch (JSONException e) {
            Log.e(currentSection, "processAppParams = error_parsing_app_params " + e);
        }
        try {
            reloadAdsOnRefresh = appParams.getBoolean("reload_ads_on_refresh");
        } catch (JSONException e) {
            Log.e(currentSection, "processAppParams = error_parsing_app_params " + e);
        }
        try {
            pageViewsToReloadAds = appParams.getInt("pageviews_to_reload_ads");
        } catch (JSONException e) {
            Log.e(currentSection, "processAppParams = error_parsing_app_params " + e);
        }
        try {
            util.setUserIp(this, appParams.getString("ip"));
        } catch (JSONException e) {
            Log.e(currentSection, "processAppParams = error_parsing_app_params " + e);
        }
        try {
            interstitialAdId = appParams.getString("interstitial_ad_id");
        } catch (JSONException e) {
            Log.e(currentSection, "processAppParams = error_parsing_app_params " + e);
        }
        boolean displayUpdateNotification;
        try {
            displayUpdateNotification = appParams.getBoolean("display_update_notification");
        } catch (JSONException e) {
            Log.e(currentSection, "processAppParams = error_parsing_app_params display_update_notification => " + e);
            // A missing flag counts as false, so no update notification is shown without it.
            displayUpdateNotification = false;
        }
        try {
            // notify the user when a newer version is available
            if (appParams.getInt("actual_version_code") > actualVersionCode && displayUpdateNotification) {
                util.showUpdateNotification(this);
            }
        } catch (JSONException e) {
            Log.e(currentSection, "processAppParams = error_parsing_app_params " + e);
        }
    }

    /**
     * Class for processing Data and Views in a separate (background) thread
     */
    private class RenderContentTask extends AsyncTask<RequestParams, Void, String> {

        // keeps request type across methods
        private String requestType;

        // keeps the json response
        private JSONObject response;

        // keeps track of the empty ad instances
        private int emptyCardCount = 0;

        // keeps track of total card count
        private int cardCount = 0;

        // keeps track of where the last empty ad is
        private int lastEmptyCard = 0;

        /**
         * The background step reads app_params and schedules building the cards on the main
         * thread. onPostExecute then renders the result and updates the ads.
         */
        @Override
        protected String doInBackground(RequestParams... params) {

            // Get the params from request
            RequestParams requestParam = params[0];

            // Get the jsonObject
            JSONObject json_response = requestParam.response;

            // get the request type from thread call
            requestType = requestParam.type;

            // keep the response for onPostExecute
            response = json_response;

            // process appParams
            try {
                // Locally built responses such as favorites, errors and the word-search forms have
                // no app_params. For them this throws, the exception is logged, and rendering goes
                // on.
                JSONObject appParams = json_response.getJSONObject("app_params");
                processAppParams(appParams);

            } catch (Exception e) {
                Log.e(currentSection, "DI_RENDER_CONTENT = error_parsing_app_params " + requestType + " error: " + e);
            }

            // set the main dataset up
            if (viewItems.size() == 0) {
                try {
                    JSONArray dataset = json_response.getJSONArray("dataset");
                    datasetSize = dataset.length();

                    /**
                     * create the views on the main thread
                     */
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The cards are built in a runnable posted to the main looper. It is queued
                    // before doInBackground returns, so it runs ahead of onPostExecute, and
                    // renderResponse then finds dataItems and viewItems already filled.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            adManager.resetNativeAdIndex();

                            /**
                             * Create the views and data objects for the adapter
                             * remember datasetSize is the size of JSON fromAPI
                             * make sure they're both in Sync.
                             * Set all the JSON items with proper position
                             */
                            try {
                                JSONObject item;
                                for (int i = 0; i < datasetSize; i++) {

                                    item = dataset.getJSONObject(i);
                                    // item_position records the index in the server dataset, not
                                    // the index in dataItems. Dropped ads and items without a view
                                    // shift the list index, so removeCard matches on this value
                                    // instead.
                                    item.put("item_position", i);
                                    try {
                                        /**
                                         * special handling for ads
                                         */
                                        if (item.getString("view_type").contentEquals("native_unified_ad") ||
                                                item.getString("view_type").contentEquals("native_content_ad") ||
                                                item.getString("view_type").contentEquals("native_app_install_ad")) {

                                            // create new json to create an empty card
                                            JSONObject adItem;

                                            adItem = new JSONObject();
                                            adItem.put("view_type", "empty_card_ad");
                                            // A null view from the factory drops the ad slot
                                            // entirely.
                                            Object newAd = DiViewFactory.createDiView(DiHomeActivity.this, adItem);
                                            if(newAd != null) {
                                                // keep at least two cards between ads
                                                if ((cardCount - lastEmptyCard) >= 2) {
                                                    emptyCardCount++;
                                                    cardCount++;
                                                    // add the data and views to the lists
                                                    viewItems.add(newAd);
                                                    dataItems.add(adItem);
                                                    lastEmptyCard = cardCount;
                                                }
                                            }
                                        } else {
                                            /**
                                             * This creates the empty view.
                                             * Then adds the item contents to it
                                             */
                                            Object view;
                                            // Items the factory returns null for are skipped and
                                            // leave neither a data entry nor a view entry.
                                            if ((view = DiViewFactory.createDiView(DiHomeActivity.this, item)) != null) {
                                                cardCount++;
                                                // add the data and views to the lists
                                                viewItems.add(view);
                                                dataItems.add(item);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(currentSection,
                                                "DI_RENDER_CONTENT = error_creating diView: "
                                                        + e + item.getString("view_type"));
                                        dataItems.add(item);
                                    }
                                }
                                // Create footer view object
                                View footerView = new DiViewFactory.FooterView(DiHomeActivity.this);

                                // add to view Items
                                viewItems.add(footerView);

                            } catch (JSONException e) {
                                Log.e(currentSection, "RenderContent dataset " + e.getMessage());
                            }
                        }
                    });
                } catch (JSONException e) {
                    Log.e(currentSection, "RenderContent dataset " + e.getMessage());
                }
            }

            // generate a fake result for onPostExecute to run
            return "EXECUTED";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {

            /**
             * Remove previous/old Ads and reload it.
             */
            if (viewItems.size() > 0 && !adsEnabled) {
                // This runs on the main thread before the background step, while the previous
                // page's lists are still in place.
                removeAllAdCards();
            }

            /**
             * reload the native ads when refreshing
             */
            if(refreshing && !adsEnabled) {

                adManager.clearNativeAds();
                adManager.setupNativeAds(5);
            }
        }

        @Override
        protected void onPostExecute(String v) {

            // render the views
            try {
                renderResponse(requestType, response);

            } catch (Exception e) {
                Log.e(currentSection, "Error onPostExecute GenerateDiViews RenderContent_delayed  " + e.getMessage());
            }

            /**
             * this should be the last thing executed
             * updating ads, replace or insert
             */
            if (reloadingAds) {

                if (!adsEnabled) {
                    if (adManager.hasNativeAds()) {
                        // fill the native ad slots
                        insertAdCards("YOUR_NATIVE_AD_UNIT_ID");
                    }
                } else {
                    replaceEmptyCardsWithAds();
                }
                reloadingAds = false;
            } else {
                // newly loaded content: load one ad per empty card
                if(adsEnabled) {
                    adManager.clearNativeAds();
                    adManager.setupNativeAds(emptyCardCount);
                }
            }
        }
    }

    /**
     * This compares the installed version with the stored one to detect a fresh install or upgrade
     * and to decide whether to show the rate-app dialog.
     */
    private class VersionCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String v) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * This runs off the main thread, so every dialog it opens is posted with runOnUiThread.
         */
        @Override
        protected String doInBackground(String... params) {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(DiHomeActivity.this);
            // A stored value of -1 means no version was ever saved, which is treated as a fresh
            // install below.
            int oldVersionCode = settings.getInt("version_code", -1);
            boolean showRate = settings.getBoolean("show_rate_dialog", true);
            long appExecCount = settings.getLong("total_app_executions", 0) + 1;

            // get current year
            int actualYear = Calendar.getInstance().get(Calendar.YEAR);
            SharedPreferences.Editor editor = settings.edit();
            // date
            String sinceDate = "\u00a9 2006-" + actualYear + " " +
                    getResources().getString(R.string.stringDiAppSince) + ".";
            editor.putString("di_app_since", sinceDate).apply();

            if (actualVersionCode == oldVersionCode) {
                // if it is the "same" version, check if it is a day after dialog was shown

                // check if rate dialog has already been shown at least once
                Long lastRateDialog = settings.getLong("last_rate_dialog_show", 0);

                // if it is 0, set a new value
                if (lastRateDialog == 0) {
                    lastRateDialog = System.currentTimeMillis();
                    editor.putLong("last_rate_dialog_show", lastRateDialog).apply();
                }

                // check if rate dialog is enabled, if yes, continue
                if (showRate) {
                    if (appExecCount >= 3) {
                        // One day must pass since the dialog was last shown. It also needs
                        // show_rate_dialog enabled and at least 3 counted executions.
                        if (System.currentTimeMillis() >= (lastRateDialog + DateUtils.DAY_IN_MILLIS)) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    util.showRateAppDialog(DiHomeActivity.this);
                                }
                            });

                            editor.putLong("last_rate_dialog_show", System.currentTimeMillis()).apply();
                        }
                    }
                }

                // The execution counter is stored only on launches where the version is unchanged.
                // After a fresh install, launch 1 stores nothing, launches 2 to 4 store 1, 2 and
                // 3, and launch 4 is the first that can show the dialog.
                editor.putLong("total_app_executions", appExecCount).apply();
            } else {
                if (oldVersionCode == -1) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("version", actualVersionCode);
                    util.logEvent(DiHomeActivity.this, "AppInstall", bundle);
                    Intent intro = new Intent(DiHomeActivity.this, IntroActivity.class);
                    // The intro screen opens only on a fresh install, and the rating dialog opens
                    // as well.
                    startActivity(intro);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            util.showRatingDialog(DiHomeActivity.this);
                        }
                    });

                    // This notification reaches the volley callback, which ignores it.
                    dataProvider.notifyInstall();
                } else {
                    // A lower version than the stored one matches neither branch. The newer stored
                    // code is still overwritten by the put below.
                    if (actualVersionCode > oldVersionCode) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                util.showRatingDialog(DiHomeActivity.this);
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putLong("version", actualVersionCode);
                        util.logEvent(DiHomeActivity.this, "AppUpgrade", bundle);

                        dataProvider.notifyUpgrade();
                    }
                }
            }
            // The current code is always stored, so the next launch takes the unchanged-version
            // path.
            editor.putInt("version_code", actualVersionCode).apply();
            return "EXECUTED";
        }
    }

    /**
     * Helper class for request parameters/json passing
     */
    private static class RequestParams {
        /**
         * This pairs a request type with its JSON response so both can be passed to
         * RenderContentTask as a single argument.
         */
        String type;
        JSONObject response;

        RequestParams(String type, JSONObject json_response) {
            this.type = type;
            this.response = json_response;
        }
    }

    /**
     * initVolleyCallback
     * callback method for volley dataprovider
     */
    void initVolleyCallback() {
        // This callback must exist before dataProvider is built, because the provider's
        // constructor receives mCallback. That is why onCreate calls initVolleyCallback before
        // creating DiVolleyDataProvider.
        mCallback = new VolleyCallback() {
            @Override
            public void notifySuccess(String requestType, JSONObject json_response) {

                // install/upgrade notifications have nothing to render
                if (!requestType.equals("notifyInstall") && !requestType.equals("notifyUpgrade")) {
                    // call request method
                    requestData(requestType, json_response);
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Log.e(currentSection, "initVolleyCallback requestType: " + requestType + " error: " + error);
                // A failed request shows the error card and then stops the spinner.
                showErrorView();
                hideRefreshing();
            }
        };
    }


    /**
     * builds the caça palavras form
     *
     * @param listItemsNumber number of items
     */
    public void buildCacaPalavrasForm(int listItemsNumber, String word) {
        // set cacapalavras section
        cacaPalavrasSize = listItemsNumber;
        // Building the form also switches currentSection to "cacapalavras_form", which
        // renderResponse uses later for its analytics log.
        cacaPalavrasWord = word;
        currentSection = "cacapalavras_form";

        // instantiate empty json objects
        JSONArray dataset = new JSONArray();
        pseudoResponse = null;
        pseudoResponse = new JSONObject();
        JSONObject d = new JSONObject();
        try {

            // Add the object keys
            d.put("view_type", "cacapalavras_form");
            // For example, size 4 and word "casa" give
            // {"dataset":[{"view_type":"cacapalavras_form","size":4,"word":"casa"}]}.
            d.put("size", listItemsNumber);
            d.put("word", word);

            // add the item to dataset
            dataset.put(d);

            // set the dataset array
            pseudoResponse.put("dataset", dataset);
        } catch (JSONException e) {
            Log.e(currentSection, "getCacaPalavrasForm " + "error: " + e);
        }
    }

    /**
     * builds the caça palavras index
     */
    public void buildCacaPalavrasIndex() {
        // instantiate empty json objects
        JSONArray dataset = new JSONArray();
        pseudoResponse = null;
        pseudoResponse = new JSONObject();
        JSONObject d = new JSONObject();
        try {
            // Add the object keys
            d.put("view_type", "cacapalavras_index");

            // add the item to dataset
            dataset.put(d);

            // set the dataset array
            pseudoResponse.put("dataset", dataset);
        } catch (JSONException e) {
            Log.e(currentSection, "getCacaPalavrasIndex " + "error: " + e);
        }
    }

    /**
     * Refresh view called when user swipes recyclerview
     */
    public void refreshView() {

        // hide keyboard
        DiHomeActivity.hideKeyboard(this);

        // shows refreshing animation
        showRefreshing();

        // get first visible view in list
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // last visible view
        int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        // save the scroll position in the top backstack item
        if (!backStack.isEmpty()) {
            // The first visible position is stored in the top entry. goBack later reads it back
            // into scrollPosition.
            DictionaryItem d = (DictionaryItem) backStack.pop();
            d.setScrollPosition(position);
            backStack.push(d);
        }

        // clear recyclerview with animations
        if (recyclerView.getAdapter() != null && showCardAnimation) {
            // In this branch loadContent is called by clearRecyclerAnimated, once its animations
            // end.
            if (recyclerView.getAdapter().getClass().getName().equals(CardAdapter.class.getName())) {
                // clearRecyclerAnimated will call loadContent as callback action
                clearRecyclerAnimated();
            }
        } else {
            // clear adapter
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getClass().getName().equals(CardAdapter.class.getName())) {
                CardAdapter adapter = (CardAdapter) recyclerView.getAdapter();
                adapter.clear();
            }
            // load the content
            loadContent();

        }
    }

    /**
     * Show refreshing animation
     * Check if it is already refreshing..
     */
    public void showRefreshing() {
        // The spinner is started only if it is not already showing.
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        // hide floating button
        hideFloatingButton();
    }

    /**
     * Hide Refreshing (Swipe to Refresh)
     */
    public void hideRefreshing() {

        // The refreshing flag is cleared 500 ms after the spinner stops. Until then the list's
        // touch listener keeps consuming touches.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            // clear the refreshing flag after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshing = false;
                }
            }, 500);
        }

        // show the button
        showFloatingButton();
    }

    /**
     * This replaces first empty ad with ads.
     * @param adView the ad.
     * @param adUnitId AdUnitId
     * @throws JSONException any parsing error
     */
    public void replaceFirstEmptyCardWithAd(Object adView, String adUnitId) throws JSONException {

        // set the main dataset up
        if (!dataItems.isEmpty() && !viewItems.isEmpty()) {

            // flag for replacing only the first emptyAd
            int firstEmpty = 0;

            for (int i = 0; i < dataItems.size(); i++) {

                // check if it is one of the empty native ad slots
                if (((JSONObject) dataItems.get(i)).getString("view_type").equals("empty_card_ad") &&
                        firstEmpty == 0) {

                    // replace the viewItem
                    viewItems.set(i, adView);

                    JSONObject adItem;
                    // instantiate empty json objects
                    adItem = new JSONObject();

                    // replace the dataItem
                    adItem.put("view_type", "native_unified_ad");
                    adItem.put("size", "large");
                    adItem.put("ad_unit_id", adUnitId);
                    adItem.put("height", "auto");
                    adItem.put("width", "auto");

                    // replace
                    dataItems.set(i, adItem);

                    // The flag limits the replacement to the first empty slot. The loop still
                    // visits every remaining item.
                    firstEmpty = 1;

                    // updates the recyclerview
                    recyclerView.getAdapter().notifyItemChanged(viewItems.size());
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            // invalidate topcard
            updateTopCard();
        }
    }

    /**
     * This replaces all empty ads on the dataset with current nativeads.
     */
    public void replaceEmptyCardsWithAds() {

        try {
            // set the main dataset up
            if (!dataItems.isEmpty() && !viewItems.isEmpty()) {

                for (int i = 0; i < dataItems.size(); i++) {
                    // keep track of data view
                    JSONObject dataItem = (JSONObject) dataItems.get(i);

                    // get the native ad
                    Object adView = adManager.nextNativeAd();

                    // check if it is one of the empty native ad slots
                    if (dataItem.getString("view_type").equals("empty_card_ad")) {

                        JSONObject adItem;
                        // instantiate empty json objects
                        adItem = new JSONObject();

                        // in case no ads were found...
                        if (adView == null) {
                            // replace the dataItem
                            adItem.put("view_type", "empty_card_ad");

                            // create the ad stub..
                            adView = DiViewFactory.createDiView(DiHomeActivity.this, adItem);
                        } else {
                            // replace the dataItem
                            adItem.put("view_type", "native_unified_ad");
                            adItem.put("size", "large");
                            adItem.put("ad_unit_id", "YOUR_NATIVE_AD_UNIT_ID");
                            adItem.put("height", "auto");
                            adItem.put("width", "auto");

                        }

                        // set the view
                        viewItems.set(i, adView);
                        // update the json
                        dataItems.set(i, adItem);
                    } else {
                        // invalidates view so animations can play...
                        View view = (View) viewItems.get(i);
                        // Non-ad cards are invalidated so that their animations can play again
                        // after the adapter is notified.
                        view.invalidate();
                    }
                }

                // force recreations of viewholders, to avoid recycling.
                recyclerView.getAdapter().notifyItemChanged(viewItems.size());
                recyclerView.getAdapter().notifyDataSetChanged();

                // invalidate topcard
                updateTopCard();
            }
        } catch (Exception e) {
            Log.e(currentSection, "checkEmptyCardsAndReplace error: " + e.getMessage());
        }
    }

    /**
     * Bulk replace all ad cards with empty ad cards
     */
    public void removeAllAdCards() {

        try {
            // set the main dataset up
            if (!dataItems.isEmpty() && !viewItems.isEmpty()) {

                // Every kind of ad slot, including existing stubs, is turned back into an empty
                // stub, so the positions stay reserved for the next batch of ads.
                for (int i = 0; i < dataItems.size(); i++) {

                    // check if it is one of the native ad slots
                    if (((JSONObject) dataItems.get(i)).getString("view_type").equals("empty_card_ad") ||
                            ((JSONObject) dataItems.get(i)).getString("view_type").contentEquals("native_unified_ad") ||
                            ((JSONObject) dataItems.get(i)).getString("view_type").contentEquals("native_content_ad") ||
                            ((JSONObject) dataItems.get(i)).getString("view_type").contentEquals("native_app_install_ad")) {

                        // new json stuff
                        JSONObject adItem = new JSONObject();
                        adItem.put("view_type", "empty_card_ad");

                        // create the ad stub..
                        Object adView = DiViewFactory.createDiView(DiHomeActivity.this, adItem);

                        // replace the viewItem
                        viewItems.set(i, adView);

                        // replace the dataItem
                        dataItems.set(i, adItem);
                    }
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(currentSection, "removeAllAdCard error: " + e.getMessage());
        }
    }

    /**
     * Removes card from dataItems and viewHolders
     *
     * @param position int card id
     */
    public void removeCard(int position) {

        for (int i = 0; i < dataItems.size(); i++) {

            JSONObject item = (JSONObject) dataItems.get(i);
            try {
                // Cards are matched on item_position from the server dataset, not on their index
                // in dataItems.
                if (item.getInt("item_position") == position) {
                    viewItems.remove(i);
                    recyclerView.getAdapter().notifyItemRemoved(i);
                    dataItems.remove(i);
                }
            } catch (JSONException e) {
                Log.e(currentSection, "removeCard error: " + e.getMessage());
            }
        }
    }

    /**
     * Inserts native ads (empty cards will be swapped with ad views)
     *
     * @param adid id of placement
     */
    public void insertAdCards(String adid) {

        try {
            // set the main dataset up
            if (!dataItems.isEmpty() && !viewItems.isEmpty()) {

                for (int i = 0; i < dataItems.size(); i++) {

                    // keep track of data view
                    JSONObject dataItem = (JSONObject) dataItems.get(i);

                    // check if the slot is marked as native ad
                    if (dataItem.getString("view_type").equals("empty_card_ad") ||
                            dataItem.getString("view_type").contentEquals("native_unified_ad") ||
                            dataItem.getString("view_type").contentEquals("native_content_ad") ||
                            dataItem.getString("view_type").contentEquals("native_app_install_ad")) {

                        // get an ad from the manager
                        Object adView = adManager.nextNativeAd();

                        // if there is no ad available, insert empty card.
                        if (adView == null) {
                            // new json stuff
                            JSONObject adItem = new JSONObject();
                            adItem.put("view_type", "empty_card_ad");

                            // create the ad stub..
                            adView = DiViewFactory.createDiView(DiHomeActivity.this, adItem);
                        }

                        // replace the viewItem
                        viewItems.set(i, adView);

                        JSONObject adItem;
                        // instantiate empty json objects
                        adItem = new JSONObject();

                        // replace the dataItem
                        adItem.put("view_type", "native_unified_ad");
                        adItem.put("size", "large");
                        adItem.put("ad_unit_id", adid);
                        adItem.put("height", "auto");
                        adItem.put("width", "auto");

                        dataItems.set(i, adItem);
                    }
                }
                // force recreations of viewholders, to avoid recycling.
                recyclerView.getAdapter().notifyItemChanged(viewItems.size());
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(currentSection, "insertAllAdCard error: " + e.getMessage());
        }
    }

    /**
     * Go Back Logic, comes back to last visited page
     */
    public void goBack() {
        DictionaryItem d;
        if (backStack.size() > 1) {
            // discart current item
            backStack.pop();

            // get the last one
            d = (DictionaryItem) backStack.pop();

            // assume previous request parameters
            searchWord = d.getSearchWord();
            searchType = d.getSearchType();
            currentSection = d.getSection();

            // restore scroll position
            scrollPosition = d.getScrollPosition();

            // get previous view items and data items
            dataItems = d.getDataItems();
            viewItems = d.getViewItems();

            // from same item
            reloadingAds = true;

            // render the previous response again
            requestData(d.getRequestType(), d.getResponse());

        } else {
            showExitDialog();
        }
    }

    /**
     * called when back button is pressed
     * when goBack is running, it will activate an animation through recyclerview which clears
     * visible items and calls goBack() method to load previous page in backStack
     */
    @Override
    public void onBackPressed() {

        // get the drawerlayout
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first and only closes.
        if (drawer.isDrawerOpen(Gravity.START)) {
            // close the drawer
            drawer.closeDrawer(Gravity.START);
        } else {
            // The top entry is the current page, so going back needs at least two entries. With
            // one or none, the exit dialog is shown.
            if (backStack.size() > 1) {
                hideFloatingButton();
                goBackStackAnimated();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * Starts goBack stack animation
     */
    public void goBackStackAnimated() {
        // get size of visible items
        int listSize = viewItems.size();
        // The counters are reset before any animation starts. The end listener that brings
        // animationEnded level with animationStarted clears the adapter and calls goBack exactly
        // once.
        animationStarted = 0;
        animationEnded = 0;

        // get the first visible view id
        int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // last visible view
        int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        // keep the biggest position.
        int position = (firstPosition > listSize ? firstPosition : listSize);

        // animate visible cards
        if (position > 0 && showCardAnimation) {
            // set the animation
            int delta = 0;
            for (int i = firstPosition; i <= lastPosition; i++) {

                try {
                    final View v = recyclerView.findViewHolderForAdapterPosition(i).itemView;

                    // add a 80ms delay
                    int delay;
                    // The cards leave one after another, 80 ms apart. The first visible card
                    // starts at 0 ms, the second at 80 ms and the third at 160 ms, and each fade
                    // takes 200 ms.
                    delay = (delta != 0 ? delta * 80 : 0);
                    delta++;

                    // define animation
                    v.animate().translationX(v.getWidth()).alpha(0f).setDuration(200).setStartDelay(delay)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    animationEnded++;
                                    if (animationStarted == animationEnded) {
                                        // clear list after animation is complete
                                        CardAdapter adapter = (CardAdapter) recyclerView.getAdapter();
                                        adapter.clear();
                                        // load the previous items
                                        goBack();
                                    }
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    animationStarted++;
                                }
                            });
                } catch (Exception e) {
                    Log.e(currentSection, "goBackStackAnimated Error " + e.getMessage());
                }
            }
        } else {
            // clear adapter
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getClass().getName().equals(CardAdapter.class.getName())) {
                CardAdapter adapter = (CardAdapter) recyclerView.getAdapter();
                adapter.clear();
            }
            Handler handler = new Handler();
            // Without card animation, goBack is delayed by 300 ms after the adapter is cleared.
            handler.postDelayed(new Runnable() {
                public void run() {
                    viewItems.clear();
                    goBack();
                }
            }, 300);
        }
    }

    /**
     * Sets adapter with animation
     *
     * @param adapter card adapter
     */
    public void setAdapterWithAnimation(CardAdapter adapter) {
        // define animation resources
        LayoutAnimationController controllerEnter =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_cards_enter);

        LayoutAnimationController controllerFade =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_cards_fade);

        // With card animation turned off, the cards still appear using the fade layout animation.
        if (showCardAnimation) {
            recyclerView.setLayoutAnimation(controllerEnter);
        } else {
            recyclerView.setLayoutAnimation(controllerFade);
        }

        // hide keyboard
        DiHomeActivity.hideKeyboard(this);

        recyclerView.setAdapter(adapter);
        // scrollPosition is 0 for newly loaded content and the saved value after goBack.
        recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
    }

    /**
     * Animates the visible cards out and then loads the content
     */
    public void clearRecyclerAnimated() {
        // get size of visible items
        int listSize = viewItems.size();
        animationStarted = 0;
        animationEnded = 0;

        // get the first visible view id
        int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        // last visible view
        int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() + 1;

        // keep the biggest position.
        int position = (firstPosition > listSize ? firstPosition : listSize);

        // animate visible cards
        if (position > 0 && showCardAnimation) {
            // set the animation
            int delta = 0;
            for (int i = firstPosition; i <= lastPosition; i++) {

                try {
                    // The card view's parent is the row the adapter placed it in, so the parent is
                    // the view that gets animated.
                    final View v = (View) ((ViewGroup) viewItems.get(i)).getParent();

                    // add a 80ms delay
                    int delay;
                    delay = (delta != 0 ? delta * 80 : 0);
                    delta++;

                    // define animation
                    v.animate().translationX(v.getWidth()).alpha(0f).setDuration(200).setStartDelay(delay)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    animationEnded++;
                                    if (animationStarted == animationEnded) {
                                        // clear list after animation is complete
                                        try {
                                            CardAdapter adapter = (CardAdapter) recyclerView.getAdapter();
                                            adapter.clear();
                                        } catch (Exception e) {
                                            Log.e("clearrvanimated", "ClearRvAnimated Error: trying to clear mRecyclerView: " + e.toString());
                                        }
                                        // Content loads only after the last card animation ends.
                                        // refreshView depends on this call when animations are on.
                                        loadContent();
                                    }
                                }

                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    animationStarted++;
                                }
                            });
                } catch (Exception e) {
                    Log.e("clearrvanimated", "ClearRvAnimated Error: position: " + i + " errorMsg: " + e.getMessage());
                }
            }
        } else {
            // clear adapter
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getClass().getName().equals(CardAdapter.class.getName())) {
                CardAdapter adapter = (CardAdapter) recyclerView.getAdapter();
                adapter.clear();
            }
            loadContent();
        }
    }

    /**
     * Shows the exit dialog
     */
    public void showExitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.styleAlertDialog);
        dialogBuilder.setTitle(getString(R.string.stringExitTitle)).setMessage(getString(R.string.stringExitMessage) + "?")
                .setIcon(R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.stringExitConfirm, null)
                .setNegativeButton(R.string.stringExitCancel, null);

        // setup the dialog
        final AlertDialog dialog = dialogBuilder.create();

        final View rootView = dialog.getWindow().getDecorView().getRootView();

        // The reveal has to wait until the dialog is shown, when its window's decor view exists.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // show the dialog with reveal
                util.showViewWithReveal(rootView);
            }
        });

        // show the dialog
        dialog.show();

        // The buttons are fetched after show(), because an AlertDialog creates them only when it
        // is shown. Setting click listeners directly replaces automatic dismissal, so
        // hideDialogWithReveal closes the dialog.
        Button positive, negative;

        // adding reveal to either button
        positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                util.hideDialogWithReveal(dialog);
                finish();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                util.hideDialogWithReveal(dialog);
            }
        });
    }

    /**
     * Load favorites array, saved in shared preferences
     *
     * @param name    string
     * @param context app context
     * @return string[] favorites in shared prefs
     */
    public String[] loadFavoritesArray(String name, Context context) {
        // Favorites are stored as name_size plus one key per index in the "PREFS_NAME" file. For
        // example, ["casa", "mesa"] is stored as favoritas_size=2, favoritas_0="casa" and
        // favoritas_1="mesa". With no size key the result is an empty array, and a missing index
        // key becomes a null entry.
        SharedPreferences pref = context.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
        int size = pref.getInt(name + "_size", 0);

        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = pref.getString(name + "_" + i, null);
        return array;
    }

    /**
     * Save favorites array
     *
     * @param array   string
     * @param name    favoritas
     * @param context app context
     */
    public void saveFavorites(String[] array, String name, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS_NAME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // When the list shrinks, the old keys past the new size stay in the file. They are never
        // read, because loading stops at the stored size.
        editor.putInt(name + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(name + "_" + i, array[i]);
        editor.apply();
    }

    /**
     * Add a word to favorites
     *
     * @param word word to add
     * @return boolean
     */
    public boolean addFavorite(String word) {
        ArrayList newfavorites = new ArrayList<>(Arrays.asList(favorites));
        // Words are lowercased before they are stored, and a duplicate is not added again. The
        // list is saved and the event logged even when nothing changed, and the method always
        // returns true.
        if (!newfavorites.contains(word.toLowerCase()))
            newfavorites.add(word.toLowerCase());
        favorites = null;
        favorites = new String[newfavorites.size()];
        newfavorites.toArray(favorites);
        saveFavorites(favorites, "favoritas", getApplicationContext());

        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        util.logEvent(this, "AddFavoritas", bundle);

        return true;
    }

    public boolean isFavorite(String word) {
        // The lookup lowercases its input to match the lowercased stored words, so the check
        // ignores case.
        return Arrays.asList(favorites).contains(word.toLowerCase());
    }

    /**
     * Remove a word from favorites
     *
     * @param word word to remove
     * @return boolean
     */
    public boolean removeFavorite(String word) {
        ArrayList newfavorites = new ArrayList<>(Arrays.asList(favorites));
        // Only the first matching entry is removed. An absent word leaves the list unchanged, but
        // it is still saved and logged.
        newfavorites.remove(word.toLowerCase());
        favorites = null;
        favorites = new String[newfavorites.size()];
        newfavorites.toArray(favorites);
        saveFavorites(favorites, "favoritas", getApplicationContext());

        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        util.logEvent(this, "RemoveFavoritas", bundle);

        return true;
    }

    /**
     * updates the top card during swaps
     */
    public void updateTopCard() {
        // invalidate top card
        if (!backStack.isEmpty()) {
            // The top entry is replaced with one that keeps its request type and response but
            // takes the current word, type, section, scroll position and lists. After ads are
            // swapped in, a later back navigation then shows the swapped cards.
            DictionaryItem pop = (DictionaryItem) backStack.pop();

            /**
             * replace the top item with the current state, keeping its request type and response
             */
            DictionaryItem topCard = new DictionaryItem(pop.getRequestType(), pop.getResponse(), searchWord, searchType,
                    currentSection, scrollPosition, dataItems, viewItems);

            // push the new/updated topcard
            backStack.push(topCard);
        }
    }

    /**
     * Gets user choice regarding card animation
     */
    public void loadCardAnimationPreference() {
        SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        showCardAnimation = userPreferences.getBoolean("preference_show_card_animation", true);
    }

    /**
     * Updates search text on toolbar
     */
    public void updateSearchText() {
        String s = "";
        if (searchWord == null || searchWord.equals("")) {
            s += getResources().getString(R.string.stringSearchHint) + " ";
        } else {
            // With a word loaded, the text reads as the word, a dash and the type. For example,
            // "casa" with "sinonimos" shows "casa - " followed by the localized synonyms label,
            // then capitalized.
            s += searchWord + " - ";
        }

        String searchTypeString = "";
        switch (searchType) {
            case "definicao":
                searchTypeString += getResources().getString(R.string.stringDefinicao);
                break;

            case "antonimos":
                searchTypeString += getResources().getString(R.string.stringAntonimos);
                break;

            case "sinonimos":
                searchTypeString += getResources().getString(R.string.stringSinonimos);
                break;

            case "relacionadas":
                searchTypeString += getResources().getString(R.string.stringRelacionadas);
                break;
            case "flexoes":
                searchTypeString += getResources().getString(R.string.stringFlexoes);
                break;
            case "rimas":
                searchTypeString += getResources().getString(R.string.stringRimas);
                break;
            case "exemplos":
                searchTypeString += getResources().getString(R.string.stringExemplos);
                break;
            case "reversa":
                searchTypeString += getResources().getString(R.string.stringReversa);
                break;
            case "cacapalavras":
                searchTypeString += getResources().getString(R.string.stringCacaPalavras);
                break;
        }
        s += searchTypeString;
        final String finalS = s;
        // run on main looper
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchEditText.setText(util.formatText(finalS));
            }
        });
    }

    /**
     * Renders the final view
     *
     * @param requestType   string (type of request)
     * @param json_response DiJsonObject
     */
    public void renderResponse(String requestType, JSONObject json_response) {

        // hide refreshing with delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideRefreshing();
            }
        }, 500);

        // keeps the current state for the back stack
        DictionaryItem dictionaryItem = new DictionaryItem(requestType, json_response, searchWord,
                searchType, currentSection, scrollPosition, dataItems, viewItems);

        // if it is coming from refreshing events, pop the previous item
        // this is because the content has been updated and the old one can be discart.
        if (refreshing) {
            // A pull-to-refresh replaces the top entry instead of adding a new one, so going back
            // skips the outdated copy of the same page.
            if (!backStack.empty()) {
                backStack.pop();
                // clear flag
                refreshing = false;
            }
        }

        // save into stack
        backStack.push(dictionaryItem);

        // final set adapter to recyclerview
        setAdapterWithAnimation(new CardAdapter(dataItems, viewItems, DiHomeActivity.this));

        // check the default navigation item
        navigationView.setCheckedItem(R.id.defaultNav);

        // updates current section and search type, based on final setup
        switch (requestType) {
            // These cases fall through on purpose. Each if sets the section only for its own
            // request type, so getReversa keeps "reversa" as the later ifs are skipped, and every
            // path stops at the break after getDefinition.
            case "getReversa":
                currentSection = "reversa";
            case "getRimas":
                if (requestType.equals("getRimas")) {
                    currentSection = "rimas";
                }
            case "getFlexoes":
                if (requestType.equals("getFlexoes")) {
                    currentSection = "flexoes";
                }
            case "getExemplos":
                if (requestType.equals("getExemplos")) {
                    currentSection = "exemplos";
                }
            case "getDefinition":
                if (requestType.equals("getDefinition")) {
                    currentSection = "definicao";
                }
                break;

            case "getTopBuscaAvancada":
                resultPage = 1;
                switch (currentSection) {
                    case "topreversa":
                        navigationView.setCheckedItem(R.id.top_reversa_item);
                        break;

                    case "topsinonimos":
                        navigationView.setCheckedItem(R.id.top_sinonimos_item);
                        break;

                    case "topantonimos":
                        navigationView.setCheckedItem(R.id.top_antonimos_item);
                        break;

                    case "toprelacionadas":
                        navigationView.setCheckedItem(R.id.top_relacionadas_item);
                        break;

                    case "topexemplos":
                        navigationView.setCheckedItem(R.id.top_exemplos_item);
                        break;

                    case "topflexoes":
                        navigationView.setCheckedItem(R.id.top_flexoes_item);
                        break;

                    case "toprimas":
                        navigationView.setCheckedItem(R.id.top_rimas_item);
                        break;
                }
                break;

            // top20 has been set
            case "getTop20":
                currentSection = "top20";
                resultPage = 1;
                navigationView.setCheckedItem(R.id.top20_item);
                searchType = "definicao";
                break;

            // newest has been set
            case "getMaisNovas":
                currentSection = "novas";
                navigationView.setCheckedItem(R.id.newest_item);
                searchType = "definicao";
                break;

            // word of day has been set
            case "getWordOfDay":
                currentSection = "home";
                navigationView.setCheckedItem(R.id.home_item);
                break;

            // favoritas has been set
            case "getFavoritas":
                currentSection = "favoritas";
                searchType = "definicao";
                navigationView.setCheckedItem(R.id.favoritas_item);
                resultPage = 1;
                break;
        }

        /**
         * Avoid from main thread.
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Screen views are logged only after the worker thread in onCreate has set
                // analytics. Renders that happen before that are not logged.
                if (analytics != null) {
                    if (currentSection.equals("cacapalavras_form")) {
                        // log analytics for CacaPalavras definition
                        util.logScreenView(getApplicationContext(), currentSection, cacaPalavrasSize + "-letras");
                        // The letter count is reset after the form is logged, so the next form
                        // starts from 0.
                        cacaPalavrasSize = 0;
                        cacaPalavrasWord = "";
                    } else {
                        if (currentSection.equals("cacapalavras")) {
                            // log analytics for CacaPalavras definition
                            util.logScreenView(getApplicationContext(), currentSection, cacaPalavrasWord.length() + "-letras" + "/" + cacaPalavrasWord);
                        } else {
                            // log analytics for searchterm
                            util.logScreenView(getApplicationContext(), currentSection, searchWord);
                        }
                    }
                }
            }
        }).start();

        // reload the native ads after the configured number of page views
        if (!adsEnabled && ++pageViewsSinceAdReload >= pageViewsToReloadAds) {
            // reset current ads.
            removeAllAdCards();

            // clear ads list.
            adManager.clearNativeAds();

            // fetch some ads again
            adManager.setupNativeAds(5);

            // reset counter
            pageViewsSinceAdReload = 0;
        }

        // anyway increment pageview counter and handle interstitial
        pageViewCount++;

        // if the interad is not null, show it.
        if (AdManager.getInterstitialAd() != null) {
            InterstitialAd interstitialAd = AdManager.getInterstitialAd();
            if (interstitialAd != null) {
                Log.d("DIADMANAGER", "interstitial already loaded.");
                // With the defaults, the first interstitial appears once 7 pages have been
                // rendered. The counter then restarts, and each later one appears when it reaches
                // exactly 10 pages.
                if (!firstInterstitialShown) {
                    if (pageViewCount >= firstInterstitialCount) {
                        Log.d("DIADMANAGER", "first interstitial displayed. PAGEVIEW_COUNT = " + pageViewCount);
                        interstitialAd.show(this);
                        firstInterstitialShown = true;
                        pageViewCount = 0;
                    }
                    // after the first interstitial, show one every otherInterstitialCount page views
                } else {
                    if (pageViewCount == otherInterstitialCount) {
                        interstitialAd.show(this);
                        pageViewCount = 0;
                    }
                }
            } else {
                Log.d("DIADMANAGER", "interstitial not loaded yet. PAGEVIEW_COUNT = " + pageViewCount);
            }
        } else {
            Log.d("DIADMANAGER", "retrying to load interstitial.");
            // When no interstitial is held, one is requested here. It is used on a later render.
            adManager.loadInterstitialAd();
        }

        // save the search in the recent suggestions
        if (!searchWord.equals("")) {
            // no sense to save blank searches
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
                    "br.com.obbetra.android.SearchSuggestionsProvider", 3);
            suggestions.saveRecentQuery(searchWord.toLowerCase(), null);
        }

        // update search text
        updateSearchText();
    }

    /**
     * Renders a response in a background task
     *
     * @param requestType   type of the request
     * @param json_response response of the request
     */
    public void requestData(String requestType, JSONObject json_response) {
        // Construct the request parameters
        RequestParams requestParams = new RequestParams(requestType, json_response);

        // populate the requests/response on a different thread.
        new RenderContentTask().execute(requestParams);
    }
}
