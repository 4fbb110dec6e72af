/*
 * Runs the main feed screen: it first settles ad consent, and only after that builds the post
 * lists, ads, login state, info banners, search bar and category filter. onCreate calls
 * check_consent, which reaches afterConsent either directly or through ask_consent's form;
 * afterConsent sends users who have not agreed to WelcomeActivity, and otherwise wires two
 * RecyclerViews over one shared post list and starts the first getdata and attemptLogin requests.
 * afterConsent also creates public runnables for the work that follows post replies, login replies
 * and share results; nothing in this class runs them, and onDestroy nulls them. Paging, filter and
 * search state live in the Functions singleton (PageNo, loadingMore, CAT, showpostsbysearch and
 * related fields). refresh resets that state, getdata reads it to build each request, and
 * getdataFailed steps the page back. Static fields such as mactivity, isConnected and
 * login_in_process are reachable from other classes and are reset in onDestroy.
 */
package com.ixvotro.punjabistatus;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidstudy.networkmanager.Monitor;
import com.androidstudy.networkmanager.Tovuti;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.FirebaseApp;
import com.ixvotro.punjabistatus.adapter.PostsAdapter;
import com.ixvotro.punjabistatus.adapter.PostsAdapterOld;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.listeners.LoginResponseMainActivityErrorListener;
import com.ixvotro.punjabistatus.listeners.LoginResponseMainActivityListener;
import com.ixvotro.punjabistatus.listeners.PostsResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.PostsResponseListener;
import com.ixvotro.punjabistatus.util.CatUtilsString;
import com.ixvotro.punjabistatus.util.CustomToast;
import com.ixvotro.punjabistatus.util.CustomToastWithoutImage;
import com.ixvotro.punjabistatus.util.LoginPopup;
import com.ixvotro.punjabistatus.util.RatePopup;
import com.ixvotro.punjabistatus.util.RoundedCornersTransform;
import com.isapanah.awesomespinner.AwesomeSpinner;
import com.squareup.picasso.Picasso;

