/*
 * Volley error callback for a login request sent from MainActivity. It only resets MainActivity's
 * in-progress flag; no runnable is posted.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.MainActivity;

public class LoginResponseMainActivityErrorListener implements Response.ErrorListener {

	private Context context;

	public LoginResponseMainActivityErrorListener(Context context) {
		this.context = context;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		MainActivity.login_in_process = false; // the renewal ends quietly; the stored login stays
	}
}
