/*
 * Base activity that the app's screens extend. It keeps state shared by all screens in statics:
 * the count of open activities, cart counts and badge bitmaps, the login flag, screen metrics and
 * the chosen main page classes. Most other settings live in the "telbero" SharedPreferences,
 * reached through the many getters and setters. onCreate decides tablet mode, theme and
 * orientation, binds the connection service and picks the main page classes. onResume rechecks
 * initialization and session age from a stored timestamp. Navigation helpers start pages for a
 * result, and onActivityResult unwinds the stack by result code (13 to 28). The class also builds
 * the action bar and custom menu, the id-based dialogs, the cart badge icons and the country and
 * state pickers.
 */
package com.telbero.android.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.zxing.client.android.CaptureActivity;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.ActivityHandler;
import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.controller.ConnectionServiceBinder;
import com.telbero.android.controller.ConnectionServiceImpl;
import com.telbero.android.controller.ConnectionServiceImplTestMock;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.SessionItemCache;
import com.telbero.android.controller.TouchAreaExpander;
import com.telbero.android.controller.adapters.StateSpinnerAdapter;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.controller.callback.FragmentCallback;
import com.telbero.android.controller.callback.MarkerCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.callback.EmptyCallback;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.CheckoutType;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.model.FavouriteListResult;
import com.telbero.android.model.GenericResponse;
import com.telbero.android.model.JsonMap;
import com.telbero.android.model.JsonModel;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.ShopInfo;
import com.telbero.android.model.ShopItem;
import com.telbero.android.view.dialog.CountryDialog;
import com.telbero.android.view.dialog.LegalTextDialog;
import com.telbero.android.view.dialog.LoginDialog;
import com.telbero.android.view.dialog.MoreOptionsDialog;
import com.telbero.android.view.dialog.PageType;
import com.telbero.android.view.dialog.ProgressDialog2;
import com.telbero.android.view.dialog.PushQuestioningDialog;
import com.telbero.android.view.dialog.RegistrationSuccessDialog;
import com.telbero.android.view.dialog.ShopTermsDialog;
import com.telbero.android.view.tablet.TabletFragmentsContainer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit the navigation, preference and dialog handling below. Several branches test
 * the concrete subclass or topActivity type (StartupPage, CaptureActivity, VideoViewActivity,
 * CashpointCheckout and others) to switch behaviour.
 */
