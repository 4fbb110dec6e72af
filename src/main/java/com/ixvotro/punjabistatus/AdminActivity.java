/*
 * Shows the admin list of posts, loaded a page at a time from getdata.php with the admin flag set.
 * onCreate sets up the toolbar, stores the instance in aactivity and runs afterLoadActivity, which
 * builds the list, adapter and scroll listener and asks for the first page. getdata marks a load
 * as running through Functions.loadingMoreAdmin and queues a CustomRequest whose listener gets the
 * same list; scrolling to the last item asks for the next page, and pull-to-refresh starts over
 * from page 0. Paging state lives in Functions and is reset in onDestroy.
 */
package com.ixvotro.punjabistatus;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixvotro.punjabistatus.adapter.PostsAdapterAdmin;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.listeners.PostsAdminResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.PostsAdminResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminActivity extends AppCompatActivity {

    /*This activity displays the admin list of posts fetched page by page from the remote server*/

    public PostsAdapterAdmin adapter;
    public RecyclerView recyclerView;
    /**
     * Shared with the adapter and with each PostsAdminResponseListener built in getdata, so all
     * three use one list object.
     */
    public List<PostsItem> list;
    /**
     * Created on the first getdata call and reused for later pages; stopped and dropped in
     * onDestroy.
     */
    RequestQueue requestQueue = null;
    SwipeRefreshLayout mSwipeRefreshLayout;
    SnapHelper mSnapHelper;
    LinearLayoutManager linearLayoutManager;
    Runnable r = null;

    private LinearLayout ll_progress;
    private LinearLayout ll_nodata;
    private ImageView loggedUserProfilePic;
    public ImageView loggedUserDocsVerified;

    private FrameLayout frameLayout_main_view;
    private FrameLayout main_container;

    /**
     * Static handle on the running instance, set in onCreate before setup runs and cleared in
     * onDestroy.
     */
    public static AdminActivity aactivity = null;
    public static Handler handler = new Handler(); // this handler is used to run the code on UI/Main thread
    public static Handler m1 = new Handler();

    /**
     * Runs getdata(false); it and runnableAfterPostsResponse are null until afterLoadActivity
     * assigns them, and again after onDestroy.
     */
    public Runnable runnableReloadPostsUnsecuredUrl;
    public Runnable runnableAfterPostsResponse;

    public static boolean isConnected = false;

    /**
     * Setup order matters: findViews must come first because the refresh and progress views it
     * finds are used below, and list must exist before the adapter that wraps it. The first
     * getdata call comes before the runnables are assigned; this holds because it all runs on the
     * main thread inside onCreate and Volley delivers replies there, so no reply can be handled
     * before they exist.
     */
    Runnable afterLoadActivity =
            new Runnable() {
                public void run() {
                    // Skips setup when Functions already reports itself initialized.
                    if (!Functions.getInstance().initialized)
                        Functions.getInstance().initialize(getApplicationContext());

                    findViews();
                    list = new ArrayList<>();
                    adapter = new PostsAdapterAdmin(getBaseContext(), R.layout.item_adminactivity, list);
                    recyclerView = (RecyclerView) findViewById(R.id.item_list);

                    mSnapHelper = new PagerSnapHelper(); // helps in snapping to center based on scroll;
                    mSnapHelper.attachToRecyclerView(recyclerView); //snap to center

                    // onScrolled reads the manager again on each scroll, so this early value is
                    // not the one the bottom check uses.
                    linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    recyclerView.setLayoutManager(new LinearLayoutManager(AdminActivity.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);

                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // Guarded by loadingMoreAdmin, which getdata sets at its start, so a
                            // burst of scroll events asks for only one page. Example: with 10
                            // items, position 9 fully visible and no load running, PageNoAdmin
                            // goes from 0 to 1 and page 1 is requested.
                            if (!Functions.getInstance().loadingMoreAdmin) { //Load More not running
                                if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == list.size() - 1) {
                                    //bottom of list!
                                    Functions.getInstance().PageNoAdmin++;
                                    getdata(true);
                                }
                            }
                        }
                    });

                    // Requests the page currently held in PageNoAdmin, which onDestroy resets to
                    // 0.
                    getdata(true);

                    runnableReloadPostsUnsecuredUrl = new Runnable() {
                        public void run() {
                            getdata(false);
                        }
                    };

                    runnableAfterPostsResponse = new Runnable() {
                        public void run() {
                            try {
                                // Wrapped so a failure here does not stop the progress and empty
                                // views from being updated.
                                mSwipeRefreshLayout.setRefreshing(false); //remove refresh Anim
                            } catch (Exception ex) {
                            }
                            ll_progress.setVisibility(View.GONE);//remove progress bar

                            // The empty view appears only when page 0 reports no posts: if page 3
                            // comes back empty, earlier rows stay and the view stays hidden.
                            if (Functions.No_more_posts_admin && Functions.getInstance().PageNoAdmin < 1) { //prevent when there is only partial loading of this page
                                ll_nodata.setVisibility(View.VISIBLE);
                            } else {
                                ll_nodata.setVisibility(View.GONE);
                            }
                        }
                    };

                    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            refresh();
                        }
                    });
                }
            };

    /**
     * Starts over: resets the page to 0 and empties the list, notifying the adapter before the new
     * request so stale rows vanish and page 0 fills an empty list.
     */
    public void refresh(){
        mSwipeRefreshLayout.setRefreshing(false); //remove refresh Anim
        ll_progress.setVisibility(View.VISIBLE); //adding progress dialog
        Functions.getInstance().PageNoAdmin = 0;
        list.clear();
        adapter.notifyDataSetChanged();
        getdata(true);
    }

    /**
     * Returns the live list that the adapter shows, not a copy.
     */
    public List<PostsItem> getRecyclerViewItems() {
        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        // Orientation ignores the sensor, so turning the device does not rotate this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.tool_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Admin Panel");

        aactivity = this;

        afterLoadActivity.run();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void findViews() {
        frameLayout_main_view = (FrameLayout) findViewById(R.id.frame_main_view);
        main_container = (FrameLayout) findViewById(R.id.container);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_posts);

        if (!ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey())  //Check if the Device doesn't have HARDWARE MENU Key
            Functions.getInstance().addNavigationBarPadding(this, main_container); //added natigation bar space at the bottom
    }

    /**
     * Asks for page PageNoAdmin. loadingMoreAdmin is set before anything else so the scroll
     * listener will not start a second request while this one is pending.
     */
    public void getdata(boolean loadSecure) {
        Functions.getInstance().loadingMoreAdmin = true;
        try {
            // Wrapped so a missing progress view cannot stop the request.
            ll_progress.setVisibility(View.VISIBLE); //adding progress dialog
        } catch (Exception ex) {
        }
        String url = "";
        String type = "update";

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);

        url = Functions.getInstance().service_url_https + "getdata.php";

        Map<String, String> headers = new HashMap<>();

        // Request values go in this map, which CustomRequest receives; each value is text, so page
        // 2 is sent as "2".
        headers.put("pageno", "" + Functions.getInstance().PageNoAdmin);
        headers.put("sort", Functions.getInstance().sorting);
        headers.put("isadmin", "1");
        headers.put("source", "android");
        headers.put("lang", getString(R.string.lang));
        headers.put("type", type);

        // Optional filters are added only when set: posts by one user, a search only when
        // searchtype is status, a category when CAT is not empty, and the app version only when
        // above 0.
        if (Functions.getInstance().showpostsbyuser)
            headers.put("postuserid", Functions.getInstance().showpostsbyuserid);

        if (Functions.getInstance().showpostsbysearch)
            if (Functions.getInstance().searchtype.equals("status"))
                headers.put("search", Functions.getInstance().showpostssearchtext);

        if (!Functions.getInstance().CAT.equals(""))
            headers.put("catid", Functions.getInstance().CAT);

        if (Functions.getInstance().AppVersionCode > 0)
            headers.put("appversioncode", "" + Functions.getInstance().AppVersionCode);

        headers.put("key", BuildConfig.ApiKey);

        // Logged-in users also send their name and id.
        if (Functions.getInstance().login) {
            headers.put("loggedusername", "" + Functions.getInstance().username);
            headers.put("loggeduserid", "" + Functions.getInstance().userid);}

        CustomRequest jsonObjectRequest =
                new CustomRequest(Request.Method.POST, url, headers,
                        new PostsAdminResponseListener(this, adapter, list),
                        new PostsAdminResponseErrorListener(this)
                );
        // Allows 50000 ms per attempt with Volley's default retry count and backoff multiplier;
        // with one retry and a multiplier of 1, the retry may wait 100000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setShouldCache(false); // disable cache for this request so that it always fetches updated json
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Drops static and view references and stops the queue, then resets PageNoAdmin to 0 and
     * clears No_more_posts_admin so the next opening starts from page 0 with no end-of-list state
     * left over.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        aactivity = null;
        handler = null;
        m1 = null;
        runnableReloadPostsUnsecuredUrl = null;
        runnableAfterPostsResponse = null;

        adapter = null;
        recyclerView = null;
        list = null;
        // stop halts the queue's dispatchers, so requests still waiting in it are not sent after
        // the screen is gone.
        if (requestQueue != null) requestQueue.stop();
        requestQueue = null;
        mSwipeRefreshLayout = null;
        mSnapHelper = null;
        linearLayoutManager = null;
        r = null;
        ll_progress = null;
        ll_nodata = null;

        loggedUserProfilePic = null;
        loggedUserDocsVerified = null;

        frameLayout_main_view = null;
        main_container = null;

        Functions.getInstance().PageNoAdmin = 0;
        Functions.getInstance().No_more_posts_admin = false;
    }
}
