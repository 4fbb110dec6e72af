/*
 * Holds the state and helpers that the app's screens share, in one lazily created instance: the
 * stored login, mirrored between fields and shared preferences; the server addresses; the lists'
 * paging and filter flags; fonts; the interstitial ad; and sharing. initialize must run with a
 * context before the preferences, the request queue or the profile intents are used, because those
 * fields stay null until it sets them. A login answer goes through doProcessLogin into both the
 * fields and the preferences. A share goes through checkWritePermission, which starts the target
 * app and then calls shareplus to post a count on the shared Volley queue.
 */
package com.ixvotro.punjabistatus;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ixvotro.punjabistatus.data.CategoryItem;
import com.ixvotro.punjabistatus.listeners.SharePlusResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.SharePlusResponseListener;
import com.ixvotro.punjabistatus.util.CustomToastWithoutImage;
import com.ixvotro.punjabistatus.util.LoginPopup;
import com.ixvotro.punjabistatus.util.RoundedCornersTransform;
import com.ixvotro.punjabistatus.util.SharePopup;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * State and helpers shared by every screen: preferences, login, server address, paging and
 * filters of the lists, fonts, ads and sharing. One instance for the whole process.
 */
public class Functions {

    /**
     * Name of the private preferences file that holds the login fields and the selected post font.
     */
    private static final String PREFS_NAME = "PunjabiStatusPrefs";

    private static Functions instance;

    /**
     * Synchronized, so threads that call this at the same moment all receive the same single
     * instance.
     */
    public static synchronized Functions getInstance() {
        if (instance == null)
            instance = new Functions();
        return instance;
    }

    /**
     * Each counter and filter starts from the values set by clearallvar, not from the Java
     * defaults.
     */
    private Functions() {
        clearallvar();
    }

    // start-up
    public boolean initialized;
    /**
     * Set by initialize, preferably to the application context, and null before that call.
     */
    public Context context;

    // login state
    public boolean login;
    public String userid = "";
    public String username = "";
    public boolean isadmin;
    public String oid = "";
    public String profilepicture = "";
    /**
     * doProcessLogin compares this with "1" to show or hide the verified mark on the home screen.
     */
    public String docsverified = "0";
    public static String loginresponse;
    /**
     * Set to true by doProcessLogin when the user changes, and by ProfileActivity after a profile
     * save; nothing here sets it back to false.
     */
    public boolean app_login_changed;

    // preferences
    public SharedPreferences localSharedPreferences;
    /**
     * Shared editor: after putting values, callers must call commit, as doProcessLogin and
     * ProfileActivity do.
     */
    public SharedPreferences.Editor localEditor;

    // network
    public HurlStack hurlStack;
    private RequestQueue requestQueue; // for the requests that no screen owns: likes, shares, deletes
    /**
     * initialize replaces both addresses when the "service.url" system property is set.
     */
    public String service_url_https = BuildConfig.ServiceUrl;
    public String service_url_http = BuildConfig.ServiceUrlUnsecured;
    public String Api_Key = BuildConfig.ApiKey;
    public int AppVersionCode = BuildConfig.VERSION_CODE;
    /**
     * Sent as "sort" by list requests such as ProfileActivity.getposts.
     */
    public String sorting = "latest";
    public boolean error;

    // ads and consent
    public ConsentStatus consentStatus;
    private InterstitialAd interstitialAd;
    public JSONObject bannerads;

    // fonts
    public Typeface FontTypeFace = Typeface.DEFAULT;
    /**
     * Font used for post text, loaded by initialize from the asset path saved under
     * "selected_font".
     */
    public static Typeface FontTypeFacePost = Typeface.DEFAULT;

    // feed, paging, filters
    public int PageNo;
    /**
     * The admin page counter starts at 0, while the other two page counters start at 1.
     */
    public int PageNoAdmin;
    public int PageNoProfilePosts;
    public boolean loadingMore;
    public boolean loadingMoreAdmin;
    public static boolean No_more_posts;
    public static boolean No_more_posts_admin;
    public boolean No_more_posts_on_profile;
    public boolean showpostsbyuser;
    public String showpostsbyuserid;
    public String showpostsbyusername;
    public boolean showpostsbysearch;
    public String showpostssearchtext;
    public String searchtype;
    public String CAT;
    public String CAT_NAME;
    public JSONObject catResponse;
    public ArrayList<CategoryItem> listcat = new ArrayList<>();
    /**
     * shareplus counts the share against this id, so it must be set to the shown post before
     * checkWritePermission runs.
     */
    public String selectedPostId = "";
    public static boolean changeDataSet;
    public boolean textreceived;
    public boolean settingchanged;

