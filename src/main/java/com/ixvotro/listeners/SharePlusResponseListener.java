/*
 * On a successful share reply, ignores the JSON body and posts MainActivity's after-share runnable
 * to MainActivity's handler, reading that runnable from the current mactivity at call time.
 */
package com.ixvotro.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.MainActivity;

import org.json.JSONObject;

public class SharePlusResponseListener implements Response.Listener<JSONObject> {

    private Context context;

    public SharePlusResponseListener(final Context context) {
        this.context = context;
    }


    @Override
    public void onResponse(JSONObject response) {

        MainActivity.handler.post(MainActivity.mactivity.runnableAfterSharePlus);
    }
}
