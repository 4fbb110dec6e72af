package com.ixvotro.punjabistatus.listeners;

import android.content.Context;

import com.android.volley.Response;
import com.ixvotro.punjabistatus.extra.RunnableWithParams;

import org.json.JSONObject;

public class CommonResponseListener implements Response.Listener<JSONObject> {

    private Context context;
    private RunnableWithParams r;

    public CommonResponseListener(Context context, RunnableWithParams r) {
        this.context = context;
        this.r= r;
    }

    @Override
    public void onResponse(JSONObject response) {
        r.init(response);
        r.run();

        boolean success;
        try{
            success = response.optBoolean("success");
        }catch (Exception e){

        }
    }

}
