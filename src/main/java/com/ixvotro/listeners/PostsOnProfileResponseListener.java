/*
 * Handles a page of a user's posts for the profile screen. On success the posts are appended to
 * the list given by the caller, and the end-of-list flag is set from the "posts" value. On failure
 * the list is marked as ended and a toast tells whether nothing or nothing more was found. Either
 * way the success tag is then set and runnableCommon is posted on ProfileActivity's handler.
 */
package com.ixvotro.listeners;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.ProfileActivity;
import com.ixvotro.punjabistatus.adapter.PostsAdapterProfile;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.util.PostsUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PostsOnProfileResponseListener implements Response.Listener<JSONObject> {

	/**
	 * The constructor replaces this initial empty list with the caller's list.
	 */
	ArrayList<PostsItem> items = new ArrayList<PostsItem>();
	private Context context;
	private PostsAdapterProfile adapter;

	public PostsOnProfileResponseListener(Context context, PostsAdapterProfile adapter, ArrayList<PostsItem> items) {
		this.context = context;
		this.items = items;
		this.adapter = adapter;
		// Resets the shared error flag at construction time, before the request is answered.
		Functions.getInstance().error = false;
	}

	@Override
	public void onResponse(JSONObject response) {

		if (response.optBoolean("success")) {

			PostsUtils.fillList(response, items);
			// More pages are ruled out only when "posts" reads as the text null.
			Functions.getInstance().No_more_posts_on_profile = response.optString("posts").equals("null");
		} else {
			Functions.getInstance().No_more_posts_on_profile = true;
			// Page 1 means the user has no posts at all; any later page means the list has simply
			// ended.
			if (Functions.getInstance().PageNoProfilePosts == 1)
				Toast.makeText(context, "No Posts Found.",
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(context, "No More Posts.",
						Toast.LENGTH_SHORT).show();
		}

		// The success tag is set even after an unsuccessful response.
		try {
			ProfileActivity.runnableTag = "AFTER_POSTS_LOAD_ON_PROFILE";
			ProfileActivity.handler.post(ProfileActivity.runnableCommon);
		} catch (Exception e) {
		}
	}
}
