/*
 * Receives failures of the share request and takes no action, so the user gets no message and no
 * screen state changes.
 */
package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvotro.punjabistatus.MainActivity;

public class SharePlusResponseErrorListener  implements Response.ErrorListener {

    private Context context;
    public SharePlusResponseErrorListener(Context context) {
        this.context = context;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // The share is not counted; nothing is sent again.
    }
}
