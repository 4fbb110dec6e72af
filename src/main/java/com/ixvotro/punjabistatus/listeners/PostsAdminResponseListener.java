/*
 * Handles one JSON page of admin posts. On success it passes the reply and the given list to
 * PostsUtils.fillList and copies the optional config blocks into the Functions singleton.
 * Otherwise it marks the end of the posts and shows a toast. In both cases it then runs
 * AdminActivity's after-posts runnable, refreshes the adapter and clears the loading flag.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.AdminActivity;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.adapter.PostsAdapterAdmin;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.util.PostsUtils;

import java.util.List;

import org.json.JSONObject;

public class PostsAdminResponseListener implements Response.Listener<JSONObject> {

    private Context context;
    List<PostsItem> items;
    private PostsAdapterAdmin adapter;

    public PostsAdminResponseListener(Context context, PostsAdapterAdmin adapter, List<PostsItem> items) {
        this.context = context;
        this.items = items;
        this.adapter = adapter;
        // The error flag is reset when the listener is built, at request time, not when the reply
        // arrives.
        Functions.getInstance().error = false;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (response.optBoolean("success")) {
            PostsUtils.fillList(response, items);

            // Each block has its own try, so a missing key or one that is not an object skips only
            // that block. In that case the singleton keeps its old value.
            try{
                Functions.getInstance().bannerads = response.getJSONObject("banner_ads");
            }catch (Exception e){

            }
            try{
                Functions.getInstance().versioninfo = response.getJSONObject("versioninfo");
            }catch (Exception e){

            }
            try{
                Functions.getInstance().alertinfo = response.getJSONObject("alertinfo");
            }catch (Exception e){

            }
            try{
                Functions.getInstance().app_settings_from_web = response.getJSONObject("app_settings");
            }catch (Exception e){

            }
            try{
                Functions.getInstance().catResponse = response.getJSONObject("catinfo");
            }catch (Exception e){

            }

            // A JSON null reads as the string "null" through optString and ends paging. A missing
            // key reads as empty and does not end paging.
            Functions.getInstance().No_more_posts_admin = response.optString("posts").equals("null");
        } else {
            Functions.getInstance().No_more_posts_admin = true;

            // A server message takes priority. Without one, an empty page 1 means there are no
            // posts at all, and a later page means the end was reached.
            if(response.optString("message")!=null && !response.optString("message").equals("")){
                Toast.makeText(context,response.optString("message") ,Toast.LENGTH_LONG).show();
            }else if (Functions.getInstance().PageNoAdmin == 1) {
                Toast.makeText(context, "No Posts Found.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "No More Posts.", Toast.LENGTH_SHORT).show();
            }
        }
        // The runnable runs before the adapter refresh. Anything it throws is caught, so the
        // refresh and the flag reset still happen.
        try{
            AdminActivity.aactivity.runnableAfterPostsResponse.run();
        }catch (Exception e){

        }
        try{
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            // If the notify throws, the singleton is initialised again with this context and the
            // notify is tried once more, this time outside any catch.
            Functions.getInstance().initialize(context);
            adapter.notifyDataSetChanged();
        }

        Functions.getInstance().loadingMoreAdmin = false;
    }
}