public abstract class TelberoActivity
        extends Activity
        implements FragmentCallback, Cacheable {

    public static int pendingRequestCode = -1;
    public static int pendingResultCode = -1;
    public static int pendingValue = -1;
    /**
     * Number of live activities of this type. onCreate increments it and removeActivityFromStack
     * decrements it once per activity. isOnlyActivity compares it with 1, and the exit helpers use
     * it to choose between passing a result down and starting a page themselves.
     */
    public static int activityCount = 0;
    /**
     * Last activity that resumed or was pushed. isLargeScreen and getCountryName use it as their
     * resource context, so both fall back (system resources, empty name) while it is still null.
     */
    private static TelberoActivity currentActivity;
    /**
     * The two test flags are copied from the launching intent in onCreate and stamped onto
     * outgoing intents by the start-activity overrides, so they travel from screen to screen.
     * testMockingConnection also makes bindConnectionService start ConnectionServiceImplTestMock
     * instead of the real service.
     */
    private static boolean testActive = false;
    private static boolean testMockingConnection = false;

    public static FavouriteListResult favouriteListResult = null;

    /**
     * screen info
     */
    public static int densityDpi = 0;
    /**
     * densityDpi (above) and these sizes are refreshed from the display metrics in each onCreate.
     * densityDpi drives every scaled size in createCartIcon, and screenWidth limits the action bar
     * title width in applyTheme.
     */
    public static float screenWidth = 0f;
    public static float screenHeight = 0f;

    /**
     * Set by preloadJson from a "channel" start extra. Nothing in this class clears the flag
     * again, so it stays true for the rest of the process.
     */
    public static boolean hasPreloadedJson = false;
    public static JsonMap preloadedJson = null;
    /**
     * Both badge bitmaps are rebuilt whenever the cart count changes (setCartCounts,
     * addToCartCount, resetCartCount). onPrepareOptionsMenu shows cartIconBitmap only while
     * cartCount is above zero.
     */
    private static Bitmap cartIconBitmap;
    protected static Bitmap cartBadgeBitmap;

    /**
     * cartCount is the number drawn into the badges; its digit count picks the text size and
     * offset. cartItemCount is a separate item total that setCartCounts, resetCartCount and
     * readCartItemCount update.
     */
    public static int cartCount = 0;
    public static long cartItemCount = 0;
    /**
     * Lazily filled with the "country_states" section of the precache file on first use by
     * getCountryStates or hasCountryStates. After that it is reused for the rest of the process.
     */
    private static String countryStatesJson = null;
    private static int cartIconRes = R.drawable.tabbar_cart;

    /**
     * In-memory cache of the login state. isLoggedIn reloads it from the "loggedIn" preference
     * only while it is false; saveLogin, setLoggedIn and clearLoginState change it directly.
     */
    public static boolean loggedIn = false;
    /**
     * Chosen in onCreate. In single shop apps both point to ShopPage, or to
     * TabletFragmentsContainer in tablet mode. Otherwise MainPageUnregistered and
     * MainPageRegistered are used. exitToMainPage picks between them by login state.
     */
    protected static Class mainPageClass;
    public static Class registeredMainPageClass;
    /**
     * Decided in onCreate: large screen, API 11 or later and the isTabletApp resource must all
     * hold. It fixes landscape orientation and selects the tablet API URLs in openChannel.
     */
    public static boolean tabletMode;
    public Context baseContext;
    /**
     * Disables the action bar and the shop menu for this activity.
     */
    protected boolean suppressActionBar = false;
    /**
     * App data
     */
    public CategoryResult categoryResult = null;
    protected ContentTexts contentTexts;
    protected JSONObject templateClassTable = null;
    /**
     * intent handling
     */
    public Intent currentIntent;
    public Intent launchIntent;
    /**
     * UI-helper classes
     */
    public MoreOptionsDialog moreOptionsDialog;
    protected CountryDialog countryDialog;
    /**
     * UI
     */
    public LayoutInflater inflater;
    protected AdapterView.OnItemClickListener menuClickListener;
    /**
     * Layout of the playground or development indicator
     */
    private int indicatorLayoutId = 0;
    protected TelephonyManager telephonyManager;
    public CacheDatabase cacheDatabase;
    public ConnectionServiceBinder connectionService;
    public ActionBar actionBar;
    /**
     * Set through pushActivity. Many jump methods compare its type to avoid opening a page on top
     * of itself. onDestroy, onActivityResult, removeActivityFromStack and the exit helpers read
     * its class, so it must be pushed before these run.
     */
    public TelberoActivity topActivity;
    /**
     * Whether this activity is still counted in activityCount.
     */
    private boolean countedOnStack = true;
    /**
     * Set when the saved timestamp is older than a few minutes.
     */
    protected boolean sessionStale = false;
    /**
     * setupMenuLayout rewraps the window's decor view only while this is false, so the shop menu
     * is inserted once per activity.
     */
    protected boolean menuLayoutAdded = false;
    /**
     * Message text for dialog 101; onPrepareDialog copies it in each time that dialog is shown.
     */
    public CharSequence dialogMessage = "";
    /**
     * Cached copies of the shop identification. getShopId and getShopNumber refresh them from
     * preferences, so code reading the fields directly (jumpToFavorites, jumpToCart, openSearch)
     * sees the value from the last such call.
     */
    protected int shopId = 0;
    protected int shopNumber = 0;

    /**
     * refreshTopActivity only forwards to RefreshCallback.refresh while this is true;
     * setRefreshEnabled toggles it.
     */
    boolean refreshEnabled = false;

    /**
     * supports passing data between activities
     */
    public Bundle intentExtras = null;
    protected Bundle savedExtras = null;
    /**
     * preferences
     */
    protected SharedPreferences prefs = null;
    /**
     * onCreate sets usePlayground from the usePlayground resource. playgroundActive takes
     * usePlayground's value when the field initializers run, before onCreate, so it starts out
     * false. It gates the debug indicator in onResume and the playground URLs in openChannel and
     * shareItem.
     */
    public boolean usePlayground = false;
    public boolean playgroundActive = usePlayground;
    /**
     * Shown by the error dialogs 0, 1 and 7. onPrepareDialog appends the code to the message when
     * it is above zero.
     */
    public int errorCode = 0;
    public String errorMessage = "";
    protected String appVersion = "";

    /**
     * countryCode is updated by resolveCountry. stateId is cleared there when the chosen country
     * has no states.
     */
    public CharSequence countryCode = "de";
    public CharSequence fallbackCountryCode = "de";
    public String stateId = "";
    /**
     * Built by onTextViewCountryClicked as a map from two-letter code to display name, sorted by
     * name, for the country dialogs.
     */
    public Map countryMap;
    public TextView countryTextView;
    public TextView countryLabel;
    public TextView textField;
    public Spinner stateSpinner;
    protected ArrayList deliveryCountries;

    public String lastCountry = "";
    /**
     * Set false in each onCreate and returned by isStarted.
     */
    private boolean startedFlag = false;

    protected DisplayMetrics displayMetrics;
    /**
     * Captured in onPrepareOptionsMenu. updateCustomMenu reads it to mirror the menu into the
     * custom list.
     */
    private Menu optionsMenu;
    /**
     * Created on the first bindConnectionService call and reused on later calls, so the service
     * class (real or mock) is fixed for the activity's lifetime.
     */
    private Intent serviceIntent;
    /**
     * Current loading dialog. showTimedDialog replaces it only when it is absent or not showing,
     * and onDestroy dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Both are built in onStart when the action bar is enabled. toggleCustomMenu and
     * isCustomMenuVisible do nothing useful while they are null.
     */
    private ListView customMenuList;
    protected RelativeLayout customMenuLayout;

    private View.OnClickListener clickListener = new NavButtonClickListener(this);

    public CountyRadioClickListener countyRadioListener = new CountyRadioClickListener(
            this);

    private AdapterView.OnItemSelectedListener stateSelectionListener = new StateSelectionListener(
            this);

    protected ServiceConnection serviceConnection = new TelberoServiceConnection(this);

    /**
     * Debounce for the menu key. onKeyDown clears it after one toggle, so a held key does not
     * toggle the menu repeatedly; onKeyUp and onPause set it again.
     */
    private boolean menuKeyReady = true;
    /**
     * toggleCustomMenu ignores calls while menuAnimating is true. menuFadingIn records which way
     * the last animated toggle went, for animationListener.
     */
    boolean menuAnimating = false;
    boolean menuFadingIn = false;

    private TelberoAnimationListener animationListener = new TelberoAnimationListener(this);
    private CustomMenuItemClickListener customMenuItemClickListener = new CustomMenuItemClickListener(
            this);
    private CustomMenuTouchListener customMenuTouchListener = new CustomMenuTouchListener(
            this);
    /**
     * Messages posted here from this class: 0 from showErrorMessage, 4 from onPause, 29 after the
     * cart bitmaps or the menu layout change, and 77 from updateCartBadge with the item count in
     * arg1 and the cart limit in arg2.
     */
    public Handler handler = new TelberoActivityHandler2(this);
    public Handler activityHandler = new ActivityHandler(this);
    /**
     * Receives the coupon results (99, 100) and server errors (4711).
     */
    public Handler resultHandler = new TelberoActivityHandler(this);

    /**
     * Clears the activity's progressDialog reference without dismissing the dialog. It returns
     * null, so a caller can clear its own reference in the same assignment.
     */
    static ProgressDialog resetProgressDialog(TelberoActivity activity, ProgressDialog dialog) {
        activity.progressDialog = null;
        return null;
    }

    /**
     * Reads complete_cart_info.ShopCartInfo.amount_items from a cart response into the static
     * cartItemCount. For example {"complete_cart_info":{"ShopCartInfo":{"amount_items":"3"}}}
     * gives 3. A missing key makes org.json throw, and the outer catch leaves the count as it was.
     */
    static void readCartItemCount(TelberoActivity activity, JSONObject cartJson) {
        if (cartJson != null) {
            try {
                JSONObject cartInfo = cartJson.getJSONObject("complete_cart_info");
                if (cartInfo != null) {
                    JSONObject shopCartInfo = cartInfo.getJSONObject("ShopCartInfo");
                    if (shopCartInfo != null) {
                        String amountItems = shopCartInfo.getString("amount_items");
                        try {
                            // A non-numeric amount such as "" throws NumberFormatException, a
                            // RuntimeException, so the previous count stays.
                            cartItemCount = Long.parseLong(amountItems);
                        } catch (RuntimeException e) {
                            // keep the previous count
                        }
                    }
                }
            } catch (Exception e) {
                // no cart info available
            }
        }
    }

    /**
     * Static bridge to the private initPreferences, so code outside this class can reload the
     * prefs field.
     */
    static void loadPreferences(TelberoActivity activity) {
        activity.initPreferences();
    }

    /**
     * Static bridge to the private setupDebugIndicator.
     */
    static void applyDebugIndicator(TelberoActivity activity) {
        activity.setupDebugIndicator();
    }

    /**
     * Only refreshes when refresh is enabled and the top activity implements RefreshCallback;
     * otherwise it does nothing.
     */
    static void refreshTopActivity(TelberoActivity activity) {
        if (activity.refreshEnabled && activity.topActivity instanceof RefreshCallback) {
            ((RefreshCallback) activity.topActivity).refresh();
        }
    }

    public final boolean isStarted() {
        return startedFlag;
    }

    /**
     * Opens the country picker. It loads delivery countries when none are loaded, through
     * resolveCountry, which also resets countryCode and the state field. It then rebuilds
     * countryMap and shows dialog 351 when the tap came from countryTextView, or dialog 35
     * otherwise.
     */
    public void onTextViewCountryClicked(View view) {
        if (deliveryCountries == null) {
            resolveCountry();
        }
        // The map is rebuilt on every tap, so a changed deliveryCountries preference is reflected
        // on the next load.
        countryMap = new LinkedHashMap();
        if (deliveryCountries != null) {
            for (int i = 0; i < deliveryCountries.size(); i++) {
                String code = (String) deliveryCountries.get(i);
                // Only two-character entries are kept. From ["DE", "AT", "EU-1", null] the map
                // gets DE and AT, each mapped to getCountryName of the code.
                if (code != null && code.length() == 2) {
                    String desc = "Adding Country-Code: " + code;
                    countryMap.put(code, getCountryName(code));
                }
            }
        }
        // sort by country name before showing it
        countryMap = PriceUtils.sortByValue(countryMap);
        // A finishing activity shows no dialog.
        if (!isFinishing()) {
            // countyRadioListener.targetView is only set for the 351 case, so the list dialog
            // knows which text view to fill.
            if (countryTextView != null && view == countryTextView) {
                countyRadioListener.targetView = countryTextView;
                showDialog(351);
            } else {
                showDialog(35);
            }
        }
    }

    /**
     * Collect field text for forms.
     */
    public String getFieldText() {
        // textField is assigned by subclasses; calling this before that throws
        // NullPointerException.
        return textField.getText().toString();
    }

    public final String getCountryText() {
        return countryTextView.getText().toString();
    }

    /**
     * Reads the JSON array string written by setDeliveryCountries, for example '["DE","AT"]', into
     * deliveryCountries as [DE, AT].
     */
    public final void loadDeliveryCountries() {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        String deliveryCountriesJson = settings.getString("deliveryCountries", "");
        // An empty or missing preference leaves deliveryCountries as it was, possibly null, and
        // resolveCountry then falls through to the shop country.
        if (deliveryCountriesJson != null && deliveryCountriesJson.length() > 0) {
            try {
                JSONArray deliveryCountriesJsonArray = new JSONArray(
                        deliveryCountriesJson);
                // The list is replaced before parsing the entries, so a JSONException partway
                // through leaves the entries read so far.
                deliveryCountries = new ArrayList();
                for (int i = 0; i < deliveryCountriesJsonArray.length(); i++) {
                    deliveryCountries.add(deliveryCountriesJsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks countryCode in a fixed order, updates the state field and returns the country's
     * display name. Example: delivery list [AT, CH], device country DE and force_language_id ""
     * skip the first two rules, and AT, the first non-blank list entry, wins.
     */
    public final String resolveCountry() {
        loadDeliveryCountries();
        // Locale.getCountry returns an upper-case code such as "DE", so this first rule only
        // matches when the stored list uses the same case.
        if (deliveryCountries != null && deliveryCountries.contains(Locale.getDefault().getCountry())) {
            countryCode = Locale.getDefault().getCountry();
        } else {
            // Without market data for the current marketplace, the shop's country id is used
            // directly.
            GenericResponse currentMarket = getMarket(getCurrentMarketplace());
            if (currentMarket != null) {
                initPreferences();
                String userLanguage = prefs.getString("force_language_id", "");

                String marketshopCountry = currentMarket.getString("id");

                // A forced language id doubles as a country code here and wins when it is in the
                // list.
                if (deliveryCountries != null
                        && deliveryCountries.contains(userLanguage)) {
                    countryCode = userLanguage;

                } else if (deliveryCountries != null
                        && !deliveryCountries.isEmpty()
                        && deliveryCountries.get(0) != null
                        && ((String) deliveryCountries.get(0)).trim().length() > 0
                        && !((String) deliveryCountries.get(0))
                        .equalsIgnoreCase("null")) {
                    // The first list entry wins whenever it is non-blank and not the literal text
                    // "null". The marketplace id rule below is therefore only reached for an empty
                    // list or an unusable first entry.
                    countryCode = (CharSequence) deliveryCountries.get(0);

                } else if (deliveryCountries != null
                        && deliveryCountries.contains(marketshopCountry)) {
                    // Market id as the last choice from the list.
                    countryCode = marketshopCountry;

                } else {
                    // Neither source matched: the stored shop country id is used, which is "" when
                    // none was saved.
                    countryCode = getShopCountryId();
                }
            } else {
                // No matching market entry, so the shop country id decides.
                countryCode = getShopCountryId();
            }
        }
        // Countries with a states list (such as a US entry in the precache file) show and fill the
        // state spinner. Others hide it and clear stateId, so an old state is not sent with a new
        // country.
        if (hasCountryStates(countryCode.toString())) {
            updateStateSpinner(countryCode.toString());
            setStateFieldVisible(true);
        } else {
            stateId = "";
            setStateFieldVisible(false);
        }
        return getCountryName(countryCode.toString());
    }

    /**
     * Dialog 10 is built as LegalTextDialog with PageType.TELBERO_TERMS in onCreateDialog; dialog
     * 11 below uses TELBERO_PRIVACY.
     */
    public final void showAgbDialog() {
        showDialog(10);
    }

    public final void showPrivacyDialog() {
        showDialog(11);
    }

    /**
     * Build-time flag that selects the main page classes, the back behaviour and several menu
     * entries.
     */
    public final boolean isSingleShop() {
        return getResources().getBoolean(R.bool.singleShop);
    }

    /**
     * Each start-activity override below stamps both test flags onto the outgoing intent so the
     * next activity's onCreate copies them back into the statics. A null intent is replaced by an
     * empty one so the extras can still be attached.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("test.active",
                testActive);
        intent.putExtra("test.mocking.connection",
                testMockingConnection);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("test.active",
                testActive);
        intent.putExtra("test.mocking.connection",
                testMockingConnection);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("test.active",
                testActive);
        intent.putExtra("test.mocking.connection",
                testMockingConnection);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("test.active",
                testActive);
        intent.putExtra("test.mocking.connection",
                testMockingConnection);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
                                       int requestCode, Bundle options) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("test.active",
                testActive);
        intent.putExtra("test.mocking.connection",
                testMockingConnection);
        super.startActivityFromChild(child, intent, requestCode, options);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent,
                                       int requestCode) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("test.active",
                testActive);
        intent.putExtra("test.mocking.connection",
                testMockingConnection);
        super.startActivityFromChild(child, intent, requestCode);
    }

    /**
     * The array variants do no null replacement; each element must be a non-null intent before its
     * extras are added.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        for (Intent intent : intents) {
            intent.putExtra("test.active",
                    testActive);
            intent.putExtra("test.mocking.connection",
                    testMockingConnection);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivities(Intent[] intents) {
        for (Intent intent : intents) {
            intent.putExtra("test.active",
                    testActive);
            intent.putExtra("test.mocking.connection",
                    testMockingConnection);
        }
        super.startActivities(intents);
    }

    /**
     * Order matters here: the test flags and tablet mode are settled before applyTheme, and
     * applyTheme runs before any subclass content view. Window features must be requested before
     * content is set, so a subclass should call this before setContentView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // test flags are passed on from activity to activity
        Bundle bundle = getIntent().getExtras();
        // A launch without the test.active extra (for example from the launcher) resets both test
        // flags, so test mode only spreads along chains of activities started by this class.
        if (bundle != null && bundle.containsKey("test.active")) {
            testActive = bundle.getBoolean("test.active");
            testMockingConnection = bundle.getBoolean("test.mocking.connection");
            if (testActive) {
                Log.e("testmode", "engaged");
            }
            if (bundle.containsKey("test.error.code")) {
                int errorCode = bundle.getInt("test.error.code");
            }
        } else {
            testActive = false;
            testMockingConnection = false;
        }

        // little heuristic to decide about tablet-mode
        boolean large = isLargeScreen();
        boolean honeycomb = isHoneycombOrLater();
        boolean isTablet = false;
        if (large && honeycomb) {
            Resources res = getResources();
            if (res.getBoolean(R.bool.isTabletApp)) {
                isTablet = true;
            }
        }
        String tabletStatus = "set tablet-mode: " + isTablet;
        tabletMode = isTablet;

        // Theme and window features must be applied before the orientation and metrics work below.
        applyTheme();

        // Screen orientation switching
        if (this instanceof VideoViewActivity) {
            // special video view specific handling
        } else {
            // Tablet mode locks landscape and phones lock portrait; VideoViewActivity is left free
            // to rotate.
            if (tabletMode) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Hardware acceleration is requested explicitly only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        startedFlag = false;

        // Paired with removeActivityFromStack, which undoes it once per activity.
        TelberoActivity.activityCount++;
        String activityCountString = "SIZE: " + TelberoActivity.activityCount;

        // The start extras may carry channel JSON that preloadJson stores for later pages.
        handleStartExtras();

        // display metrics
        displayMetrics = new DisplayMetrics();
        // Metrics are stored statically, so every later badge drawing uses the density of the most
        // recently created activity.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;
        TelberoActivity.screenWidth = displayMetrics.widthPixels;
        TelberoActivity.screenHeight = displayMetrics.heightPixels;

        // The more-options dialog is created once per activity, and onCreateDialog hands out this
        // same instance for id 30.
        menuClickListener = new MenuItemClickListener(this);
        moreOptionsDialog = new MoreOptionsDialog(this,
                menuClickListener);

        // Only usePlayground is refreshed here; playgroundActive keeps its initial false.
        usePlayground = getResources().getBoolean(R.bool.usePlayground);

        // The service is started and bound here and again in every onResume; unbinding happens in
        // onDestroy.
        cacheDatabase = CacheDatabase.getInstance(getApplicationContext());
        bindConnectionService();
        baseContext = getBaseContext();
        inflater = (LayoutInflater) baseContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // determine the correct activity corresponding to the shop type
        if (this.isSingleShop()) {
            // Single shop apps use ShopPage on phones and TabletFragmentsContainer on tablets, for
            // both login states.
            if (!tabletMode) {
                mainPageClass = ShopPage.class;
                registeredMainPageClass = ShopPage.class;
            } else {
                mainPageClass = TabletFragmentsContainer.class;
                registeredMainPageClass = TabletFragmentsContainer.class;
            }

            // getShopId returns 0 only if 0 was stored or the resource is 0; in that case the
            // resource shop id is persisted.
            if (this.getShopId() == 0) {
                this.setShopId(getResources().getInteger(R.integer.shopId));
            }
        } else {
            // Multi-shop apps separate the unregistered and the registered start page.
            mainPageClass = MainPageUnregistered.class;
            registeredMainPageClass = MainPageRegistered.class;
        }

        // The version name goes into the feedback mail body. A lookup failure stores "0".
        Context ctx = getApplicationContext();
        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (NameNotFoundException e) {
            Log.e("TelberoActivity", e.getMessage());
            appVersion = "0";
        }
    }

    /**
     * Reads channel data passed with the start intent.
     */
    protected void handleStartExtras() {
        // Channel data arrives as a JSON string in the "channel" extra and is handed to
        // preloadJson. Text that is not valid JSON is logged and ignored.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            JSONObject jsonObject;
            try {
                if (bundle.containsKey("channel")) {
                    jsonObject = new JSONObject(bundle.getString("channel"));
                    preloadJson(jsonObject);
                }
            } catch (JSONException e) {
                Log.w("MainPageUnreg", "Probleme beim Abrufen der Channels.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so the preloaded channel is visible to every later activity in the process.
     */
    protected static void preloadJson(JSONObject json) {
        hasPreloadedJson = true;
        preloadedJson = new JsonMap(json);
    }

    public final boolean isTesting() {
        return getResources().getBoolean(R.bool.testing);
    }

    /**
     * Defaults to the singleShop resource, so single shop apps count as inside the shop until
     * setInShop(false) is stored.
     */
    public final boolean isInShop() {
        initPreferences();
        return prefs.getBoolean("inShop",
                getResources().getBoolean(R.bool.singleShop));
    }

    /**
     * Committed at once; exitToMainPage and closeShop clear it for multi-shop apps and
     * openShopMainPage sets it.
     */
    public final void setInShop(boolean enable) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putBoolean("inShop", enable);
        editor.commit();
    }

    /**
     * onResume restarts from StartupPage while this is false, and onDestroy unbinds the service
     * only when it is true.
     */
    private boolean isAppInitialized() {
        initPreferences();
        return prefs.getBoolean("appInitialized", false);
    }

    /**
     * Stores true under "appInitialized", the flag onResume and onDestroy read through
     * isAppInitialized.
     */
    public final void setInitialized(boolean enable) {
        String initedLogString = "Setting 'initialized' to " + true;
        initPreferences();
        Editor editor = prefs.edit();
        editor.putBoolean("appInitialized", true);
        editor.commit();
    }

    /**
     * Reads "CamAvailable", false when never stored. It also replaces the shared prefs field as a
     * side effect.
     */
    public final boolean isCameraAvailable() {
        prefs = getSharedPreferences("telbero", 0);
        return prefs.getBoolean("CamAvailable", false);
    }

    /**
     * Returns the stored shop id, falling back to the shopId resource, and refreshes the shopId
     * field with it.
     */
    public final int getShopId() {
        initPreferences();
        shopId = prefs.getInt("shopId",
                getResources().getInteger(R.integer.shopId));
        return shopId;
    }

    /**
     * Updates the field and the preference together, so getShopId and direct field readers agree
     * afterwards.
     */
    public final void setShopId(int id) {
        initPreferences();
        shopId = id;
        Editor editor = prefs.edit();
        editor.putInt("shopId", shopId);
        editor.commit();
    }

    /**
     * onStart and onStop only report to EasyTracker while this preference is true.
     */
    public final void setGoogleAnalyticsEnabled(boolean enable) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putBoolean("enableGoogleAnalyticsTracking", enable);
        editor.commit();
    }

    /**
     * Tracking defaults to enabled when the preference was never written.
     */
    public final boolean isGoogleAnalyticsEnabled() {
        return getSharedPreferences("telbero", 0)
                .getBoolean("enableGoogleAnalyticsTracking", true);
    }

    /**
     * Defaults to false when never stored.
     */
    public final void setShowTestshops(boolean enable) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putBoolean("showTestshops", enable);
        editor.commit();
    }

    public final boolean isShowTestshops() {
        SharedPreferences pref = getSharedPreferences("telbero", 0);
        return pref.getBoolean("showTestshops", false);
    }

    /**
     * The customer profile setters below each commit one key at once. saveCustomerData calls them
     * one after another, so a profile save is a series of separate commits.
     */
    public final void setFirstName(String firstName) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("firstname", firstName);
        editor.commit();
    }

    public final void setSurname(String surname) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("surname", surname);
        editor.commit();
    }

    public final CharSequence getFirstName() {
        SharedPreferences pref = getSharedPreferences("telbero", 0);
        return pref.getString("firstname", "");
    }

    public final CharSequence getSurname() {
        SharedPreferences pref = getSharedPreferences("telbero", 0);
        return pref.getString("surname", "");
    }

    public final void setCompany(String company) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("company", company);
        editor.commit();
    }

    /**
     * applyShopConfig stores true only for the string "1".
     */
    public final void setHasBarcodeScanner(boolean enable) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putBoolean("hasBarcodeScanner", enable);
        editor.commit();
    }

    /**
     * Defaults to true, so shops that never sent the setting keep the scanner.
     */
    public final boolean hasBarcodeScanner() {
        initPreferences();
        return prefs.getBoolean("hasBarcodeScanner", true);
    }

    /**
     * Same pattern as the scanner flag: "1" stores true and the default is true.
     */
    public final void setHasCatalog(boolean enable) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putBoolean("hasCatalog", enable);
        editor.commit();
    }

    public final boolean hasCatalog() {
        initPreferences();
        return prefs.getBoolean("hasCatalog", true);
    }

    public final int getCounter(int shopId) {
        initPreferences();
        return prefs.getInt(String.valueOf(2), 0);
    }

    /**
     * Reads the stored counter, adds one and commits it: a stored 4 becomes 5, a missing entry
     * becomes 1.
     */
    public final void incrementCounter(int shopId) {
        initPreferences();
        int currentCounter = prefs.getInt(String.valueOf(2),
                0) + 1;
        initPreferences();
        Editor editor = prefs.edit();
        editor.putInt(String.valueOf(2), currentCounter);
        editor.commit();
    }

    public final String getCompany() {
        initPreferences();
        return prefs.getString("company", "");
    }

    public final void setStreet(String street) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("street", street);
        editor.commit();
    }

    public final void setStreet2(String street) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("street_2", street);
        editor.commit();
    }

    public final void setCity(String city) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("city", city);
        editor.commit();
    }

    public final void setZipcode(String zipcode) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("zipcode", zipcode);
        editor.commit();
    }

    /**
     * Stored under "country_id" and read back by getCountryId; saveCustomerData writes it from the
     * customer record.
     */
    public final void setCountryId(String countryId) {
        initPreferences();
        Editor editor = prefs.edit();
        String countryIDLogText = "Saving countryID: " + countryId;
        editor.putString("country_id", countryId);
        editor.commit();
    }

    public final void setStateId(String stateId) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("state_id", stateId);
        editor.commit();
    }

    public final String getCountryId() {
        initPreferences();
        return prefs.getString("country_id", "");
    }

    /**
     * Same read-through pattern as getShopId, with the shopNumber resource as the fallback.
     */
    public final int getShopNumber() {
        initPreferences();
        shopNumber = prefs.getInt("shopNumber",
                getResources().getInteger(R.integer.shopNumber));
        return shopNumber;
    }

    public final void setShopNumber(int shopNumber) {
        initPreferences();
        this.shopNumber = shopNumber;
        Editor editor = prefs.edit();
        editor.putInt("shopNumber", shopNumber);
        editor.commit();
    }

    /**
     * Stored as a raw JSON string; getListSettings returns "" when nothing was saved.
     */
    public final void setListSettings(String listSettingsJson) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("list_settings", listSettingsJson);
        editor.commit();
    }

    public final String getListSettings() {
        initPreferences();
        return prefs.getString("list_settings", "");
    }

    /**
     * Updates both static counts and rebuilds both badge bitmaps from the new cartCount. onResume
     * calls this with the current values just to redraw.
     */
    public void setCartCounts(int cartCount, long cartItem) {
        cartItemCount = cartItem;
        TelberoActivity.cartCount = cartCount;
        // createCartIcon also posts an options menu invalidation when the action bar is enabled,
        // so the action bar picks up the new icon.
        cartIconBitmap = createCartIcon(cartIconRes);
        cartBadgeBitmap = createEmptyCartIcon();
        // The bottom shop menu is only attached inside a shop and not on screens without an action
        // bar flag or on video.
        if (isInShop() && !suppressActionBar && !(this instanceof VideoViewActivity)) {
            setupMenuLayout();
            showOptionsMenuIcons(false);
        }
    }

    /**
     * Milliseconds since the epoch. onResume measures the session age against this value and saves
     * a fresh one at its end.
     */
    protected final void saveTimestamp() {
        Time now = new Time();
        now.setToNow();
        prefs = getSharedPreferences("telbero", 0);
        Editor editor = prefs.edit();
        editor.putLong("timestamp", now.toMillis(true));
        editor.commit();
    }

    /**
     * Work runs on StartupLoader's own thread.
     */
    public final void loadStartup() {
        new StartupLoader(this).start();
    }

    /**
     * True when this is the only counted activity, i.e. the bottom of this app's stack.
     */
    protected static boolean isOnlyActivity() {
        return (TelberoActivity.activityCount == 1) ? true : false;
    }

    /**
     * Redraws the cart state, checks initialization and session age, rebinds the service and
     * restores the menu and indicator. The timestamp is written last, so the next check measures
     * the time since this resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the badge bitmaps with the unchanged counts, which also posts an options menu
        // invalidation in action bar mode.
        setCartCounts(cartCount, cartItemCount);

        // Rebuilds the action bar menu so the login-dependent entries match the current state.
        if (isActionBarEnabled()) {
            invalidateOptionsMenu();
        }

        // Lost initialization restarts from StartupPage. The bottom activity starts it directly;
        // any other activity returns 15, which each caller passes on through finishWithResult
        // until the bottom one starts StartupPage.
        if (!isAppInitialized()) {
            // We are no longer initialized, restart from the StartupPage
            if (isOnlyActivity()) {
                // Here the bottom activity starts StartupPage directly.
                startActivity(new Intent(getApplicationContext(),
                        StartupPage.class));
            } else {
                // Result 15 carries the StartupPage intent for the caller below.
                setResult(15,
                        new Intent(getApplicationContext(),
                                StartupPage.class));
            }
            // finish does not end this method, so the steps below still run for this activity.
            removeActivityFromStack();
            finish();
        }

        // Makes this activity the resource context for the static lookups.
        currentActivity = this;

        // StartupPage skips the session age check. For other pages the idle time since the last
        // saved timestamp decides between restart, stale and fresh.
        if (!(topActivity instanceof StartupPage)) {
            Time thisTime = new Time();
            thisTime.setToNow();
            prefs = getSharedPreferences("telbero", 0);
            long savedTime = prefs.getLong("timestamp", 0);
            // With no timestamp yet, one is saved now and the difference is zero.
            if (savedTime == 0) {
                saveTimestamp();
                savedTime = prefs.getLong("timestamp", 0);
            }
            Time savedTimeT = new Time();
            savedTimeT.set(savedTime);
            // time difference in minutes
            long diff = (thisTime.toMillis(true) - savedTimeT.toMillis(true)) / (1000 * 60);

            // The difference is whole minutes rounded down; 7 minutes 30 seconds counts as 7.
            String timeLog = "verstrichene Minuten: " + diff;

            // More than 120 minutes: the app restarts at StartupPage through finishWithResult,
            // which unwinds the stack with result 15.
            if (diff > 120) {
                // session expired: restart the app
                sessionStale = false;
                finishWithResult(15,
                        new Intent(this, StartupPage.class));
            } else if (diff > 6) {
                // 7 to 120 minutes marks the session stale. On the checkout page the user is sent
                // to the cart page and the checkout is closed.
                sessionStale = true;
                // Only the checkout page is left when stale; other pages stay and can read
                // sessionStale.
                if (topActivity instanceof CashpointCheckout) {
                    // leave the checkout for the cart page
                    Intent intent = new Intent(
                            TelberoActivity.this,
                            CartPage.class);
                    startActivityForResult(intent, 0);
                    finish();
                }
            } else {
                sessionStale = false;
            }
        }

        // Called on every resume: the service is started again and a new binding is requested with
        // the same connection.
        bindConnectionService();

        // Same bottom menu condition as in setCartCounts.
        if (isInShop() && (!suppressActionBar && !(this instanceof VideoViewActivity))) {
            setupMenuLayout();
            showOptionsMenuIcons(false);
        }

        // playgroundActive starts false and this class does not change it, so only a subclass that
        // sets it shows the indicator here.
        if (playgroundActive) {
            setupDebugIndicator();
        }
        // Saving now means the 6 and 120 minute limits measure time between resumes, not since
        // login.
        saveTimestamp();
    }

    /**
     * Helper method for creating {@link SpannableString}.
     * @param text The text will be underlined.
     * @return An underlined {@link SpannableString}.
     */
    public static SpannableString underlineText(CharSequence text) {
        // The span covers the whole text, from 0 to its length.
        SpannableString newText = new SpannableString(text);
        newText.setSpan(new UnderlineSpan(), 0, newText.length(), 0);
        return newText;
    }

    /**
     * Picks the debug indicator layout from the "debugAccessKey" preference and points the
     * connection service at playground or live URLs. It does nothing until the service is bound.
     */
    private void setupDebugIndicator() {
        if (connectionService != null) {
            prefs = getSharedPreferences("telbero", 0);
            // Without a stored key "pg" is used, which leads to the playground indicator branch.
            String accessKey = prefs.getString("debugAccessKey", "pg");

            // Key "sl" shows the spotlight indicator unconditionally, except in demo apps.
            if (accessKey.equals("sl")) {
                if (!(getResources().getBoolean(R.bool.demoApp))) {
                    this.indicatorLayoutId = R.layout.indicator_spotlight;
                    showIndicator(true);
                }
            } else if (accessKey.startsWith("dev")
                    || (getResources().getBoolean(R.bool.usePlayground) && !getResources().getString(R.string.localdevUser).equals("none"))) {

                // Keys starting with "dev", or a playground build with a localdev user other than
                // "none", use the local development indicator.
                this.indicatorLayoutId = R.layout.indicator_localdev;
                showIndicator(isPlaygroundUsed());
            } else {
                // Any other key uses the playground indicator, shown only while playground use is
                // on.
                this.indicatorLayoutId = R.layout.indicator_playground;
                showIndicator(isPlaygroundUsed());
            }
            // The URL configuration runs in every branch, including "sl", with the effective
            // playground flag.
            connectionService.configureUrls(Boolean.valueOf(isPlaygroundUsed()));
        }
    }

    /*
     * Check for an overwritten setting.
     */
    private boolean isPlaygroundUsed() {
        // The "usePlayground" preference overrides the resource value. It reads the prefs field,
        // which the caller must have loaded.
        return prefs.getBoolean("usePlayground", TelberoActivity.this.usePlayground);
    }

    /**
     * Closes the custom menu without animation so it is hidden when the activity returns. It also
     * resets the menu key debounce and posts message 4.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isActionBarEnabled() && isCustomMenuVisible()) {
            toggleCustomMenu(false);
        }
        menuKeyReady = true;
        // Message 4 goes to handler before the activity leaves the foreground.
        handler.sendEmptyMessage(4);
        System.gc();
        // The more-options dialog is dismissed only when the activity is not finishing.
        if (!isFinishing()) {
            moreOptionsDialog.dismiss();
        }
    }

    /**
     * Brackets a base price text with parentheses and shortens currency names.
     * @return The formatted string.
     */
    public static CharSequence formatBasePrice(CharSequence basePrice) {
        // Removes the "Grundpreis:" prefix, shortens "Euro" and "Dollar" to their symbols, trims
        // and adds parentheses. For example "Grundpreis: 1,99 Euro / kg" becomes "(1,99 € / kg)",
        // while "null" and "" give "".
        return ((!basePrice.equals("null")) && (!basePrice.equals(""))) ? "("
                + basePrice.toString().replace("Grundpreis:", "").toString()
                .replace("Euro", "\u20ac").toString().replace("Dollar", "$")
                .toString().trim() + ")" : "";
    }

    /**
     * Safe to call from several exit paths: countedOnStack lets only the first call per activity
     * lower activityCount.
     */
    public final void removeActivityFromStack() {
        // countedOnStack starts true and is cleared here, so finishWithResult followed by
        // onDestroy does not count the same activity twice.
        if (this.countedOnStack) {
            this.countedOnStack = false;
            TelberoActivity.activityCount--;
            String activityCountString = "SIZE: " + TelberoActivity.activityCount +
                    " ; REMOVED ACTIVITY: " + topActivity.getClass().getSimpleName();
        }
    }

    /**
     * Tears down the service binding, the stack count and the loading dialog before the framework
     * destroys the window.
     */
    @Override
    synchronized protected void onDestroy() {
        String debugString = "MCP is destroying "
                + topActivity.getClass().getSimpleName() + ". End of line.";

        // Only unbinds when the app is initialized. Unbinding a connection that is not bound
        // throws, which is caught and printed.
        if (isAppInitialized() && serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // A no-op when an exit path already removed this activity from the count.
        removeActivityFromStack();
        System.gc();

        // The loading dialog is dismissed before the window goes away.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /*
     * Called when the search key is pressed: opens the text search page.
     */
    @Override
    public boolean onSearchRequested() {
        // The search key opens BarcodePage in text search mode with a fade transition; returning
        // true tells the framework the key was handled.
        currentIntent = new Intent(getBaseContext(), BarcodePage.class);
        currentIntent.putExtra("searchType", "text");
        startActivityForResult(currentIntent, 0);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        return true;
    }

    /**
     * Registers the given activity as the top activity.
     * @param currentActivity the activity on top of the stack.
     */
    public final void pushActivity(TelberoActivity currentActivity) {
        // Sets both the instance's topActivity and the static current activity, so later static
        // lookups use the pushed activity's resources.
        this.topActivity = currentActivity;
        TelberoActivity.currentActivity = currentActivity;
        String activityPushedLogString = topActivity.getClass().getSimpleName() +
                " ON THE ACTIVITY-STACK";
    }

    public final TelberoActivity getTopActivity() {
        return topActivity;
    }

    /**
     * Null until an activity has resumed or been pushed.
     */
    public static TelberoActivity getCurrent() {
        return currentActivity;
    }

    public final Bundle getSavedExtras() {
        return savedExtras;
    }

    public final void setRefreshEnabled(boolean enable) {
        this.refreshEnabled = enable;
    }

    /**
     * Stored as plain text under "imageGeneratorUrl"; the getter below returns "" when none was
     * saved.
     */
    public final void setImageGeneratorUrl(CharSequence imageUrl) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("imageGeneratorUrl", imageUrl.toString());
        editor.commit();
    }

    public final CharSequence getImageGeneratorUrl() {
        initPreferences();
        String imageUrl = prefs.getString("imageGeneratorUrl", "");
        String logString = "imageGeneratorUrl: " + imageUrl;
        return imageUrl;
    }

    /**
     * Kept as a string. The menus show the favourites entry only when it equals "1", and the
     * default is "0".
     */
    public final void setHasFavouriteList(String hasFlag) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("has_favourite_list", hasFlag);
        editor.commit();
    }

    public final String getHasFavouriteList() {
        initPreferences();
        return prefs.getString("has_favourite_list", "0");
    }

    /**
     * applyShopConfig stores true only for "1"; the getter defaults to false.
     */
    public final void setCliplister(boolean hasFlag) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putBoolean("is_cliplister", hasFlag);
        editor.commit();
    }

    public final boolean isCliplister() {
        initPreferences();
        return prefs.getBoolean("is_cliplister", false);
    }

    /**
     * Delegates to the bound service, so it needs connectionService to be set first.
     */
    public final boolean isOffline() {
        return connectionService.isOffline();
    }

    public final ConnectionServiceBinder getConnectionService() {
        return connectionService;
    }

    /**
     * Many methods call this first because the prefs field is null until something loads it.
     */
    private void initPreferences() {
        prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
    }

    /**
     * Starts the connection service and binds to it. A failure is printed and not rethrown, so the
     * activity carries on without a binding.
     */
    private void bindConnectionService() {
        try {
            // The service class is fixed at the first call: the mock when connection mocking is
            // on, the real implementation otherwise.
            if (serviceIntent == null) {
                if (!testMockingConnection) {
                    serviceIntent = new Intent(getApplicationContext(),
                            ConnectionServiceImpl.class);
                } else {
                    Log.e("currently in",
                            "testmode");
                    serviceIntent = new Intent(getApplicationContext(),
                            ConnectionServiceImplTestMock.class);
                }
            }
            // startService keeps the service running independently of the binding, so it outlives
            // unbinding in onDestroy until it is stopped.
            startService(serviceIntent);
            bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setIndicatorLayoutId(int layoutId) {
        this.indicatorLayoutId = layoutId;
    }

    /**
     * Adds the debug indicator on top of the content, wrapped in a RelativeLayout tagged
     * "pg_indicator". It requires a layout id set by setupDebugIndicator or setIndicatorLayoutId;
     * false only skips adding and never removes.
     */
    public final void showIndicator(boolean switchState) {
        if (switchState && this.indicatorLayoutId != 0
                && (ImageView) findViewById(this.indicatorLayoutId) == null) {
            ImageView indicator = (ImageView) inflater.inflate(this.indicatorLayoutId,
                    null);
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            if (indicator != null && rootView != null) {
                // The tag check keeps repeated resumes from stacking several indicators.
                if (!TelberoActivity.hasChildWithTag(rootView, "pg_indicator")) {
                    RelativeLayout relLayout = new RelativeLayout(this);
                    relLayout.setTag("pg_indicator");
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    relLayout.setLayoutParams(layoutParams);
                    relLayout.addView(indicator);
                    rootView.addView(relLayout);
                }

            }
        }
    }

    /**
     * Dialog 2 is the LoginDialog; onPrepareDialog decides on each show whether it uses the
     * TelberoConnect variant.
     */
    public void jumpToLogin(View view) {
        if (!isFinishing()) {
            showDialog(2);
        }
    }

    /**
     * Open the debugPage
     */
    public void jumpToDebug() {
        // Like most jump methods, this does nothing when the top activity already is the target
        // page, so repeated taps do not stack copies.
        if (!(topActivity instanceof DebugPage)) {
            currentIntent = new Intent(baseContext, DebugPage.class);
            startActivityForResult(currentIntent, 0);
        }

    }

    public void jumpToFavorites() {
        if (!(topActivity instanceof FavoriteList)) {
            currentIntent = new Intent(baseContext, FavoriteList.class);
            intentExtras = new Bundle();
            // Uses the cached shopId field, not getShopId, so the value is whatever the last
            // refresh stored.
            intentExtras.putInt("shop_id", this.shopId);
            currentIntent.putExtras(intentExtras);
            startActivityForResult(currentIntent, 0);
        }

    }

    /**
     * Passes both URLs as extras under "video_url" and "thumbnail_url".
     */
    public final void jumpToVideo(String thumbnailUrl, String vidUrl) {
        if (!(topActivity instanceof VideoViewActivity)) {
            currentIntent = new Intent(baseContext, VideoViewActivity.class);
            intentExtras = new Bundle();
            intentExtras.putString("video_url", vidUrl);
            intentExtras.putString("thumbnail_url", thumbnailUrl);
            currentIntent.putExtras(intentExtras);
            startActivityForResult(currentIntent, 0);
        }

    }

    public void jumpToAppInfo() {
        if (!(topActivity instanceof AppInfoPage)) {
            startActivityForResult(new Intent(this, AppInfoPage.class), 0);
        }
    }

    public void jumpToCart() {
        jumpToCart(null);
    }

    /**
     * Also usable from a layout onClick, since the view argument is not read.
     */
    public void jumpToCart(View view) {
        if (!(topActivity instanceof CartPage)) {
            Intent intent = new Intent(getApplicationContext(), CartPage.class);

            // A shop id of 0 means no shop, and the extra is left out.
            if (shopId != 0) {
                intent.putExtra("callingShop", shopId);
            }
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Opens MadeOrdersPage with no guard against the top activity already being that page.
     */
    public final void jumpToMadeOrders() {
        startActivityForResult(new Intent(getApplicationContext(),
                MadeOrdersPage.class), 0);
    }

    /**
     * Shortcut to exitToMainPage. A given intent is either returned to the caller below or reused,
     * with its class replaced, to start the main page.
     */
    public final void exitToMain(Intent modifyingIntentFromRoot) {
        exitToMainPage(Intent.FLAG_ACTIVITY_SINGLE_TOP, modifyingIntentFromRoot);
    }

    /*
     * Returns to the main page: with more than one activity on the stack the
     * result is passed down, otherwise the main page is started.
     */
    public void exitToMainPage(int withFlags, Intent modifyingIntentFromRoot) {
        // Unwinds to the app's main page one activity at a time. Each activity above the bottom
        // returns 19 (logged in) or 20 (logged out), and the caller's onActivityResult calls
        // exitToMain again. The bottom activity starts the main page unless it already is one.
        // Example: with three activities, the top returns 19, the middle does the same, and the
        // bottom starts registeredMainPageClass.
        currentIntent = new Intent();
        currentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Returning to the main page leaves shop mode in multi-shop apps.
        if (!this.getResources().getBoolean(R.bool.singleShop)) {
            this.setInShop(false);
        }

        if (isLoggedIn()) {
            // Not the bottom: pass 19, with the caller's intent when present, down the stack and
            // close.
            if (TelberoActivity.activityCount > 1) {
                String topActivityClass = topActivity.getLocalClassName();
                if (modifyingIntentFromRoot != null) {
                    setResult(19, modifyingIntentFromRoot);
                } else {
                    setResult(19);
                }
                removeActivityFromStack();
                finish();
            } else if (TelberoActivity.activityCount <= 1) {
                // At the bottom of a single shop app, an EmptyCallback top activity counts as
                // already being the main page, and nothing starts.
                if (this.getResources().getBoolean(R.bool.singleShop)) {
                    if (!(topActivity instanceof EmptyCallback)) {
                        String topActivityClass = topActivity.getLocalClassName();

                        String logString = "Jump To MainPage - STARTING: "
                                + TelberoActivity.registeredMainPageClass
                                .getCanonicalName();

                        // The given intent is retargeted so its extras reach the main page.
                        if (modifyingIntentFromRoot != null) {
                            modifyingIntentFromRoot.setClass(this, TelberoActivity.registeredMainPageClass);
                            startActivity(modifyingIntentFromRoot);
                        } else {
                            startActivity(new Intent(this, TelberoActivity.registeredMainPageClass));
                        }
                        this.removeActivityFromStack();
                        finish();
                    } else {
                        String topActivityClass = topActivity.getLocalClassName();
                    }
                } else {
                    // In multi-shop apps only MainPageRegistered counts as already being at home.
                    if (!(topActivity instanceof MainPageRegistered)) {
                        String topActivityClass = topActivity.getLocalClassName();
                        String logString = "Jump To MainPage - STARTING: "
                                + TelberoActivity.registeredMainPageClass
                                .getCanonicalName();

                        if (modifyingIntentFromRoot != null) {
                            modifyingIntentFromRoot.setClass(this, TelberoActivity.registeredMainPageClass);
                            startActivity(modifyingIntentFromRoot);
                        } else {
                            startActivity(new Intent(this, TelberoActivity.registeredMainPageClass));
                        }
                        this.removeActivityFromStack();
                        finish();
                    } else {
                        String topActivityClass = topActivity.getLocalClassName();
                    }
                }

            }
        } else {
            // Logged out: the same unwinding with result 20 and mainPageClass as the start target.
            if (TelberoActivity.activityCount > 1) {
                String topActivityClass = topActivity.getLocalClassName();
                if (modifyingIntentFromRoot != null) {
                    setResult(20, modifyingIntentFromRoot);
                } else {
                    setResult(20);
                }
                removeActivityFromStack();
                finish();
            } else if (TelberoActivity.activityCount <= 1) {
                if (this.getResources().getBoolean(R.bool.singleShop)) {
                    if (!(topActivity instanceof EmptyCallback)) {
                        String topActivityClass = topActivity.getLocalClassName();
                        String logString = "Jump To MainPage - STARTING: "
                                + TelberoActivity.mainPageClass.getCanonicalName();

                        if (modifyingIntentFromRoot != null) {
                            modifyingIntentFromRoot.setClass(this, TelberoActivity.mainPageClass);
                            startActivity(modifyingIntentFromRoot);
                        } else {
                            startActivity(new Intent(this, TelberoActivity.mainPageClass));
                        }
                    } else {
                        String topActivityClass = topActivity.getLocalClassName();
                    }
                } else {
                    if (!(topActivity instanceof MainPageRegistered)) {
                        String topActivityClass = topActivity.getLocalClassName();
                        String logString = "Jump To MainPage - STARTING: "
                                + TelberoActivity.mainPageClass.getCanonicalName();

                        if (modifyingIntentFromRoot != null) {
                            modifyingIntentFromRoot.setClass(this, TelberoActivity.mainPageClass);
                            startActivity(modifyingIntentFromRoot);
                        } else {
                            startActivity(new Intent(this, TelberoActivity.mainPageClass));
                        }
                    } else {
                        String topActivityClass = topActivity.getLocalClassName();
                    }
                }
            }
        }

    }

    /*
     * Open ProductList only with category information.
     */
    public final void jumpToCategory(String shopNumber, String itemNumber) {
        // The shop number must be numeric; Integer.parseInt throws NumberFormatException
        // otherwise.
        currentIntent = new Intent(baseContext, ProductList.class);
        currentIntent.putExtra("category_number", itemNumber);
        currentIntent.putExtra("shop_number", Integer.parseInt(shopNumber));
        startActivityForResult(currentIntent, 0);
    }

    /**
     * Opens ShopTermsPage for the given shop id, guarded against reopening the same page.
     */
    public final void jumpToShopTerms(int id) {
        if (!(topActivity instanceof ShopTermsPage)) {
            currentIntent = new Intent(baseContext, ShopTermsPage.class);
            intentExtras = new Bundle();
            intentExtras.putInt("shop_id", id);
            currentIntent.putExtras(intentExtras);
            startActivityForResult(currentIntent, 0);
        }
    }

    /**
     * Same page as jumpToShopTerms with an extra "textToShow", such as "agb" from the AGB menu
     * entry in single shop apps.
     */
    public void jumpToTextPage(int id, String typeOfText) {
        if (!(topActivity instanceof ShopTermsPage)) {
            currentIntent = new Intent(baseContext, ShopTermsPage.class);
            intentExtras = new Bundle();
            intentExtras.putInt("shop_id", id);
            intentExtras.putString("textToShow", typeOfText);
            currentIntent.putExtras(intentExtras);
            startActivityForResult(currentIntent, 0);
        }
    }

    /**
     * Single shop apps go home through exitToMain, while multi-shop apps return to the current
     * shop's page.
     */
    public void jumpToShopMainpage(View view) {
        if (getResources().getBoolean(R.bool.singleShop)) {
            exitToMain(null);
        } else {
            openShopMainPage();
        }
    }

    /**
     * Returns to the main page of the current shop.
     */
    public final void openShopMainPage() {
        // An EmptyCallback top activity counts as the shop main page already, so only a warning is
        // logged.
        if (topActivity instanceof EmptyCallback) {
            Log.w("TelberoActivity - jumpToShopMainpage", "I am already there...");

        } else {
            // Shop mode is set before unwinding so each page below sees it.
            this.setInShop(true);
            // Not the bottom: return 24 with the shop id. Callers handle 24 by storing the id and
            // calling this again, so the stack unwinds until the shop page is reached.
            if (TelberoActivity.activityCount > 1) {
                String topActivityClass = topActivity.getLocalClassName();

                Intent backIntent = new Intent();
                backIntent.putExtra("shop_id", this.getShopId());
                setResult(24, backIntent);
                removeActivityFromStack();
                finish();
            } else if (TelberoActivity.activityCount <= 1) {
                // At the bottom the shop page is started fresh with the stored id and number, and
                // this activity closes.
                if (!(topActivity instanceof EmptyCallback)) {
                    String topActivityClass = topActivity.getLocalClassName();
                    openShop(getShopId(), getShopNumber());
                    removeActivityFromStack();
                    finish();
                } else {
                    String topActivityClass = topActivity.getLocalClassName();
                }
            }
        }
    }

    /*
     * Stores the shop identification and opens its shop page.
     */
    public final void openShop(int shopId, int shopNumber) {
        // Stores the shop id and number before starting ShopPage, so the new page and later
        // getShopId calls agree.
        initPreferences();
        this.shopId = shopId;
        this.shopNumber = shopNumber;
        Editor editor = prefs.edit();
        editor.putInt("shopId", this.shopId);
        editor.commit();

        // setShopNumber updates both the field and the preference.
        setShopNumber(shopNumber);

        currentIntent = new Intent(baseContext, ShopPage.class);
        currentIntent.putExtra("shop_id", shopId);
        startActivityForResult(currentIntent, 0);

    }

    /**
     * Only the category id is passed; ProductList receives no shop number here.
     */
    public final void openProductListById(int categoryId) {
        this.intentExtras = new Bundle();
        currentIntent = new Intent(baseContext, ProductList.class);
        intentExtras.putInt("id", categoryId);
        currentIntent.putExtras(intentExtras);
        startActivityForResult(currentIntent, 0);

    }

    /**
     * itemNumber must be numeric, since it is parsed into the "id" extra.
     */
    public void openProductListForShop(int shopNumber, String itemNumber) {
        this.intentExtras = new Bundle();
        currentIntent = new Intent(baseContext, ProductList.class);
        intentExtras.putInt("id", Integer.parseInt(itemNumber));
        intentExtras.putInt("shop_number", shopNumber);
        currentIntent.putExtras(intentExtras);
        startActivityForResult(currentIntent, 0);
    }

    /**
     * Layout onClick entry point; the view argument is not read.
     */
    public void jumpToRegister(View view) {
        this.openRegistration(null);
    }

    /**
     * Starts the registration page.
     * @param optionalIntent
     */
    public void openRegistration(Bundle optionalIntent) {
        // Registration started from product details or the cart is marked CALL_TO_CHECKOUT;
        // anywhere else it is RANDOM_CALLER. topActivity must be set.
        Intent newTarget = new Intent(getApplicationContext(), RegistrationPage.class);
        if (this.topActivity.getClass() != ProductDetailsPage.class
                && this.topActivity.getClass() != CartPage.class) {
            newTarget.putExtra("caller", CheckoutType.RANDOM_CALLER);
        } else {
            newTarget.putExtra("caller", CheckoutType.CALL_TO_CHECKOUT);
        }
        // Request code 14: onActivityResult opens the registered main page on RESULT_OK and passes
        // 15 on.
        startActivityForResult(newTarget, 14);
    }

    /**
     * Opens the details of a product. No check if a shop is currently active.
     * @param shopNumber
     * @param productId
     * @param searchByNumber
     */
    public void openProductDetails(String shopNumber, String productId, boolean searchByNumber) {
        // The shop number is passed as a string extra under "shop_id".
        this.currentIntent = new Intent(getBaseContext(), ProductDetailsPage.class);
        currentIntent.putExtra("shop_id", "" + shopNumber);
        currentIntent.putExtra("id", productId);
        currentIntent.putExtra("searchByShopNumberAndShopItemNumber", searchByNumber);
        startActivityForResult(currentIntent, 0);

    }

    public final void openProductDetailsWithNumber(String shopNumber,
                                                   String itemNumber, CharSequence simpleItemId,
                                                   boolean searchByCubeNumber) {
        // Same target as openProductDetails. The item number goes in "id" and the optional simple
        // item id is added only when non-empty.
        this.currentIntent = new Intent(getBaseContext(), ProductDetailsPage.class);
        currentIntent.putExtra("shop_id", "" + shopNumber);
        currentIntent.putExtra("id", itemNumber);
        if (simpleItemId != null && !simpleItemId.equals("")) {
            currentIntent.putExtra("shop_item_number", simpleItemId);
        }
        currentIntent.putExtra("searchByShopNumberAndShopItemNumber", false);
        startActivityForResult(currentIntent, 0);

    }

    public final void openProductDetailsWithCoupon(String shopNumber,
                                                   String cubeNumber, String thumb, String couponCode,
                                                   boolean searchByCubeNumber) {
        // Adds coupon extras so ProductDetailsPage receives the code under "codeToAdd" with
        // "addCouponCode" set to true.
        this.currentIntent = new Intent(getBaseContext(), ProductDetailsPage.class);

        currentIntent.putExtra("shop_id", "" + shopNumber);
        currentIntent.putExtra("id", cubeNumber);
        currentIntent.putExtra("image_url_large", thumb);
        currentIntent.putExtra("addCouponCode", true);
        currentIntent.putExtra("codeToAdd", couponCode);
        currentIntent.putExtra("searchByShopNumberAndShopItemNumber", true);
        startActivityForResult(currentIntent, 0);

    }

    public void jumpToProductSearch(View view) {
        openSearch("");
    }

    /**
     * The search string and the calling shop id travel as extras, and the fade animation replaces
     * the default transition.
     */
    public void openSearch(String searchValue) {
        this.currentIntent = new Intent(getBaseContext(), BarcodePage.class);
        currentIntent.putExtra("searchType", "text");
        currentIntent.putExtra("searchString", searchValue);
        currentIntent.putExtra("callingShop", this.shopId);
        startActivityForResult(currentIntent, 0);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public final void startBarcodeScan() {
        startActivityForResult(new Intent(getApplicationContext(),
                BarcodePage.class), 0);
    }

    /**
     * searchType is passed through unchanged as the "searchType" extra.
     */
    public final void openBarcodeSearchType(String searchType) {
        Intent barcodePageIntent = new Intent(getApplicationContext(),
                BarcodePage.class);
        barcodePageIntent.putExtra("searchType", searchType);
        startActivityForResult(barcodePageIntent, 0);
    }

    public void openChannel(CharSequence channelId, CharSequence channelName) {
        Intent channelIntent = new Intent(this,
                ChannelPage.class);
        String requestUrl = "";
        // A playground build with a localdev user other than "none" replaces the "target" part of
        // apiLocalUrl with that user name.
        if (this.playgroundActive
                && !(getResources().getString(R.string.localdevUser))
                .equalsIgnoreCase("none")) {
            requestUrl = getString(R.string.apiLocalUrl).replace("target",
                    getResources().getString(R.string.localdevUser));
            requestUrl = requestUrl + "/channel/" + channelId;
            channelIntent.putExtra(
                    "start_url",
                    connectionService.buildUri(requestUrl, null, false).toString());
        } else if (this.playgroundActive) {
            // Playground without localdev chooses the tablet or phone playground base by
            // tabletMode.
            if (tabletMode) {
                requestUrl = getString(R.string.apiPgTabletUrl) + "/channel/"
                        + channelId;
            } else {
                requestUrl = getString(R.string.apiPgUrl) + "/channel/"
                        + channelId;
            }
            channelIntent.putExtra(
                    "start_url",
                    connectionService.buildUri(requestUrl, null, false).toString());
        } else {
            // Live servers: the tablet or phone API base, again by tabletMode.
            if (tabletMode) {
                requestUrl = getString(R.string.apiTabletUrl) + "/channel/"
                        + channelId;
            } else {
                requestUrl = getString(R.string.apiUrl) + "/channel/"
                        + channelId;
            }
            channelIntent.putExtra(
                    "start_url",
                    connectionService.buildUri(requestUrl, null, false).toString());
        }
        // channelName must not be null, since its text becomes the page title.
        channelIntent.putExtra("title", channelName.toString());
        startActivityForResult(channelIntent, 0);
    }

    /**
     * Same URL choice as openChannel, but headerType is handed to buildUri and the title comes
     * from assignation; both must be non-null.
     */
    public void openChannelWithHeader(CharSequence channelId,
                                      CharSequence assignation, CharSequence headerType) {
        Intent channelIntent = new Intent(this,
                ChannelPage.class);
        String requestUrl = "";
        if (this.playgroundActive
                && !(getResources().getString(R.string.localdevUser))
                .equalsIgnoreCase("none")) {
            requestUrl = getString(R.string.apiLocalUrl).replace("target",
                    getResources().getString(R.string.localdevUser));
            requestUrl = requestUrl + "/channel/" + channelId;
            channelIntent.putExtra("start_url",
                    connectionService.buildUri(requestUrl, headerType.toString(), false)
                            .toString());
        } else if (this.playgroundActive) {
            if (tabletMode) {
                requestUrl = getString(R.string.apiPgTabletUrl) + "/channel/"
                        + channelId;
            } else {
                requestUrl = getString(R.string.apiPgUrl) + "/channel/"
                        + channelId;
            }
            channelIntent.putExtra("start_url",
                    connectionService.buildUri(requestUrl, headerType.toString(), false)
                            .toString());
        } else {
            if (tabletMode) {
                requestUrl = getString(R.string.apiTabletUrl) + "/channel/"
                        + channelId;
            } else {
                requestUrl = getString(R.string.apiUrl) + "/channel/"
                        + channelId;
            }
            channelIntent.putExtra("start_url",
                    connectionService.buildUri(requestUrl, headerType.toString(), false)
                            .toString());
        }
        channelIntent.putExtra("title", assignation.toString());
        startActivityForResult(channelIntent, 0);
    }

    public final void openImpressum() {
        startActivityForResult(new Intent(getApplicationContext(),
                Impressum.class), 0);
    }

    /**
     * The order history is loaded on OrderHistoryLoader's own thread.
     */
    public final void openOrderHistory() {
        new OrderHistoryLoader(this).start();
    }

    /**
     * Same top activity guard as the other jump methods.
     */
    public void jumpToMarketplaces(View view) {
        if (!(topActivity instanceof MarketplacesPage)) {
            startActivityForResult(new Intent(getApplicationContext(),
                    MarketplacesPage.class), 0);
        }
    }

    /**
     * Central routing for results coming back up the stack. Result 28 counts down a jump-back, and
     * the request codes 13, 14 and 25 have their own handling. Any other request is routed by
     * result code, which is how exitToMain, openShopMainPage, finishWithResult and
     * handleLoginResult unwind several activities.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // topActivity is dereferenced here, so it must have been pushed before any result arrives.
        String topActivityClass = topActivity.getLocalClassName();
        String resultLogString = "onActivityResult - requestCode: "
                + requestCode + " - resultCode: " + resultCode;
        // Result 28 closes several activities: each one lowers "jump_back" by one and passes it on
        // while it is still above zero. Example: D returns 3 to C; C passes 2 and finishes; B
        // passes 1 and finishes; A computes 0 and stays.
        if (resultCode == 28) {
            // pass the jump back on to the next activity below
            if (data != null) {
                Bundle extras = data.getExtras();
                if ((extras != null) && (extras.containsKey("jump_back"))) {
                    // A missing extra or a value of 1 or less stops here without finishing.
                    int finishIndex = extras.getInt("jump_back") - 1;
                    if (finishIndex > 0) {
                        Intent nextActivity = new Intent();
                        nextActivity.putExtra("jump_back", finishIndex);
                        setResult(28, nextActivity);
                        removeActivityFromStack();
                        finish();
                    }
                }
            }
        } else {
            // requestCode selects the handling for checkout (13), registration (14) and checkout
            // follow-up (25); all other requests are routed by result code.
            switch (requestCode) {
                // Request 13 comes from openCashpoint.
                case 13:
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            if (resultCode == Activity.RESULT_OK) {
                                // On the checkout page itself the result is passed down unchanged;
                                // elsewhere the returned intent is started as the next step with
                                // request 25.
                                if (topActivity instanceof CashpointCheckout) {
                                    setResult(13, data);
                                    removeActivityFromStack();
                                    finish();
                                } else {
                                    startActivityForResult(data, 25);
                                }
                            }
                            break;
                        // 15 means restart from StartupPage and travels down through
                        // finishWithResult.
                        case 15:
                            finishWithResult(resultCode, data);
                            break;
                        // 16 comes from login or logout; handleLoginResult decides whether to
                        // restart or pass it on.
                        case 16:
                            handleLoginResult(data);
                            break;
                        // 19 and 20 continue the unwinding started by exitToMainPage.
                        case 19:
                        case 20:
                            exitToMain(data);
                            break;
                        // 24 continues openShopMainPage's unwinding. data must carry "shop_id"; a
                        // missing extra stores 0.
                        case 24:
                            this.setInShop(true);
                            this.setShopId(data.getIntExtra("shop_id", 0));
                            openShopMainPage();
                            break;
                        default:
                            break;
                    }
                    break;
                // Registration succeeded: the registered main page opens and this activity closes.
                // A 15 is passed on as a restart.
                case 14:
                    if (resultCode == Activity.RESULT_OK) {
                        startActivityForResult(new Intent(getApplicationContext(),
                                registeredMainPageClass), 0);
                        finish();
                        break;
                    }
                    // RESULT_OK already broke out above, so this only handles the restart result.
                    if (resultCode == 15) {
                        finishWithResult(resultCode, data);
                    }
                    break;
                // Follow-up to a checkout step started with request 25.
                case 25:
                    // OK returning to a cart page closes the cart as cancelled.
                    if (resultCode == Activity.RESULT_OK && topActivity instanceof CartPage) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        break;
                    }
                    // A cancelled step restarts the checkout, or shows the login dialog when
                    // logged out.
                    if (resultCode == Activity.RESULT_CANCELED) {
                        openCashpoint();
                        break;
                    }
                    // Only 19, 20 and 24 continue to exitToMain; every other result stops here.
                    if (resultCode != 24 && resultCode != 20 && resultCode != 19) {
                        break;
                    }
                    exitToMain(data);
                    break;
                // Requests without their own case, mostly 0 from the jump methods, are routed
                // purely by result code.
                default:
                    switch (resultCode) {
                        // Same checkout handling as the OK branch of request 13.
                        case 13:
                            if (topActivity instanceof CashpointCheckout) {
                                setResult(13, data);
                                removeActivityFromStack();
                                finish();
                                break;
                            }
                            startActivityForResult(data, 25);
                            break;
                        // 15 is passed on toward StartupPage.
                        case 15:
                            finishWithResult(resultCode, data);
                            break;
                        case 16:
                            handleLoginResult(data);
                            break;
                        // 17 comes from closeShop. Activities implementing MarkerCallback pass it
                        // down and close; the first one that does not stays open.
                        case 17:
                            if (topActivity instanceof MarkerCallback) {
                                setResult(17);
                                removeActivityFromStack();
                                finish();
                            }
                            break;
                        case 19:
                            exitToMain(data);
                            break;
                        case 20:
                            exitToMain(data);
                            break;
                        // 21 refreshes MadeOrdersPage with a forced reload when it is on top;
                        // otherwise the returned intent is started.
                        case 21:
                            if (topActivity instanceof MadeOrdersPage) {
                                ((MadeOrdersPage) this.topActivity).forceReload = true;
                                ((MadeOrdersPage) this.topActivity).refresh();
                                break;
                            }
                            startActivityForResult(data, 0);
                            break;
                        case 24:
                            this.setInShop(true);
                            this.setShopId(data.getIntExtra("shop_id", 0));
                            openShopMainPage();
                            break;
                        case 25:
                            if (resultCode == Activity.RESULT_OK && topActivity instanceof CartPage) {
                                setResult(Activity.RESULT_CANCELED);
                                finish();
                                break;
                            }
                            if (resultCode == Activity.RESULT_CANCELED) {
                                openCashpoint();
                                break;
                            }
                            if (resultCode != 24 && resultCode != 20 && resultCode != 19) {
                                break;
                            }
                            exitToMain(data);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Checks only the direct children of parent, comparing tags with equals. A null tag gives
     * false.
     */
    private static boolean hasChildWithTag(ViewGroup parent, String tag) {
        boolean result = false;
        if (tag != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != null && child.getTag() != null && child.getTag().equals(tag)) {
                    return true;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * With the action bar, the menu key, or back while the custom menu is open, toggles the custom
     * menu with animation. menuKeyReady makes a held key act only once until onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = true;
        // CaptureActivity keeps the default key handling; back with the menu closed also falls
        // through to the default.
        if (!(this instanceof CaptureActivity) && isActionBarEnabled() && (keyCode == KeyEvent.KEYCODE_MENU || (keyCode == KeyEvent.KEYCODE_BACK && isCustomMenuVisible()))
                && menuKeyReady) {
            menuKeyReady = false;
            toggleCustomMenu(true);
        } else {
            // Every key not consumed above goes to the default handling, and its result is
            // returned.
            keyHandled = super.onKeyDown(keyCode, event);
        }
        return keyHandled;
    }

    /**
     * Every key up re-arms the menu key. With the action bar the menu key up is consumed, so the
     * system menu does not open as well.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        menuKeyReady = true;
        return (isActionBarEnabled() && keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyUp(keyCode, event);
    }

    /**
     * Up to API 10 a menu key is assumed and API 11 to 13 report none. From API 14 the device's
     * ViewConfiguration answers.
     */
    public final boolean hasMenuKey() {
        boolean result = false;
        int ver = android.os.Build.VERSION.SDK_INT;
        // Version 10 and below return true without asking the device.
        if (ver <= 10) {
            result = true;
        } else if (ver > 10 && ver <= 13) {
            result = false;
        } else {
            ViewConfiguration vc = ViewConfiguration.get(this);
            if (vc != null) {
                result = vc.hasPermanentMenuKey();
            }
        }
        return result;
    }

    /**
     * Visible only when the overlay exists and is VISIBLE, not GONE or INVISIBLE.
     */
    public final boolean isCustomMenuVisible() {
        return (customMenuLayout != null && customMenuLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Shows or hides the custom menu overlay. Nothing happens while an animation runs, before
     * onStart built the overlay, or when the list has no entries.
     */
    public final void toggleCustomMenu(boolean animate) {
        // An empty list means updateCustomMenu found only action bar items, so the empty overlay
        // is not shown.
        if (!menuAnimating && customMenuLayout != null && customMenuList != null && customMenuList.getCount() > 0) {
            if (animate) {
                Animation ani = null;
                // Fading in sets VISIBLE before the animation so the fade can be seen. Fading out
                // leaves the layout visible here and attaches animationListener to the animation.
                if (!isCustomMenuVisible()) {
                    menuFadingIn = true;
                    ani = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
                    customMenuLayout.setVisibility(View.VISIBLE);
                } else {
                    menuFadingIn = false;
                    ani = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
                }
                ani.setAnimationListener(animationListener);
                customMenuLayout.startAnimation(ani);
            } else {
                // Without animation the visibility is flipped at once.
                if (isCustomMenuVisible()) {
                    customMenuLayout.setVisibility(View.GONE);
                } else {
                    customMenuLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*
     * Fills the custom menu with all options that are not shown in the action bar.
     */
    private void updateCustomMenu() {
        // Rebuilds the overlay's list from the last prepared options menu, leaving out the four
        // items the action bar already shows. Example: cart, search, settings and login leave
        // settings and login.
        if (customMenuList != null) {
            if (optionsMenu != null) {
                ArrayAdapter adapter = (ArrayAdapter) customMenuList.getAdapter();
                if (adapter != null) {
                    adapter.clear();
                    int optionsSize = optionsMenu.size();
                    for (int i = 0; i < optionsSize; ++i) {
                        MenuItem option = optionsMenu.getItem(i);
                        boolean isActionBarItem = false;
                        if (option != null) {
                            // These four ids are the action bar items, matched by id.
                            switch (option.getItemId()) {
                                case R.id.menuCartActionBar:
                                case R.id.menuShareActionBar:
                                case R.id.menuEditActionBar:
                                case R.id.menuSearchActionBar:
                                    isActionBarItem = true;
                                    break;
                            }
                        }
                        if (!isActionBarItem) {
                            adapter.add(option);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds the menu from several resources in a fixed order, then removes entries that do not
     * apply. With the action bar, the main menu is left out on checkout, barcode and unregistered
     * main pages, and marketplace entries only appear for multi-shop apps.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Action bar layout. The branch without an action bar below uses the older default menus
        // plus the cart and more entries.
        if (isActionBarEnabled()) {
            if (!(topActivity instanceof CashpointCheckout)
                    && !(topActivity instanceof BarcodePage)
                    && !(topActivity instanceof MainPageUnregistered)) {
                inflater.inflate(R.menu.menu_actionbar_main, menu);
            }
            if (isLoggedIn()) {
                inflater.inflate(R.menu.menu_actionbar_registered, menu);
            } else {
                inflater.inflate(R.menu.menu_actionbar_unregistered, menu);
            }
            if (!isSingleShop()) {
                inflater.inflate(R.menu.menu_actionbar_marketplace, menu);
            }
            inflater.inflate(R.menu.menu_actionbar_more, menu);
            // Order history needs a login, so it is removed for guests.
            if (isLoggedIn() == false) {
                menu.removeItem(R.id.menuOrderHistory);
            }
            // Overview pages and markets with id "us" drop the shop impressum entry.
            boolean isOverview = ((this instanceof ShopList)
                    || (this instanceof ShopsByCategoryList) || (this instanceof MainPageUnregistered));
            boolean disabledCountry = getMarketProperty("id").equalsIgnoreCase("us");
            if (isOverview || disabledCountry) {
                menu.removeItem(R.id.menuImpressumActionBar);
            }
            // Single shop apps drop the app-wide impressum entry.
            if (isSingleShop()) {
                menu.removeItem(R.id.menuTelberoImpressumActionBar);
            }

            // Favourites only appear when the shop flag is exactly "1".
            if (!getHasFavouriteList().equals("1")) {
                menu.removeItem(R.id.menuFavoriteList);
            }
            // Starts with the plain cart icon; onPrepareOptionsMenu swaps in the badge bitmap when
            // items are in the cart.
            MenuItem cartItem = menu.findItem(R.id.menuCartActionBar);
            if (cartItem != null) {
                cartItem.setIcon(getResources().getDrawable(cartIconRes));
            }
        } else {
            // Without an action bar the menus are inflated by login state, followed by the cart
            // and more entries.
            if (isLoggedIn()) {
                inflater.inflate(R.menu.menu_default_registered, menu);
            } else {
                inflater.inflate(R.menu.menu_default_unregistered, menu);
            }
            inflater.inflate(R.menu.menu_cart, menu);
            inflater.inflate(R.menu.menu_more_item, menu);
            if (!getHasFavouriteList().equals("1")) {
                menu.removeItem(R.id.menuFavoriteList);
            }
        }
        return true;
    }

    /**
     * Sets the cart icon from the current count, stores the menu, and refreshes the custom menu
     * that mirrors it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (isActionBarEnabled()) {
            MenuItem cartItem = menu.findItem(R.id.menuCartActionBar);
            if (cartItem != null) {
                // The badge bitmap only replaces the icon with a count above zero; in the action
                // bar the icon set in onCreateOptionsMenu stays for zero.
                if (cartCount > 0)
                    cartItem.setIcon(new BitmapDrawable(cartIconBitmap));
            }
        } else {
            MenuItem cartItem = menu.findItem(R.id.menuCart);
            if (cartItem != null) {
                if (cartCount > 0) {
                    cartItem.setIcon(new BitmapDrawable(cartIconBitmap));
                } else if (cartItem != null && cartCount == 0) {
                    cartItem.setIcon(getResources().getDrawable(
                            R.drawable.icon_cart_gray));
                }
            }
        }
        // Kept so updateCustomMenu and later toggles see the latest menu.
        optionsMenu = menu;
        if (isActionBarEnabled()) {
            updateCustomMenu();
        }
        return true;
    }

    /**
     * Dispatches menu items from the action bar, the older menu and the custom overlay list.
     * Unknown ids go to the framework's handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        String optionLogString = "menue option selected, given id: "
                + item.getItemId();
        switch (item.getItemId()) {
            // The home/up button acts as back, but only where back navigation is enabled.
            case android.R.id.home:
                backpressedActionBar(null);
                break;
            case R.id.menuCartActionBar:
                jumpToCart();
                break;
            case R.id.menuSearchActionBar:
                if (!(topActivity instanceof BarcodePage)) {
                    openSearch("");
                }
                break;
            case R.id.menuMarketplaceActionBar:
                jumpToMarketplaces(null);
                break;
            case R.id.menuHomeActionBar:
                exitToMain(null);
                break;
            case R.id.menuSearch:
                if (!(topActivity instanceof BarcodePage)) {
                    openSearch("");
                }
                break;
            case R.id.menuCart:
                jumpToCart();
                break;
            case R.id.menuFavoriteList:
                jumpToFavorites();
                break;
            case R.id.menuOrderHistory:
                openOrderHistory();
                break;
            // Builds a feedback mail intent and lets the user pick a mail app. A missing handler
            // or another runtime error is printed and the menu tap is still reported as handled.
            case R.id.menuFeedbackActionBar:
                try {
                    SharedPreferences settings = getSharedPreferences("telbero",
                            Context.MODE_PRIVATE);
                    String customerShopNumber = settings.getString(
                            "shop_customer_number", "");

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(
                            android.content.Intent.EXTRA_EMAIL,
                            new String[]{"marketing@shop.example"}
                    );
                    // A logged-in user with a usable customer number gets it in the subject; a
                    // blank or "null" number falls back to the plain subject.
                    if (isLoggedIn() && customerShopNumber != null
                            && customerShopNumber.trim().length() > 0
                            && !customerShopNumber.equalsIgnoreCase("null")) {
                        emailIntent.putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                "Feedback Android Kdn.Nr.: " + customerShopNumber
                        );
                    } else {
                        // Only this branch adds the body with device model, Android release, app
                        // version and the stored device id.
                        emailIntent.putExtra(
                                android.content.Intent.EXTRA_SUBJECT,
                                "Feedback Android"
                        );

                        // add device information for support
                        SharedPreferences sp = getSharedPreferences("telbero",
                                Context.MODE_PRIVATE);
                        emailIntent.putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "Hallo Beispiel Team,\nhier mein Feedback zur App:\n\n\n\n\n\n----\nWeitergehende Informationen zur App:\n"
                                        + android.os.Build.MANUFACTURER + " "
                                        + android.os.Build.MODEL + ", Android "
                                        + android.os.Build.VERSION.RELEASE + ", App v"
                                        + this.appVersion + "\n"
                                        + sp.getString("deviceID", null)
                        );
                    }
                    startActivityForResult(
                            Intent.createChooser(
                                    emailIntent,
                                    this.getResources().getString(R.string.choose_mailing_app)
                            ),
                            0
                    );
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menuImpressumActionBar:
                jumpToShopTerms(this.shopId);
                break;
            case R.id.menuLocationActionBar:
                openUrl("https://www.google.de/maps/dir//"
                        + "Example+Store,+Example+Street+1,"
                        + "+00000+Example+City/"
                        + "@0.0,0.0,17z"
                );
                break;
            case R.id.menuWebsiteActionBar:
                openUrl("http://shop.example/app");
                break;
            case R.id.menuTelberoImpressumActionBar:
                startActivityForResult(new Intent(getBaseContext(), Impressum.class), 0);
                break;
            // Single shop apps show the shop's own AGB text page; multi-shop apps show the app
            // terms dialog 10.
            case R.id.menuAGBActionBar: {
                if (isSingleShop()) {
                    jumpToTextPage(this.getShopId(), "agb");
                } else {
                    showDialog(10);
                }
                break;
            }
            case R.id.menuDatenschutzActionBar: {
                showDialog(11);
                break;
            }
            case R.id.menuVersionActionBar:
                jumpToAppInfo();
                break;
            case R.id.menuSettingsActionBar:
                if (!(topActivity instanceof SettingsPage)) {
                    this.currentIntent = new Intent(baseContext, SettingsPage.class);
                    this.currentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(currentIntent, 0);
                }
                break;
            case R.id.menuLoginActionBar:
                jumpToLogin(null);
                break;
            case R.id.cashpoint:
                openCashpoint();
                break;
            case R.id.menuHome:
                exitToMain(null);
                break;
            case R.id.menuLogin:
                jumpToLogin(null);
                break;
            case R.id.menu_more:
                showOptionsMenu();
                break;
            case R.id.menuSettings:
                this.currentIntent = new Intent(baseContext, SettingsPage.class);
                startActivityForResult(currentIntent, 0);
                break;
            // Ids not listed return whatever the framework returns for them.
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Opens the URI in any app that handles ACTION_VIEW. A null URI does nothing, and a missing
     * handler is printed.
     */
    private void openUrl(String uri) {
        if (uri != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the checkout, or the login dialog if no user is logged in.
     */
    public void openCashpoint() {
        // Uses the static flag directly, not isLoggedIn, so it does not reload the preference.
        // Logged in opens checkout with request 13; otherwise the login dialog appears.
        if (TelberoActivity.loggedIn) {
            startActivityForResult(new Intent(getApplicationContext(),
                    CashpointCheckout.class), 13);
        } else {
            jumpToLogin(null);
        }

    }

    /**
     * Shows the sending dialog and leaves the order submission to OrderSubmitThread. cashpointData
     * may be null when the cart is used.
     */
    public final void startPaypalCheckout(boolean useCart,
                                          ArrayList cashpointData) {
        showLoadingDialog(getString(R.string.orderIsSending));

        String paypalReturnString = "doPaypalExpressCheckout with useCart: "
                + useCart;

        new OrderSubmitThread(this, useCart, cashpointData).start();
    }

    /**
     * Layout onClick entry point that checks out the cart with no extra data.
     */
    public void doPaypalExpressCheckout(View view) {
        startPaypalCheckout(true, null);
    }

    /**
     * Stored under "tint_color" as a packed color int.
     */
    public final void setTintColor(int shopTintColor) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putInt("tint_color", shopTintColor);
        editor.commit();
    }

    /**
     * The args bundle is dropped, so both creation paths build the same dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return onCreateDialog(id);
    }

    /**
     * Managed dialogs are created once per id and then reused, so text that can change is filled
     * in onPrepareDialog, which runs before every show. Any id without its own case, 0 among them,
     * gets the generic error alert.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {
            // Ids 1 and 7 share one builder; onPrepareDialog later sets their different titles and
            // the current message.
            case 1:
            case 7:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getApplicationContext()
                        .getString(R.string.verbindungsfehler_aufgetreten));
                builder.setMessage(this.errorMessage);
                builder.setPositiveButton(getString(R.string.OK_text), new NoOpClickListener(this));
                dialog = builder.create();
                break;
            // Login dialog; its views are set up in onPrepareDialog case 2.
            case 2:
                dialog = new LoginDialog(this);
                break;
            case 10:
                dialog = new LegalTextDialog(this, PageType.TELBERO_TERMS, 10);
                break;
            case 11:
                dialog = new LegalTextDialog(this, PageType.TELBERO_PRIVACY, 11);
                break;
            // Legal text built from contentTexts, which onPrepareDialog updates before each show.
            case 25:
                dialog = new LegalTextDialog(this, this.contentTexts, 25);
                break;
            // Returns the activity's existing more-options dialog instead of building a new one.
            case 30:
                dialog = moreOptionsDialog;
                break;
            case 31:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.fehler_aufgetreten));
                builder.setTitle("");
                builder.setMessage(this.getResources().getString(R.string.payment_successful));
                builder.setPositiveButton(getString(R.string.OK_text), new NoOpDialogClickListener2(this));
                dialog = builder.create();
                break;
            case 32:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage(this.getResources().getString(R.string.payment_successful));
                builder.setPositiveButton(getString(R.string.ja_text), new PaymentAbortedClickListener(this));
                builder.setNegativeButton(getString(R.string.Nein_text), null);
                dialog = builder.create();
                break;
            case 33:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.fehler_aufgetreten));
                builder.setTitle("");
                builder.setMessage(getString(R.string.bezahlung_abgebrochen_dialog_text));
                builder.setPositiveButton(getString(R.string.OK_text), null);
                dialog = builder.create();
                break;
            // Both country ids use the same dialog class; onPrepareDialog decides whether it shows
            // the default countries (35) or the list (351).
            case 35:
            case 351:
                dialog = new CountryDialog(this);
                break;
            case 59:
                dialog = new PushQuestioningDialog(this);
                break;
            case 61:
                dialog = new RegistrationSuccessDialog(this);
                break;
            // The boolean tells ShopTermsDialog whether the app is a single shop app.
            case 66:
                if (isSingleShop()) {
                    dialog = new ShopTermsDialog(this, null, true);
                } else {
                    dialog = new ShopTermsDialog(this, null, false);
                }
                break;
            // The empty message is replaced with dialogMessage on each show.
            case 101:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.fehler_aufgetreten));
                builder.setMessage("");
                builder.setPositiveButton(getString(R.string.OK_text), null);
                dialog = builder.create();
                break;
            // Fallback for unlisted ids, including 0 from the error path.
            default:
                Log.w("TelberoActivity", "CREATING NEW ALERT DIALOG FOR ERRORS");
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.fehler_aufgetreten));
                builder.setMessage(getString(R.string.unknown_error));
                builder.setPositiveButton("OK", null);
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Fills in text that changes between shows. For 7, 1 and 0 the cases fall through: the first
     * to set a title wins, and the message is errorMessage with the code appended.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        String title = "";
        switch (id) {
            // 7 always picks the incomplete-data title, which the later cases keep because they
            // only fill an empty title.
            case 7:
                if ("".equals("")) {
                    title = getString(R.string.incomplete_data);
                }
                // FALL THROUGH
            case 1:
                // Reached for 1 directly or from 7; it only sets a title when none is chosen yet.
                if (title.equals("")) {
                    title = getString(R.string.verbindungsfehler_aufgetreten);
                }
                // FALL THROUGH
            case 0: {
                // Message assembly for all three error ids. Example: errorMessage "Timeout" with
                // errorCode 503 shows "Timeout\n(Error Code: 503)"; a null message shows the
                // unknown-error text.
                Log.w("TelberoActivity", "CREATING NEW ALERT DIALOG FOR ERRORS");
                if (title.equals("")) {
                    title = getString(R.string.fehler_aufgetreten);
                }
                dialog.setTitle(title);
                String msg = this.errorMessage;
                if (msg == null) {
                    msg = getString(R.string.unknown_error);
                }
                // Codes of zero or below are not shown.
                if (this.errorCode > 0) {
                    msg = msg + "\n(Error Code: " + this.errorCode + ")";
                }
                ((AlertDialog) dialog).setMessage(msg);
                String logmsg = "onPrepareDialog (ERRORS): " + title + "/" + msg;
                break;
            }
            // Single shop apps with TelberoConnect enabled get the connect variant of the login
            // dialog.
            case 2:
                if (this.getResources().getBoolean(R.bool.singleShop)
                        && getSharedPreferences("telbero", 0).getBoolean("hasTelberoConnect", false)) {
                    ((LoginDialog) dialog).initViews(true);
                    break;
                }
                ((LoginDialog) dialog).initViews(false);
                break;
            case 25:
                ((LegalTextDialog) dialog).setContentPage(this.contentTexts);
                break;
            case 31:
                dialog.setTitle("");
                ((AlertDialog) dialog).setMessage(this.getResources().getString(R.string.payment_successful));
                break;
            case 32:
                dialog.setTitle("");
                ((AlertDialog) dialog).setMessage(getString(R.string.bezahlung_abbrechen_dialog_text));
                break;
            case 33:
                dialog.setTitle("");
                ((AlertDialog) dialog).setMessage(getString(R.string.bezahlung_abgebrochen_dialog_text));
                break;
            // Keeps a reference so the country dialog can be reached later, then shows the default
            // countries.
            case 35:
                this.countryDialog = (CountryDialog) dialog;
                this.countryDialog.showDefaultCountries();
                break;
            // Both buttons report to the dialog itself.
            case 59: {
                PushQuestioningDialog alertDialog = ((PushQuestioningDialog) dialog);
                Button pushOnButton = (Button) alertDialog
                        .findViewById(R.id.activate_push);
                Button pushOffButton = (Button) alertDialog
                        .findViewById(R.id.no_push);
                pushOnButton.setOnClickListener(alertDialog);
                pushOffButton.setOnClickListener(alertDialog);
                // A tap outside does not close the push question, so one of the two buttons must
                // be used.
                alertDialog.setCanceledOnTouchOutside(false);
                break;
            }
            case 61:
                ((RegistrationSuccessDialog) dialog).populate();
                break;
            // Single shop apps load the impressum; others load the terms content.
            case 66:
                if (isSingleShop()) {
                    ((ShopTermsDialog) dialog).loadImpressum();
                    break;
                }
                ((ShopTermsDialog) dialog).loadContent(true);
                break;
            // Dialog 101 shows the current dialogMessage with an empty title.
            case 101: {
                AlertDialog cppageAlertDialog = (AlertDialog) dialog;
                cppageAlertDialog.setTitle("");
                cppageAlertDialog.setMessage(dialogMessage);
                break;
            }
            // 351 shows the full country list for the tapped country field.
            case 351:
                this.countryDialog = (CountryDialog) dialog;
                this.countryDialog.showCountryList(351);
                break;
            default:
                break;
        }
    }

    /**
     * The args bundle is dropped, matching onCreateDialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        onPrepareDialog(id, dialog);
    }

    /**
     * Only stores the text and posts message 0. handler belongs to the thread that built the
     * activity, so worker threads may call this.
     */
    public final void showErrorMessage(String message) {
        this.errorMessage = message;
        handler.sendEmptyMessage(0);
    }

    /**
     * A false value is re-read from the preference on every call, while a true value is trusted
     * until setLoggedIn(false) or clearLoginState.
     */
    public final boolean isLoggedIn() {
        if (TelberoActivity.loggedIn == false) {
            prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
            TelberoActivity.loggedIn = prefs.getBoolean("loggedIn", false);
        }
        return TelberoActivity.loggedIn;
    }

    /**
     * Changes only the in-memory flag; the preference is written by saveLogin and clearLoginState.
     */
    public static void setLoggedIn(boolean value) {
        TelberoActivity.loggedIn = value;
    }

    public final void setCurrencyId(CharSequence currencyId) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("currentCurrencyId", currencyId.toString());
        editor.commit();
    }

    /**
     * Returns null until setCurrentMarketplace has stored a currency.
     */
    public final CharSequence getCurrencyId() {
        prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
        String currencyId = prefs.getString("currentCurrencyId", null);
        if (currencyId != null) {
            String logString = "Current Marketplace: " + currencyId;
        }
        return currencyId;
    }

    /**
     * Falls back to the defaultMarketplace resource when none was chosen.
     */
    public final String getCurrentMarketplace() {
        prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
        String currentMarketplace = prefs.getString("currentMarketplace",
                getString(R.string.defaultMarketplace));
        String logString = "Current Marketplace: " + currentMarketplace;
        return currentMarketplace;
    }

    /**
     * Stores the marketplace, copies its currency_id and informs the connection service. The id
     * must be present in the stored markets data, since its currency is read from getMarket's
     * result directly.
     */
    public final void setCurrentMarketplace(String marketplace) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("currentMarketplace", marketplace);
        editor.commit();

        // The market is looked up in the JSON saved by setMarketsJsonData.
        GenericResponse market = getMarket(marketplace);
        setCurrencyId((CharSequence) market.getString("currency_id"));
        connectionService.setMarketplace((Boolean) null, marketplace);
    }

    public final void setForceLanguageId(String forceLanguageId) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("force_language_id", forceLanguageId);
        editor.commit();
    }

    /**
     * Used by resolveCountry as the last fallback for countryCode.
     */
    public final void setShopCountryId(String shopCountryId) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putString("shop_country_id", shopCountryId);
        editor.commit();
    }

    private String getShopCountryId() {
        initPreferences();
        return prefs.getString("shop_country_id", "");
    }

    /**
     * The whole array is stored as one string and reparsed by getMarket and getMarketplaces on
     * every call.
     */
    public final void setMarketsJsonData(JSONArray marketsJsonData) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("markets_jsondata", marketsJsonData.toString());
        String marketsJsonDataLogMsg = "set marketsJsonData: " + marketsJsonData;
        editor.commit();
    }

    public final String getMarketsJsonData() {
        prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
        String marketsJsonData = prefs.getString("markets_jsondata", "");
        String marketsJsonDataLogMsg = "get marketsJsonData: " + marketsJsonData;
        return marketsJsonData;
    }

    /**
     * Finds the market whose id matches marketId, ignoring case, in data shaped like
     * [{"Market":{"id":"de",...}}]. It returns the first match, or null for a null id, no match,
     * or unparsable data such as the empty default.
     */
    public final GenericResponse getMarket(String marketId) {
        if (marketId != null) {
            String marketsJsonDataString = getMarketsJsonData();
            try {
                // Parsed on each call; nothing is cached.
                JSONArray jsonArray = new JSONArray(marketsJsonDataString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject market = jsonArray.getJSONObject(i).getJSONObject(
                            "Market"
                    );
                    // "DE" and "de" both match a stored id "de".
                    if (market != null && market.getString("id")
                            .equalsIgnoreCase(marketId)) {
                        return new GenericResponse(
                                market);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns every market in stored order. A malformed entry stops the loop and keeps the markets
     * read before it; unparsable data gives an empty list.
     */
    public final LinkedList getMarketplaces() {
        LinkedList result = new LinkedList();

        String marketsJsonDataString = getMarketsJsonData();
        try {
            JSONArray jsonArray = new JSONArray(marketsJsonDataString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject market = jsonArray.getJSONObject(i).getJSONObject(
                        "Market"
                );
                result.add(new GenericResponse(
                        market));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores the user name, autologin key and flag and sets the static flag before committing. The
     * return value is commit's success.
     */
    public final boolean saveLogin(String username, String loginkey) {

        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("username", username);
        editor.putString("loginKey", loginkey);
        // isLoggedIn reads this flag when the static flag is false.
        editor.putBoolean("loggedIn", true);
        connectionService.setAutologinKey(loginkey);
        TelberoActivity.loggedIn = true;
        return editor.commit();
    }

    public final void setUsername(String username) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * Stored separately from "loggedIn" and defaults to false.
     */
    public final void setLoggedInAsGuest(boolean asGuest) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putBoolean("LoggedInAsGuestUser", asGuest);
        editor.commit();
    }

    public final boolean isLoggedInAsGuestUser() {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        return settings.getBoolean("LoggedInAsGuestUser", false);
    }

    /**
     * Stored as text under "rootCategories".
     */
    public final void setRootCategories(CharSequence shopRoots) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("rootCategories", shopRoots.toString());
        editor.commit();
    }

    public final CharSequence getRootCategories() {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        String shopRoots = settings.getString("rootCategories", "");
        return shopRoots;
    }

    public final void setShopWidgetPage(CharSequence widgetPage) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("shopWidgetPage", widgetPage.toString());
        editor.commit();
    }

    public final CharSequence getShopWidgetPage() {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        String widgetPage = "";
        return widgetPage;
    }

    /**
     * The JSON object is stored as its string form.
     */
    public final void setMainMenu(JSONObject mainMenu) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("mainMenu", mainMenu.toString());
        editor.commit();
    }

    /**
     * Expects a JSON array string; loadDeliveryCountries parses it into the list.
     */
    public final void setDeliveryCountries(String deliveryCountries) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("deliveryCountries", deliveryCountries);
        editor.commit();
    }

    /**
     * getCompanyName returns "" when none was stored.
     */
    public final void setCompanyName(String companyName) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("companyName", companyName);
        editor.commit();
    }

    public final String getCompanyName() {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        String companyName = settings.getString("companyName", "");
        return companyName;
    }

    /**
     * Stores true under "hasTelberoConnect", which onPrepareDialog reads for the login dialog in
     * single shop apps.
     */
    public final void setHasTelberoConnect(boolean hasTelberoConnect) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putBoolean("hasTelberoConnect", true);
        editor.commit();
    }

    public final void setTelberoConnectLabel(String connectLabel) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("telberoConnectLabel", connectLabel);
        editor.commit();
    }

    /**
     * Falls back to the mail_address string resource when no label was stored.
     */
    public final String getTelberoConnectLabel() {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        String companyName = settings.getString(
                "telberoConnectLabel",
                getResources().getString(R.string.mail_address)
        );
        return companyName;
    }

    /**
     * Defaults to false; applyShopConfig stores true for "1".
     */
    public final boolean isTrustedShop() {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        boolean isTrustedShop = settings.getBoolean("isTrustedShop", false);
        return isTrustedShop;
    }

    public final void setTrustedShop(boolean isTrustedShop) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putBoolean("isTrustedShop", isTrustedShop);
        editor.commit();
    }

    /**
     * Stored as text. hasAsteriskLink treats an empty value as no link.
     */
    public final void setTrustedShopLink(CharSequence trustedShopLink) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("trustedShopLink", trustedShopLink.toString());
        editor.commit();
    }

    /**
     * Whether the footer asterisk links to the trusted shop page stored by setTrustedShopLink.
     */
    public final boolean hasAsteriskLink() {
        initPreferences();
        // Any non-empty stored link counts, without checking its form.
        return prefs.getString("trustedShopLink", "").length() > 0;
    }

    /**
     * Opens the trusted shop page that the footer asterisk links to.
     */
    public final void openAsteriskLink() {
        initPreferences();
        // An empty link reaches openUrl as "".
        openUrl(prefs.getString("trustedShopLink", ""));
    }

    /**
     * Returns "" when no footer text was stored.
     */
    public final CharSequence getSingleShopTermsFooterText() {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        String singleShopTermsFooterText = settings.getString(
                "singleShopTermsFooterText",
                ""
        );
        return singleShopTermsFooterText;
    }

    public final void setSingleShopTermsFooterText(
            CharSequence singleShopTermsFooterText) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();

        editor.putString("singleShopTermsFooterText",
                singleShopTermsFooterText.toString()
        );
        editor.commit();
    }

    /**
     * True for a usable label: "Statt" (read back as "Statt:") passes, while "" and ":" do not.
     */
    public final boolean hasOldPriceLabel() {
        CharSequence oldPriceLabel = getShopOldPriceLabel();
        return oldPriceLabel != null && oldPriceLabel.length() > 0
                && !oldPriceLabel.toString().equalsIgnoreCase("null")
                && !oldPriceLabel.toString().equalsIgnoreCase(":");
    }

    /**
     * Appends a colon to labels without one: "UVP" becomes "UVP:", and "UVP:" stays as it is.
     */
    public final CharSequence getShopOldPriceLabel() {
        SharedPreferences prefs = getSharedPreferences("telbero", 0);
        String oldPriceLabel = prefs.getString("shopOldPriceLabel", "");

        // Any colon anywhere in the text, not only at the end, prevents the append.
        if (oldPriceLabel != null && oldPriceLabel.length() > 0
                && !oldPriceLabel.contains(":")) {
            oldPriceLabel += ":";
        }
        return oldPriceLabel;
    }

    public final void setShopOldPriceLabel(CharSequence shopOldPriceLabel) {
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("shopOldPriceLabel", shopOldPriceLabel.toString());
        editor.commit();
    }

    /**
     * Returns "" when no asterisk text was stored.
     */
    public final CharSequence getFooterAsteriskText() {
        SharedPreferences prefs = getSharedPreferences("telbero", 0);
        String asteriskText = prefs.getString("footerAsteriskText", "");
        return asteriskText;
    }

    public final void setFooterAsteriskText(CharSequence asteriskText) {

        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putString("footerAsteriskText", asteriskText.toString());
        editor.commit();
    }

    /**
     * An empty text and the literal "null" count as no text.
     */
    public final boolean hasFooterAsteriskText() {
        CharSequence footerAsteriskText = getFooterAsteriskText();
        return footerAsteriskText != null && footerAsteriskText.length() > 0
                && !footerAsteriskText.toString().equalsIgnoreCase("null");
    }

    /**
     * Defaults to false; applyShopConfig stores true for "1".
     */
    public final boolean hasCustomShippingInfo() {
        initPreferences();
        return prefs.getBoolean("has_custom_shipping_info", false);
    }

    public final void setCustomShippingInfo(boolean hasFlag) {
        initPreferences();
        Editor editor = prefs.edit();
        editor.putBoolean("has_custom_shipping_info", hasFlag);
        editor.commit();
    }

    /**
     * Removes the stored login and returns to the main page.
     */
    protected void clearLoginState() {
        // Logs out locally. It clears the flag and key in preferences, the service's autologin key
        // and the static flag, then returns 16 so callers below run handleLoginResult.
        SharedPreferences settings = getSharedPreferences("telbero", 0);
        Editor editor = settings.edit();
        editor.putBoolean("loggedIn", false);
        editor.remove("loginKey");
        editor.commit();
        // The connection service must be bound here, since it is called directly.
        connectionService.setAutologinKey(null);
        TelberoActivity.loggedIn = false;
        // The result is set before finishing so the caller below receives 16.
        setResult(16);
        // The bottom activity has no caller, so it starts the unregistered main page itself with a
        // fresh timestamp.
        if ((TelberoActivity.activityCount == 1)) {
            currentIntent = new Intent(getBaseContext(), mainPageClass);
            currentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentIntent.putExtras(new Bundle());
            saveTimestamp();
            startActivity(currentIntent);
        }
        // Counted off before finish so the next activity's checks see the right count.
        removeActivityFromStack();
        finish();
    }

    /**
     * The server status call runs on StatusCheckThread behind a loading dialog; a finishing
     * activity does nothing.
     */
    public final void logout() {
        if (!isFinishing()) {
            showLoadingDialog(getString(R.string.loggingOut));
            new StatusCheckThread(this).start();
        }
    }

    /**
     * Adds a coupon without a calling fragment.
     */
    public final void addCoupon(String couponCode) {
        this.showFragment(couponCode, (Fragment) null);
    }

    @Override
    public final void showFragment(String couponCode, Fragment callingFragment) {
        showLoadingDialog(getString(R.string.coupon_add_to_cart));
        new CouponResultThread(this, couponCode, callingFragment).start();
    }

    /**
     * Id 69 has no case of its own in onCreateDialog, so the default error alert is built for it.
     */
    public final void showPendingDialog() {
        this.showDialog(69);
    }

    /**
     * Sends the code through CouponCodeThread behind a loading dialog.
     */
    public final void addCouponToCart(String couponCode, boolean scan) {
        showLoadingDialog(getString(R.string.coupon_add_to_cart));
        new CouponCodeThread(this, couponCode, false).start();
    }

    /**
     * Loads the cart summary on CartSummaryThread unless the service reports offline mode.
     */
    public final void loadCartSummary() {
        if (!connectionService.isOffline()) {
            new CartSummaryThread(this).start();
        }
    }

    /**
     * Adds up the positive "quantity" values of all summaries and posts message 77. Example:
     * quantities 2, 0 and 3 give arg1 5; limit "10" gives arg2 10, and "" gives 0.
     */
    public final void updateCartBadge(Map orderSummaries, String cartLimit) {
        int cartItemCount = 0;
        for (OrderSummary summary : (Collection<OrderSummary>) orderSummaries
                .values()) {
            // Summaries without a quantity or with zero or less add nothing.
            cartItemCount = summary.hasKey("quantity") && summary.getInt("quantity") > 0
                    ? cartItemCount + summary.getInt("quantity") : cartItemCount;
        }
        Message cartItemCountMessage = new Message();
        cartItemCountMessage.what = 77;
        cartItemCountMessage.arg1 = cartItemCount;
        // A non-numeric limit throws NumberFormatException, a RuntimeException, and becomes 0.
        try {
            cartItemCountMessage.arg2 = Integer.parseInt(cartLimit);
        } catch (RuntimeException e) {
            cartItemCountMessage.arg2 = 0;
        }

        // Posting hands the count to handler's thread, so this may be called from workers.
        handler.sendMessage(cartItemCountMessage);
    }

    /**
     * Same count as the map version, read from raw cart JSON entries. Entries without a
     * ShopCartItem object or with a null quantity are skipped; a JSONException drops the update
     * entirely.
     */
    public final void updateCartBadge(JSONArray cartItems, String cartLimit) {
        try {
            int cartItemCount = 0;
            int length = cartItems.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    // "ShopCartItem" must be a JSON object; other value types are skipped.
                    if (cartItems.getJSONObject(i).has("ShopCartItem")
                            && cartItems.getJSONObject(i).get("ShopCartItem") instanceof JSONObject) {
                        JSONObject cartItemJson = cartItems.getJSONObject(i).getJSONObject(
                                "ShopCartItem"
                        );
                        // Explicit JSON nulls are skipped, since getInt would throw on them.
                        if (cartItemJson.has("quantity")
                                && !cartItemJson.isNull("quantity")) {
                            cartItemCount += cartItemJson.getInt("quantity");
                        }
                    }
                }
            }
            Message cartItemCountMessage = new Message();
            cartItemCountMessage.what = 77;
            cartItemCountMessage.arg1 = cartItemCount;
            try {
                cartItemCountMessage.arg2 = Integer.parseInt(cartLimit);
            } catch (RuntimeException e) {
                cartItemCountMessage.arg2 = 0;
            }
            handler.sendMessage(cartItemCountMessage);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds to the static count, so a negative value lowers it. Then both bitmaps are rebuilt and
     * message 29 is posted.
     */
    public void addToCartCount(int addCartCount) {
        TelberoActivity.cartCount += addCartCount;
        cartIconBitmap = createCartIcon(cartIconRes);
        cartBadgeBitmap = createEmptyCartIcon();
        handler.sendEmptyMessage(29);
    }

    /**
     * Both counts drop to zero before the badges are redrawn. The updateLimit argument is not
     * read.
     */
    public void resetCartCount(int updateLimit) {
        TelberoActivity.cartItemCount = 0;
        TelberoActivity.cartCount = 0;
        cartIconBitmap = createCartIcon(cartIconRes);
        cartBadgeBitmap = createEmptyCartIcon();
        handler.sendEmptyMessage(29);
    }

    /**
     * Creates a {@link Bitmap} representing a cart icon with a count badge.
     * @param cartIcon drawable resource of the cart icon
     * @return A {@link Bitmap} representing a cart icon.
     */
    private Bitmap createCartIcon(int cartIcon) {
        // Draws the cart count into a copy of the cart icon. In action bar mode all sizes come
        // from the density; without it fixed pixel sizes are used. An IllegalStateException falls
        // back to the no_item_image drawable.
        Bitmap shopCartBitmap;
        try {
            // Action bar branch: scales the given icon and draws a white ring and a red disc near
            // its top right corner with the count inside.
            if (this.isActionBarEnabled()) {
                // Invalidates the options menu on the UI thread so onPrepareOptionsMenu picks up
                // the rebuilt badge.
                runOnUiThread(new InvalidateMenuTask(this));
                int badgeRadiusOffset;
                // Base badge radius offset by density: up to 160 dpi gives -3, up to 240 gives 0,
                // 480 and above gives 10, and anything between gives 3. Adding 12 below makes the
                // unscaled radius 9, 12, 15 or 22.
                if (TelberoActivity.densityDpi <= 160) {
                    badgeRadiusOffset = -3;
                } else if (TelberoActivity.densityDpi <= 240) {
                    badgeRadiusOffset = 0;
                } else if (TelberoActivity.densityDpi >= 480) {
                    badgeRadiusOffset = 10;
                } else {
                    badgeRadiusOffset = 3;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inMutable lets the decoded bitmap be changed. createScaledBitmap may hand back
                // its source unscaled, so the canvas draws on a mutable copy.
                options.inMutable = true;
                // inMutable (see above) makes the decoded bitmap mutable; the scaled copy below is
                // taken separately.
                Bitmap orgShopIcon = BitmapFactory.decodeResource(getResources(),
                        cartIcon, options);
                // The copy in ARGB_8888 is the mutable bitmap the canvas draws on.
                shopCartBitmap = Bitmap.createScaledBitmap(
                        orgShopIcon,
                        PriceUtils.scaleForDensity(
                                orgShopIcon.getWidth(),
                                TelberoActivity.densityDpi
                        ),
                        PriceUtils.scaleForDensity(
                                orgShopIcon.getHeight(),
                                TelberoActivity.densityDpi
                        ),
                        true
                ).copy(Bitmap.Config.ARGB_8888, true);

                // badge center
                int cartIconX = PriceUtils.scaleForDensity(
                        (int) Math.round((orgShopIcon.getWidth() / 1.6)),
                        TelberoActivity.densityDpi
                );
                // The badge centre sits at width / 1.6 across and height / 4.3 down, both measured
                // on the unscaled icon and then scaled. For a 48 by 48 icon that is 30 and 11
                // before scaling.
                int cartIconY = PriceUtils.scaleForDensity(
                        (int) Math.round((orgShopIcon.getHeight() / 4.3)),
                        TelberoActivity.densityDpi
                );
                // Turns the density offset into the badge radius: for 320 dpi, 3 plus 12 gives 15
                // before scaling.
                badgeRadiusOffset += 12;
                int cartCountSize = PriceUtils.scaleForDensity(badgeRadiusOffset,
                        TelberoActivity.densityDpi);

                // The white disc is drawn first and the red one, smaller by a scaled 2, on top of
                // it, leaving a white ring; both are shifted down by a scaled 3.
                if (shopCartBitmap != null) {
                    Canvas canvas = new Canvas();
                    Paint paint = new Paint();
                    canvas.setBitmap(shopCartBitmap);
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawCircle(
                            cartIconX,
                            PriceUtils.scaleForDensity(3,
                                    TelberoActivity.densityDpi) + cartIconY,
                            cartCountSize, paint
                    );
                    paint.setColor(Color.RED);
                    canvas.drawCircle(
                            cartIconX,
                            PriceUtils.scaleForDensity(3,
                                    TelberoActivity.densityDpi) + cartIconY,
                            cartCountSize - PriceUtils.scaleForDensity(2,
                                    TelberoActivity.densityDpi), paint
                    );
                    int textSize = 0;
                    int textPositionOffset;
                    // Digit count picks the text size and left shift: 1 digit 15 with no shift, 2
                    // digits 13 shifted 4, 3 digits 11 shifted 8, 4 digits 9 shifted 12. Five or
                    // more digits leave textSize at 0.
                    switch (Integer.valueOf(TelberoActivity.cartCount).toString().length()) {
                        case 1:
                            textSize = PriceUtils.scaleForDensity(15, TelberoActivity.densityDpi);
                            textPositionOffset = PriceUtils.scaleForDensity(0, TelberoActivity.densityDpi);
                            break;
                        case 2:
                            textSize = PriceUtils.scaleForDensity(13, TelberoActivity.densityDpi);
                            textPositionOffset = PriceUtils.scaleForDensity(4, TelberoActivity.densityDpi);
                            break;
                        case 3:
                            textSize = PriceUtils.scaleForDensity(11, TelberoActivity.densityDpi);
                            textPositionOffset = PriceUtils.scaleForDensity(8, TelberoActivity.densityDpi);
                            break;
                        case 4:
                            textSize = PriceUtils.scaleForDensity(9, TelberoActivity.densityDpi);
                            textPositionOffset = PriceUtils.scaleForDensity(12, TelberoActivity.densityDpi);
                            break;
                        default:
                            textPositionOffset = 0;
                            break;
                    }
                    // At 480 dpi and above the text size is doubled.
                    int baseTextSize = densityDpi >= 480 ? textSize * 2 : textSize;
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(baseTextSize);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    // Text is placed left of the centre and below it, with larger scaled offsets
                    // (8 and 14 instead of 4 and 9) at 480 dpi and above.
                    if (TelberoActivity.densityDpi >= 480) {
                        canvas.drawText(
                                "" + TelberoActivity.cartCount,
                                cartIconX
                                        - PriceUtils.scaleForDensity(8, TelberoActivity.densityDpi)
                                        - textPositionOffset,
                                cartIconY
                                        + PriceUtils.scaleForDensity(14, TelberoActivity.densityDpi),
                                paint
                        );
                    } else {
                        canvas.drawText(
                                "" + TelberoActivity.cartCount,
                                cartIconX
                                        - PriceUtils.scaleForDensity(4, TelberoActivity.densityDpi)
                                        - textPositionOffset,
                                cartIconY
                                        + PriceUtils.scaleForDensity(9, TelberoActivity.densityDpi),
                                paint
                        );
                    }
                }
            } else {
                // Without an action bar the gray cart icon gets the badge; both scaled dimensions
                // come from the icon's width.
                Bitmap orgShopIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_cart_gray
                );
                shopCartBitmap = Bitmap.createScaledBitmap(
                        orgShopIcon,
                        PriceUtils.scaleForDensity(
                                orgShopIcon.getWidth(),
                                TelberoActivity.densityDpi
                        ),
                        PriceUtils.scaleForDensity(
                                orgShopIcon.getWidth(),
                                TelberoActivity.densityDpi
                        ),
                        true
                ).copy(Bitmap.Config.ARGB_8888, true); // the canvas needs a mutable bitmap
                // Badge position comes from the bitmap's right edge and half its height.
                int cartIconX = shopCartBitmap.getWidth();
                int cartIconY = shopCartBitmap.getHeight();
                Canvas canvas = new Canvas();
                Paint paint = new Paint();
                canvas.setBitmap(shopCartBitmap);
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                int cartCountSize = PriceUtils.scaleForDensity(17,
                        TelberoActivity.densityDpi);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // The white disc is centred one radius left of the right edge and one radius above
                // the vertical middle.
                canvas.drawCircle(cartIconX - cartCountSize, cartIconY / 2 - cartCountSize,
                        cartCountSize, paint
                );
                int textSize;
                int textPositionOffset = 0;
                // Fixed pixel text sizes by digit count: 32, 30, 28, 26, with left shifts 0, 8,
                // 14, 18; five or more digits fall back to 32.
                switch (Integer.valueOf(TelberoActivity.cartCount).toString().length()) {
                    case 1:
                        textSize = 32;
                        break;
                    case 2:
                        textSize = 30;
                        textPositionOffset = 8;
                        break;
                    case 3:
                        textSize = 28;
                        textPositionOffset = 14;
                        break;
                    case 4:
                        textSize = 26;
                        textPositionOffset = 18;
                        break;
                    default:
                        textSize = 32;
                        break;
                }
                paint.setColor(Color.RED);
                canvas.drawCircle(cartIconX - cartCountSize, cartIconY / 2 - cartCountSize,
                        cartCountSize - 5, paint
                );
                paint.setColor(Color.WHITE);
                paint.setTextSize(textSize);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                // Text sits left of the badge centre by the radius plus 8 and the digit shift.
                canvas.drawText(
                        "" + TelberoActivity.cartCount,
                        cartIconX - (cartCountSize + 8) - textPositionOffset,
                        cartIconY / 2 - (cartCountSize - 10),
                        paint
                );
            }
        } catch (IllegalStateException e) {
            // The fallback image stands in when drawing fails with IllegalStateException.
            e.printStackTrace();
            // Fallback image
            shopCartBitmap = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.no_item_image
            );
        }
        return shopCartBitmap;
    }

    /*
     * Small round badge showing the cart count.
     */
    private static Bitmap createEmptyCartIcon() {
        // Fixed 30 by 30 pixel badge without an icon: a white circle of radius 12 and a red one of
        // radius 10, both centred at 15, 18, with the count on top.
        int textPositionOffset = 0;
        // ARGB_8888 leaves the corners transparent around the circles.
        Bitmap shopCartBitmap = Bitmap.createBitmap(30, 30,
                Bitmap.Config.ARGB_8888
        );
        if (shopCartBitmap != null) {
            Canvas canvas = new Canvas();
            Paint paint = new Paint();
            canvas.setBitmap(shopCartBitmap);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(15.0f, 18.0f, 12.0f, paint);
            paint.setColor(Color.RED);
            canvas.drawCircle(15.0f, 18.0f, 10.0f, paint);
            int textSize;
            // Digit count sets size and left shift: 7 is drawn at size 17 from x 10; 42 at size 15
            // from x 6; 123 at 13 from x 2. Five or more digits get size 0.
            switch (Integer.valueOf(TelberoActivity.cartCount).toString().length()) {
                case 1:
                    textSize = 17;
                    break;
                case 2:
                    textSize = 15;
                    textPositionOffset = 4;
                    break;
                case 3:
                    textSize = 13;
                    textPositionOffset = 8;
                    break;
                case 4:
                    textSize = 11;
                    textPositionOffset = 12;
                    break;
                default:
                    textSize = 0;
                    break;
            }
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // The baseline sits at y 24, inside the red circle.
            canvas.drawText(
                    "" + TelberoActivity.cartCount,
                    10 - textPositionOffset,
                    24.0f,
                    paint
            );
        }
        return shopCartBitmap;
    }

    /**
     * Reads the version name through a component of this class. Returns null when the package
     * cannot be found.
     */
    public final static CharSequence getVersionName(Context context) {
        CharSequence version = null;
        try {
            ComponentName comp = new ComponentName(
                    context, TelberoActivity.class
            );
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    comp.getPackageName(),
                    0
            );
            version = pinfo.versionName;
        } catch (NameNotFoundException e) {
            // ignore
        }
        return version;
    }

    /*
     * Wraps the content view and adds the shop menu below it.
     */
    private void setupMenuLayout() {
        // The first call per activity moves the window's content into a vertical LinearLayout with
        // 95 weight for the content and 5 for the shop menu below it.
        if (!menuLayoutAdded) {
            // Created with the application context, not the activity.
            LinearLayout rootLayout = new LinearLayout(getApplicationContext());

            ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            ViewGroup contentView = (ViewGroup) decorView.getChildAt(0);

            LinearLayout menuLayout = (LinearLayout) inflater.inflate(
                    R.layout.shop_menu,
                    null
            );
            LinearLayout contentLayout = new LinearLayout(
                    getApplicationContext()
            );

            // The new root is added before the old content is removed, so the decor view never has
            // zero children.
            decorView.addView(rootLayout);
            // The decor's first child is assumed to be the content container that holds the
            // activity's views.
            decorView.removeView(contentView);
            contentLayout.addView(contentView);
            // A weight sum of 100 makes the 95 and 5 weights exact fractions of the height.
            rootLayout.setWeightSum(100.0f);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setMinimumWidth(10000);

            rootLayout.addView(contentLayout);
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    95.0f
            );
            contentLayout.setLayoutParams(contentLayoutParams);
            contentLayout.setMinimumHeight(1000);

            // The shop menu is inflated without a parent, so adding it here gives it LinearLayout
            // params whose weight is set next.
            rootLayout.addView(menuLayout);
            LinearLayout.LayoutParams menuLayoutParams = (LinearLayout.LayoutParams) menuLayout
                    .getLayoutParams();
            menuLayoutParams.weight = 5.0f;
            menuLayout.setLayoutParams(menuLayoutParams);

            // With the action bar the bottom menu stays in the hierarchy but is hidden, so the id
            // lookups below still succeed.
            if (isActionBarEnabled()) {
                menuLayout.setVisibility(View.GONE);
            }
            menuLayoutAdded = true;
        }

        // Ensures a badge bitmap exists even before any cart count was set.
        if (cartBadgeBitmap == null) {
            cartBadgeBitmap = createEmptyCartIcon();
        }

        // These ids come from the shop_menu layout. Every call rebinds the four buttons to the
        // same listener, and message 29 is posted afterwards.
        LinearLayout wrapperStartPageButton = (LinearLayout) findViewById(R.id.wrapperStartPageButton);
        LinearLayout wrapperCartButton = (LinearLayout) findViewById(R.id.wrapperCartButton);
        LinearLayout wrapperShopTermsButton = (LinearLayout) findViewById(R.id.wrapperShopTermsButton);
        LinearLayout wrapperSearchButton = (LinearLayout) findViewById(R.id.wrapperSearchButton);

        wrapperStartPageButton.setOnClickListener(clickListener);
        wrapperCartButton.setOnClickListener(clickListener);
        wrapperShopTermsButton.setOnClickListener(clickListener);
        wrapperSearchButton.setOnClickListener(clickListener);

        // Message 29 is posted to handler here as well.
        handler.sendEmptyMessage(29);
    }

    /**
     * Darkens the four shop menu icons with one color filter. isVibrate only decides whether the
     * options menu is invalidated first; it triggers no vibration here.
     */
    public void showOptionsMenuIcons(boolean isVibrate) {
        if (isVibrate) {
            invalidateOptionsMenu();
        }

        int color = getResources().getColor(R.color.darkestgray);
        // LightingColorFilter multiplies each channel by darkestgray and then adds 0x10 to each of
        // red, green and blue.
        LightingColorFilter highlightFilter = new LightingColorFilter(color, 0x101010);

        ImageView startPageButtonIcon = (ImageView) findViewById(R.id.startPage);
        ImageView cartButtonIcon = (ImageView) findViewById(R.id.Cart);
        ImageView showOptionsButtonIcon = (ImageView) findViewById(R.id.ShopInfo);
        ImageView searchButtonIcon = (ImageView) findViewById(R.id.Search);

        startPageButtonIcon.setColorFilter(highlightFilter);
        cartButtonIcon.setColorFilter(highlightFilter);
        showOptionsButtonIcon.setColorFilter(highlightFilter);
        searchButtonIcon.setColorFilter(highlightFilter);
    }

    /**
     * Leaves the shop: asks to exit the app in single shop mode, otherwise closes the shop.
     * @param v
     */
    public void closeShop(View v) {
        // Single shop apps ask before leaving the app. OK runs LogoutClickListener and Cancel does
        // nothing.
        if (this.getResources().getBoolean(R.bool.singleShop)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    getResources().getString(R.string.exitApp))
                    .setCancelable(true)
                    .setPositiveButton("OK", new LogoutClickListener(this));
            builder.setNeutralButton(
                    getResources().getString(R.string.Cancel),
                    new NoOpClickListener(this)
            );

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // Multi-shop apps leave the shop, return 17 so MarkerCallback pages below also close,
            // clear the session cache, and slide out.
            this.setInShop(false);
            this.setResult(17);
            // Items cached for the shop session are dropped so the next shop starts empty.
            SessionItemCache.getInstance().clear();
            finish();
            overridePendingTransition(R.anim.activity_slide_out_down_slow,
                    R.anim.activity_slide_in_down_slow);
        }

    }

    /**
     * Layout onClick entry point using the cached shopId field.
     */
    public void jumpToShopTerms(View v) {
        jumpToShopTerms(this.shopId);
    }

    /**
     * Logged-out users get nothing here; the static flag is checked without reloading the
     * preference.
     */
    public final void openChangeAccountSettings() {
        if (TelberoActivity.loggedIn) {
            startActivityForResult(new Intent(getApplicationContext(),
                    ChangeAccountSettings.class), 0);
        }
    }

    /**
     * Shows a dialog with several menu items.
     */
    public void showOptionsMenu() {
        // Adds options by login state and shows dialog 30, the same moreOptionsDialog. Settings
        // and login use menu ids, while order history, AGB, privacy, version and marketplace use
        // the plain numbers 9, 2, 3, 4 and 8 for menuClickListener.
        if (TelberoActivity.loggedIn) {
            this.moreOptionsDialog.addOption(
                    getString(R.string.settings),
                    R.id.menuSettings
            );
            this.moreOptionsDialog.addOption(
                    getString(R.string.order_history),
                    9
            );
        } else {
            this.moreOptionsDialog.addOption(
                    getString(R.string.settings),
                    R.id.menuSettings
            );
            this.moreOptionsDialog.addOption(
                    getString(R.string.login),
                    R.id.menuLogin
            );
        }
        // AGB, privacy and version are added for both login states.
        this.moreOptionsDialog.addOption(
                getString(R.string.agb),
                2
        );
        this.moreOptionsDialog.addOption(
                getString(R.string.common_privacy),
                3
        );
        this.moreOptionsDialog.addOption(
                getString(R.string.version),
                4
        );
        // The marketplace option only exists in multi-shop apps.
        if (!this.getResources().getBoolean(R.bool.singleShop)) {
            this.moreOptionsDialog.addOption(
                    getString(R.string.settings_marketplace),
                    8
            );
        }
        // onCreateDialog returns the existing moreOptionsDialog for id 30.
        showDialog(30);
    }

    /**
     * Only logs the warning; no caches are released here.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w("TelberoActivity",
                "ACHTUNG: System hat wenig Arbeitsspeicher \u00fcbrig!"
        );
    }

    /**
     * Hands a result down the stack, or at the bottom starts the given intent itself. Example: a
     * 15 with a StartupPage intent travels down until the bottom activity starts StartupPage.
     * intent must be non-null and fully targeted at the bottom.
     */
    public final void finishWithResult(int resultCode, Intent intent) {
        // The bottom activity has no caller to receive the result, so it starts the target itself.
        if (isOnlyActivity()) {
            startActivityForResult(intent, 0);
            removeActivityFromStack();
        } else {
            setResult(resultCode, intent);
            removeActivityFromStack();
        }
        finish();
    }

    /**
     * Handles result 16 after login changes. A "switchServer" extra restarts with the given
     * intent; otherwise the bottom activity opens the unregistered main page and any other
     * activity passes 16 down.
     */
    protected void handleLoginResult(Intent data) {
        if (isOnlyActivity()) {
            // With switchServer set, the returned intent itself is started.
            if (data != null && data.hasExtra("switchServer") && data.getBooleanExtra("switchServer", false)) {
                startActivity(data);
            } else {
                this.removeActivityFromStack();
                final Intent intent = new Intent(getApplicationContext(), mainPageClass);
                startActivityForResult(intent, 0);
            }
        } else {
            // Higher activities keep the intent only when a server switch must reach the bottom.
            if (data != null && data.hasExtra("switchServer") && data.getBooleanExtra("switchServer", false)) {
                setResult(16, data);
            } else {
                setResult(16);
            }
            removeActivityFromStack();
        }
        finish();
    }

    /**
     * Saves nothing and skips super, so no view state is stored for a later restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Back at the bottom of the stack: single shop apps leave only from TelberoMainActivity, and
     * multi-shop apps only from one of the two main pages. Elsewhere back goes to the main page
     * first. Higher activities are counted off and closed normally.
     */
    @Override
    public void onBackPressed() {
        // At the bottom, a back press that would otherwise leave the app goes to the main page
        // first.
        if (isOnlyActivity()) {
            if (this.getResources().getBoolean(R.bool.singleShop)
                    && topActivity instanceof TelberoMainActivity) {
                super.onBackPressed();
            } else if (this.getResources().getBoolean(R.bool.singleShop)
                    && !(topActivity instanceof TelberoMainActivity)) {
                this.exitToMain(null);
                finish();
            } else if (!this.getResources().getBoolean(R.bool.singleShop)
                    && (!(topActivity instanceof MainPageRegistered))
                    && (!(topActivity instanceof MainPageUnregistered))) {
                this.exitToMain(null);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            // Counted off before the framework finishes the activity, so the activity below sees
            // the new count on resume.
            removeActivityFromStack();
            super.onBackPressed();
        }
    }

    /**
     * Helper method to tint Drawables.
     * @param icon
     */
    public final void tintDrawable(Drawable icon) {
        // MULTIPLY keeps the icon's shading and tints its light areas toward iconTinting.
        icon.setColorFilter(
                getResources().getColor(R.color.iconTinting),
                PorterDuff.Mode.MULTIPLY
        );
    }

    /**
     * Loading dialog with the standard text and a 350 ms limit passed to ProgressDialog2.
     */
    public final void showLoadingMessage() {
        showTimedDialog(getString(R.string.dataIsLoading), 350);
    }

    /**
     * Passes a limit of 0; the limitTimeout argument is not read.
     */
    public final void showLoadingMessageNow(int limitTimeout) {
        showTimedDialog(getString(R.string.dataIsLoading), 0);
    }

    /**
     * Custom text with the same 350 ms limit.
     */
    public final void showLoadingDialog(String loadingMessage) {
        showTimedDialog(loadingMessage, 350);
    }

    /**
     * Shows a ProgressDialog2 with a title, the given message and a time limit. A new dialog is
     * only made when none exists or the old one is not showing, and never while finishing.
     */
    public final void showTimedDialog(String loadingMessage, int limitTimeout) {
        // A dialog that is already showing is kept, so overlapping calls do not stack dialogs or
        // change its text.
        if ((progressDialog == null && !isFinishing())
                || progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            // Negative limits are turned positive with Math.abs.
            progressDialog = new ProgressDialog2(this,
                    Math.abs(limitTimeout));
            progressDialog.setTitle(getResources().getString(R.string.pleaseWait));
            progressDialog.setMessage(loadingMessage);
            // FinishOnCancelListener receives the cancel of the loading dialog.
            progressDialog.setOnCancelListener(new FinishOnCancelListener(this));
            String logText = progressDialog.toString()
                    + " create new TimedProgressDialog instance...";
            progressDialog.show();
        }
    }

    /**
     * Builds the custom menu overlay once when the action bar is enabled, then reports the start
     * to EasyTracker when tracking is allowed.
     */
    @Override
    public void onStart() {
        super.onStart();
        // An existing list with the custom menu id is reused, so restarts do not add a second
        // overlay.
        if (isActionBarEnabled()) {
            // the custom menu may already be attached
            customMenuList = (ListView) findViewById(R.id.custommenu_list);
            // The list is created only when none is found; the tag check below also guards against
            // a second overlay.
            if (customMenuList == null) {
                customMenuList = (ListView) inflater.inflate(
                        R.layout.actionbar_custommenu,
                        null
                );
                ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                if (customMenuList != null && rootView != null) {
                    // The "custom_menu" tag identifies an overlay already attached to the content
                    // root.
                    if (!TelberoActivity.hasChildWithTag(
                            rootView, "custom_menu")) {
                        ArrayAdapter adapter = new ArrayAdapter(
                                this,
                                R.layout.actionbar_custommenu_item,
                                new ArrayList()
                        );
                        customMenuList.setAdapter(adapter);
                        customMenuList
                                .setOnItemClickListener(customMenuItemClickListener);
                        // Full-screen overlay with a translucent background; the menu panel sits
                        // at the bottom and taps go to customMenuTouchListener.
                        customMenuLayout = new RelativeLayout(this);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                        );
                        customMenuLayout.setLayoutParams(layoutParams);
                        customMenuLayout.setBackgroundColor(getResources().getColor(
                                R.color.custommenu_transparent_bg)
                        );
                        customMenuLayout.setGravity(Gravity.BOTTOM);
                        // Starts hidden; toggleCustomMenu shows it.
                        customMenuLayout.setVisibility(View.GONE);
                        customMenuLayout.setTag("custom_menu");
                        customMenuLayout
                                .setOnTouchListener(customMenuTouchListener);

                        // The list panel is a density-scaled 250 wide and as tall as its content.
                        RelativeLayout relLayout = new RelativeLayout(this);
                        layoutParams = new RelativeLayout.LayoutParams(
                                PriceUtils.scaleForDensity(250, densityDpi),
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );
                        relLayout.setLayoutParams(layoutParams);
                        relLayout.addView(customMenuList);
                        customMenuLayout.addView(relLayout);

                        rootView.addView(customMenuLayout);
                    }
                }
            }
        }
        // activityStart and activityStop are paired under the same preference, so turning it off
        // between them leaves one call unmatched.
        if (isGoogleAnalyticsEnabled()) {
            EasyTracker.getInstance().activityStart(this);
        } else {
            String debugStartString = this.getClass().getSimpleName();
        }
    }

    /**
     * Mirror of onStart's tracking.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isGoogleAnalyticsEnabled()) {
            EasyTracker.getInstance().activityStop(this);
        } else {
            String debugStopString = this.getClass().getSimpleName();
        }
    }

    /**
     * Reapplies the fixed orientation after a configuration change; CaptureActivity is held in
     * landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen orientation switching
        if (this instanceof VideoViewActivity) {
            // special video view specific handling
        } else {
            // The scanner screen is forced to landscape here.
            if (this instanceof CaptureActivity) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (tabletMode) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Reflects the decision made in the most recent onCreate.
     */
    public static boolean isTabletMode() {
        return tabletMode;
    }

    /**
     * Checks the device's version against the given api level.
     * @param apiLevel
     * @return True if the android version is the same or newer than the given one else false
     */
    public static boolean isApiLevelAtLeast(int apiLevel) {
        // Compares the running SDK_INT with the given level; equal counts as valid.
        boolean apiLevelValid = false;
        int detectedLevel = Build.VERSION.SDK_INT;
        if (detectedLevel >= apiLevel) {
            apiLevelValid = true;
        }
        return apiLevelValid;
    }

    /**
     * @return True on Honeycomb (11) or later
     */
    public static boolean isHoneycombOrLater() {
        // 11 is the Honeycomb API level, also used as the action bar's minimum.
        return isApiLevelAtLeast(11);
    }

    /**
     * 9 is the Gingerbread API level.
     */
    public static boolean isGingerbreadOrLater() {
        return isApiLevelAtLeast(9);
    }

    /**
     * Determines whether the device has a large screen.
     * @return True if the screen is large or bigger.
     */
    public static boolean isLargeScreen() {
        // Before any activity is current, the system resources are used instead.
        Resources res = TelberoActivity.currentActivity != null
                ? TelberoActivity.currentActivity.getResources() : Resources.getSystem();
        // The size bits are compared against LARGE, so large and extra-large layouts both count.
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Attaches an enter key listener to the given view.
     * @param editText
     * @param isInFragment
     */
    public final void attachKeyListener(final TextView editText,
                                        final boolean isInFragment) {
        // Installs SearchKeyListener on a non-null view; isInFragment is not used.
        if (editText != null) {
            editText.setOnKeyListener(new SearchKeyListener(this, editText));
        }
    }

    /**
     * Loads the appropriate theme depending on if the Actionbar shall be used.
     */
    protected void applyTheme() {
        // StartupPage keeps the theme from its declaration. Theme and window features are set here
        // before any content view exists, as the framework requires.
        if (!(this instanceof StartupPage)) {
            // The scanner gets a full-screen theme without a title bar.
            if (this instanceof CaptureActivity) {
                setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
                this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } else if (isActionBarEnabled()) {
                // The action bar path: theme, feature, an empty home icon, and a custom view with
                // a width-limited title.
                setTheme(R.style.sgWithActionBar);
                this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
                ActionBar bar = getActionBar();
                if (bar != null) {
                    actionBar = bar;

                    // replace the home icon with an empty bitmap
                    Bitmap bitmap = Bitmap.createBitmap(
                            1,
                            1,
                            Bitmap.Config.ARGB_8888
                    );
                    // The home icon is replaced with a 1 by 1 transparent bitmap, hiding it.
                    if (actionBar != null && bitmap != null) {
                        ImageView iconView = (ImageView) findViewById(android.R.id.home);
                        if (iconView != null) {
                            iconView.setImageBitmap(bitmap);
                            invalidateOptionsMenu();
                        }
                    }
                    // The standard title is turned off; the custom view's actionBarBackTitle shows
                    // titles instead.
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setCustomView(R.layout.actionbar_customview);
                    actionBar.setDisplayShowCustomEnabled(true);

                    View customView = actionBar.getCustomView();
                    if (customView != null) {
                        TextView title = (TextView) customView.findViewById(R.id.actionBarBackTitle);
                        // screenWidth still holds the previous activity's width here, because
                        // onCreate updates the metrics after applyTheme. For 1080 pixels the limit
                        // is 432; on the very first activity it is 0 and no limit is set.
                        int maxWidth = (int) ((screenWidth / 2.5));
                        if (maxWidth > 0) {
                            title.setMaxWidth(maxWidth);
                        }
                    }

                    if (actionBar != null) {
                        View compound = actionBar.getCustomView();
                        // The up arrow and home area appear only where isBackNavigationEnabled
                        // allows back navigation.
                        boolean backEnabled = isBackNavigationEnabled();
                        if (backEnabled) {
                            actionBar.setDisplayHomeAsUpEnabled(true);
                            actionBar.setDisplayShowHomeEnabled(true);

                        } else {
                            actionBar.setDisplayHomeAsUpEnabled(false);
                            actionBar.setDisplayShowHomeEnabled(false);
                        }
                    }
                }
            } else {
                // Without an action bar the window has no title.
                setTheme(R.style.sgNoActionBar);
                this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
    }

    /**
     * Sets a black action bar background and shows the given bitmap in the custom view.
     * @param bitmap image to show in the action bar
     */
    public final void setActionBarBackground(Bitmap bitmap) {
        // actionBar must be set, which only happens in the action bar path of applyTheme.
        actionBar
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.background_black)
                );
        View compound = actionBar.getCustomView();
        if (compound != null) {
            ImageView iconHolder = (ImageView) compound.findViewById(R.id.action_bar_custom_image_view);
            iconHolder.setVisibility(View.VISIBLE);
            iconHolder.setImageBitmap(bitmap);
        }
    }

    public void backpressedActionBar(View v) {
        // The up button does nothing on pages without back navigation.
        if (isBackNavigationEnabled()) {
            this.onBackPressed();
        }
    }

    /**
     * Sets the given title text to the actionbar if it exists.
     * @param title
     */
    public final void setActionBarTitle(CharSequence title) {
        // title must be non-null, since toString is called on it.
        setBackTitle(title.toString());
    }

    /**
     * See above.
     * @param title
     */
    public final void setBackTitle(String title) {
        // Null becomes an empty title. Without an action bar or custom view nothing is shown.
        if (title == null) {
            title = "";
        }
        if (actionBar != null) {
            View compound = actionBar.getCustomView();
            if (compound != null) {
                TextView textView = (TextView) compound.findViewById(R.id.actionBarBackTitle);
                if (textView != null) {
                    textView.setText(title);
                    invalidateOptionsMenu();
                }
            }
        }
    }

    public final boolean isActionBarEnabled() {
        // Needs API 11 or later and no suppression; the scanner, thank-you and video screens never
        // get the action bar.
        return isApiLevelAtLeast(11) && !suppressActionBar && !(this instanceof CaptureActivity) && !(this instanceof ThxForYourOrderPage) && !(this instanceof VideoViewActivity);
    }

    /**
     * Whether the action bar offers back navigation.
     * @return False on the main page of the app and on the thank-you page.
     */
    public final boolean isBackNavigationEnabled() {
        // False when the thank-you page is on top. Single shop apps allow back everywhere except
        // ShopPage, and multi-shop apps everywhere except MainPageUnregistered.
        boolean backEnabled = false;
        if (!(topActivity instanceof ThxForYourOrderPage)) {
            if (this.isSingleShop()) {
                if (!(this instanceof ShopPage)) {
                    backEnabled = true;
                }
            } else if (!(this instanceof MainPageUnregistered)) {
                backEnabled = true;
            }
        }
        return backEnabled;
    }

    /**
     * Hides the given title view and shows its text in the action bar.
     * @param resId
     */
    public void setBackTitleFromView(int resId) {
        // The in-layout title is hidden and its text moves into the action bar; null text shows
        // the "back" string.
        View wrapView = findViewById(resId);
        if (wrapView != null && wrapView instanceof TextView) {
            TextView title = (TextView) wrapView;
            wrapView.setVisibility(View.GONE);
            CharSequence titleText = title.getText();
            if (titleText == null) {
                setBackTitle(getString(R.string.back));
            } else {
                setBackTitle(titleText.toString());
            }
        }
    }

    /**
     * Checks, if the current marketplace (country) uses the united
     * states address format.
     * @return True if it's the US or CA address format. False if not.
     */
    public final boolean isUsAddressFormat() {
        // Compares the market's address_format after upper-casing and trimming: " us" and "ca"
        // both count, and a missing property gives false.
        boolean isUsAddress = false;
        String addressFormat = getMarketProperty("address_format");
        if (addressFormat != null) {
            addressFormat = addressFormat.toUpperCase(Locale.ENGLISH).trim();
            if (addressFormat.equalsIgnoreCase("US") || addressFormat.equalsIgnoreCase("CA")) {
                isUsAddress = true;
            }
        }
        return isUsAddress;
    }

    /**
     * Returns the specified property of the current marketplace.
     * @param property Identifies the property.
     * @return The property or an empty string if the property does not exist or the specified name was null.
     */
    public final String getMarketProperty(String property) {
        // Returns "" for a null name, an unknown market or a missing key.
        if (property != null) {
            GenericResponse market = getMarket(getCurrentMarketplace());
            if (market != null && market.hasKey(property)) {
                return market.getString(property);
            }
        }
        return "";
    }

    /**
     * Gets all states for a specified country.
     * @param countryId Country-Code
     * @return A Map of state_id/state_name
     */
    @SuppressWarnings("unchecked")
    private Map getCountryStates(String countryId) {
        // Builds code-to-name pairs from the precache data, for example {"US":["AL","AK"]}. Each
        // name comes from a string resource such as state.us.al, or the code itself when no
        // resource exists.
        Map stateMap = new LinkedHashMap();
        // Loads the precache section once per process and reuses it.
        if (countryStatesJson == null) {
            countryStatesJson = getPrecacheSection("country_states");
        }
        String stateName;
        try {
            // An unknown country key makes org.json throw, and the catch leaves the map empty.
            JSONArray states = new JSONObject(countryStatesJson).getJSONArray(countryId);
            if (states != null && countryId != null) {
                for (int i = 0; i < states.length(); i++) {
                    String translateBase = "state." + countryId + ".";
                    String shortcut = states.getString(i);
                    if (translateBase != null && shortcut != null) {
                        // Resource names are lower-cased, so "AL" under "US" looks up
                        // "state.us.al".
                        String resName = (translateBase + shortcut).trim().toLowerCase(Locale.ENGLISH);
                        stateName = shortcut;
                        // getIdentifier returns 0 when no such string exists, and the code stays
                        // as the name.
                        int resId = getResources().getIdentifier(resName, "string", getApplicationInfo().packageName);
                        if (resId != 0) {
                            stateName = getString(resId);
                        }

                    } else {
                        stateName = "";
                    }
                    stateMap.put(
                            states.getString(i),
                            stateName
                    );
                }
            }
        } catch (JSONException e) {
            String excpLogText = e.getMessage();
        }
        // Sorted by the translated name, so the spinner lists states alphabetically.
        return PriceUtils.sortByValue(stateMap);
    }

    /**
     * Returns the full name of the specified country.
     * @param iso Country iso as two letter String
     * @return Country name.
     */
    public static String getCountryName(String iso) {
        // Maps a two-letter code to the name from string resource "country.<code>". An unknown
        // code returns that resource name itself, such as "country.xx"; null input or no current
        // activity returns "".
        String countryId;
        if (iso != null) {
            // Code is trimmed and lower-cased: " DE" looks up "country.de".
            countryId = "country." + iso.trim().toLowerCase(Locale.ENGLISH);
            Context context = TelberoActivity.currentActivity;
            if (context != null && countryId != null) {
                int resId = context.getResources().getIdentifier(countryId,
                        "string", context.getApplicationInfo().packageName);
                // No resource found: the key text stays the return value.
                if (resId != 0) {
                    countryId = context.getString(resId);
                }
            } else {
                countryId = "";
            }
        } else {
            countryId = "";
        }
        return countryId;
    }

    /**
     * Returns whether states are known for the country.
     * @param countryId Identifies the country, e.g. 'DE' or 'US'
     * @return True, if the country uses states and false if not.
     */
    public final boolean hasCountryStates(String countryId) {
        // True only when the precache states object holds an array under exactly this key; the
        // match is case-sensitive.
        boolean result = false;
        if (countryId != null) {
            if (countryStatesJson == null) {
                countryStatesJson = getPrecacheSection("country_states");
            }
            try {
                // org.json throws for a missing key, so reaching the assignment means the key
                // exists.
                if (new JSONObject(countryStatesJson).getJSONArray(countryId) != null) {
                    result = true;
                }
            } catch (JSONException e) {
                // the country has no states
            }
        }
        return result;
    }

    public void setStateFieldVisible(boolean enable) {
        // Hides or shows the registration state container, or the spinner itself when no container
        // exists. Nothing happens before stateSpinner is assigned.
        if (this.stateSpinner != null) {
            // The container id comes from the registration layout.
            ViewGroup parentView = (ViewGroup) findViewById(R.id.registration_state_container);
            if (parentView != null) {
                if (enable) {
                    parentView.setVisibility(View.VISIBLE);
                } else {
                    parentView.setVisibility(View.GONE);
                }
            }
            // no container: toggle the spinner itself
            else {
                if (enable) {
                    stateSpinner.setVisibility(View.VISIBLE);
                } else {
                    stateSpinner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sets up the adapter and listener of the state spinner.
     */
    public final void setupStateSpinner(int spinnerRC, int dropDownRC) {
        // Wires the selection listener and a new StateSpinnerAdapter into the spinner; the adapter
        // is empty until updateStateSpinner fills it.
        if (this.stateSpinner != null) {
            stateSpinner.setOnItemSelectedListener(stateSelectionListener);
            StateSpinnerAdapter stateAdapter = new StateSpinnerAdapter(this,
                    R.layout.spinner_state_item,
                    18,
                    8
            );
            stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            stateSpinner.setAdapter(stateAdapter);
        }
    }

    /**
     * Fills the state spinner with the states of the given country.
     * @param countryCode Identifies the country.
     */
    public final void updateStateSpinner(String countryCode) {
        // Replaces the adapter's states and selects the first one, so a previous state never stays
        // selected for a new country.
        if (this.stateSpinner != null) {
            StateSpinnerAdapter adapter = (StateSpinnerAdapter) stateSpinner
                    .getAdapter();
            Map countryStates = getCountryStates(countryCode);
            if (adapter != null && countryStates != null) {
                adapter.setStates(countryStates);
                if (adapter.getCount() > 0) {
                    stateSpinner.setSelection(0);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Saves the personal data of a customer.
     * @param jsonModel
     */
    public final void saveCustomerData(JsonModel jsonModel) {
        // Saves each address field through its setter, then the customer number. The feedback mail
        // reads that number for its subject. A null model does nothing.
        if (jsonModel != null) {
            setFirstName(jsonModel.getString("first_name"));
            setSurname(jsonModel.getString("surname"));
            setCompany(jsonModel.getString("company"));
            setStreet(jsonModel.getString("street"));
            setStreet2(jsonModel.getString("street_2"));
            setCity(jsonModel.getString("city"));
            setZipcode(jsonModel.getString("zipcode"));
            setCountryId(jsonModel.getString("country_id"));
            setStateId(jsonModel.getString("state_id"));
            // The customer number is stored directly under "shop_customer_number".
            String shopNumber = jsonModel.getString("shop_customer_number");
            initPreferences();
            Editor editor = prefs.edit();
            editor.putString("shop_customer_number", shopNumber);
            editor.commit();
        }
    }

    /**
     * Stores the settings of a shop as its details from the API name them; a key the shop does not
     * send leaves the stored setting as it is.
     * @param shop the shop details, or the current market's before a shop is entered
     */
    public final void applyShopConfig(JsonModel shop) {
        // Flag values are stored as true only for the exact string "1".
        if (shop == null) {
            return;
        }
        if (shop.hasKey("company_name")) {
            setCompanyName(shop.getString("company_name"));
        }
        if (shop.hasKey("country_id")) {
            setShopCountryId(shop.getString("country_id"));
        }
        if (shop.hasKey("force_language_id")) {
            setForceLanguageId(shop.getString("force_language_id"));
        }
        if (shop.hasKey("delivery_countries")) {
            setDeliveryCountries(shop.getString("delivery_countries"));
        }
        if (shop.hasKey("image_generator_url")) {
            setImageGeneratorUrl(shop.getString("image_generator_url"));
        }
        if (shop.hasKey("has_favourite_list")) {
            setHasFavouriteList(shop.getString("has_favourite_list"));
        }
        // "1" gives true; anything else present, such as "0" or "true", gives false.
        if (shop.hasKey("is_cliplister")) {
            setCliplister("1".equals(shop.getString("is_cliplister")));
        }
        if (shop.hasKey("has_custom_shipping_info")) {
            setCustomShippingInfo("1".equals(shop.getString("has_custom_shipping_info")));
        }
        if (shop.hasKey("has_barcode_scanner")) {
            setHasBarcodeScanner("1".equals(shop.getString("has_barcode_scanner")));
        }
        if (shop.hasKey("has_catalog")) {
            setHasCatalog("1".equals(shop.getString("has_catalog")));
        }
        // Read without hasKey. Only "1" changes anything: it enables TelberoConnect and stores the
        // label, while other values leave the stored setting alone.
        if ("1".equals(shop.getString("has_telbero_connect"))) {
            setHasTelberoConnect(true);
            setTelberoConnectLabel(shop.getString("telbero_connect_label"));
        }
        if (shop.hasKey("is_trusted_shop")) {
            setTrustedShop("1".equals(shop.getString("is_trusted_shop")));
        }
        if (shop.hasKey("trusted_shop_link")) {
            setTrustedShopLink(shop.getString("trusted_shop_link"));
        }
        if (shop.hasKey("old_price_label")) {
            setShopOldPriceLabel(shop.getString("old_price_label"));
        }
        if (shop.hasKey("footer_asterisk_text")) {
            setFooterAsteriskText(shop.getString("footer_asterisk_text"));
        }
        if (shop.hasKey("terms_footer_text")) {
            setSingleShopTermsFooterText(shop.getString("terms_footer_text"));
        }
        if (shop.hasKey("root_categories")) {
            setRootCategories(shop.getString("root_categories"));
        }
        if (shop.hasKey("widget_page")) {
            setShopWidgetPage(shop.getString("widget_page"));
        }
    }

    /**
     * Extracts the json of one section of the precache file.
     * @param precacheElement name of the section
     * @return the section json, or the whole file content if the section cannot be read
     */
    private String getPrecacheSection(String precacheElement) {
        // Reads and parses the whole raw file on each call. Callers such as getCountryStates keep
        // the result in a static.
        String precacheJson = readPrecacheFile();
        if (precacheJson != null) {
            try {
                JSONObject sectionJson = new JSONObject(precacheJson)
                        .getJSONObject(precacheElement);
                if (sectionJson != null) {
                    precacheJson = sectionJson.toString();
                }
            } catch (JSONException e) {
                String excpLogText = e.getMessage();
            }
        }
        return precacheJson;
    }

    /**
     * Reads the raw template class table line by line and parses it. Lines are joined without
     * separators. Read or parse errors are logged and leave the previous table.
     */
    public final void loadTemplateClassTable() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.getResources()
                .openRawResource(R.raw.template_class_table)));
        String line = "";
        StringBuffer buf = new StringBuffer("");
        try {
            // Lines are appended without newlines, which is harmless for JSON but merges text
            // split across lines.
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }
            templateClassTable = new JSONObject(buf.toString());
        } catch (IOException e) {
            Log.e("TelberoActivity", e.getMessage());
        } catch (JSONException e) {
            Log.e("TelberoActivity", e.getMessage());
        }
    }

    /**
     * Reads the precache file and returns the content.
     * @return The precache file content.
     */
    private String readPrecacheFile() {
        // Copies the raw precache resource into a string in 1024 character chunks. An IOException
        // returns what was read so far only if it happens after the copy; otherwise "".
        String contentJson = "";
        final InputStream inputStream = this.getResources()
                .openRawResource(R.raw.precache);
        final Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            if (writer.toString() != null) {
                contentJson = writer.toString();
            }
        } catch (IOException e1) {
            String ioexpctLogText = e1.getMessage();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    String ioexpctLogText = e2.getMessage();
                }
            }
            try {
                writer.close();
            } catch (IOException e3) {
                String ioexpctLogText = e3.getMessage();
            }
        }
        return contentJson;
    }

    /**
     * CityLookupThread receives the key, the value, the field and the handler.
     */
    public final void updateFieldAsync(final Handler handler, final String key,
                                       final EditText valueField, final CharSequence value) {
        new CityLookupThread(this, key, value, valueField, handler).start();
    }

    /**
     * Stores the reduced prices of the given favorites.
     * @param products
     */
    public final void updateReducedPrices(LinkedList products) {
        // Saves the reduced price of every favourite that has one. "-1" and null mean no reduction
        // and are skipped.
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                AttributeMap currentItem = (AttributeMap) products
                        .get(i);
                if (currentItem != null) {
                    String reducedPrice = currentItem.getString("current_reduzed_price");
                    // The comparison ignores case, though "-1" has no letters.
                    if (reducedPrice != null
                            && !reducedPrice.equalsIgnoreCase("-1")) {
                        connectionService.saveFavoriteReduction(
                                currentItem.getString("id"),
                                reducedPrice
                        );
                    }
                }
            }
        }

    }

    /**
     * Defaults showFlags to true, which shows the loading dialog.
     */
    public final void showMessages(boolean useSpinner, Handler hold,
                                   CharSequence... messages) {
        showMessages(useSpinner, true, hold, messages);
    }

    /**
     * No indicator view is passed.
     */
    public final void showMessages(boolean useSpinner, boolean showFlags,
                                   Handler hold, CharSequence... messages) {
        showMessagesWithView(useSpinner, showFlags, hold, null, messages);
    }

    /**
     * With showFlags the loading dialog appears. Otherwise message 76 with the loading text goes
     * to hold. Then FavouriteListUpdateThread starts. Null messages or a null handler skip
     * everything.
     */
    public final void showMessagesWithView(
            boolean useSpinner,
            boolean showFlags,
            Handler hold,
            View updateIndicator,
            CharSequence... messageOrMessages) {
        // hold is needed both for message 76 and for the worker thread.
        if (messageOrMessages != null && hold != null) {
            if (showFlags) {
                showLoadingMessage();
            } else {
                Message message = new Message();
                message.obj = getResources().getString(R.string.dataIsLoading);
                message.what = 76;
                hold.sendMessage(message);
            }
            // The worker gets the messages, spinner flag, optional indicator view and handler.
            new FavouriteListUpdateThread(this, messageOrMessages, useSpinner, updateIndicator, hold)
                    .start();
        }
    }

    /**
     * Vibrates for 300 ms when the system vibrator is available.
     */
    public final void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(300L);
        }
    }

    /**
     * A null list becomes an empty FavouriteListResult, so after this call the field is never
     * null; clearFavouriteList sets it to null.
     */
    public static void setFavouriteList(
            FavouriteListResult favouriteList) {
        if (favouriteList != null) {
            TelberoActivity.favouriteListResult = favouriteList;
        } else {
            TelberoActivity.favouriteListResult = new FavouriteListResult();
        }
    }

    /**
     * Drops the state that belongs to one server session; the binder calls it before app start,
     * login and logout.
     */
    public static void prepareSession() {
        // The session item cache is cleared first, then the favourites.
        SessionItemCache.getInstance().clear();
        clearFavouriteList();
    }

    /**
     * Leaves the field null, unlike setFavouriteList(null).
     */
    public static void clearFavouriteList() {
        TelberoActivity.favouriteListResult = null;
    }

    /**
     * Adds an item on AddToCartThread. With showDialog a loading dialog appears; otherwise message
     * 76 goes to hold, which must then be non-null.
     */
    public final void addProductToCart(ShopItem shopItem,
                                       ArrayList selectedAttributes, String qty, final Handler hold,
                                       boolean showDialog) {
        // The dialog path does not touch hold.
        if (showDialog) {
            showLoadingDialog(getString(R.string.addProductToCart));
        } else {
            Message message = new Message();
            message.obj = getResources().getString(R.string.add_to_cart);
            message.what = 76;
            hold.sendMessage(message);
        }
        new AddToCartThread(this, qty, shopItem, selectedAttributes, hold).start();

    }

    /**
     * Starts a fade out; TextAnimationEndListener receives the end of it together with the
     * prepared fade-in.
     */
    public void fadeView(View fadeView) {
        if (fadeView != null) {
            final Animation out = AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_out);
            final Animation in = AnimationUtils.loadAnimation(this,
                    android.R.anim.fade_in);

            // The fade-in is handed to the listener, which receives the end of the fade-out.
            out.setAnimationListener(new TextAnimationEndListener(this, null, fadeView,
                    false, in));
            fadeView.startAnimation(out);
        }
    }

    /**
     * Fades the image out; ImageAnimationListener gets the new drawable id and the fade-in for the
     * end of the fade-out.
     */
    public final void fadeImage(ImageView fadeView, final int resId) {
        if (fadeView != null) {
            final Animation out = AnimationUtils.loadAnimation(
                    this,
                    android.R.anim.fade_out
            );
            final Animation in = AnimationUtils.loadAnimation(
                    this,
                    android.R.anim.fade_in
            );

            // The listener receives the resource id, the view and the fade-in animation.
            out.setAnimationListener(new ImageAnimationListener(
                            this,
                            resId,
                            fadeView,
                            in
                    )
            );
            fadeView.startAnimation(out);
        }
    }

    /**
     * Returns null unless both the item and the handler are given. The dialog cannot be dismissed
     * by back or an outside tap, and OK hands the item to ItemIdDialogClickListener.
     */
    public final AlertDialog createDeleteDialog(
            final AttributeMap currentItem,
            final Handler resultView) {
        AlertDialog alert = null;
        if (currentItem != null && resultView != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.favorite_delete).setCancelable(false)
                    .setNegativeButton(
                            R.string.Cancel,
                            new NoOpDialogClickListener(this)
                    ).setPositiveButton(
                            getResources().getString(R.string.OK_text),
                            new ItemIdDialogClickListener(this, currentItem, resultView)
                    );

            alert = builder.create();
        }
        return alert;
    }

    /**
     * Dialog 66 is the shop terms or impressum dialog, chosen in onPrepareDialog.
     */
    public void showTermsDialog(View v) {
        if (!isFinishing()) {
            this.showDialog(66);
        }
    }

    /**
     * Fetches a badge label and enlarges its container.
     *
     * @param viewGroup
     * @param newWidth
     * @param usePrices
     * @return the badge label or null
     */
    public final TextView getBadgeLabel(
            ViewGroup viewGroup,
            int newWidth,
            int usePrices) {
        // Finds the badge label, sets its container to a square of the scaled size and the text
        // size to 20. The container's layout params must be RelativeLayout params. A null group or
        // missing label returns null.
        final TextView badgeLabel;
        if (viewGroup != null) {
            badgeLabel = (TextView) viewGroup
                    .findViewById(R.id.badgeIndicatorLabel);
            if (badgeLabel != null) {
                // The newWidth argument is replaced by this scaled value.
                newWidth = PriceUtils.scaleForDensity(
                        TelberoActivity.densityDpi, 65);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewGroup
                        .getLayoutParams();
                layoutParams.width = newWidth;
                layoutParams.height = newWidth;
                badgeLabel.setTextSize(20);
            }

        } else {
            badgeLabel = null;
        }
        return badgeLabel;
    }

    /**
     * Shows the discount badge if the prices result in a reduction,
     * otherwise hides the container.
     *
     * @param parentContainer
     */
    public final static void updateBadge(
            ViewGroup parentContainer,
            String currentPrice,
            String reducedPrice,
            String oldPrice,
            boolean setLabeling) {
        // PriceUtils.reductionPercent computes the discount from the three price strings.
        if (parentContainer != null) {
            int discount = PriceUtils.reductionPercent(
                    currentPrice,
                    reducedPrice,
                    oldPrice
            );
            // A discount above zero shows the badge with the discount label, or just "%" when
            // labelling is off; zero or less hides the container.
            if (discount > 0) {
                TextView indicatorField = (TextView) parentContainer
                        .findViewById(R.id.badgeIndicatorLabel);
                if (indicatorField != null) {
                    if (setLabeling) {
                        indicatorField
                                .setText(PriceUtils.discountLabel(discount));
                    } else {
                        indicatorField.setText("%");
                    }
                    parentContainer.setVisibility(View.VISIBLE);
                }
            } else {
                parentContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes a TextView look like an underlined clickable link.
     *
     * @param title The TextView which content shall be underlined.
     */
    public final void makeClickableLink(TextView title,
                                        View.OnClickListener listener) {
        // Underlines the text, applies the selector background, enlarges the touch area and sets
        // the listener. A null view does nothing.
        if (title != null) {
            SpannableString spanString = new SpannableString(title.getText());
            spanString.setSpan(new UnderlineSpan(),
                    0,
                    spanString.length(),
                    0
            );
            title.setText(spanString);
            // API 16 and later use setBackground; older levels use the older
            // setBackgroundDrawable.
            if (TelberoActivity.isApiLevelAtLeast(16)) {
                title.setBackground(getResources().getDrawable(R.drawable.shop_cart_item_selector));
            } else {
                title.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_cart_item_selector));
            }
            // Enlarge the touch area
            title.post(new TouchAreaExpander(title, 40));
            // Marked clickable even without a listener, so the selector still reacts to presses.
            title.setClickable(true);
            if (listener != null) {
                title.setOnClickListener(listener);
            }
        }
    }

    /**
     * Starts the RatingPage for the product set as tag id.product.
     *
     * @param v
     */
    public void openRating(View v) {
        // The item is read from the view's tag id.product. Items with a review_count of 0 do not
        // open the rating page, and items without that key do.
        AttributeMap currentItem = (AttributeMap) v
                .getTag(R.id.product);
        // An "id" is required, since it is read as an int for the rating page.
        if (currentItem != null
                && (!currentItem.hasKey("review_count") || currentItem.getInt("review_count") != 0)
                && currentItem != null && currentItem.hasKey("id")
                && currentItem.getString("id") != null) {
            Intent intent = new Intent(baseContext, RatingPage.class);
            intent.putExtra("shopItemId", currentItem.getInt("id"));
            startActivityForResult(intent, 23);
        }
    }

    /**
     * Shares a ShopItem with some other app.
     *
     * @param item the item to share.
     */
    public final void shareItem(ShopItem item) {
        // Shares the item name plus a link through the system chooser. The link depends on the
        // shop mode.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        StringBuffer textExtra = new StringBuffer();
        textExtra.append(item.getString("name") + "\n");

        // Single shop apps use the item's link_share when present, otherwise a landing link built
        // from the resource shop number and the item number.
        if (isSingleShop()) {
            int shopNumber = getResources().getInteger(R.integer.shopNumber);
            CharSequence shopItemNumber = item
                    .getString("shop_item_number");
            if (shopItemNumber == null || shopItemNumber.length() == 0) {
                shopItemNumber = item.getString("shop_item_number");
            }
            // The name line and the link form the shared text.
            if (item.hasKey("link_share")
                    && item.getString("link_share") != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, textExtra.toString()
                        + item.getString("link_share"));
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, textExtra.toString()
                        + "http://www.market.example/landing/sg/"
                        + shopNumber + "/" + shopItemNumber);
            }
        } else {
            // Multi-shop apps share only the item details URL, on the playground or live domain by
            // playgroundActive.
            textExtra.append(" Market:\n");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://m."
                    + (playgroundActive ? "market-pg.example" : "market.example")
                    + "/webapp/shop_get_item_details/"
                    + item.getId());
        }
        startActivity(Intent.createChooser(shareIntent,
                getResources().getString(R.string.share)));
    }

    /**
     * The loading message appears first, then ShippingInfoThread runs.
     */
    public final void loadShippingInfo() {
        showLoadingMessage();
        new ShippingInfoThread(this).start();
    }

    /**
     * Layout onClick entry point: clears caches with toasts and finishes afterwards.
     */
    public void clearCache(View v) {
        clearCacheData(true, true);
    }

    public final void clearCacheWithFinish(boolean killApp) {
        clearCacheData(killApp, true);
    }

    /**
     * Starts ImageCacheDeleter, optionally with toasts. Demo apps also forget the spotlight
     * credentials and the stored shop number. killApp finishes this activity afterwards.
     */
    public final void clearCacheData(boolean killApp, boolean showToasts) {
        if (showToasts)
            Toast.makeText(
                    baseContext,
                    getString(R.string.deletingPictures),
                    Toast.LENGTH_SHORT
            ).show();
        // Image deletion runs on its own thread, so it may still be running when this returns or
        // the activity finishes.
        new ImageCacheDeleter(this).start();
        if (showToasts)
            Toast.makeText(
                    baseContext,
                    getString(R.string.deletingProductData),
                    Toast.LENGTH_SHORT
            ).show();
        // Removing "shopNumber" makes getShopNumber fall back to the resource value.
        if (getResources().getBoolean(R.bool.demoApp)) {
            prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.remove("spotlightUserName");
            editor.remove("spotlightAccessCode");
            editor.remove("shopNumber");
            editor.commit();
        }

        // Counted off first so activityCount is already lowered when the next activity resumes.
        if (killApp) {
            removeActivityFromStack();
            finish();
        }
    }

}