    // server banners
    public JSONObject versioninfo;
    public JSONObject alertinfo;
    public static JSONObject app_settings_from_web;
    public boolean ll_info1_enabled = true;
    public boolean ll_info2_enabled = true;

    // popups, sharing, settings
    public LoginPopup dialoglogin;
    public SharePopup dialogshare;
    public String FacebookPageId = BuildConfig.FacebookPageId;
    public String FacebookPageUrl = BuildConfig.FacebookPageUrl;

    /**
     * Prepares prefs, network, fonts and the stored login. Safe to call again: it only re-reads
     * what it sets and leaves the lists' paging and filters alone.
     */
    public void initialize(Context context) {
        // Keeps the application context when one exists, so the long-lived instance holds no
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        localSharedPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        localEditor = localSharedPreferences.edit();
        // A new stack on each call; a queue already built by getRequestQueue keeps the stack it
        // was created with.
        hurlStack = new HurlStack();

        // A non-empty property sends secure and plain requests to the same address; otherwise both
        // go back to the build values, undoing any earlier override.
        String url = System.getProperty("service.url");
        if (url != null && !url.equals("")) {
            service_url_https = url;
            service_url_http = url;
        } else {
            service_url_https = BuildConfig.ServiceUrl;
            service_url_http = BuildConfig.ServiceUrlUnsecured;
        }

        // Reset first so that a second call drops a font that is no longer selected; FontTypeFace
        // itself always stays the default.
        FontTypeFace = Typeface.DEFAULT;
        FontTypeFacePost = Typeface.DEFAULT;
        String font = localSharedPreferences.getString("selected_font", "");
        if (!font.equals("")) {
            try {
                // An asset that is missing or cannot be read falls back to the default typeface,
                // so a bad saved path never stops start-up.
                FontTypeFacePost = Typeface.createFromAsset(this.context.getAssets(), font);
            } catch (Exception e) {
                FontTypeFacePost = Typeface.DEFAULT;
            }
        }

        // The defaults match the field initialisers, so a first run with empty preferences leaves
        // the user logged out.
        login = localSharedPreferences.getBoolean("login", false);
        userid = localSharedPreferences.getString("userid", "");
        username = localSharedPreferences.getString("username", "");
        isadmin = localSharedPreferences.getBoolean("isadmin", false);
        profilepicture = localSharedPreferences.getString("profilepicture", "");
        docsverified = localSharedPreferences.getString("docsverified", "0");
        oid = localSharedPreferences.getString("oid", "");

        initialized = true;
    }

    /**
     * Resets the lists' shared state: paging, search, user and category filters.
     */
    public void clearallvar() {
        // The same values are set by the constructor, so a reset returns every list to its first
        // page with no search, user or category filter.
        PageNo = 1;
        PageNoAdmin = 0;
        PageNoProfilePosts = 1;
        loadingMore = false;
        loadingMoreAdmin = false;
        No_more_posts = false;
        No_more_posts_admin = false;
        No_more_posts_on_profile = false;
        showpostsbyuser = false;
        showpostsbyuserid = "";
        showpostsbyusername = "";
        showpostsbysearch = false;
        showpostssearchtext = "";
        searchtype = "";
        CAT = "";
        CAT_NAME = "";
    }

    /**
     * True when nobody is logged in, that is when the caller has to ask for a login.
     */
    public boolean checklogin() {
        // Inverted on purpose: it returns true when logged out, meaning the caller should show the
        // login prompt.
        return !login;
    }

