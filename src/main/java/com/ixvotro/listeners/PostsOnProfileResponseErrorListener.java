/*
 * When loading posts for a profile fails, this callback sets ProfileActivity's static runnableTag
 * to the failure value. It then posts runnableCommon on that activity's handler.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.ProfileActivity;

public class PostsOnProfileResponseErrorListener implements Response.ErrorListener {

	private Context context;

	public PostsOnProfileResponseErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ProfileActivity.runnableTag = "AFTER_POSTS_LOAD_ON_PROFILE_FAILED";
		ProfileActivity.handler.post(ProfileActivity.runnableCommon);
	}
}
