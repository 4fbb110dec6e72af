/*
 * On a successful register reply, clears LoginActivity's in-progress flag and stores the raw text
 * both in LoginActivity and in the Functions singleton's loginresponse. It then posts the
 * after-login runnable; the fields are set before posting so the runnable sees them.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.LoginActivity;

public class RegisterResponseListener implements Response.Listener<String> {

    private Context context;
    String item;


    public RegisterResponseListener(Context context, String item) {
        this.context = context;
        this.item=item;
    }

    @Override
    public void onResponse(String response) {
        LoginActivity.login_in_process = false;
        LoginActivity.response = response;
        Functions.getInstance().loginresponse=response;
        LoginActivity.handler.post(LoginActivity.runnableAfterLoginResponse);

    }

}
