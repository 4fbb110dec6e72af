/*
 * A Runnable that is first handed a JSON object through init and then run.
 */
package com.ixvotro.extra;

import org.json.JSONObject;

public interface RunnableWithParams extends Runnable{
    void init(JSONObject jObj);
}
