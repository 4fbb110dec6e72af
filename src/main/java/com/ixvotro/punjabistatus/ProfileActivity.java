/*
 * Shows one user's profile, looked up by the "username" extra, and that user's posts in two views
 * over the same list: a compact list and a full view that snaps one post at a time. On the
 * logged-in user's own profile it also saves the name, the saying and a new picture, and writes a
 * data export to a file. Each server call goes through send on the screen's own Volley queue.
 * runnableCommon then applies each finished request, named by runnableTag, on the main thread,
 * reading the answers from the static response fields. Calls run in a fixed order: getprofile
 * first, because showprofile supplies the profileUserid that getposts sends; scrolling to the end
 * then loads later pages; a new picture is uploaded before updateprofile saves its id.
 */
package com.ixvotro.punjabistatus;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ixvotro.punjabistatus.adapter.PostsAdapterProfile;
import com.ixvotro.punjabistatus.adapter.PostsAdapterProfileFullView;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.listeners.DownloadDataResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.DownloadDataResponseListener;
import com.ixvotro.punjabistatus.listeners.PostsOnProfileResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.PostsOnProfileResponseListener;
import com.ixvotro.punjabistatus.listeners.ProfilePicUploadResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.ProfilePicUploadResponseListener;
import com.ixvotro.punjabistatus.listeners.ProfileResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.ProfileResponseListener;
import com.ixvotro.punjabistatus.listeners.ProfileUpdateResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.ProfileUpdateResponseListener;
import com.ixvotro.punjabistatus.util.RoundedCornersTransform;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity {

    /*This activity displays a user's profile and posts; on the logged-in user's own profile it also edits the profile*/

    public static ProfileActivity pactivity = null;
    /**
     * Created in onCreate and set back to null by onDestroy of the screen that owns the statics.
     */
    public static Handler handler = null; // this handler is used to run the code on UI/Main thread
    /**
     * Built in afterLoadActivity; its switch on runnableTag decides which screen update runs.
     */
    public static Runnable runnableCommon = null; // the listeners set runnableTag and post this
    public static String runnableTag = "";
    /**
     * The getprofile.php answer, read by the AFTER_PROFILE_LOAD case.
     */
    public static String response = "";
    /**
     * The updateprofile.php answer, read by the AFTER_PROFILE_UPDATE case.
     */
    public static String responseUpdateProfile = "";
    /**
     * Picture id from an upload, copied into picid before the profile is saved.
     */
    public static String responseProfilePicUploadPicId = "";
    /**
     * Export text that the AFTER_DATA_DOWNLOAD case writes to a file.
     */
    public static String responseDownloadData = "";

    /**
     * Request code matched in onActivityResult to recognise the image picker's answer.
     */
    static final int PICK_IMAGE = 1;

    public PostsAdapterProfile adapterProfile;
    public PostsAdapterProfileFullView adapterProfileFullView;
    /**
     * One list shared by both adapters, so every change needs both adapters notified.
     */
    public ArrayList<PostsItem> list;
    public RecyclerView recyclerView;
    public RecyclerView itcItemsFullView;
    /**
     * Panel shown over the profile; the back button closes it before it leaves the screen.
     */
    public LinearLayout ll_user_posts_view;
    /**
     * Created by the first send and used by onDestroy to cancel this screen's requests.
     */
    RequestQueue requestQueue = null;
    /**
     * Stops scroll paging while a page request is open; getposts sets it, and both page-load cases
     * clear it.
     */
    boolean loadingPosts = false;

    /**
     * Taken from the intent, then replaced by the server's spelling in showprofile; it also names
     * the export file.
     */
    String profileUsername = "";
    /**
     * Empty until the profile answer arrives; getposts sends it as "postuserid".
     */
    String profileUserid = "";
    String picid = ""; // "" keeps the picture; set after an upload

    private LinearLayout ll_progress;
    private LinearLayout ll_edit_profile;
    private ImageView profile_pic;
    private ImageView img_verified;
    private TextView txt_fullname;
    private TextView txt_username;
    private TextView txt_saying;
    private EditText edit_fullname;
    private EditText edit_saying;

    /**
     * Run directly from onCreate; it builds the views, adapters, scroll paging and runnableCommon,
     * then asks for the profile.
     */
    Runnable afterLoadActivity =
            new Runnable() {
                public void run() {
                    // Initializes the shared state when this screen opens first, because send
                    // needs its hurlStack and the requests need its login fields.
                    if (!Functions.getInstance().initialized)
                        Functions.getInstance().initialize(getApplicationContext());

                    findViews();
                    list = new ArrayList<PostsItem>();
                    adapterProfile = new PostsAdapterProfile(getBaseContext(), R.layout.item_profileactivity, list);
                    recyclerView.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapterProfile);

                    adapterProfileFullView = new PostsAdapterProfileFullView(getBaseContext(), R.layout.item_mainactivity, list);
                    new PagerSnapHelper().attachToRecyclerView(itcItemsFullView); //snap to center
                    itcItemsFullView.setLayoutManager(new LinearLayoutManager(ProfileActivity.this));
                    itcItemsFullView.setItemAnimator(new DefaultItemAnimator());
                    itcItemsFullView.setAdapter(adapterProfileFullView);

                    // One listener serves both views. When the last post is fully visible, no page
                    // is loading and more posts remain, it raises the page and loads it. Example:
                    // with 20 posts and index 19 fully visible, page 2 is requested.
                    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // With an empty list, findLastCompletelyVisibleItemPosition returns
                            // -1, which equals size() - 1; the size check stops paging before the
                            // first page arrives.
                            if (!loadingPosts && !Functions.getInstance().No_more_posts_on_profile && list.size() > 0
                                    && linearLayoutManager.findLastCompletelyVisibleItemPosition() == list.size() - 1) {
                                //bottom of list!
                                Functions.getInstance().PageNoProfilePosts++;
                                getposts(true);
                            }
                        }
                    };
                    recyclerView.addOnScrollListener(onScrollListener);
                    itcItemsFullView.addOnScrollListener(onScrollListener);

                    runnableCommon = new Runnable() {
                        public void run() {
                            switch (runnableTag) {
                                case "AFTER_PROFILE_LOAD":
                                    ll_progress.setVisibility(View.GONE);
                                    try {
                                        // A failure answer shows the server's message; a body that
                                        // is not JSON only hides the progress bar.
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.optBoolean("success")) {
                                            showprofile(jsonObject);
                                            // Posts are requested only after showprofile, because
                                            // they need the profileUserid that it sets.
                                            getposts(true);
                                        } else {
                                            Toast.makeText(ProfileActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                    }
                                    break;
                                case "AFTER_PROFILE_LOAD_FAILED":
                                    ll_progress.setVisibility(View.GONE);
                                    Toast.makeText(ProfileActivity.this, "Error! Please try again later.", Toast.LENGTH_SHORT).show();
                                    break;
                                case "AFTER_POSTS_LOAD_ON_PROFILE":
                                    // Both adapters show the same list, so both are told it
                                    // changed.
                                    adapterProfile.notifyDataSetChanged();
                                    adapterProfileFullView.notifyDataSetChanged();
                                    ll_progress.setVisibility(View.GONE);
                                    loadingPosts = false;
                                    break;
                                case "AFTER_POSTS_LOAD_ON_PROFILE_FAILED":
                                    // Scrolling raised the page number before the request; page 1
                                    // is never lowered to 0.
                                    if (Functions.getInstance().PageNoProfilePosts > 1)
                                        Functions.getInstance().PageNoProfilePosts--; // the same page is asked for again
                                    ll_progress.setVisibility(View.GONE);
                                    loadingPosts = false;
                                    Toast.makeText(ProfileActivity.this, "Error! Please try again later.", Toast.LENGTH_SHORT).show();
                                    break;
                                case "AFTER_PROFILE_UPDATE":
                                    ll_progress.setVisibility(View.GONE);
                                    // Cleared after every answer, so a later save keeps the
                                    // picture unless another upload sets a new id.
                                    picid = "";
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseUpdateProfile);
                                        if (jsonObject.optBoolean("success")) {
                                            showprofile(jsonObject);
                                            Functions.getInstance().app_login_changed = true; // the home screen reloads the picture
                                            // Updates the shared picture and its stored copy, so
                                            // other screens use the new address; a missing key
                                            // stores "", which shows the default avatar.
                                            Functions.getInstance().profilepicture = jsonObject.optString("profilepicture");
                                            Functions.getInstance().localEditor.putString("profilepicture", Functions.getInstance().profilepicture);
                                            Functions.getInstance().localEditor.commit();
                                        }
                                        // The server's message is shown after both success and
                                        // failure.
                                        Toast.makeText(ProfileActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                    }
                                    break;
                                case "AFTER_PROFILE_UPDATE_FAILED":
                                    ll_progress.setVisibility(View.GONE);
                                    Toast.makeText(ProfileActivity.this, "Error! Please try again later.", Toast.LENGTH_SHORT).show();
                                    break;
                                case "AFTER_PROFILE_PIC_UPLOAD":
                                    // The upload only stores the picture; saving the profile with
                                    // its id makes it the user's picture. The progress bar stays
                                    // visible because send shows it again.
                                    picid = responseProfilePicUploadPicId;
                                    updateprofile(true);
                                    break;
                                case "AFTER_PROFILE_PIC_UPLOAD_FAILED":
                                    ll_progress.setVisibility(View.GONE);
                                    Toast.makeText(ProfileActivity.this, "Picture upload failed", Toast.LENGTH_SHORT).show();
                                    break;
                                case "AFTER_DATA_DOWNLOAD":
                                    ll_progress.setVisibility(View.GONE);
                                    // Saved in the app's private files folder as "mydata-" plus
                                    // the username plus ".json"; FileOutputStream replaces an
                                    // earlier export of the same name.
                                    File file = new File(getFilesDir(), "mydata-" + profileUsername + ".json");
                                    try {
                                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                                        fileOutputStream.write(responseDownloadData.getBytes("UTF-8"));
                                        fileOutputStream.close();
                                        Toast.makeText(ProfileActivity.this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
                                    } catch (IOException e) {
                                        Toast.makeText(ProfileActivity.this, "Error! Please try again later.", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case "AFTER_DATA_DOWNLOAD_FAILED":
                                    ll_progress.setVisibility(View.GONE);
                                    Toast.makeText(ProfileActivity.this, "Error! Please try again later.", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    };

                    // Saves the edited fields together with the current picid, which is "" unless
                    // an upload has just finished.
                    findViewById(R.id.btn_save_profile).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateprofile(true);
                        }
                    });
                    findViewById(R.id.btn_change_pic).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any image type is offered; the choice comes back to onActivityResult
                            // under PICK_IMAGE.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
                        }
                    });
                    findViewById(R.id.btn_download_data).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloaddata(true);
                        }
                    });

                    // The page counter and end flag live in the shared singleton, so they are
                    // reset here before the first load of this profile.
                    profileUsername = getIntent().getStringExtra("username");
                    Functions.getInstance().PageNoProfilePosts = 1;
                    Functions.getInstance().No_more_posts_on_profile = false;
                    // Only the profile is requested here; its success case then loads the first
                    // page of posts.
                    getprofile(true);
                }
            };

    /**
     * Starts the posts again from page 1 for the same profileUserid. The list is emptied and both
     * adapters notified before the request, so no old posts remain shown.
     */
    public void refresh() {
        Functions.getInstance().PageNoProfilePosts = 1;
        list.clear();
        adapterProfile.notifyDataSetChanged();
        adapterProfileFullView.notifyDataSetChanged();
        Functions.getInstance().No_more_posts_on_profile = false;
        getposts(true);
    }

    @Override
    public void onBackPressed() {
        // The panel is hidden only when the 300 ms slide-out animation ends, so the animation
        // stays visible.
        if (ll_user_posts_view.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.SlideOutLeft).duration(300).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animator) {
                    ll_user_posts_view.setVisibility(View.GONE);
                }
            }).playOn(ll_user_posts_view);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // NOSENSOR keeps the screen in the device's natural orientation whatever way it is turned.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.tool_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Profile");

        // The statics serve one screen: a profile opened from a profile replaces it.
        if (pactivity != null)
            pactivity.finish();
        // The previous screen was told to finish above, so from here the statics belong to this
        // screen.
        pactivity = this;
        // Created on the main thread, so runnables posted to it run there and may touch views.
        handler = new Handler();

        // Runs synchronously, so every view and adapter exists when onCreate returns.
        afterLoadActivity.run();
    }

    private void findViews() {
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        ll_edit_profile = (LinearLayout) findViewById(R.id.ll_edit_profile);
        ll_user_posts_view = (LinearLayout) findViewById(R.id.ll_user_posts_view);
        profile_pic = (ImageView) findViewById(R.id.profile_pic);
        img_verified = (ImageView) findViewById(R.id.img_verified);
        txt_fullname = (TextView) findViewById(R.id.txt_fullname);
        txt_username = (TextView) findViewById(R.id.txt_username);
        txt_saying = (TextView) findViewById(R.id.txt_saying);
        edit_fullname = (EditText) findViewById(R.id.edit_fullname);
        edit_saying = (EditText) findViewById(R.id.edit_saying);
        recyclerView = (RecyclerView) findViewById(R.id.item_list_profile);
        itcItemsFullView = (RecyclerView) findViewById(R.id.item_list_full);
    }

    /**
     * Takes the profile's id and name from the answer. The edit panel appears only when the
     * logged-in user's id matches, so other users' profiles cannot be edited here.
     */
    private void showprofile(JSONObject profile) {
        profileUserid = profile.optString("userid");
        profileUsername = profile.optString("username");
        txt_fullname.setText(profile.optString("fullname"));
        txt_username.setText("@" + profileUsername);
        txt_saying.setText(profile.optString("saying"));
        img_verified.setVisibility(profile.optString("docsverified").equals("1") ? View.VISIBLE : View.GONE);
        if (profile.optString("profilepicture").equals(""))
            Picasso.get().load(R.drawable.user_pic).transform(new RoundedCornersTransform()).into(profile_pic);
        else
            Picasso.get().load(profile.optString("profilepicture")).transform(new RoundedCornersTransform()).error(R.drawable.user_pic).into(profile_pic);

        if (Functions.getInstance().login && profileUserid.equals(Functions.getInstance().userid)) {
            edit_fullname.setText(profile.optString("fullname"));
            edit_saying.setText(profile.optString("saying"));
            ll_edit_profile.setVisibility(View.VISIBLE);
        } else {
            ll_edit_profile.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the address of a server script from the https or http base in the shared state.
     */
    private String url(boolean secure, String name) {
        return (secure ? Functions.getInstance().service_url_https : Functions.getInstance().service_url_http) + name;
    }

    /**
     * Fields sent with every request from this screen; the version code is added only when it is
     * positive.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", "android");
        params.put("lang", getString(R.string.lang));
        if (Functions.getInstance().AppVersionCode > 0)
            params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        params.put("key", "YOUR_API_KEY");
        return params;
    }

    /**
     * A POST whose answer is kept as text, with the given map sent as a form body.
     */
    private StringRequest stringRequest(String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
    }

    /**
     * Each request shows the progress bar here, and each outcome case in runnableCommon hides it
     * again.
     */
    private void send(Request<?> request) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, Functions.getInstance().hurlStack);
        ll_progress.setVisibility(View.VISIBLE); //adding progress dialog
        // A 50-second timeout with zero retries, so an upload or a save is never sent twice after
        // a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false); // always fetch the current answer
        // The tag lets onDestroy cancel every request this screen started with one call.
        request.setTag(this);
        requestQueue.add(request);
    }

    public void getprofile(boolean secure) {
        Map<String, String> params = params();
        params.put("username", profileUsername);
        send(stringRequest(url(secure, "getprofile.php"), params, new ProfileResponseListener(this, response), new ProfileResponseErrorListener(this)));
    }

    public void getposts(boolean secure) {
        // Set before sending, so scrolling cannot start a second request for the same page.
        loadingPosts = true;
        Map<String, String> params = params();
        params.put("pageno", "" + Functions.getInstance().PageNoProfilePosts);
        params.put("sort", Functions.getInstance().sorting);
        params.put("type", "update");
        params.put("postuserid", profileUserid);
        // The logged-in identity is sent only while a user is logged in.
        if (Functions.getInstance().login) {
            params.put("loggedusername", "" + Functions.getInstance().username);
            params.put("loggeduserid", "" + Functions.getInstance().userid);
        }
        send(new CustomRequest(Request.Method.POST, url(secure, "getdata.php"), params,
                new PostsOnProfileResponseListener(this, adapterProfile, list), new PostsOnProfileResponseErrorListener(this)));
    }

    public void updateprofile(boolean secure) {
        Map<String, String> params = params();
        // Uses the logged-in user's id rather than profileUserid; the save button sits in the edit
        // panel, which is shown only on the user's own profile.
        params.put("userid", Functions.getInstance().userid);
        params.put("fullname", edit_fullname.getText().toString());
        params.put("saying", edit_saying.getText().toString());
        // An empty picid keeps the current picture, and an id from an upload sets the new one.
        params.put("picid", picid);
        send(stringRequest(url(secure, "updateprofile.php"), params, new ProfileUpdateResponseListener(this, responseUpdateProfile), new ProfileUpdateResponseErrorListener(this)));
    }

    public void downloaddata(boolean secure) {
        Map<String, String> params = params();
        params.put("userid", Functions.getInstance().userid);
        send(stringRequest(url(secure, "downloaddata.php"), params, new DownloadDataResponseListener(this, responseDownloadData), new DownloadDataResponseErrorListener(this)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and an answer with no image.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        try {
            InputStream inputStream = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads the whole image into memory in 8 KB chunks until read returns -1 at the end.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) > 0)
                bytes.write(buffer, 0, n);
            inputStream.close();

            Map<String, String> params = params();
            params.put("userid", Functions.getInstance().userid);
            // NO_WRAP gives one Base64 line with no line breaks; the text is about four thirds of
            // the byte size, so a 3 MB image becomes roughly 4 MB of form data.
            params.put("image", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            send(new CustomRequest(Request.Method.POST, url(true, "uploadprofilepic.php"), params,
                    new ProfilePicUploadResponseListener(this), new ProfilePicUploadResponseErrorListener(this)));
        } catch (IOException e) {
            // A read failure shows the error and sends nothing.
            Toast.makeText(this, "Picture upload failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.cancelAll(this); // no answer reaches a closed screen
        // A screen replaced by a newer one is destroyed after the newer one has taken pactivity,
        // so the check keeps it from wiping the newer screen's statics.
        if (pactivity == this) {
            pactivity = null;
            handler = null;
            runnableCommon = null;
            runnableTag = "";
            response = "";
            responseUpdateProfile = "";
            responseProfilePicUploadPicId = "";
            responseDownloadData = "";
        }
    }
}
