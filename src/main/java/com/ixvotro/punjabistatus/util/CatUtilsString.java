package com.ixvotro.punjabistatus.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads one field ("id" or "cat") of every category of catinfo, in the server's order, so lists
 * filled for different fields line up by position.
 */
public class CatUtilsString {

    /**
     * A missing field gives "", so the position is kept. Non-object elements are skipped the same
     * way for every field, so lists filled for different fields stay aligned.
     */
    public static void fillList(JSONObject catResponse, List<String> out, String field) {
        if (catResponse == null)
            return;
        JSONArray categories = catResponse.optJSONArray("categories");
        if (categories == null)
            return;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.optJSONObject(i);
            if (c != null)
                out.add(c.optString(field));
        }
    }
}
