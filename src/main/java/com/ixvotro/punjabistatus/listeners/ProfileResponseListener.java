/*
 * Handles a successful string reply for the profile load. It stores the raw text in
 * ProfileActivity's static response field, sets the after-load tag, and posts the shared runnable,
 * which runs later on the handler's thread.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.ProfileActivity;

public class ProfileResponseListener implements Response.Listener<String> {
    private Context context;
    String item;
    public ProfileResponseListener(Context context, String item) {
        this.context=context;
        this.item=item;

    }

    @Override
    public void onResponse(String response) {


        ProfileActivity.response=response;
        ProfileActivity.runnableTag="AFTER_PROFILE_LOAD";
        ProfileActivity.handler.post(ProfileActivity.runnableCommon);

    }
}
