/*
 * Runs the main posts-feed screen. It shows two RecyclerViews over one shared list of PostsItem,
 * loads pages of posts from getdata.php through Volley, and asks for the next page when the last
 * item is fully visible. Most shared state lives in the Functions singleton: page number, the
 * loadingMore flag, search, user and category filters, login data and alert data. Each change of
 * filter goes through refresh, which resets to page 1 and calls getdata. onCreate starts
 * connectivity monitoring and then runs runnableMain on the same thread; that runnable finds
 * views, wires adapters, listeners, the banner ad and the search bar, and starts the first load
 * and login. Public and static fields hold this instance and the runnables run after responses,
 * and onDestroy clears them.
 */
package com.ixvotro;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.ixvotro.punjabistatus.CustomRequest;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.NewPostActivity;
import com.ixvotro.punjabistatus.ProfileActivity;
import com.ixvotro.punjabistatus.adapter.PostsAdapter;
import com.ixvotro.punjabistatus.adapter.PostsAdapterOld;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.listeners.LoginResponseMainActivityErrorListener;
import com.ixvotro.listeners.LoginResponseMainActivityListener;
import com.ixvotro.listeners.PostsResponseErrorListener;
import com.ixvotro.listeners.PostsResponseListener;
import com.ixvotro.punjabistatus.util.CatUtilsString;
import com.ixvotro.punjabistatus.util.CustomToast;
import com.ixvotro.punjabistatus.util.CustomToastWithoutImage;
import com.ixvotro.punjabistatus.util.LoginPopup;
import com.ixvotro.punjabistatus.util.RatePopup;
import com.ixvotro.punjabistatus.util.RoundedCornersTransform;
import com.isapanah.awesomespinner.AwesomeSpinner;
import com.squareup.picasso.Picasso;

