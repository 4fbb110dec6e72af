package com.ixvotro.punjabistatus.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixvotro.punjabistatus.data.CategoryItem;

import java.util.ArrayList;

/**
 * Spinner adapter of the new-post screen: row i shows the name of category i of the list given.
 */
public class CatAdapterNewPost extends ArrayAdapter<CategoryItem> {

    /**
     * Rows show CategoryItem.toString(), which is the category name; the open spinner uses the
     * dropdown row layout set below.
     */
    public CatAdapterNewPost(Context context, ArrayList<CategoryItem> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