    /**
     * Applies a login answer (getprofile.php login=yes, register.php). A failure answer or a body
     * that is not JSON leaves the state as it is.
     */
    public void doProcessLogin(String response, Activity activity, View view) {
        try {
            JSONObject jo = new JSONObject(response);
            // A missing or false "success" key returns before any field or preference changes.
            if (!jo.optBoolean("success"))
                return;
            // Both ids are read before anything is assigned, so a missing key throws into the
            // catch below with the state untouched.
            String newUserid = jo.getString("userid");
            String newUsername = jo.getString("username");
            // The flag is raised when going from logged out to logged in, or when the user id
            // changes. An earlier true stays true. Example: logged in as "7", an answer with "7"
            // leaves the flag as it was, and an answer with "9" sets it.
            app_login_changed |= !login || !newUserid.equals(userid);
            login = true;
            userid = newUserid;
            username = newUsername;
            isadmin = jo.optBoolean("isadmin");
            // When the key is missing this gives "", so loadprofilepicture shows the default
            // avatar.
            profilepicture = jo.optString("profilepicture");
            docsverified = jo.optString("docsverified", "0");
            // A missing "oid" keeps the current value, and a missing "docsverified" becomes "0".
            oid = jo.optString("oid", oid);

            localEditor.putBoolean("login", true);
            localEditor.putString("userid", userid);
            localEditor.putString("username", username);
            localEditor.putBoolean("isadmin", isadmin);
            localEditor.putString("profilepicture", profilepicture);
            localEditor.putString("docsverified", docsverified);
            // isdcode and mobile are only stored in the preferences and have no fields here.
            localEditor.putString("isdcode", jo.optString("isdcode"));
            localEditor.putString("mobile", jo.optString("mobile"));
            localEditor.putString("oid", oid);
            // commit writes synchronously, so the login is stored before this method returns.
            localEditor.commit();

            // Only an ImageView gets the new picture; any other view passed in is ignored.
            if (view instanceof ImageView)
                loadprofilepicture((ImageView) view);
            if (activity instanceof MainActivity && ((MainActivity) activity).loggedUserDocsVerified != null)
                ((MainActivity) activity).loggedUserDocsVerified.setVisibility(docsverified.equals("1") ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            // Any failure, including a body that is not JSON, is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Loads the logged-in user's picture, or the default avatar when there is none.
     */
    public void loadprofilepicture(ImageView imageView) {
        if (profilepicture == null || profilepicture.equals("")) {
            Picasso.get().load(R.drawable.user_pic).transform(new RoundedCornersTransform()).into(imageView);
        } else {
            // Remote pictures are resized to 150 by 150 pixels, and a picture that fails to load
            // shows the default avatar.
            Picasso.get().load(profilepicture).resize(150, 150).transform(new RoundedCornersTransform())
                    .error(R.drawable.user_pic).into(imageView);
        }
    }

    public void ShowMyProfile() {
        ShowUserProfile(username, userid);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because context is usually the application context, which
     * cannot start an activity inside an existing task.
     */
    public void ShowUserProfile(String username, String userid) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("userid", userid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Created on first use from context and hurlStack, so initialize has to run first.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context, hurlStack);
        return requestQueue;
    }

    /**
     * Reports one share of the post; the answer is stored, and a failed report is not sent again.
     */
    public void shareplus(String postId, boolean secure) {
        RequestQueue req = getRequestQueue();
        String url = (secure ? service_url_https : service_url_http) + "shareplus.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("postid", "" + postId);
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));
        // The version code is sent only when it is positive.
        if (AppVersionCode > 0)
            params.put("appversioncode", "" + AppVersionCode);
        params.put("key", BuildConfig.ApiKey);

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params,
                new SharePlusResponseListener(context), new SharePlusResponseErrorListener(context));
        // A 50-second timeout with zero retries, so a slow server never receives the same share
        // twice; with no retries the backoff multiplier has no effect.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        jsonRequest.setShouldCache(false);
        req.add(jsonRequest);
    }

