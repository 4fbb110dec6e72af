/*
 * On any JSON reply to the share request, posts MainActivity's after-share runnable to its static
 * handler. The reply's content is never read, so success and error replies are treated alike.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.MainActivity;

import org.json.JSONObject;

public class SharePlusResponseListener  implements Response.Listener<JSONObject> {

    private Context context;

    public SharePlusResponseListener(Context context) {
        this.context = context;

    }

    @Override
    public void onResponse(JSONObject response) {
        MainActivity.handler.post(MainActivity.mactivity.runnableAfterSharePlus);
    }
}
