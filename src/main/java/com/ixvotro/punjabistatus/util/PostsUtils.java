/*
 * Walks the posts array in order and copies each object's fields by name into a new PostsItem, so
 * list order follows the server's order.
 */
package com.ixvotro.punjabistatus.util;

import com.ixvotro.punjabistatus.data.PostsItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Turns the "posts" array of a getdata answer into PostsItems.
 */
public class PostsUtils {

    /**
     * Appends one item per element of "posts"; a JSON null (empty page) appends nothing.
     */
    public static void fillList(JSONObject response, List<PostsItem> items) {
        // response must not be null; optJSONArray returns null when "posts" is absent, a JSON null
        // or not an array, and then nothing is added.
        JSONArray posts = response.optJSONArray("posts");
        if (posts == null)
            return;
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.optJSONObject(i);
            // Elements that are not objects are skipped, so the list can grow by fewer items than
            // the array's length.
            if (p == null)
                continue;
            PostsItem item = new PostsItem();
            item.setPostid(p.optString("postid"));
            item.setType(p.optString("type"));
            item.setUserid(p.optString("userid"));
            // optString returns an empty string for a missing key, so absent text fields become ""
            // rather than null.
            item.setUsername(p.optString("username"));
            item.setFullname(p.optString("fullname"));
            item.setSaying(p.optString("saying"));
            item.setPost(p.optString("post"));
            item.setProfilepicture(p.optString("profilepicture"));
            item.setDocsverified(p.optString("docsverified"));
            item.setLikescount(p.optString("likescount", "0"));
            item.setSharescount(p.optString("sharescount", "0"));
            item.setPostliked(p.optBoolean("postliked"));
            item.setDt(p.optString("dt"));
            items.add(item);
        }
    }
}
