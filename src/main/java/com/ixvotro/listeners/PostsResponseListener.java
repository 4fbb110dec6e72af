/*
 * Handles the posts request's JSON reply. When success is set, it fills the shared list through
 * PostsUtils, copies optional objects into Functions and records whether posts remain; otherwise
 * it ends paging and shows a toast. Both paths then run MainActivity's after-response runnable and
 * clear loadingMore.
 */
package com.ixvotro.listeners;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.MainActivity;
import com.ixvotro.punjabistatus.adapter.PostsAdapter;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.util.PostsUtils;

import java.util.List;

import org.json.JSONObject;

public class PostsResponseListener implements Response.Listener<JSONObject> {

    private Context context;
    List<PostsItem> items;
    private PostsAdapter adapter;

    public PostsResponseListener(final Context context, PostsAdapter adapter, List<PostsItem> items) {
        this.context = context;
        this.items = items;
        this.adapter = adapter;
        // Clears the shared error flag as soon as a listener is built.
        Functions.getInstance().error = false;
    }


    @Override
    public void onResponse(JSONObject response) {
        if (response.optBoolean("success")) {
            PostsUtils.fillList(response, items); // process response to fill the list
            // Each key has its own try, so a missing or non-object key keeps that field's earlier
            // value without skipping the keys after it.
            try {
                Functions.getInstance().bannerads = response.getJSONObject("banner_ads");
            } catch (Exception ex) {
            }

            try {
                Functions.getInstance().versioninfo = response.getJSONObject("versioninfo");
            } catch (Exception ex) {
            }

            try {
                Functions.getInstance().alertinfo = response.getJSONObject("alertinfo");
            } catch (Exception ex) {
            }

            try {
                Functions.app_settings_from_web = response.getJSONObject("app_settings");
            } catch (Exception ex) {
            }

            try {
                Functions.getInstance().catResponse = response.getJSONObject("catinfo");
            } catch (Exception ex) {
            }

            // A JSON null reads back as the text "null" and ends paging; a missing key reads as
            // empty text and does not.
            if (response.optString("posts").equals("null")) {
                Functions.No_more_posts = true;
            } else {
                Functions.No_more_posts = false;
            }
        } else {
            Functions.No_more_posts = true;
            // A non-empty server message wins; otherwise page 1 means nothing was found at all,
            // and later pages mean the end was reached.
            if (response.optString("message") != null && !response.optString("message").equals("")) {
                Toast.makeText(context, response.optString("message"), Toast.LENGTH_LONG).show();
            } else if (Functions.getInstance().PageNo == 1) {
                Toast.makeText(context, "No Posts Found.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "No More Posts.", Toast.LENGTH_SHORT).show();
            }
        }

        // Any exception here, such as a null mactivity, is swallowed so loadingMore below is still
        // cleared.
        try {
            MainActivity.mactivity.runnableAfterPostsResponse.run();
        } catch (Exception ex) {
        }
        Functions.getInstance().loadingMore = false;

    }
}