    /**
     * Copies the text under the label "status" and confirms with a toast.
     */
    public void copyStatus(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("status", text));
        new CustomToastWithoutImage().Show_Toast(context, "Copied");
    }

    /**
     * Shares the text to the app named by target ("facebook", "whatsapp", "instagram") or through
     * the chooser ("share"), then counts the share. On Android 6 to 9 the storage permission is
     * asked for first when it is missing.
     */
    public void checkWritePermission(Activity activity, View view, String target, String text) {
        // Only Android 6 through 9 check this permission at run time. When it is missing, the
        // request uses code 1 and the method returns without sharing, so the share needs a new
        // call after the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // pkg stays null for any target other than the three named apps, and that case uses the
        // chooser.
        String pkg = null;
        String name = null;
        if (target.equals("whatsapp")) {
            pkg = "com.whatsapp";
            name = "WhatsApp";
        } else if (target.equals("facebook")) {
            pkg = "com.facebook.katana";
            name = "Facebook";
        } else if (target.equals("instagram")) {
            pkg = "com.instagram.android";
            name = "Instagram";
        }
        if (pkg != null) {
            // Returns before counting, so no count is sent when the app is missing.
            if (!isAppInstalled(activity, pkg)) {
                new CustomToastWithoutImage().Show_Toast(activity, name + " is not installed");
                return;
            }
            intent.setPackage(pkg);
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, "Share with"));
        }
        // Counted over https as soon as the share screen starts, whether or not the user finishes
        // the share.
        shareplus(selectedPostId, true);
    }

    /**
     * Loads one interstitial now and another after each close, so a shown ad is replaced by the
     * next one.
     */
    public void initMobileAds() {
        MobileAds.initialize(context);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(BuildConfig.AdmobInterstitialAd);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        Bundle extras = new Bundle();
        // Non-personalized consent adds the "npa" extra set to "1"; any other status, including
        // null, sends an empty bundle.
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            extras.putString("npa", "1");
        }
        interstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    /**
     * Shows the interstitial when one is loaded; does nothing otherwise (also before initMobileAds).
     */
    public void ShowInterstitialAd() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded())
                interstitialAd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A value of versioninfo, or null when there is none.
     */
    public String getVersionInfo(String key) {
        // has() tells a missing key apart from an empty value; only a missing key or a missing
        // object returns null.
        if (versioninfo == null || !versioninfo.has(key))
            return null;
        return versioninfo.optString(key);
    }

    /**
     * A value of alertinfo, or null when there is none.
     */
    public String getAlertInfo(String key) {
        if (alertinfo == null || !alertinfo.has(key))
            return null;
        return alertinfo.optString(key);
    }

    /**
     * Display text of a count: 950, 1.5K, 2M, 1.2B.
     */
    public static String format(int count) {
        // Values below 1000, negatives included, are shown unchanged.
        if (count < 1000)
            return "" + count;
        String[] units = {"K", "M", "B"};
        int unit = 0;
        long div = 1000;
        // Steps up one unit while the count reaches the next thousand. The cap of 2 keeps the
        // index inside units, so even the int maximum ends in "B".
        while (unit < 2 && count >= div * 1000) {
            div *= 1000;
            unit++;
        }
        // The long multiplication avoids int overflow, and the division truncates rather than
        // rounds. Example: 1500 gives 15 tenths, "1.5K"; 999999 gives 9999 tenths, "999.9K";
        // 2000000 gives "2M".
        long tenths = count * 10L / div;
        return (tenths % 10 == 0 ? "" + tenths / 10 : tenths / 10 + "." + tenths % 10) + units[unit];
    }

    public static int getScreenWidth() {
        // Width of the whole display from the system resources, not of the app's window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Adds the navigation bar's height to the view's bottom padding.
     */
    public static void addNavigationBarPadding(Activity activity, View view) {
        Resources resources = activity.getResources();
        // Looked up by name among the platform resources; an id of 0 means the size is unknown and
        // the padding stays as it is. Each call adds the height again.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom() + resources.getDimensionPixelSize(resourceId));
        }
    }

    /**
     * True when the package manager knows the package; an unknown name throws
     * NameNotFoundException and gives false.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getPackageNameAndVersion() {
        return "Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

    /**
     * Size of the app's cache folder, e.g. "12 KB".
     */
    public String countCache() {
        // Sizes below 1024 bytes are shown in B and sizes below 1 MiB in whole KB, truncated;
        // larger sizes get one decimal in MB, using Locale.US for the decimal point. Examples:
        // 1536 gives "1 KB" and 1572864 gives "1.5 MB".
        long size = folderSize(context.getCacheDir());
        if (size < 1024)
            return size + " B";
        if (size < 1024 * 1024)
            return (size / 1024) + " KB";
        return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
    }

    /**
     * Deletes everything inside the app's cache folder.
     */
    public void deleteCache(Context context) {
        // Only the contents are removed and the cache folder itself is kept; listFiles gives null
        // when the folder cannot be read.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files)
                deleteFile(f);
        }
    }

    /**
     * Sums file lengths recursively; a null file, or a folder that cannot be listed, counts as 0.
     */
    private static long folderSize(File file) {
        if (file == null)
            return 0;
        if (file.isFile())
            return file.length();
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files)
                size += folderSize(f);
        }
        return size;
    }

    /**
     * Children go first because a directory has to be empty before File.delete can remove it;
     * failed deletions are ignored.
     */
    private static void deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files)
                deleteFile(f);
        }
        file.delete();
    }
}
