package com.ixvotro.punjabistatus.util;

import com.ixvotro.punjabistatus.data.CategoryItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the categories of catinfo ({"categories":[{"id","cat"}, ...]}) into CategoryItems.
 */
public class CatUtils {

    /**
     * Appends one item per category; nothing when catResponse is null (no posts answer yet).
     */
    public static void fillList(JSONObject catResponse, List<CategoryItem> out) {
        if (catResponse == null)
            return;
        JSONArray categories = catResponse.optJSONArray("categories");
        if (categories == null)
            return;
        // Iterates in the server's order, so position i in out matches category i after any
        // skipped elements.
        for (int i = 0; i < categories.length(); i++) {
            // optJSONObject yields null for elements that are not objects. Those elements are
            // skipped, so out may grow by fewer than length().
            JSONObject c = categories.optJSONObject(i);
            if (c != null)
                out.add(new CategoryItem(c.optString("id"), c.optString("cat")));
        }
    }
}
