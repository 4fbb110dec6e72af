/*
 * Routes a profile picture upload reply to ProfileActivity: a reply whose error flag is false
 * stores the returned picid and posts the common runnable with the success tag, otherwise with the
 * failed tag. Values are written before the post so they are set when the runnable runs.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.ProfileActivity;

import org.json.JSONObject;

public class ProfilePicUploadResponseListener implements Response.Listener<JSONObject> {

    private Context context;

    public ProfilePicUploadResponseListener(final Context context) {
        this.context = context;
    }


    @Override
    public void onResponse(JSONObject response) {
        // optBoolean gives false for a missing key, so a reply without an error field counts as
        // success.
        if (!response.optBoolean("error")) {
            ProfileActivity.responseProfilePicUploadPicId = response.optString("picid");
            ProfileActivity.runnableTag = "AFTER_PROFILE_PIC_UPLOAD";
            ProfileActivity.handler.post(ProfileActivity.runnableCommon);
        } else {
            ProfileActivity.runnableTag = "AFTER_PROFILE_PIC_UPLOAD_FAILED";
            ProfileActivity.handler.post(ProfileActivity.runnableCommon);
        }
    }
}
