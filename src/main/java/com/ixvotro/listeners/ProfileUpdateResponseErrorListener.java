/*
 * On a failed profile update, sets ProfileActivity's shared tag to the update-failed value and
 * posts the common runnable to ProfileActivity's handler, which runs it on that handler's thread.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.ProfileActivity;

public class ProfileUpdateResponseErrorListener implements Response.ErrorListener {

    private Context context;

    public ProfileUpdateResponseErrorListener(final Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ProfileActivity.runnableTag = "AFTER_PROFILE_UPDATE_FAILED";
        ProfileActivity.handler.post(ProfileActivity.runnableCommon);

    }
}
