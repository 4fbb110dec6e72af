/*
 * When the username check request fails, this callback clears LoginActivity's in-progress flag,
 * sets the stored response to null and posts runnableAfterCheckUsername. The same runnable
 * therefore runs for both success and failure.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.LoginActivity;

public class CheckUsernameResponseErrorListener implements Response.ErrorListener {

	private Context context;

	public CheckUsernameResponseErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LoginActivity.checkusername_in_process = false;
		LoginActivity.checkusername_response = null;
		LoginActivity.handler.post(LoginActivity.runnableAfterCheckUsername);
	}
}
