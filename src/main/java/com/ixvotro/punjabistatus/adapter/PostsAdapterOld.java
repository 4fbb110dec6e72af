/*
 * Builds rows for a RecyclerView from a list of PostsItem. Each row inflates the layout id given
 * at construction into a PostsHolderOld, and binding hands the item at that position to bindPosts.
 */
package com.ixvotro.punjabistatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.holders.PostsHolderOld;

import java.util.List;

public class PostsAdapterOld extends RecyclerView.Adapter<PostsHolderOld> {
    private final Context context;
    private final int itemLayout;
    private final List<PostsItem> items;

    public PostsAdapterOld(Context context, int itemLayout, List<PostsItem> items) {
        this.context = context;
        this.itemLayout = itemLayout;
        // Stored by reference: size and contents are read at each call, so changes to the list
        // appear after a notify call.
        this.items = items;
    }

    @NonNull
    @Override
    public PostsHolderOld onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, since RecyclerView adds the view to
        // itself later.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new PostsHolderOld(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostsHolderOld holder, int position) {
        holder.bindPosts(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
