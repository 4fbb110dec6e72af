/*
 * Volley success callback for submitting a new post. It stores the response string in
 * NewPostActivity before posting runnableAfterSubmitPost on its handler.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.NewPostActivity;

public class NewPostResponseListener implements Response.Listener<String> {

	private Context context;
	String item;

	public NewPostResponseListener(Context context, String item) {
		this.context = context;
		this.item = item;
	}

	@Override
	public void onResponse(String response) {
		NewPostActivity.response = response;
		NewPostActivity.handler.post(NewPostActivity.runnableAfterSubmitPost);
	}
}
