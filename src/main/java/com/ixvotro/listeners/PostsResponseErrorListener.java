package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.MainActivity;

public class PostsResponseErrorListener implements Response.ErrorListener {

	private Context context;

	public PostsResponseErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		MainActivity.mactivity.runnableReloadPostsUnsecuredUrl.run();
	}
}
