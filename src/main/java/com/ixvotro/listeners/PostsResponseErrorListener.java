/*
 * Handles a failed request for the main posts feed. It shows a custom error toast with the given
 * context and then calls getdataFailed on the running MainActivity instance, held in the static
 * mactivity field.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.MainActivity;
import com.ixvotro.punjabistatus.util.CustomToastWithoutImage;

public class PostsResponseErrorListener implements Response.ErrorListener {

	private Context context;

	public PostsResponseErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		new CustomToastWithoutImage().Show_Toast(context, "Error! Please try again later.");
		MainActivity.mactivity.getdataFailed();
	}
}
