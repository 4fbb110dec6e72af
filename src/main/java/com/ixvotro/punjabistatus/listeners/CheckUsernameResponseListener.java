/*
 * Stores the username check's string reply in LoginActivity, clears the in-process flag and posts
 * the follow-up runnable. The error listener posts that same runnable but leaves a null reply
 * instead.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.LoginActivity;

public class CheckUsernameResponseListener implements Response.Listener<String> {
    String item;

    private Context context;

    public CheckUsernameResponseListener(Context context, String item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public void onResponse(String response) {
        LoginActivity.checkusername_in_process = false;
        LoginActivity.checkusername_response = response;
        LoginActivity.handler.post(LoginActivity.runnableAfterCheckUsername);
    }

}
