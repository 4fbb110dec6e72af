package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.AdminActivity;

public class PostsAdminResponseErrorListener implements Response.ErrorListener {

	private Context context;

	public PostsAdminResponseErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		AdminActivity.aactivity.runnableReloadPostsUnsecuredUrl.run();
	}
}
