/*
 * Runnable that first receives a JSON object through init, then runs.
 */
package com.ixvotro.punjabistatus.extra;

import org.json.JSONObject;

public interface RunnableWithParams extends Runnable {
    public void init(JSONObject jsonObject);
}
