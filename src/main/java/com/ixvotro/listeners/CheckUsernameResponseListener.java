/*
 * On a successful username check, this callback clears LoginActivity's in-progress flag, stores
 * the response string and then posts runnableAfterCheckUsername on the activity's handler. Both
 * fields are set before the post, so the runnable reads them updated.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.LoginActivity;

public class CheckUsernameResponseListener implements Response.Listener<String> {

	private Context context;
	String item;

	public CheckUsernameResponseListener(Context context, String item) {
		this.context = context;
		this.item = item;
	}

	@Override
	public void onResponse(String checkusername_response) {
		LoginActivity.checkusername_in_process = false;
		LoginActivity.checkusername_response = checkusername_response;
		LoginActivity.handler.post(LoginActivity.runnableAfterCheckUsername);
	}
}