import in.myinnos.inappupdate.InAppUpdate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    /**
     * Consent SDK instance fetched in check_consent and nulled in onDestroy.
     */
    ConsentInformation consentInformation;
    /**
     * Set in onCreate before anything else runs and cleared in onDestroy; every LoginPopup and the
     * RatePopup here are built with it, so they need a live instance.
     */
    public static MainActivity mactivity = null;
    /**
     * Created only inside afterConsent, so it is still null when onResume first runs; the onResume
     * call that uses it sits in a try block.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Static handlers shared with other classes. They stay set after onDestroy, so the next
     * instance and late listener answers can still post to them.
     */
    public static Handler handler = new Handler();
    public static Handler m1 = new Handler();
    /**
     * Static but created by the instance in afterConsent and nulled in onDestroy, so it exists
     * only while a set-up MainActivity is alive.
     */
    public static Runnable runnableAfterLoginResponse = null;
    public static Runnable runnableReloadLoginAttemptUnsecuredUrl = null;
    /**
     * Static holder for the login reply text; runnableAfterLoginResponse passes it to
     * doProcessLogin, and onDestroy clears it.
     */
    public static String loginResponse=null;
    /**
     * Gate that lets attemptLogin have one login request in flight; within this class only
     * runnableAfterLoginResponse and onDestroy set it back to false.
     */
    public static boolean login_in_process=false;
    /**
     * Starts false and is updated by the Tovuti callback registered in onCreate; attemptLogin and
     * getdata both return early while it is false.
     */
    public static boolean isConnected = false;
    /**
     * Splash overlay; runnableAfterPostsResponse hides it once a posts reply has been handled.
     */
    private FrameLayout fl_splash;
    /**
     * Runs getdata(false) for the page PageNo currently holds; created in afterConsent.
     */
    public Runnable runnableReloadPostsUnsecuredUrl = null;
    public Runnable runnableAfterPostsResponse = null;
    /**
     * Records the selected post as shared in local preferences; see its body in afterConsent.
     */
    public Runnable runnableAfterSharePlus = null;
    /**
     * Calls shareplus again for selectedPostId with false.
     */
    public Runnable runnableAfterSharePlusFailed = null;
    public static final int NUMBER_OF_ADS  = 4;
    /**
     * catList and catIdList are parallel: index i of one belongs with index i of the other, and
     * the spinner click relies on that.
     */
    private List<String> catList;
    private List<String> catIdList;
    private FloatingSearchView mSearchView;

    /**
     * Restarts the feed at page 1 with whatever filters are set in Functions. loadingMore is set
     * and the list emptied before getdata, so the scroll listeners, which need a non-empty list
     * and loadingMore false, cannot start their own page request meanwhile. The swipe spinner
     * stops at once and ll_progress shows instead. Swipe-to-refresh, search, category picks, back
     * navigation and searchClose all come through here after changing a filter.
     */
    public void refresh() {
        mSwipeRefreshLayout.setRefreshing(false);
        ll_progress.setVisibility(View.VISIBLE);
        Functions.getInstance().loadingMore = true;
        Functions.getInstance().PageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getdata(true);
    }

    /**
     * Volley queue created lazily by attemptLogin or getdata with the hurlStack from Functions,
     * shared by both, and stopped in onDestroy.
     */
    RequestQueue requestQueue = null;
    /**
     * Reassigned by both scroll listeners to the manager of the view that scrolled.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * adapter and adapterOld are both built over list, so after list changes both must be
     * notified; runnableAfterPostsResponse notifies both.
     */
    public PostsAdapter adapter;
    public PostsAdapterOld adapterOld;
    public RecyclerView recyclerView,recyclerViewOld;
    /**
     * Single backing list for both feed styles; created in afterConsent, so it is null until
     * consent resolves and again after onDestroy.
     */
    public List<PostsItem> list;

    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * PagerSnapHelper attached to recyclerView, so the new-style feed settles on one post at a
     * time.
     */
    SnapHelper mSnapHelper;


    /**
     * Returns the live list itself; changes made by a caller show up in both adapters after they
     * are notified.
     */
    public List<PostsItem> getRecyclerViewItems() {
        return list;
    }

    public ImageView loggedUserDocsVerified;

    private ImageView loggedUserProfilePic;
    private ImageView applogo;

    private ImageView img_btnNewPost;
    private ImageView img_btnSearch;
    private AdLoader adLoader;
    private AdView adView;
    /**
     * Its bottom margin is kept equal to the banner height by the ad listener in afterConsent, so
     * the feed is not drawn under the ad.
     */
    private FrameLayout frameLayout_main_view;
    private FrameLayout main_container;


    private TextView txt_info;
    private TextView txt_info_close;

    private LinearLayout ll_info;
    private LinearLayout ll_info1;
    private LinearLayout ll_info2;

    private LinearLayout ll_info1_inner;
    private LinearLayout ll_info2_inner;


    private TextView txt_info1;
    private TextView txt_info_close1;

    private TextView txt_info2;
    private TextView txt_info_close2;
    private TextView txt_info_action2;
    private TextView txt_info_donotshow2;


    /**
     * Shows the server alert banner ll_info2 from getAlertInfo. It returns early once the banner
     * was turned off through hide_info2 (ll_info2_enabled false) or when the user opted out of
     * this alert id, stored as the preference key "dontshow" plus alert_id, so alert "12" uses
     * "dontshow12". An alert whose alert_important is "1" hides both the close and don't-show
     * buttons, leaving only the action. It runs after every posts reply, so the listeners are set
     * again on each run.
     */
    private void show_alert_info() {
        if (!Functions.getInstance().ll_info2_enabled)
            return;
        if (Functions.getInstance().localSharedPreferences.getBoolean("dontshow" + Functions.getInstance().getAlertInfo("alert_id"),false))
            return;

        // A null or empty alert_id means there is no alert, and the banner is hidden.
        if (Functions.getInstance().getAlertInfo("alert_id")!=null && !Functions.getInstance().getAlertInfo("alert_id").equals("")) {
            String alert_message = Functions.getInstance().getAlertInfo("alert_message");
            String action_button = Functions.getInstance().getAlertInfo("action_button");
            String alert_important = Functions.getInstance().getAlertInfo("alert_important");
            ll_info2.setVisibility(View.VISIBLE);
            txt_info2.setText(alert_message);
            txt_info2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            txt_info_action2.setText(action_button);
            txt_info_action2.setTypeface(Functions.getInstance().FontTypeFace);
            txt_info_action2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAlertActionClick();
                }
            });
            txt_info_close2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide_info2();
                }
            });

            // The opt-out is stored per alert_id, so an alert with a new id is shown again.
            txt_info_donotshow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Functions.getInstance().localEditor.putBoolean("dontshow" + Functions.getInstance().getAlertInfo("alert_id"), true);
                    Functions.getInstance().localEditor.commit();
                    hide_info2();
                }
            });

            if ("1".equals(alert_important)) {
                txt_info_close2.setVisibility(View.GONE);
                txt_info_donotshow2.setVisibility(View.GONE);
            } else {
                txt_info_close2.setVisibility(View.VISIBLE);
                txt_info_donotshow2.setVisibility(View.VISIBLE);
            }
        } else {
            ll_info2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the update banner ll_info1 from getVersionInfo. A null version_code leaves the banner
     * as it is, and an empty one hides it. When version_important is "1", the close button reads
     * "I" and opens the update URL, so it cannot dismiss the banner; otherwise it reads "X" and
     * calls hide_info1. Like show_alert_info, it runs after every posts reply and returns early
     * once ll_info1_enabled is false.
     */
    private void show_update_info() {
        if (!Functions.getInstance().ll_info1_enabled)
            return;
        String version_message = "";
        if (Functions.getInstance().getVersionInfo("version_code")!=null) {
            version_message = Functions.getInstance().getVersionInfo("version_message");

            String version_code = Functions.getInstance().getVersionInfo("version_code");
            if (version_code != null && !version_code.equals(""))
                ll_info1.setVisibility(View.VISIBLE);
            else
                ll_info1.setVisibility(View.GONE);

            txt_info1.setText(version_message);

            txt_info1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAppUpdateClick();
                }
            });
            ll_info1_inner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAppUpdateClick();
                }
            });
            String version_important = Functions.getInstance().getVersionInfo("version_important");

            // The choice is copied into an effectively final local so the click listener below can
            // read the value decided on this run.
            final String finalVerimp;
            if (version_important!=null && version_important.equals("1")) {
                txt_info_close1.setText("I");
                finalVerimp="1";
            } else {
                txt_info_close1.setText("X");
                finalVerimp="0";
            }

            txt_info_close1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalVerimp.equals("1"))
                        onAppUpdateClick();
                    else
                        hide_info1();
                }
            });
        }
    }

    private void show_info(String info) {
        ll_info.setVisibility(View.VISIBLE);
        txt_info.setText(info);
    }

    /**
     * Besides hiding the plain info bar, it leaves search or user-posts mode through searchClose,
     * which reloads the feed.
     */
    private void hide_info() {
        try {
            txt_info.setText("");
            ll_info.setVisibility(View.GONE);
            searchClose();
        }catch(Exception e){

        }
    }

    /**
     * Hides the update banner and turns it off for the rest of the session, so a later
     * runnableAfterPostsResponse run does not show it again.
     */
    private void hide_info1() {
        try {
            txt_info1.setText("");
            ll_info1.setVisibility(View.GONE);
            Functions.getInstance().ll_info1_enabled=false;
        }catch (Exception e){

        }
    }

    /**
     * Turns ll_info2_enabled off so show_alert_info returns early; unlike the don't-show button,
     * nothing is written to preferences here.
     */
    private void hide_info2() {
        try {
            txt_info2.setText("");
            ll_info2.setVisibility(View.GONE);
            Functions.getInstance().ll_info2_enabled=false;
        }catch (Exception e){}
    }

    /**
     * Leaves search mode and user-posts mode, and each mode that was on triggers its own refresh.
     */
    private void searchClose() {
        if (Functions.getInstance().showpostsbysearch) {
            Functions.getInstance().showpostsbysearch=false;
            Functions.getInstance().showpostssearchtext="";
            refresh();
            // getdata adds the search parameter only while showpostsbysearch is true, which is
            // already false here, so clearing searchtype after refresh does not change the
            // request.
            Functions.getInstance().searchtype="";
        }
        if (Functions.getInstance().showpostsbyuser) {
            Functions.getInstance().showpostsbyuser=false;
            Functions.getInstance().showpostsbyusername="";
            Functions.getInstance().showpostsbyuserid="";
            refresh();
        }
    }

    /**
     * Opens version_update_url with whatever app handles ACTION_VIEW; a null URL or no handling
     * app throws into the catch, which shows a toast.
     */
    private void onAppUpdateClick() {
        try {
            String update_url = Functions.getInstance().getVersionInfo("version_update_url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(update_url));
            startActivity(intent);
        } catch (Exception e){
            new CustomToast().Show_Toast(getApplicationContext(), "Unable to open update", false);
        }
    }

    /**
     * After the action URL opens, the alert is hidden and its opt-out stored, so an alert the user
     * acted on does not come back. If the launch throws, both steps are skipped and the banner
     * stays.
     */
    private void onAlertActionClick() {
        try {
            String action_url = Functions.getInstance().getAlertInfo("alert_action_url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(action_url));
            startActivity(intent);
            hide_info2();
            Functions.getInstance().localEditor.putBoolean("dontshow" + Functions.getInstance().getAlertInfo("alert_id"), true);
            Functions.getInstance().localEditor.commit();
        } catch (Exception e){
            new CustomToast().Show_Toast(getApplicationContext(), "Unable to perform this action", false);
        }
    }

    /**
     * Main setup, run once a consent status is settled: from the status update, from the closed
     * form or from a form error. It initializes Functions and the ads SDK first, then either hands
     * over to WelcomeActivity or builds the feed. findViews must come before the lists, banners
     * and progress views are used. Volley delivers replies through the main thread, so although
     * getdata is called before the response runnables are created, a reply is handled only after
     * this run on the main thread has finished.
     */
    Runnable afterConsent = new Runnable() {
        @Override
        public void run() {
            if (!Functions.getInstance().initialized)
                Functions.getInstance().initialize(getApplicationContext());
            Functions.getInstance().initMobileAds();

            // Users who have not agreed are sent to WelcomeActivity with the launch extras; the
            // finishing screen is set up no further.
            if (!Functions.getInstance().localSharedPreferences.getBoolean("agree",false)) {
                Intent i = new Intent(MainActivity.this, WelcomeActivity.class);
                i.putExtras(getIntent());
                startActivity(i);
                MainActivity.this.finish();
                return;
            }

            // Firebase and the in-app update manager are set up only for users who have agreed.
            FirebaseApp.initializeApp(getApplicationContext());
            appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
            InAppUpdate.setImmediateUpdate(appUpdateManager,MainActivity.this);
            findViews();

            list = new ArrayList<PostsItem>();
            adapter = new PostsAdapter(getBaseContext(), R.layout.item_mainactivity, list);

            recyclerView = (RecyclerView) findViewById(R.id.item_list);
            mSnapHelper = new PagerSnapHelper();
            mSnapHelper.attachToRecyclerView(recyclerView);
            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Loads the next page once the last item of a non-empty list is fully visible.
                    // The loadingMore gate stops repeated scroll events from queuing the same page
                    // twice. PageNo is incremented first, so getdata sends the new page number.
                    if (!Functions.getInstance().loadingMore && linearLayoutManager != null && list.size() > 0 &&
                            linearLayoutManager.findLastCompletelyVisibleItemPosition()== list.size()-1) {
                        Functions.getInstance().PageNo++;
                        getdata(true);
                        Functions.getInstance().ShowInterstitialAd();
                    }
                }
            });


            // adapterOld uses a different item layout but the same list object as adapter, so both
            // feed styles always hold the same posts.
            adapterOld = new PostsAdapterOld(getBaseContext(), R.layout.item_profileactivity, list);

            recyclerViewOld = (RecyclerView) findViewById(R.id.item_list_old);
            recyclerViewOld.setLayoutManager(new LinearLayoutManager(MainActivity.this));
            recyclerViewOld.setItemAnimator(new DefaultItemAnimator());
            recyclerViewOld.setAdapter(adapterOld);
            recyclerViewOld.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Same paging rule as the new-style list, so whichever feed style is on screen
                    // drives paging.
                    if (!Functions.getInstance().loadingMore && linearLayoutManager != null && list.size() > 0 &&
                            linearLayoutManager.findLastCompletelyVisibleItemPosition()== list.size()-1) {
                        Functions.getInstance().PageNo++;
                        getdata(true);
                        Functions.getInstance().ShowInterstitialAd();
                    }
                }
            });

            // First page request, using the PageNo and filter values Functions holds at this
            // point.
            getdata(true);

            runnableReloadPostsUnsecuredUrl = new Runnable() {
                @Override
                public void run() {
                    getdata(false);
                }
            };

            // Shared finish step for a posts reply: stops the swipe spinner, redraws both
            // adapters, hides the progress and splash views, checks the two banners again and
            // builds the category spinner on the first reply. The empty-state view shows only when
            // No_more_posts is set while PageNo is at most 1, so an empty first page shows it, but
            // reaching the end of the feed on page 4 does not.
            runnableAfterPostsResponse = new Runnable() {
                @Override
                public void run() {
                    try {
                        mSwipeRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                        adapterOld.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    ll_progress.setVisibility(View.GONE);

                    fl_splash.setVisibility(View.GONE);
                    show_update_info();
                    show_alert_info();
                    if (!spinnerCatLoaded)
                        initSpinner();

                    if (Functions.getInstance().No_more_posts && Functions.getInstance().PageNo<=1) {
                        ll_nodata.setVisibility(View.VISIBLE);
                    } else {
                        ll_nodata.setVisibility(View.GONE);
                    }
                }
            };


            // Stores "shared-" plus selectedPostId as true in local preferences, so post 42 gives
            // the key "shared-42".
            runnableAfterSharePlus = new Runnable() {
                @Override
                public void run() {
                    Functions.getInstance().localEditor.putBoolean("shared-" + Functions.getInstance().selectedPostId, true);
                    Functions.getInstance().localEditor.commit();
                }
            };

            runnableAfterSharePlusFailed = new Runnable() {
                @Override
                public void run() {
                    Functions.getInstance().shareplus(Functions.getInstance().selectedPostId, false);
                }
            };

            // Hands the stored login reply to doProcessLogin along with the header picture view,
            // then releases the login gate so attemptLogin can send again.
            runnableAfterLoginResponse = new Runnable() {
                @Override
                public void run() {
                    Functions.getInstance().doProcessLogin(loginResponse,MainActivity.this,loggedUserProfilePic);
                    login_in_process=false;
                }
            };

            // Sends the login request again with attemptLogin(false).
            runnableReloadLoginAttemptUnsecuredUrl = new Runnable() {
                @Override
                public void run() {
                    attemptLogin(false);
                }
            };


            loggedUserProfilePic = findViewById(R.id.loggedUserProfilePic);

            // Throughout this class a false result from checklogin is treated as logged in: false
            // opens the user's profile, true shows the login popup. New posts, shared text, deep
            // links, the admin button and the navigation profile item all use the same test.
            loggedUserProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Functions.getInstance().checklogin()) {
                        Functions.getInstance().ShowMyProfile();
                    } else {
                        Functions.getInstance().dialoglogin=new LoginPopup(MainActivity.mactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }
                }
            });

            loggedUserDocsVerified = findViewById(R.id.loggedUserDocsVerified);


            ll_img_newpost = (LinearLayout) findViewById(R.id.ll_img_newpost);
            img_newpost = (ImageView) findViewById(R.id.img_newpost);
            img_newpost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Functions.getInstance().checklogin()) {
                        Intent in = new Intent(getApplicationContext(), NewPostActivity.class);
                        startActivity(in);
                    } else {
                        Functions.getInstance().dialoglogin=new LoginPopup(MainActivity.mactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }
                }
            });
            // Pulses the new-post button in 1000 ms runs, restarting each time, with 20 repeats
            // after the first run.
            YoYo.with(Techniques.Pulse).duration(1000).repeatMode(ValueAnimator.RESTART).repeat(20).playOn(ll_img_newpost);


            // With stored login, the profile request is sent and the user's picture loaded;
            // otherwise the bundled placeholder is drawn with rounded corners.
            if (!Functions.getInstance().checklogin()) {

                attemptLogin(true);
                Functions.getInstance().loadprofilepicture(loggedUserProfilePic);

            } else {
                Picasso.get().load(R.drawable.user_pic).transform(new RoundedCornersTransform()).into(loggedUserProfilePic);
            }
            Bundle extras = new Bundle();
            // Non-personalized consent is passed to AdMob as the npa=1 network extra on the banner
            // request.
            if (Functions.getInstance().consentStatus == ConsentStatus.NON_PERSONALIZED) {
                extras.putString("npa", "1");
            }

            adView = (AdView) findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);
            // The bottom margin reserves room for the banner. Before layout a view's getHeight
            // returns 0, so this first margin is usually 0 and onAdLoaded sets it again.
            final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            flp.setMargins(0, 0, 0, adView.getHeight());
            frameLayout_main_view.setLayoutParams(flp);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    int height = adView.getHeight();
                    // If the loaded banner still measures 0, another load is started; the margin
                    // is set from the 0 height for now and is set again on the next onAdLoaded.
                    if (adView.getHeight() <= 0) {
                        adView.loadAd(adRequest);
                    }
                    flp.setMargins(0, 0, 0, height);
                    frameLayout_main_view.setLayoutParams(flp);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    flp.setMargins(0, 0, 0, 0);
                    frameLayout_main_view.setLayoutParams(flp);
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }

            });
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refresh();
                        }
                    }
            );
            // Both checks run on first setup here and again from onNewIntent, because a running
            // instance can receive later shares and links.
            check_shared_text_image_from_outside_app();
            check_intent_passed(getIntent());
        }

    };

    /**
     * Native ads waiting to be placed in the feed; onDestroy nulls the list.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Insert position for the next native ad. It starts at 5 and grows by 5 per ad, and as a field
     * it carries over between calls, so three ads go to positions 5, 10 and 15, and a later call
     * continues from 20.
     */
    int index = 5;

    // Places each loaded native ad into the post list, one every five items.
    private void insertAdsInMenuItems() {
        if (mNativeAds.size() <= 0)
            return;

        for (UnifiedNativeAd ad : mNativeAds) {
            PostsItem item = new PostsItem();
            item.setUsername(ad.getHeadline());
            item.setSaying(ad.getAdvertiser());
            item.setPost(ad.getBody());
            item.setProfilepicture("");
            item.setPic(ad.getImages().get(0).toString());
            item.setAd_icon(ad.getIcon());
            item.setAd_choices(ad.getAdChoicesInfo());
            item.setAd_native(ad);
            item.setId(ad.getPrice());
            item.setLikescount(ad.getCallToAction());
            item.setType("ad");
            item.setDocsverified("0");
            item.setLikescount("0");
            item.setPos("0");
            item.setFullname(ad.getHeadline());
            item.setPostliked(false);
            item.setSharescount("0");
            item.setTimeinmillis("0");
            item.setViews("0");
            item.setUserid("0");
            item.setPostcolor("");
            list.add(index, item);
            index = index + 5;
        }
    }

    /**
     * Posts the stored credentials (isdcode, mobile, deviceid and oid from local preferences) to
     * getprofile.php. It returns without sending when offline or while a login is already in
     * process; otherwise it sets login_in_process and shows progress before queueing. Replies go
     * to LoginResponseMainActivityListener and errors to LoginResponseMainActivityErrorListener.
     */
    public void attemptLogin(boolean socket) {

        if (!MainActivity.isConnected) {
            new CustomToastWithoutImage().Show_Toast(this, "No internet connection :(");
            return;
        }

        // A second call while a request is pending returns without a toast, so repeated taps or
        // calls send only one request.
        if (MainActivity.login_in_process)
            return;

        MainActivity.login_in_process=true;
        ll_progress.setVisibility(View.VISIBLE);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }
        String url = Functions.getInstance().service_url_https + "getprofile.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url,
                new LoginResponseMainActivityListener(this,MainActivity.loginResponse),
                new LoginResponseMainActivityErrorListener(this))
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("login","yes");
                // Credentials missing from preferences are sent as empty strings.
                params.put("isdcode", Functions.getInstance().localSharedPreferences.getString("isdcode",""));
                params.put("mobile", Functions.getInstance().localSharedPreferences.getString("mobile",""));
                params.put("deviceid", Functions.getInstance().localSharedPreferences.getString("deviceid",""));
                params.put("source", "android");
                params.put("lang", getString(R.string.lang));
                params.put("lang", "punjabi");
                params.put("oid", Functions.getInstance().localSharedPreferences.getString("oid",""));
                // appversioncode is sent only when Functions knows a positive version code.
                if (Functions.getInstance().AppVersionCode>0)
                    params.put("appversioncode",""+Functions.getInstance().AppVersionCode);
                params.put("key", "YOUR_API_KEY");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // 50 second timeout with no retries, so a failed login is reported after one attempt;
        // getdata below allows one retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off, so each call reaches the server.
        strReq.setShouldCache(false);
        requestQueue.add(strReq);

    }


    /**
     * setIntent must come first, because check_shared_text_image_from_outside_app reads
     * getIntent() rather than the intent passed in here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        check_shared_text_image_from_outside_app();
        check_intent_passed(intent);
    }

    /**
     * Handles text shared into the app from another app by opening NewPostActivity with it, or
     * the login popup when no one is logged in.
     * Functions is initialized first because this can run on a cold start from the share sheet.
     */
    private void check_shared_text_image_from_outside_app() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Functions.getInstance().initialize(getApplicationContext());
            // Only text/plain with a non-null EXTRA_TEXT is handled; other shared types pass
            // through with no action.
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    Functions.getInstance().textreceived=true;
                    if (!Functions.getInstance().checklogin()) {
                        Intent in = new Intent(getApplicationContext(), NewPostActivity.class);
                        in.putExtra("sharedtext",sharedText);
                        startActivity(in);
                    } else {
                        Functions.getInstance().dialoglogin=new LoginPopup(MainActivity.mactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }
                }
            }
        }

    }

    /**
     * Routes deep links by path prefix. /profile/abc opens ProfileActivity with "abc", the last
     * path segment, as username. /action/newpost opens NewPostActivity for a logged-in user and
     * LoginActivity otherwise. The two checks are separate ifs, and other paths do nothing.
     */
    public void check_intent_passed(Intent intent) {
        Uri data = intent.getData();
        // A launch without a data URI, such as from the launcher, skips all routing.
        if (data != null) {
            // A link with no path segments gives a null last segment; neither branch below uses it.
            String username = data.getLastPathSegment();
            String path = data.getPath();
            if (path.startsWith("/profile")) {
                Intent profile_intent = new Intent(getApplicationContext(), ProfileActivity.class);
                profile_intent.putExtra("username",username);
                startActivity(profile_intent);
            }
            if (path.startsWith("/action")) {
                if (username.equals("newpost")) {
                    if (!Functions.getInstance().checklogin()) {
                        Intent in = new Intent(getApplicationContext(), NewPostActivity.class);
                        startActivity(in);
                    } else {
                        // This path opens LoginActivity, while the other login prompts in this
                        // class show LoginPopup.
                        Intent login_intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(login_intent);
                    }
                }
            }
        }
    }

    /**
     * Back steps through states in order: a visible new-style feed slides out and the old-style
     * list shows; otherwise an active search is cleared; otherwise a chosen category is cleared
     * and the feed reloaded; only when none of these apply does the rate popup open. This method
     * does not call finish itself. The app logo click also lands here.
     */
    @Override
    public void onBackPressed() {
        if (ll_home.getVisibility()==View.VISIBLE) {
            YoYo.with(Techniques.SlideOutLeft).duration(300).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    // ll_home is hidden only when the slide-out ends, while ll_home_old shows at
                    // once, so both are visible during the 300 ms animation.
                    ll_home.setVisibility(View.GONE);
                }
            }).playOn(ll_home);
            ll_home_old.setVisibility(View.VISIBLE);
            // Switching to the old-style feed also requests an interstitial.
            Functions.getInstance().ShowInterstitialAd();
        } else if (Functions.getInstance().showpostsbysearch) {
            clearSearch();
        } else if (!Functions.getInstance().CAT.equals("")) {
            Functions.getInstance().CAT="";
            Functions.getInstance().CAT_NAME="";
            spinnerCat.clearSelection();
            refresh();
        } else {
            RatePopup ratePopup = new RatePopup(MainActivity.mactivity,MainActivity.mactivity);
            ratePopup.setDismissOnClickBack(true);
            ratePopup.setDismissOnTouchBackground(true);
            ratePopup.show();
        }
    }

    /**
     * Resets the search state, reloads the feed and empties the search field. Unlike searchClose,
     * it clears searchtype before refresh and also touches the search view.
     */
    private void clearSearch() {
        Functions.getInstance().showpostsbysearch=false;
        Functions.getInstance().showpostssearchtext="";
        Functions.getInstance().searchtype="";
        refresh();
        mSearchView.setSearchText("");
    }

    private TextView mTextMessage;
    private LinearLayout ll_progress;
    private LinearLayout ll_nodata;
    public LinearLayout ll_home;
    public LinearLayout ll_home_old;
    private LinearLayout ll_search;
    private LinearLayout ll_newpost;
    private LinearLayout ll_notifications;
    private LinearLayout ll_profile;
    private LinearLayout ll_img_newpost;
    private LinearLayout ll_img_admin;
    private ImageView img_newpost;

    private AwesomeSpinner spinnerCat;
    /**
     * False until initSpinner has run once; see the note at the end of initSpinner.
     */
    boolean spinnerCatLoaded=false;

    /**
     * Builds the category dropdown from Functions.catResponse with two fillList calls, keys "cat"
     * for catList and "id" for catIdList; the click handler needs both lists in the same order.
     * Picking position 2 sets CAT to catIdList.get(2) and CAT_NAME to catList.get(2), then reloads
     * from page 1 with that category.
     */
    private void initSpinner() {

        spinnerCat = (AwesomeSpinner) findViewById(R.id.spinnerCat);
        spinnerCat.setSpinnerHint("Select Category");
        spinnerCat.setSelectedItemHintColor(Color.WHITE);
        spinnerCat.setHintTextColor(Color.WHITE);
        spinnerCat.setDownArrowTintColor(Color.WHITE);
        catList = new ArrayList<>();
        catIdList = new ArrayList<>();
        CatUtilsString.fillList(Functions.getInstance().catResponse,catList,"cat");
        CatUtilsString.fillList(Functions.getInstance().catResponse,catIdList,"id");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, catList);
        spinnerCat.setAdapter(adapter);
        spinnerCat.setOnSpinnerItemClickListener(new AwesomeSpinner.onSpinnerItemClickListener<String>() {
            @Override
            public void onItemSelected(int position, String itemAtPosition) {
                Functions.getInstance().CAT=catIdList.get(position);
                Functions.getInstance().CAT_NAME=catList.get(position);
                refresh();
            }
        });
        // Set so runnableAfterPostsResponse builds the spinner only once, even though it runs after
        // every page.
        spinnerCatLoaded=true;
    }

    /**
     * Only the layout, orientation, mactivity and the consent check are set up here; the rest
     * waits for afterConsent, which runs from the consent callbacks. mactivity is set before
     * check_consent because the popups created later are built with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // SCREEN_ORIENTATION_NOSENSOR keeps the device's natural orientation whatever the rotation
        // sensor reports.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        mTextMessage = (TextView) findViewById(R.id.message);

        mactivity = this;

        check_consent();


        // The listener is assigned to connectivityListener inside the call, so onRestart can
        // register the same callback again.
        Tovuti.from(this).monitor(connectivityListener = new Monitor.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast) {
                MainActivity.isConnected = isConnected;
                // isConnected will be true if connected
                if (!isConnected) {
                    // Only a lost connection shows a toast; a restored one just updates
                    // isConnected.
                    new CustomToastWithoutImage().Show_Toast(MainActivity.this,"Internet connection lost!");
                }
            }
        });

    }

    /**
     * Holds the callback created in onCreate for onRestart to register again.
     */
    private Monitor.ConnectivityListener connectivityListener;

    @Override
    protected void onStop() {
        // Monitoring stops in onStop and starts again in onRestart, which reports the state at
        // once.
        Tovuti.from(this).stop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Tovuti.from(this).monitor(connectivityListener);
    }

    /**
     * Maps bottom-navigation items to content panes through SwitchLayout. For the profile item, a
     * logged-in user (checklogin false) gets true, which lets the item become selected, while
     * anyone else gets the login popup and false, which keeps the current selection.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    SwitchLayout(ll_home);
                    return true;
                case R.id.navigation_search:
                    SwitchLayout(ll_search);
                    return true;
                case R.id.navigation_add:
                    SwitchLayout(ll_newpost);
                    return true;
                case R.id.navigation_notifications:
                    SwitchLayout(ll_notifications);
                    return true;
                case R.id.navigation_profile:
                    if (!Functions.getInstance().checklogin()) {
                        return true;
                    } else {
                        Functions.getInstance().dialoglogin=new LoginPopup(MainActivity.mactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.setDismissOnTouchBackground(true);
                        Functions.getInstance().dialoglogin.show();
                        return false;
                    }
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            InAppUpdate.setImmediateUpdateOnResume(appUpdateManager,MainActivity.this);
        } catch (Exception e) {
        }
        // app_login_changed is consumed here: the header picture reloads, the flag is reset and
        // the feed is redrawn once.
        if (Functions.getInstance().app_login_changed) {
            Functions.getInstance().loadprofilepicture(loggedUserProfilePic);
            Functions.getInstance().app_login_changed = false;
            adapter.notifyDataSetChanged();
        }
        // The admin button is checked again on every resume, so a login change made elsewhere
        // shows up here.
        try {
            show_ll_img_admin();
        } catch (Exception e) {}
    }

    /**
     * Asks the consent SDK for the publisher's status. UNKNOWN or a failed update leads to
     * ask_consent; any other status runs afterConsent directly. The status goes into Functions,
     * where afterConsent reads it to decide on the npa extra; a failed update leaves that field
     * unchanged.
     */
    public void check_consent() {
        consentInformation = ConsentInformation.getInstance(getApplicationContext());
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                Functions.getInstance().consentStatus = consentStatus;
                if (consentStatus==ConsentStatus.UNKNOWN) {
                    ask_consent();
                } else
                    afterConsent.run();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                ask_consent();
            }
        });
    }

    /**
     * Builds a consent form with personalized and non-personalized options and the privacy policy
     * link from resources. Both a closed form and a form error run afterConsent, so setup goes on
     * even when the form fails. An error records UNKNOWN, which is not NON_PERSONALIZED, so the
     * banner request gets no npa extra.
     */
    public void ask_consent() {
        // A malformed link prints its stack trace and leaves privacyUrl null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacypolicylink));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        final ConsentForm form = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                                  @Override
                                  public void onConsentFormLoaded() {
                                      // Consent form loaded successfully.
                                      runnableShowConsentForm.run();
                                  }

                                  @Override
                                  public void onConsentFormOpened() {
                                      // Consent form was displayed.
                                  }

                                  @Override
                                  public void onConsentFormClosed(
                                          ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                      // The chosen status is stored with the consent SDK and in
                                      // Functions before setup continues.
                                      ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
                                      consentInformation.setConsentStatus(consentStatus);
                                      Functions.getInstance().consentStatus = consentStatus;
                                      afterConsent.run();
                                  }

                                  @Override
                                  public void onConsentFormError(String errorDescription) {
                                      Functions.getInstance().consentStatus = ConsentStatus.UNKNOWN;
                                      afterConsent.run();
                                  }
                              })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();

        // Load a consent form.
        form.load();

        // Assigned right after load(). The loaded callback calls runnableShowConsentForm.run(), so
        // runnableShowConsentForm has to be set before that callback fires.
        runnableShowConsentForm = new Runnable() {
            @Override
            public void run() {
                // Consent form was successfully loaded.
                form.show();
            }
        };
    }

    Runnable runnableShowConsentForm = null;

    /**
     * Finds the header, progress, banner, search and admin views and sets their clicks.
     * afterConsent calls it before the lists and runnables are created, because those use
     * ll_progress, fl_splash, the banners and mSearchView. The banner texts use
     * Functions.FontTypeFace, which is why Functions is initialized before this call.
     */
    private void findViews() {
        applogo = (ImageView) findViewById(R.id.applogo);
        // The app logo pulses without end.
        YoYo.with(Techniques.Pulse).duration(1000).repeat(YoYo.INFINITE).playOn(applogo);
        applogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the logo does the same as the back button.
                onBackPressed();
            }
        });

        frameLayout_main_view = (FrameLayout) findViewById(R.id.frame_main_view);
        main_container = (FrameLayout) findViewById(R.id.container);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        fl_splash = (FrameLayout) findViewById(R.id.splash);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_posts);

        img_btnNewPost = (ImageView) findViewById(R.id.img_btnnewpost);
        img_btnNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Functions.getInstance().checklogin()) {
                    Intent in = new Intent(getApplicationContext(), NewPostActivity.class);
                    startActivity(in);
                } else {
                    Functions.getInstance().dialoglogin=new LoginPopup(MainActivity.mactivity);
                    Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                    Functions.getInstance().dialoglogin.show();
                }
            }
        });

        img_btnSearch = (ImageView) findViewById(R.id.img_btnsearch);
        img_btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search button toggles. While the search view shows, it restores the search
                // icon, drops any active search and hides the view when the fade-out ends.
                // Otherwise it shows the close icon and makes the view visible as the fade-in
                // starts, so the fade can be seen.
                if (mSearchView.getVisibility()==View.VISIBLE) {
                    img_btnSearch.setImageResource(R.drawable.ic_search1);
                    if (Functions.getInstance().showpostsbysearch)
                        clearSearch();
                    YoYo.with(Techniques.FadeOut).duration(300).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            mSearchView.setVisibility(View.GONE);
                        }
                    }).playOn(mSearchView);
                } else {
                    img_btnSearch.setImageResource(R.drawable.ic_close);
                    YoYo.with(Techniques.FadeIn).duration(300).onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            mSearchView.setVisibility(View.VISIBLE);
                        }
                    }).playOn(mSearchView);

                }
            }
        });
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_home_old = (LinearLayout) findViewById(R.id.ll_home_old_style);
        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        // txt_info is bound to R.id.txt_info1, while txt_info1 below is bound to R.id.txt_info11;
        // field names and view ids do not pair one to one.
        txt_info = (TextView) findViewById(R.id.txt_info1);
        txt_info.setTypeface(Functions.getInstance().FontTypeFace);
        txt_info_close = (TextView) findViewById(R.id.txt_info_close);

        ll_info1 = (LinearLayout) findViewById(R.id.ll_info1);
        ll_info1_inner = (LinearLayout) findViewById(R.id.ll_info1_inner);
        txt_info1 = (TextView) findViewById(R.id.txt_info11);
        txt_info1.setTypeface(Functions.getInstance().FontTypeFace);
        txt_info_close1 = (TextView) findViewById(R.id.txt_info_close1);

        ll_info2 = (LinearLayout) findViewById(R.id.ll_info2);
        ll_info2_inner = (LinearLayout) findViewById(R.id.ll_info2_inner);
        txt_info2 = (TextView) findViewById(R.id.txt_info22);
        txt_info2.setTypeface(Functions.getInstance().FontTypeFace);
        txt_info_close2 = (TextView) findViewById(R.id.txt_info_close2);
        txt_info_action2 = (TextView) findViewById(R.id.txt_info_action2);
        txt_info_donotshow2 = (TextView) findViewById(R.id.txt_info_donotshow2);

        ll_img_admin = (LinearLayout) findViewById(R.id.ll_img_admin);
        ll_img_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The admin screen opens only when both login and isadmin are set; otherwise the
                // button hides itself.
                if (Functions.getInstance().login && Functions.getInstance().isadmin) {
                    Intent intent = new Intent(MainActivity.this,AdminActivity.class);
                    startActivity(intent);
                } else {
                    ll_img_admin.setVisibility(View.GONE);
                }
            }
        });
        show_ll_img_admin();
        mSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);
        setupSearchBar();
        // addNavigationBarPadding is applied to main_container only when the device reports no
        // permanent menu key.
        boolean hasMenuKey = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();
        if (!hasMenuKey) {
            Functions.getInstance().addNavigationBarPadding(MainActivity.this,main_container);
        }
    }

    /**
     * Shows the admin button only for a logged-in admin, using the checklogin-false test. The try
     * blocks cover calls made before findViews has set ll_img_admin, such as from onResume before
     * consent has resolved.
     */
    private void show_ll_img_admin() {
        if (!Functions.getInstance().checklogin() && Functions.getInstance().isadmin) {
            try {
                ll_img_admin.setVisibility(View.VISIBLE);
            } catch (Exception e) {}
        } else {
            try {
                ll_img_admin.setVisibility(View.GONE);
            } catch (Exception e) {}
        }
    }

    /**
     * Turns search input into feed filters. A submitted query or a suggestion with text sets
     * showpostsbysearch, showpostssearchtext and searchtype "status", an empty one clears them,
     * and either way the feed reloads through refresh. When focus is lost, the bar shows the
     * active search text again, so it matches the filter in use.
     */
    private void setupSearchBar() {
        mSearchView.setDimBackground(true);
        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {

                // Clearing a non-empty query removes the suggestions; any other change shows and
                // hides the progress at once, and no suggestions are fetched here.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    mSearchView.clearSuggestions();
                } else {
                    mSearchView.showProgress();
                    mSearchView.hideProgress();
                }
            }
        });
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                if (searchSuggestion.getBody() != null && !searchSuggestion.getBody().equals("")) {
                    Functions.getInstance().showpostsbysearch = true;
                    Functions.getInstance().showpostssearchtext = searchSuggestion.getBody();
                    Functions.getInstance().searchtype = "status";
                } else {
                    Functions.getInstance().showpostsbysearch = false;
                    Functions.getInstance().showpostssearchtext = "";
                    Functions.getInstance().searchtype = "";
                }
                refresh();
            }

            @Override
            public void onSearchAction(String query) {
                if (query != null && !query.equals("")) {
                    Functions.getInstance().showpostsbysearch = true;
                    Functions.getInstance().showpostssearchtext = query;
                    Functions.getInstance().searchtype = "status";
                } else {
                    Functions.getInstance().showpostsbysearch = false;
                    Functions.getInstance().showpostssearchtext = "";
                    Functions.getInstance().searchtype = "";
                }
                refresh();
            }
        });
        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override public void onFocus() {

            }
            @Override public void onFocusCleared() {
                mSearchView.setSearchBarTitle(Functions.getInstance().showpostssearchtext);
                mSearchView.setSearchText(Functions.getInstance().showpostssearchtext);
            }
        });
        mSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {

            }
        });
    }

    /**
     * Requests one page of posts using the current filters (user, search, category) and login.
     * loadingMore is set before the connectivity check; the offline return ends the request
     * through getdataFailed.
     */
    public void getdata(boolean socket) {
        Functions.getInstance().loadingMore = true;
        String link;

        if (!MainActivity.isConnected) {
            new CustomToastWithoutImage().Show_Toast(this, "No internet connection :(");
            getdataFailed();
            return;
        }

        try {
            ll_progress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }
        // Posts go to getdata.php on the HTTPS service base from Functions.
        link = Functions.getInstance().service_url_https + "getdata.php";

        CustomRequest jsonObjectRequest = null;

        Map<String, String> params = new HashMap<String, String>();
        // PageNo is sent as text, so page 3 becomes "3".
        params.put("pageno", "" + Functions.getInstance().PageNo);
        params.put("sort", Functions.getInstance().sorting);
        params.put("source", "android");
        params.put("lang", getString(R.string.lang));
        params.put("type", "update");

        // User-posts mode limits the feed to showpostsbyuserid.
        if (Functions.getInstance().showpostsbyuser)
            params.put("postuserid", Functions.getInstance().showpostsbyuserid);

        // The search text is sent only when searchtype is "status"; any other type sends no search
        // parameter.
        if (Functions.getInstance().showpostsbysearch && Functions.getInstance().searchtype.equals("status"))
            params.put("search", Functions.getInstance().showpostssearchtext);

        // An empty CAT means no category filter, and catid is left out.
        if (!Functions.getInstance().CAT.equals("")) {
            params.put("catid", Functions.getInstance().CAT);
        }

        if (Functions.getInstance().AppVersionCode>0)
            params.put("appversioncode",""+Functions.getInstance().AppVersionCode);
        params.put("key", "YOUR_API_KEY");

        // Username and userid are added only when Functions.login is set.
        if (Functions.getInstance().login) {
            params.put("loggedusername", ""+Functions.getInstance().username);
            params.put("loggeduserid", ""+Functions.getInstance().userid);
        }

        // The reply listener is given the same adapter and list that both feeds show.
        jsonObjectRequest = new CustomRequest(Request.Method.POST, link, params,
                new PostsResponseListener(this, adapter,list), new PostsResponseErrorListener(this));

        // 50 second timeout with one retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Ends a page request that was not sent or failed: the progress goes and paging may ask for
     * the same page again.
     */
    public void getdataFailed() {
        // PageNo never goes below 1. A failed request for page 3 sets it back to 2, so the next
        // scroll to the end asks for page 3 again, because clearing loadingMore reopens the scroll
        // listeners.
        if (Functions.getInstance().PageNo > 1)
            Functions.getInstance().PageNo--;
        Functions.getInstance().loadingMore = false;
        ll_progress.setVisibility(View.GONE);
    }

    /**
     * Shows one of five content panes and hides the rest; asking for the pane that is already
     * visible returns at once.
     */
    private void SwitchLayout(LinearLayout ll) {
        if (ll.equals(ll_home) && ll_home.getVisibility()==View.VISIBLE)
            return;
        if (ll.equals(ll_search) && ll_search.getVisibility()==View.VISIBLE)
            return;
        if (ll.equals(ll_newpost) && ll_newpost.getVisibility()==View.VISIBLE)
            return;
        if (ll.equals(ll_notifications) && ll_notifications.getVisibility()==View.VISIBLE)
            return;
        if (ll.equals(ll_profile) && ll_profile.getVisibility()==View.VISIBLE)
            return;

        ll_home.setVisibility(View.GONE);
        ll_search.setVisibility(View.GONE);
        ll_newpost.setVisibility(View.GONE);
        ll_notifications.setVisibility(View.GONE);
        ll_profile.setVisibility(View.GONE);

        ll.setVisibility(View.VISIBLE);
    }


    /**
     * Drops references to views, adapters, runnables and ads, and stops the Volley queue so it
     * dispatches no more requests. Static fields are reset too, so a new instance starts with no
     * login in process and no mactivity until its own onCreate. The static handlers are left as
     * they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        consentInformation=null;
        mactivity=null;
        runnableAfterLoginResponse=null;
        runnableReloadLoginAttemptUnsecuredUrl=null;
        loginResponse=null;
        login_in_process=false;
        runnableReloadPostsUnsecuredUrl=null;
        runnableAfterPostsResponse=null;
        adapter=null;
        recyclerView=null;
        list=null;
        runnableAfterSharePlus=null;
        runnableAfterSharePlusFailed=null;
        if (requestQueue != null) requestQueue.stop();
        requestQueue=null;
        mSwipeRefreshLayout=null;
        mSnapHelper=null;
        linearLayoutManager=null;
        runnableShowConsentForm=null;
        mTextMessage=null;
        ll_progress=null;
        ll_nodata=null;
        ll_home=null;
        ll_search=null;
        ll_newpost=null;
        ll_notifications=null;
        ll_profile=null;
        loaded_ads=0;
        loggedUserProfilePic=null;
        loggedUserDocsVerified=null;
        adLoader=null;
        adView=null;
        frameLayout_main_view=null;
        main_container=null;
        mNativeAds=null;
    }

    private int loaded_ads=0;

}
