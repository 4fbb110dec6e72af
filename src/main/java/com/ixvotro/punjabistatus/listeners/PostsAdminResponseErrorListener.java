/*
 * On a failed admin posts request, shows an error toast, steps the admin page number back, clears
 * the loading flag and runs AdminActivity's after-posts runnable directly.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.AdminActivity;
import com.ixvotro.punjabistatus.Functions;

public class PostsAdminResponseErrorListener implements Response.ErrorListener {
    private Context context;

    public PostsAdminResponseErrorListener(Context context) {
        this.context = context;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(context, "Error! Please try again later.", Toast.LENGTH_SHORT).show();
        // The guard keeps the page number from going below zero. A failed request for page 3
        // leaves 2, and a page of 0 stays 0.
        if (Functions.getInstance().PageNoAdmin > 0)
            Functions.getInstance().PageNoAdmin--; // the same page is asked for again
        Functions.getInstance().loadingMoreAdmin = false;
        AdminActivity.aactivity.runnableAfterPostsResponse.run();
    }

}
