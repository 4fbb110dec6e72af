/*
 * Binds a list of PostsItem to a RecyclerView through PostsHolderProfile rows. Each row is
 * inflated from the layout id given and receives the item at its position through bindPosts.
 */
package com.ixvotro.punjabistatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.holders.PostsHolderProfile;

import java.util.List;

public class PostsAdapterProfile extends RecyclerView.Adapter<PostsHolderProfile> {
    private final Context context;
    private final int itemLayout;
    private final List<PostsItem> items;

    public PostsAdapterProfile(Context context, int itemLayout, List<PostsItem> items) {
        this.context = context;
        this.itemLayout = itemLayout;
        // Not copied, so getItemCount and onBindViewHolder always see the caller's current list;
        // the caller must notify the adapter after changing it.
        this.items = items;
    }

    @NonNull
    @Override
    public PostsHolderProfile onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params only; attachToRoot false leaves adding the view to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new PostsHolderProfile(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostsHolderProfile holder, int position) {
        holder.bindPosts(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