import in.myinnos.inappupdate.InAppUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    public static final int NUMBER_OF_ADS = 4;
    public static Handler handler = new Handler();
    public static Handler m1 = new Handler();
    /**
     * Set in onCreate before runnableMain runs, because the login popups and RatePopup are built
     * from this static reference. onDestroy sets it back to null.
     */
    public static MainActivity mactivity;
    /**
     * Hands the stored loginResponse to doProcessLogin and then clears login_in_process. It is
     * built inside runnableMain, so it stays null until onCreate has run.
     */
    public static Runnable runnableAfterLoginResponse;

    /**
     * Retries the login request through attemptLogin(false). It is null before runnableMain runs
     * and after onDestroy.
     */
    public static Runnable runnableReloadLoginAttemptUnsecuredUrl;
    /**
     * Holds the latest login reply text that runnableAfterLoginResponse passes to doProcessLogin.
     * attemptLogin also gives its current value to the response listener.
     */
    public static String loginResponse;
    //check if currently trying to login
    public static boolean login_in_process = false;
    /**
     * Main feed adapter. It is built over the same list object as adapterOld, so a change to list
     * must be followed by a notify on the adapter whose view is showing.
     */
    public PostsAdapter adapter;
    public PostsAdapterOld adapterOld;
    public RecyclerView recyclerView;
    public RecyclerView recyclerViewOld;
    /**
     * Backing list for both feeds and for native-ad entries. refresh clears it in place instead of
     * replacing it, because both adapters and the posts response listener hold this same
     * reference.
     */
    public List<PostsItem> list;
    /**
     * Calls getdata(false), which starts a normal page request for the current PageNo.
     */
    public Runnable runnableReloadPostsUnsecuredUrl;

    /**
     * Ends a posts response: it stops the swipe spinner, redraws both feeds, hides progress and
     * splash, shows the update and alert bars, and builds the category spinner the first time.
     */
    public Runnable runnableAfterPostsResponse;

    /**
     * Marks the selected post as shared by writing true under the key "shared-" plus its id. For
     * id 42 the key is "shared-42". commit writes the value before returning.
     */
    public Runnable runnableAfterSharePlus;

    /**
     * Repeats the share for the same selected post, passing false as the second argument to
     * shareplus.
     */
    public Runnable runnableAfterSharePlusFailed;


    LinearLayoutManager linearLayoutManager;
    /**
     * Created lazily on the first login or data request, then reused. onDestroy stops it and sets
     * it to null, so the next request after that would build a new queue.
     */
    RequestQueue requestQueue = null;
    SwipeRefreshLayout mSwipeRefreshLayout;

    SnapHelper mSnapHelper;
    Runnable pendingRunnable = null;
    /**
     * Next list position where insertAdsInMenuItems places a native ad. It starts at 5 and grows
     * by 5 after each insert.
     */
    int index = 5;
    /**
     * Static and shared, written only by the connectivity listener. attemptLogin and getdata
     * return early while it is false.
     */
    public static boolean isConnected = true; // until the connectivity monitor first reports
    private TextView mTextMessage;
    private LinearLayout ll_progress, ll_info, ll_info1, ll_info2, ll_info1_inner, ll_info2_inner, ll_nodata;
    private FrameLayout fl_splash;
    private TextView txt_info, txt_info1, txt_info_close1, txt_info2, txt_info_action2, txt_info_close2, txt_info_donotshow2,
            txt_info_close;
    private ImageView img_newpost, img_btnNewPost, img_btnSearch;
    private FloatingSearchView mSearchView;
    private AwesomeSpinner spinnerCat;
    private List<String> catList, catIdList;

    public LinearLayout ll_home, ll_home_old;
    private LinearLayout ll_newpost, ll_search, ll_notifications, ll_profile, ll_img_admin;

    private AppUpdateManager appUpdateManager;
    private ImageView loggedUserProfilePic;
    public ImageView loggedUserDocsVerified;
    private ImageView applogo;
    private FrameLayout frameLayout_main_view, main_container;
    private LinearLayout ll_img_newpost;
    private AdLoader adLoader;

    private int loaded_ads = 0;

    private AdView adView;
    /**
     * Set by initSpinner so that later posts responses do not build the spinner and its lists
     * again.
     */
    boolean spinnerCatLoaded = false;

    /**
     * Native ads that insertAdsInMenuItems turns into feed entries. When the list is empty,
     * nothing is inserted.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();


    /**
     * Does all the setup of the main screen. It must run after setContentView, because every view
     * lookup here and in findViews needs the inflated layout.
     */
    Runnable runnableMain = new Runnable() {
        @Override
        public void run() {
            //home page variables and functions start
            appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
            findViews();
            list = new ArrayList<>();

            // The adapter and the list are created before the first getdata call, so the response
            // listener can fill a list that is already bound to the view.
            adapter = new PostsAdapter(getBaseContext(), R.layout.item_mainactivity, list);
            recyclerView = findViewById(R.id.item_list);


            mSnapHelper = new PagerSnapHelper();
            // The pager snap makes a fling stop with one item aligned, so the feed moves one post
            // at a time.
            mSnapHelper.attachToRecyclerView(recyclerView);
            // Reads the manager that the RecyclerView has before the next line replaces it. Both
            // scroll listeners read the manager again on every scroll event.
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
                    // Reads the current manager from the view that scrolled, so paging always uses
                    // the manager in effect now.
                    linearLayoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    // load more posts
                    if (!Functions.getInstance().loadingMore) {
                        // Loads the next page once the last item of a non-empty list is fully
                        // visible. The loadingMore flag is set by getdata and keeps repeated
                        // scroll events from requesting the same page twice.
                        if (linearLayoutManager != null && list.size() > 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == list
                                .size() - 1) {

                            // PageNo is increased before getdata because getdata sends PageNo as
                            // "pageno". If the request fails, getdataFailed lowers it again, for
                            // example from 3 back to 2, so the same page can be asked for again.
                            Functions.getInstance().PageNo++;
                            getdata(true);
                            // Asks for an interstitial ad on each page load that scrolling starts.
                            Functions.getInstance().ShowInterstitialAd();

                        }
                    }

                }
            });
            //home page variables and functions end


            //home old style page variables and functions start
            adapterOld = new PostsAdapterOld(getBaseContext(), R.layout.item_profileactivity, list);
            recyclerViewOld = findViewById(R.id.item_list_old);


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
                    linearLayoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();
                    // load more posts
                    if (!Functions.getInstance().loadingMore) {
                        // Same paging rule as the main feed. Scrolling either view to the last
                        // item loads the next page into the shared list.
                        if (linearLayoutManager != null && list.size() > 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == list
                                .size() - 1) {

                            Functions.getInstance().PageNo++;
                            getdata(true);
                            Functions.getInstance().ShowInterstitialAd();

                        }
                    }

                }
            });
            //home old style page variables and functions end

            getdata(true);

            runnableReloadPostsUnsecuredUrl = new Runnable() {
                @Override
                public void run() {
                    getdata(false);
                }
            };

            runnableAfterPostsResponse = new Runnable() {
                @Override
                public void run() {

                    try {
                        // Wrapped in try because the adapters or the swipe layout may already be
                        // null after onDestroy, when a late response runs this runnable.
                        mSwipeRefreshLayout.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                        adapterOld.notifyDataSetChanged();
                    } catch (Exception ex) {
                    }
                    ll_progress.setVisibility(View.GONE);
                    fl_splash.setVisibility(View.GONE);

                    // Shows the update bar and the alert bar only after data arrives, because both
                    // read values kept in Functions, where the version and alert data are read
                    // from.
                    show_update_info();

                    show_alert_info();

                    // Categories come from Functions.catResponse. The spinner is built the first
                    // time a response ends and then stays in place.
                    if (!spinnerCatLoaded) {
                        initSpinner();
                    }


                    // The empty view shows only when no posts came back for the first page. With
                    // PageNo 1 and No_more_posts set, it shows. With PageNo 3, running out of
                    // posts keeps the list that is already loaded.
                    if (Functions.getInstance().No_more_posts && Functions.getInstance().PageNo <= 1) {
                        ll_nodata.setVisibility(View.VISIBLE);
                    } else {
                        ll_nodata.setVisibility(View.GONE);
                    }
                }
            };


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

            runnableAfterLoginResponse = new Runnable() {
                @Override
                public void run() {
                    // doProcessLogin receives the profile-picture view so it can load the user's
                    // image into it.
                    Functions.getInstance().doProcessLogin(loginResponse, MainActivity.this, loggedUserProfilePic);
                    login_in_process = false;
                }
            };

            runnableReloadLoginAttemptUnsecuredUrl = new Runnable() {
                @Override
                public void run() {
                    attemptLogin(false);
                }
            };


            // profile start

            loggedUserProfilePic = (ImageView) findViewById(R.id.loggedUserProfilePic);
            // Opens the user's profile when checklogin() returns false. Otherwise it opens a login
            // popup that a back press can dismiss.
            loggedUserProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!Functions.getInstance().checklogin()) {
                        Functions.getInstance().ShowMyProfile();
                    } else {
                        Functions.getInstance().dialoglogin =
                                new LoginPopup(MainActivity.mactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }

                }
            });

            loggedUserDocsVerified = (ImageView) findViewById(R.id.loggedUserDocsVerified);

            ll_img_newpost = (LinearLayout) findViewById(R.id.ll_img_newpost);
            img_newpost = (ImageView) findViewById(R.id.img_newpost);
            // Opens the new-post screen under the same checklogin() rule as the profile picture.
            // Otherwise it shows the login popup.
            img_newpost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!Functions.getInstance().checklogin()) {
                        Intent intent = new Intent(getApplicationContext(), NewPostActivity.class);
                        startActivity(intent);
                    } else {
                        Functions.getInstance().dialoglogin =
                                new LoginPopup(MainActivity.mactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }
                }
            });

            // Pulses the new-post button 20 times at 1000 ms each, so the effect stops after about
            // 20 seconds.
            YoYo.with(Techniques.Pulse)
                    .duration(1000)
                    .repeatMode(ValueAnimator.RESTART)
                    .repeat(20)
                    .playOn(ll_img_newpost);

            //check if logged in, else login

            if (!Functions.getInstance().checklogin()) {
                //login
                attemptLogin(true);
                // Loads the profile picture right after the login request is queued. It does not
                // wait for the login reply.
                Functions.getInstance().loadprofilepicture(loggedUserProfilePic);
            } else {
                // Shows the bundled default avatar with rounded corners while checklogin() returns
                // true.
                Picasso.get().load(R.drawable.user_pic).transform(new RoundedCornersTransform()).into(loggedUserProfilePic);

            }

            //ads start

            Bundle extras = new Bundle();
            // The "npa" value of "1" asks the ads SDK for non-personalized ads. It is set only
            // when the stored consent status is NON_PERSONALIZED.
            if (Functions.getInstance().consentStatus == ConsentStatus.NON_PERSONALIZED) {
                extras.putString("npa", "1");
            }

            //banner ads start

            adView = findViewById(R.id.adView);

            // One request object serves both the first banner load and any reload from onAdLoaded.
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

            adView.loadAd(adRequest);

            // Match-parent layout parameters for the main content. The bottom margin is changed
            // later to match the banner's height.
            final FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // The margin uses the banner height at this moment. onAdLoaded sets it again once the
            // ad has its real size.
            flp.setMargins(0, 0, 0, adView.getHeight());

            frameLayout_main_view.setLayoutParams(flp);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.

                    int height = adView.getHeight();
                    // A loaded ad that still has zero height is requested again. The margin below
                    // is still set, from the height value read before this check.
                    if (adView.getHeight() <= 0) {
                        adView.loadAd(adRequest);
                    }

                    // The bottom margin equals the banner height, so the last feed item is not
                    // covered by the ad.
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
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });

            //banner ads end

            //ads end

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A pull to refresh reloads from page 1 with the current filters.
                    refresh();
                }
            });

            // Handles any text shared into the app and any deep link from the launching intent
            // once the views and adapters exist.
            check_shared_text_image_from_outside_app();
            check_intent_passed(getIntent());

        }
    };

    /**
     * Resets the feed to page 1 and requests it again. loadingMore is set before the list is
     * cleared, so the empty list cannot start a second page load from scrolling. Only adapter is
     * notified here; adapterOld is redrawn when the response runs runnableAfterPostsResponse.
     */
    public void refresh() {
        // The swipe spinner is stopped at once, and the progress layout shows the load instead.
        mSwipeRefreshLayout.setRefreshing(false);
        ll_progress.setVisibility(View.VISIBLE);
        Functions.getInstance().loadingMore = true;
        Functions.getInstance().PageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getdata(true);
    }

    private void show_alert_info() {
        // hide_info2 sets this flag to false, so a closed alert bar stays closed for the rest of
        // the session.
        if (!Functions.getInstance().ll_info2_enabled) {
            return;
        }
        //check whether alert was already shown
        if (Functions.getInstance().localSharedPreferences.getBoolean("dontshow" + Functions.getInstance().getAlertInfo("alert_id"), false)) {
            return;
        }

        // The alert bar shows only when an alert id is present and not empty. Otherwise the bar is
        // hidden.
        if (Functions.getInstance().getAlertInfo("alert_id") != null
                && !Functions.getInstance().getAlertInfo("alert_id").equals("")) {

            String alert_message = Functions.getInstance().getAlertInfo("alert_message");
            String action_button = Functions.getInstance().getAlertInfo("action_button");
            String alert_important = Functions.getInstance().getAlertInfo("alert_important");

            ll_info2.setVisibility(View.VISIBLE);
            txt_info2.setText(alert_message);
            txt_info2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            txt_info_action2.setText(action_button);
            txt_info_action2.setTypeface(Functions.getInstance().FontTypeFace);
            txt_info_action2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAlertActionClick();
                }
            });


            txt_info_close2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide_info2();
                }
            });

            txt_info_donotshow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saves the choice under the same "dontshow" key that the check above reads,
                    // so this alert is skipped on later launches.
                    Functions.getInstance().localEditor.putBoolean("dontshow" + Functions.getInstance().getAlertInfo("alert_id"), true);
                    Functions.getInstance().localEditor.commit();
                    hide_info2();
                }
            });

            // An alert without an alert_important value counts as not important.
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


    private void show_update_info() {

        // hide_info1 sets this flag to false, so a closed update bar does not come back during
        // this session.
        if (!Functions.getInstance().ll_info1_enabled) {
            return;
        }

        if (Functions.getInstance().getVersionInfo("version_code") != null) {

            String version_message = Functions.getInstance().getVersionInfo("version_message");
            String version_code = Functions.getInstance().getVersionInfo("version_code");
            // An empty version code hides the bar, but the listeners and texts below are still set
            // up.
            if (version_code == null || version_code.equals("")) {
                ll_info1.setVisibility(View.GONE);
            } else {
                ll_info1.setVisibility(View.VISIBLE);
            }

            txt_info1.setText(version_message);
            txt_info1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAppUpdateClick();
                }
            });
            ll_info1_inner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAppUpdateClick();
                }
            });

            String version_imp = Functions.getInstance().getVersionInfo("version_important");
            // Any value other than "1", including null, counts as not important and is normalised
            // to "0" for the click handler.
            if (version_imp == null || !version_imp.equals("1")) {
                // A normal update gets a close button. An important update gets a label that opens
                // the update instead of closing the bar.
                txt_info_close1.setText("X");
                version_imp = "0";
            } else {
                txt_info_close1.setText("I");
            }
            // Copied into a final local so the anonymous click listener can capture it.
            final String finalVerimp = version_imp;
            txt_info_close1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalVerimp.equals("1")) {
                        onAppUpdateClick();
                    } else {
                        hide_info1();
                    }
                }
            });
        }

    }


    /**
     * Shows a message in the general info bar. hide_info takes it away.
     */
    private void show_info(String msg) {

        ll_info.setVisibility(View.VISIBLE);
        txt_info.setText(msg);

    }

    /**
     * Hiding the general info bar also ends any search or user filter through searchClose.
     * Exceptions are caught so a missing view does not crash the screen.
     */
    private void hide_info() {
        try {
            txt_info.setText("");
            ll_info.setVisibility(View.GONE);
            searchClose();
        } catch (Exception ex) {
        }
    }

    private void hide_info1() {
        try {
            txt_info1.setText("");
            ll_info1.setVisibility(View.GONE);
            Functions.getInstance().ll_info1_enabled = false;
        } catch (Exception ex) {
        }

    }

    private void hide_info2() {
        try {
            txt_info2.setText("");
            ll_info2.setVisibility(View.GONE);
            Functions.getInstance().ll_info2_enabled = false;
        } catch (Exception ex) {
        }

    }


    /**
     * Each active filter is cleared and followed by its own refresh. When both search and user
     * filters are set, two page-1 requests are started.
     */
    private void searchClose() {
        if (Functions.getInstance().showpostsbysearch) {
            Functions.getInstance().showpostsbysearch = false;
            Functions.getInstance().showpostssearchtext = "";
            refresh();
            Functions.getInstance().searchtype = "";
        }

        if (Functions.getInstance().showpostsbyuser) {
            Functions.getInstance().showpostsbyuser = false;
            Functions.getInstance().showpostsbyusername = "";
            Functions.getInstance().showpostsbyuserid = "";
            refresh();
        }

    }

    /**
     * Opens the update URL in any app that handles ACTION_VIEW. Any failure, such as no app being
     * able to open it, shows a toast instead of crashing.
     */
    private void onAppUpdateClick() {
        try {
            String version_update_url = Functions.getInstance().getVersionInfo("version_update_url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(version_update_url));
            startActivity(intent);
        } catch (Exception e) {
            new CustomToast().Show_Toast(getApplicationContext(), "Unable to open update", false);
        }
    }

    private void onAlertActionClick() {
        try {
            String alert_action_url = Functions.getInstance().getAlertInfo("alert_action_url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(alert_action_url));
            startActivity(intent);
            // After the action link opens, the alert is hidden and marked as not to be shown
            // again. If startActivity throws, these steps are skipped and a toast is shown.
            hide_info2();
            Functions.getInstance().localEditor.putBoolean("dontshow" + Functions.getInstance().getAlertInfo("alert_id"), true);
            Functions.getInstance().localEditor.commit();
        } catch (Exception ex) {
            new CustomToast().Show_Toast(getApplicationContext(), "Unable to perform this action", false);
        }
    }

    /**
     * Returns the live list that the adapters display, not a copy, so changes made through it show
     * only after an adapter notify.
     */
    public List<PostsItem> getRecyclerViewItems() {

        return this.list;
    }

    /**
     * Turns each native ad into a PostsItem of type "ad" and inserts it into the feed. Numeric and
     * count fields get "0" so the item layout can bind them like a post.
     */
    private void insertAdsInMenuItems() {
        if (mNativeAds.size() <= 0) {
            return;
        }

        for (UnifiedNativeAd ad : mNativeAds) {
            PostsItem ad_menu = new PostsItem();

            ad_menu.setUsername(ad.getHeadline());
            ad_menu.setFullname(ad.getHeadline());
            ad_menu.setSaying(ad.getAdvertiser());
            ad_menu.setPost(ad.getBody());
            ad_menu.setProfilepicture("");
            // Takes the first image of the ad, so each ad handled here must have at least one
            // image.
            ad_menu.setPic(ad.getImages().get(0).toString());
            ad_menu.setAd_icon(ad.getIcon());
            ad_menu.setAd_choices(ad.getAdChoicesInfo());
            ad_menu.setAd_native(ad);
            ad_menu.setType("ad");
            ad_menu.setDocsverified("0");
            ad_menu.setId(ad.getPrice());
            ad_menu.setLikescount(ad.getCallToAction());
            ad_menu.setPostliked(false);
            ad_menu.setLikescount("0");
            ad_menu.setSharescount("0");

            ad_menu.setTimeinmillis("0");
            ad_menu.setViews("0");
            ad_menu.setPos("0");
            ad_menu.setUserid("0");
            ad_menu.setPostcolor("");

            // Each insert shifts later items down. With index at 5, two ads land at positions 5
            // and 10, which leaves four posts between them. list.add throws
            // IndexOutOfBoundsException if index is past the end of the list.
            list.add(index, ad_menu);
            index = index + 5;
        }
    }

    /**
     * Sends one login request to getprofile.php with the stored phone, device and oid values. The
     * reply goes to LoginResponseMainActivityListener, and errors go to
     * LoginResponseMainActivityErrorListener.
     */
    public void attemptLogin(boolean forces) {
        // While offline, only a toast is shown. login_in_process is not set, so a later call can
        // still try.
        if (!isConnected) {
            CustomToastWithoutImage toast = new CustomToastWithoutImage();
            toast.Show_Toast(this, "No internet connection :(");
            return;
        }

        if (login_in_process) {
            return;//just return if already trying to login
        }
        login_in_process = true;

        ll_progress.setVisibility(View.VISIBLE);
        // Uses the hurlStack kept in Functions for the connection.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);

        String url = Functions.getInstance().service_url_https + "getprofile.php";
        // getParams and getHeaders are overridden to send a form-encoded POST body.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new LoginResponseMainActivityListener(this, loginResponse), new LoginResponseMainActivityErrorListener(this)) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("login", "yes");
                params.put("isdcode", Functions.getInstance().localSharedPreferences.getString("isdcode", ""));
                params.put("mobile", Functions.getInstance().localSharedPreferences.getString("mobile", ""));
                params.put("deviceid", Functions.getInstance().localSharedPreferences.getString("deviceid", ""));
                params.put("source", "android");
                params.put("lang", MainActivity.this.getString(R.string.lang));
                params.put("lang", "punjabi");
                params.put("oid", Functions.getInstance().localSharedPreferences.getString("oid", ""));
                // The app version code is sent only when it is above zero, and the key is sent
                // only when it is not empty.
                if (Functions.getInstance().AppVersionCode > 0) {
                    params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
                }
                if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
                    params.put("key", Functions.getInstance().Api_Key);
                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        requestQueue.add(strReq);

    }

    //////app share start ///////////////

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is needed because check_shared_text_image_from_outside_app reads getIntent().
        // Without it, a new share would be handled with the old intent.
        super.onNewIntent(intent);
        setIntent(intent);
        check_shared_text_image_from_outside_app();
        check_intent_passed(intent);
    }

    //get text passed when sharing to app, and open newpost with text filled
    private void check_shared_text_image_from_outside_app() {

        // Reads the current activity intent, which onNewIntent replaces when a new share arrives.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();


        // Only plain-text shares are handled. The text pre-fills a new post when checklogin() is
        // false; otherwise the login popup is shown.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    // Flags in Functions that shared text arrived.
                    Functions.getInstance().textreceived = true;
                    if (!Functions.getInstance().checklogin()) {
                        Intent in = new Intent(getApplicationContext(), NewPostActivity.class);
                        in.putExtra("sharedtext", sharedText);
                        startActivity(in);
                    } else {
                        Functions.getInstance().dialoglogin =
                                new LoginPopup(MainActivity.mactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }
                }
            }
        }
    }

    //get username passed
    public void check_intent_passed(Intent intent) {

        Uri data = intent.getData();
        if (data != null) {
            String username = data.getLastPathSegment();
            String path = data.getPath();


            if (path.startsWith("/profile")) {
                //open profileactivity directly
                Intent profile_intent = new Intent(getApplicationContext(), ProfileActivity.class);
                profile_intent.putExtra("username", username);
                startActivity(profile_intent);
            }
            if (path.startsWith("/action") && username.equals("newpost")) {
                // The same checklogin() rule as the buttons applies, but this path opens
                // LoginActivity instead of the login popup.
                if (!Functions.getInstance().checklogin())
                    startActivity(new Intent(getApplicationContext(), NewPostActivity.class));
                else
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        }
    }
    //////app share end ///////////////

    @Override
    public void onBackPressed() {

        // Back is handled in order: first it leaves the new-style feed for the old one, then it
        // clears an active search, then a chosen category. Only when none of these applies does it
        // show the rate popup.
        if (ll_home.getVisibility() == View.VISIBLE) {
            // The old-style feed is made visible at once, while the new one slides out and is set
            // to GONE only when the animation ends.
            YoYo.with(Techniques.SlideOutLeft)
                    .duration(300)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            ll_home.setVisibility(View.GONE);
                        }
                    })
                    .playOn(ll_home);
            ll_home_old.setVisibility(View.VISIBLE);
            Functions.getInstance().ShowInterstitialAd();
            return;
        }

        if (Functions.getInstance().showpostsbysearch) {
            clearSearch();
            return;
        }

        // Clearing the category also clears the spinner selection, so the next pick starts from
        // the hint.
        if (!Functions.getInstance().CAT.equals("")) {
            Functions.getInstance().CAT = "";
            Functions.getInstance().CAT_NAME = "";
            spinnerCat.clearSelection();
            refresh();
            return;
        }

        // Back never closes the activity directly. The rate popup is shown, and a back press or a
        // tap on the background dismisses it.
        final RatePopup rp = new RatePopup(mactivity, mactivity);
        rp.setDismissOnClickBack(true);
        rp.setDismissOnTouchBackground(true);
        rp.show();
    }

    /**
     * Turns off search mode, reloads page 1 and empties the search field. It is used both by back
     * and by the search toggle button.
     */
    private void clearSearch() {
        Functions.getInstance().showpostsbysearch = false;
        Functions.getInstance().showpostssearchtext = "";
        Functions.getInstance().searchtype = "";
        refresh();
        mSearchView.setSearchText("");
    }

    /**
     * Builds the category spinner from the category reply kept in Functions. It is called once,
     * after the first posts response, because catResponse must be filled by then.
     */
    private void initSpinner() {

        spinnerCat = (AwesomeSpinner) findViewById(R.id.spinnerCat);
        spinnerCat.setSpinnerHint("Select Category");
        spinnerCat.setSelectedItemHintColor(Color.WHITE);
        spinnerCat.setHintTextColor(Color.WHITE);
        spinnerCat.setDownArrowTintColor(Color.WHITE);

        catList = new ArrayList<>();
        catIdList = new ArrayList<>();
        // Names and ids are filled into separate lists, and a selected position is looked up in
        // both. They must stay aligned entry for entry.
        CatUtilsString.fillList(Functions.getInstance().catResponse, catList, "cat");
        CatUtilsString.fillList(Functions.getInstance().catResponse, catIdList, "id");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, catList);
        spinnerCat.setAdapter(adapter);
        spinnerCat.setOnSpinnerItemClickListener(new AwesomeSpinner.onSpinnerItemClickListener<String>() {
            @Override
            public void onItemSelected(int position, String itemAtPosition) {

                // Picking a category stores its id and name in Functions and reloads page 1.
                // getdata then sends the id as "catid".
                Functions.getInstance().CAT = catIdList.get(position);
                Functions.getInstance().CAT_NAME = catList.get(position);
                refresh();
            }
        });
        spinnerCatLoaded = true;
    }


    /**
     * Fixes the orientation, starts connectivity monitoring and runs the screen setup at once on
     * the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // NOSENSOR ignores the rotation sensor, so the screen keeps its default orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        mTextMessage = (TextView) findViewById(R.id.message);

        mactivity = this;

        //network manager
        Tovuti.from(this).monitor(connectivityListener = new Monitor.ConnectivityListener() {

            @Override
            public void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast) {

                // Updates the static flag that attemptLogin and getdata check before sending
                // requests.
                MainActivity.isConnected = isConnected;

                if (!isConnected) {
                    new CustomToastWithoutImage().Show_Toast(MainActivity.this, "Internet connection lost!");
                }

            }

        });


        runnableMain.run();

    }

    private Monitor.ConnectivityListener connectivityListener;

    @Override
    protected void onStop() {

        // Connectivity monitoring stops at onStop and starts again in onRestart, so isConnected
        // follows the connection again when the app returns from the background.
        Tovuti.from(this).stop();

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Tovuti.from(this).monitor(connectivityListener);
    }

    /**
     * Each resume asks for an immediate in-app update when one applies. Failures are ignored so
     * the screen still opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            InAppUpdate.setImmediateUpdateOnResume(appUpdateManager, this);
        } catch (Exception ex) {
        }

        // When another screen has changed the login, this reloads the profile picture and redraws
        // the feed once, then clears the flag.
        if (Functions.getInstance().app_login_changed) {
            Functions.getInstance().loadprofilepicture(loggedUserProfilePic);
            Functions.getInstance().app_login_changed = false;
            adapter.notifyDataSetChanged();
        }

        try {
            show_ll_img_admin();
        } catch (Exception ex) {
        }
    }

    /**
     * Looks up the views used across the class and wires the header buttons. The search view and
     * navigation padding are set up last.
     */
    private void findViews() {
        applogo = findViewById(R.id.applogo);
        YoYo.with(Techniques.Pulse)
                .duration(1000)
                .repeat(YoYo.INFINITE)
                .playOn(applogo);

        // Tapping the pulsing logo acts like a back press, with the same order of back steps.
        applogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        frameLayout_main_view = findViewById(R.id.frame_main_view);
        main_container = findViewById(R.id.container);

        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        fl_splash = (FrameLayout) findViewById(R.id.splash);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        mSwipeRefreshLayout = findViewById(R.id.swiperefresh_posts);

        img_btnNewPost = (ImageView) findViewById(R.id.img_btnnewpost);
        img_btnNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!Functions.getInstance().checklogin()) {
                    Intent intent = new Intent(getApplicationContext(), NewPostActivity.class);
                    startActivity(intent);
                } else {
                    Functions.getInstance().dialoglogin =
                            new LoginPopup(MainActivity.mactivity);
                    Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                    Functions.getInstance().dialoglogin.show();
                }
            }
        });
        img_btnSearch = (ImageView) findViewById(R.id.img_btnsearch);
        img_btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles the search bar. Closing it clears an active search first. The bar is set
                // to GONE after it fades out and to VISIBLE before it fades in, so the fade can be
                // seen both ways.
                if (mSearchView.getVisibility() == View.VISIBLE) {
                    img_btnSearch.setImageResource(R.drawable.ic_search1);
                    if (Functions.getInstance().showpostsbysearch) {
                        clearSearch();
                    }
                    YoYo.with(Techniques.FadeOut)
                            .duration(300)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    mSearchView.setVisibility(View.GONE);
                                }
                            })
                            .playOn(mSearchView);
                } else {
                    img_btnSearch.setImageResource(R.drawable.ic_close);
                    YoYo.with(Techniques.FadeIn)
                            .duration(300)
                            .onStart(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    mSearchView.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(mSearchView);
                }
            }
        });

        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_home_old = (LinearLayout) findViewById(R.id.ll_home_old_style);

        ll_info = (LinearLayout) findViewById(R.id.ll_info);
        txt_info = findViewById(R.id.txt_info1);
        txt_info.setTypeface(Functions.getInstance().FontTypeFace);
        txt_info_close = (TextView) findViewById(R.id.txt_info_close);

        ll_info1 = (LinearLayout) findViewById(R.id.ll_info1);
        ll_info1_inner = (LinearLayout) findViewById(R.id.ll_info1_inner);

        txt_info1 = findViewById(R.id.txt_info11);
        txt_info1.setTypeface(Functions.getInstance().FontTypeFace);
        txt_info_close1 = (TextView) findViewById(R.id.txt_info_close1);

        ll_info2 = (LinearLayout) findViewById(R.id.ll_info2);
        ll_info2_inner = (LinearLayout) findViewById(R.id.ll_info2_inner);

        txt_info2 = findViewById(R.id.txt_info22);
        txt_info2.setTypeface(Functions.getInstance().FontTypeFace);
        txt_info_close2 = (TextView) findViewById(R.id.txt_info_close2);
        txt_info_action2 = (TextView) findViewById(R.id.txt_info_action2);
        txt_info_donotshow2 = (TextView) findViewById(R.id.txt_info_donotshow2);
        ll_img_admin = (LinearLayout) findViewById(R.id.ll_img_admin);
        // Opens the admin screen when Functions reports both login and admin. Otherwise the admin
        // button hides itself.
        ll_img_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Functions.getInstance().login && Functions.getInstance().isadmin) {
                    Intent intent = new Intent(MainActivity.this, AdminActivity.class);
                    startActivity(intent);
                } else {
                    ll_img_admin.setVisibility(View.GONE);
                }
            }
        });
        show_ll_img_admin();

        mSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);
        setupSearchBar();

        // Devices without a hardware menu key get padding for the on-screen navigation bar.
        if (!ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey()) {
            Functions.getInstance().addNavigationBarPadding(this, main_container);
        }

    }

    /**
     * The admin button shows only when checklogin() returns false and the user is an admin. Each
     * visibility change is wrapped in try so a missing view does not crash.
     */
    private void show_ll_img_admin() {
        if (!Functions.getInstance().checklogin() && Functions.getInstance().isadmin) {
            try {
                ll_img_admin.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
            }
        } else {
            try {
                ll_img_admin.setVisibility(View.GONE);
            } catch (Exception exception) {
            }
        }
    }

    private void setupSearchBar() {

        mSearchView.setDimBackground(true);
        mSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {

                // When the text goes from non-empty to empty, the old suggestions are cleared.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    mSearchView.clearSuggestions();
                } else {

                    mSearchView.showProgress();

                    mSearchView.hideProgress();
                }
            }
        });

        //set search bar listener
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // A suggestion with body text starts a status search for it. An empty suggestion
                // clears the search. Both cases reload page 1.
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
            public void onSearchAction(String currentQuery) {
                // Submitting non-empty text searches posts with search type "status". Submitting
                // empty or null text turns search off. getdata sends the text as "search" only for
                // the "status" type.
                if (currentQuery != null && !currentQuery.equals("")) {
                    Functions.getInstance().showpostsbysearch = true;
                    Functions.getInstance().showpostssearchtext = currentQuery;
                    Functions.getInstance().searchtype = "status";
                } else {
                    Functions.getInstance().showpostsbysearch = false;
                    Functions.getInstance().showpostssearchtext = "";
                    Functions.getInstance().searchtype = "";
                }
                refresh();
            }
        });
        //set focus listener
        mSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
            }

            @Override
            public void onFocusCleared() {
                // When focus is lost, the bar shows the active search text again, so it matches
                // the filter in use.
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
     * Requests page PageNo from getdata.php with the current sort, user, search, category and
     * login filters. The loadingMore flag is set before the offline check; the offline return
     * ends the request through getdataFailed. The forces flag is not used.
     */
    public void getdata(boolean forces) {
        // The flag is set before any other step, so a scroll during the offline check or the
        // request cannot start a second page load.
        Functions.getInstance().loadingMore = true;
        if (!isConnected) {
            CustomToastWithoutImage toast = new CustomToastWithoutImage();
            toast.Show_Toast(this, "No internet connection :(");
            getdataFailed();
            return;
        }
        try {
            ll_progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        String url = Functions.getInstance().service_url_https + "getdata.php";

        Map<String, String> params = new HashMap<String, String>();
        // The page number comes from the shared PageNo, which the scroll listeners increase and
        // refresh sets back to 1.
        params.put("pageno", "" + Functions.getInstance().PageNo);
        params.put("sort", Functions.getInstance().sorting);
        params.put("source", "android");
        params.put("lang", MainActivity.this.getString(R.string.lang));
        params.put("type", "update");
        // Filters are added only when they apply. User posts add "postuserid", a status search
        // adds "search", a chosen category adds "catid", and a login adds the user name and id.
        if (Functions.getInstance().showpostsbyuser) {
            params.put("postuserid", Functions.getInstance().showpostsbyuserid);
        }

        if (Functions.getInstance().showpostsbysearch && Functions.getInstance().searchtype.equals("status")) {
            params.put("search", Functions.getInstance().showpostssearchtext);
        }
        if (!Functions.getInstance().CAT.equals("")) {
            params.put("catid", Functions.getInstance().CAT);
        }

        if (Functions.getInstance().AppVersionCode > 0) {
            params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        }

        if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
            params.put("key", Functions.getInstance().Api_Key);
        }

        if (Functions.getInstance().login) {
            params.put("loggedusername", "" + Functions.getInstance().username);
            params.put("loggeduserid", "" + Functions.getInstance().userid);
        }


        // The response listener receives the adapter and the shared list, so it can add the page's
        // posts to that same list.
        CustomRequest myReq = new CustomRequest(Request.Method.POST,
                url,
                params,
                new PostsResponseListener(this, adapter, list),
                new PostsResponseErrorListener(this));

        // Adding request to request queue
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        myReq.setShouldCache(false);
        requestQueue.add(myReq);

    }

    /**
     * Ends a page request that was not sent or failed: the progress goes and paging may ask for
     * the same page again.
     */
    public void getdataFailed() {
        // Only pages after the first are stepped back. A failure on page 1 leaves PageNo at 1
        // instead of 0.
        if (Functions.getInstance().PageNo > 1) {
            Functions.getInstance().PageNo--;
        }
        Functions.getInstance().loadingMore = false;
        ll_progress.setVisibility(View.GONE);
    }

    /**
     * Shows one of the five section layouts and hides the others. If the requested one is already
     * visible, it returns without changing anything.
     */
    private void SwitchLayout(LinearLayout ll) {
        if (ll.equals(ll_home) && ll_home.getVisibility() == View.VISIBLE) {
            return;
        }
        if (ll.equals(ll_search) && ll_search.getVisibility() == View.VISIBLE) {
            return;
        }
        if (ll.equals(ll_newpost) && ll_newpost.getVisibility() == View.VISIBLE) {
            return;
        }
        if (ll.equals(ll_notifications) && ll_notifications.getVisibility() == View.VISIBLE) {
            return;
        }
        if (ll.equals(ll_profile) && ll_profile.getVisibility() == View.VISIBLE) {
            return;
        }
        // All five sections are hidden before the target is shown, so exactly one of them ends up
        // visible.
        ll_home.setVisibility(View.GONE);
        ll_search.setVisibility(View.GONE);
        ll_newpost.setVisibility(View.GONE);
        ll_notifications.setVisibility(View.GONE);
        ll_profile.setVisibility(View.GONE);
        ll.setVisibility(View.VISIBLE);
    }


    /**
     * Clears the static and instance references so callbacks that arrive later do not hold this
     * activity. The static handlers become null, so anything still using handler or m1
     * after this point fails.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mactivity = null;
        handler = null;
        m1 = null;
        runnableAfterLoginResponse = null;
        runnableReloadLoginAttemptUnsecuredUrl = null;
        loginResponse = null;
        login_in_process = false;
        runnableReloadPostsUnsecuredUrl = null;
        runnableAfterPostsResponse = null;
        adapter = null;
        recyclerView = null;
        list = null;
        runnableAfterSharePlus = null;
        runnableAfterSharePlusFailed = null;
        // Stopping the queue halts its dispatcher threads before the reference is dropped.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = null;
        mSwipeRefreshLayout = null;
        mSnapHelper = null;
        linearLayoutManager = null;
        pendingRunnable = null;
        mTextMessage = null;
        ll_progress = null;
        ll_nodata = null;
        ll_home = null;
        ll_search = null;
        ll_newpost = null;
        ll_notifications = null;
        ll_profile = null;
        loaded_ads = 0;
        loggedUserProfilePic = null;
        loggedUserDocsVerified = null;
        adLoader = null;
        adView = null;
        frameLayout_main_view = null;
        main_container = null;
        mNativeAds = null;
    }

}
