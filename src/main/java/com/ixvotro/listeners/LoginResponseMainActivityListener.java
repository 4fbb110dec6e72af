/*
 * On a successful login from MainActivity, this callback clears the in-progress flag and stores
 * the response in MainActivity and in the Functions singleton. It then posts MainActivity's
 * runnableAfterLoginResponse on its handler.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.MainActivity;

public class LoginResponseMainActivityListener implements Response.Listener<String> {

	private Context context;
	String item;

	public LoginResponseMainActivityListener(Context context, String item) {
		this.context = context;
		this.item = item;
	}

	@Override
	public void onResponse(String response) {
		MainActivity.login_in_process = false;
		MainActivity.loginResponse = response;
		Functions.getInstance().loginresponse = response;
		MainActivity.handler.post(MainActivity.runnableAfterLoginResponse);
	}
}
