/*
 * Feeds a RecyclerView with one PostsHolderAdmin per PostsItem, inflating each row from the layout
 * id supplied to the constructor. Binding passes the item at the row's position to the holder's
 * bindPosts.
 */
package com.ixvotro.punjabistatus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.holders.PostsHolderAdmin;

import java.util.List;

public class PostsAdapterAdmin extends RecyclerView.Adapter<PostsHolderAdmin> {
    private final Context context;
    private final int itemLayout;
    private final List<PostsItem> items;

    public PostsAdapterAdmin(Context context, int itemLayout, List<PostsItem> items) {
        this.context = context;
        this.itemLayout = itemLayout;
        // The list is kept by reference, so item count and binding follow later changes to it once
        // the owner notifies the adapter.
        this.items = items;
    }

    @NonNull
    @Override
    public PostsHolderAdmin onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // The holder gets the constructor's context rather than the parent's, together with the
        // freshly inflated row view.
        return new PostsHolderAdmin(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostsHolderAdmin holder, int position) {
        holder.bindPosts(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
