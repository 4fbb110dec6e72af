/*
 * Passes a profile update reply to ProfileActivity: it sets the update tag and the static reply
 * text, then posts the common runnable, so both are in place when it runs. Any exception thrown
 * along the way is swallowed.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.ProfileActivity;

public class ProfileUpdateResponseListener implements Response.Listener<String> {

    private Context context;
    String item;

    public ProfileUpdateResponseListener(final Context context, String item) {
        this.context = context;
        this.item = item;
    }


    @Override
    public void onResponse(String responseUpdateProfile) {
        try {
            ProfileActivity.runnableTag = "AFTER_PROFILE_UPDATE";
            ProfileActivity.responseUpdateProfile = responseUpdateProfile;
            ProfileActivity.handler.post(ProfileActivity.runnableCommon);
        } catch (Exception ex) {
        }
    }
}
