/*
 * Shows a paged admin list of posts fetched from a server by POST requests, in a RecyclerView that
 * snaps to one item at a time. onCreate sets up the action bar and then runs afterLoadActivity,
 * which binds the views, builds the list and adapter, attaches the scroll and swipe-refresh
 * listeners and requests the first page. Paging state lives in the Functions singleton:
 * PageNoAdmin picks the page, and loadingMoreAdmin blocks a scroll-triggered request while it is
 * set. Responses go to PostsAdminResponseListener together with the same adapter and list the
 * RecyclerView shows.
 */
package com.ixvotro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.ixvotro.punjabistatus.CustomRequest;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.adapter.PostsAdapterAdmin;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.listeners.PostsAdminResponseErrorListener;
import com.ixvotro.listeners.PostsAdminResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminActivity extends AppCompatActivity {
    /**
     * Static reference to the live instance, set in onCreate and set back to null in onDestroy.
     */
    public static AdminActivity aactivity = null;
    public static boolean isConnected = false;
    /**
     * Static handlers shared by the class; onDestroy sets both to null.
     */
    public static Handler handler = new Handler();
    public static Handler m1 = new Handler();
    public PostsAdapterAdmin adapter;
    private FrameLayout frameLayout_main_view;
    private LinearLayout ll_nodata;
    private LinearLayout ll_progress;
    public ImageView loggedUserDocsVerified;
    private ImageView loggedUserProfilePic;
    LinearLayoutManager linearLayoutManager;
    public List<PostsItem> list;
    private FrameLayout main_container;
    public Runnable runnableAfterPostsResponse;
    public RecyclerView recyclerView;
    RequestQueue requestQueue = null;
    public Runnable runnableReloadPostsUnsecuredUrl;
    SnapHelper mSnapHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.tool_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        TextView mTitleTextView = (TextView) findViewById(R.id.toolbar_title);
        mTitleTextView.setText("Admin Panel");
        // The static reference is set before afterLoadActivity runs, so it is already available
        // once the first request is queued.
        aactivity = this;
        // Runs synchronously on the main thread, so all views, the adapter and the listeners are
        // set up before onCreate returns.
        this.afterLoadActivity.run();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        aactivity = null;
        handler = null;
        m1 = null;
        this.runnableReloadPostsUnsecuredUrl = null;
        this.runnableAfterPostsResponse = null;
        this.adapter = null;
        this.recyclerView = null;
        this.list = null;
        // Stops the Volley dispatchers before the queue is dropped.
        if (this.requestQueue != null) this.requestQueue.stop();
        this.requestQueue = null;
        this.mSwipeRefreshLayout = null;
        this.mSnapHelper = null;
        this.linearLayoutManager = null;
        this.r = null;
        this.ll_progress = null;
        this.ll_nodata = null;
        this.loggedUserProfilePic = null;
        this.loggedUserDocsVerified = null;
        this.frameLayout_main_view = null;
        this.main_container = null;
        // Resets the singleton's admin paging state, so the next admin screen starts again from
        // page 0.
        Functions.getInstance().PageNoAdmin = 0;
        Functions.No_more_posts_admin = false;
    }

    private void findViews() {
        this.frameLayout_main_view = (FrameLayout) findViewById(R.id.frame_main_view);
        this.main_container = (FrameLayout) findViewById(R.id.container);
        this.ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        this.ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
        this.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_posts);
        // Padding for the on-screen navigation bar is added only on devices without a permanent
        // hardware menu key.
        if (!ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey()) {
            Functions.getInstance().addNavigationBarPadding(this, this.main_container);
        }
    }

    /**
     * Sends one page request. loadingMoreAdmin is set first so onScrolled does not queue another
     * page meanwhile. loadSecure picks the https or the http base URL.
     */
    public void getdata(boolean loadSecure) {
        Functions.getInstance().loadingMoreAdmin = true;
        // Any exception from showing the progress view is swallowed so that the request is still
        // sent.
        try {
            this.ll_progress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        // The queue is created once, on the first call, and reused by every later page request.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        }
        // Uses the https endpoint by default, the plain http one otherwise
        String url = Functions.getInstance().service_url_https + "getdata.php";
        if (!loadSecure) {
            url = Functions.getInstance().service_url_http + "getdata.php";
        }
        Map<String, String> params = new HashMap<>();
        // The page number is sent as text; for example, PageNoAdmin 2 gives "2".
        params.put("pageno", "" + Functions.getInstance().PageNoAdmin);
        params.put("sort", Functions.getInstance().sorting);
        params.put("isadmin", "1");
        params.put("source", "android");
        params.put("lang", getString(R.string.lang));
        params.put("type", "update");
        // Each of the following filters is added only when it is set, so the server gets no empty
        // values. Search text is sent only when searchtype is "status".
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
            params.put("appversioncode", Functions.getInstance().AppVersionCode + "");
        }
        // A null or empty API key is left out.
        if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
            params.put("key", Functions.getInstance().Api_Key);
        }
        if (Functions.getInstance().login) {
            params.put("loggedusername", "" + Functions.getInstance().username);
            params.put("loggeduserid", "" + Functions.getInstance().userid);
        }
        // The response listener gets the same adapter and list instances the RecyclerView shows.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params, new PostsAdminResponseListener(this, this.adapter, this.list), new PostsAdminResponseErrorListener(this));
        // Sets a 50000 ms timeout with Volley's default retry count and backoff. Caching is turned
        // off so each page is fetched fresh.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjRequest.setShouldCache(false);
        this.requestQueue.add(jsObjRequest);
    }

    /**
     * Returns the live list that backs the adapter, not a copy.
     */
    public List<PostsItem> getRecyclerViewItems() {
        return this.list;
    }

    Runnable r = null;
    Runnable afterLoadActivity = new Runnable() {
        @Override
        public void run() {
            AdminActivity.this.findViews();
            // The list is created before the adapter because the adapter is built around this same
            // instance.
            AdminActivity.this.list = new ArrayList<>();
            AdminActivity.this.adapter = new PostsAdapterAdmin(AdminActivity.this.getBaseContext(), R.layout.item_adminactivity, AdminActivity.this.list);
            AdminActivity.this.recyclerView = (RecyclerView) AdminActivity.this.findViewById(R.id.item_list);
            AdminActivity.this.mSnapHelper = new PagerSnapHelper();
            AdminActivity.this.mSnapHelper.attachToRecyclerView(AdminActivity.this.recyclerView);
            AdminActivity.this.linearLayoutManager = (LinearLayoutManager) AdminActivity.this.recyclerView.getLayoutManager();
            // Sets a new LinearLayoutManager on the RecyclerView; the field is read again from the
            // RecyclerView in onScrolled.
            AdminActivity.this.recyclerView.setLayoutManager(new LinearLayoutManager(AdminActivity.this));
            AdminActivity.this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            AdminActivity.this.recyclerView.setAdapter(AdminActivity.this.adapter);
            AdminActivity.this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    AdminActivity.this.linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Example: with 10 items, once index 9 is fully visible and no load is
                    // flagged, PageNoAdmin is increased and the next page is requested over https.
                    if (!Functions.getInstance().loadingMoreAdmin && AdminActivity.this.linearLayoutManager != null && AdminActivity.this.linearLayoutManager.findLastCompletelyVisibleItemPosition() == AdminActivity.this.list.size() - 1) {
                        Functions.getInstance().PageNoAdmin++;
                        AdminActivity.this.getdata(true);
                    }
                }
            });
            // Requests the first page, using the current value of PageNoAdmin.
            AdminActivity.this.getdata(true);
            // Repeats the current page request over the plain http URL.
            AdminActivity.this.runnableReloadPostsUnsecuredUrl = new Runnable() {
                @Override
                public void run() {
                    AdminActivity.this.getdata(false);
                }
            };
            // Hides the refresh spinner and progress bar and then decides whether to show the
            // empty view.
            AdminActivity.this.runnableAfterPostsResponse = new Runnable() {
                @Override
                public void run() {
                    // Any exception from stopping the swipe spinner is ignored, so the progress
                    // and empty views below are still updated.
                    try {
                        AdminActivity.this.mSwipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                    }
                    AdminActivity.this.ll_progress.setVisibility(View.GONE);
                    // The empty view is shown only when No_more_posts is true and PageNoAdmin is 0
                    // or 1, that is, when nothing came back on the first pages.
                    if (!Functions.getInstance().No_more_posts || Functions.getInstance().PageNoAdmin > 1) {
                        AdminActivity.this.ll_nodata.setVisibility(View.GONE);
                    } else {
                        AdminActivity.this.ll_nodata.setVisibility(View.VISIBLE);
                    }
                }
            };
            AdminActivity.this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    AdminActivity.this.refresh();
                }
            });
        }
    };
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Restarts the list from page 0. The swipe spinner is stopped at once and the progress bar is
     * shown instead. The list is cleared and the adapter notified before the request is sent, so
     * old rows go away while the new page loads.
     */
    public void refresh() {
        this.mSwipeRefreshLayout.setRefreshing(false);
        this.ll_progress.setVisibility(View.VISIBLE);
        Functions.getInstance().PageNoAdmin = 0;
        this.list.clear();
        this.adapter.notifyDataSetChanged();
        getdata(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
