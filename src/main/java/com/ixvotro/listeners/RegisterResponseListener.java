/*
 * Handles a register reply by clearing LoginActivity's in-progress flag, storing the raw text in
 * LoginActivity.response and copying it to Functions.loginresponse, then posting the after-login
 * runnable once both fields hold the new text.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.LoginActivity;

public class RegisterResponseListener implements Response.Listener<String> {

    private Context context;
    String item;

    public RegisterResponseListener(final Context context, String item) {
        this.context = context;
        this.item = item;
    }


    @Override
    public void onResponse(String responseregister) {
        LoginActivity.login_in_process = false;
        LoginActivity.response = responseregister;
        Functions.loginresponse = LoginActivity.response;
        LoginActivity.handler.post(LoginActivity.runnableAfterLoginResponse);
    }
}
