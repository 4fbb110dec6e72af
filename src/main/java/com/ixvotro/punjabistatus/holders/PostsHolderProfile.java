/*
 * Holds one post row in a profile's post grid. The constructor finds the text and image views and
 * registers the holder as their click listener. bindPosts fills the views from a PostsItem and
 * keeps that item for later clicks. Profile pictures load through Picasso at no more than 150
 * pixels square with rounded corners, and a bundled user picture is used if loading fails. Tapping
 * the message text slides ProfileActivity's full posts view in and scrolls it to this row. Tapping
 * the name, username or picture opens the author's profile, unless the logged-in user wrote the
 * post.
 */
package com.ixvotro.punjabistatus.holders;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.ProfileActivity;
import com.ixvotro.punjabistatus.R;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.util.RoundedCornersTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PostsHolderProfile extends RecyclerView.ViewHolder implements View.OnClickListener{

   private TextView post,views,dt,fullname,username;
    private ImageView imgUserPic, imgDocsVerified;
    private PostsItem postsItem;

    private Context context;

    public PostsHolderProfile(Context context, View v) {
        super(v);
        this.context = context;

        post = (TextView) v.findViewById(R.id.msg);
        // The post text uses the shared typeface held by the Functions singleton.
        post.setTypeface(Functions.getInstance().FontTypeFace);
        dt = (TextView) v.findViewById(R.id.txtPostTime);
        fullname = (TextView) v.findViewById(R.id.fullname);
        username = (TextView) v.findViewById(R.id.username);
        try {
            imgUserPic = (ImageView) v.findViewById(R.id.userProfilePic);
        }catch (Exception e){

        }
        try {
            imgDocsVerified = (ImageView) v.findViewById(R.id.userDocsVerified);
        }catch (Exception e){

        }

        // One listener serves all four views; onClick tells them apart by view id.
        post.setOnClickListener(this);
        fullname.setOnClickListener(this);
        username.setOnClickListener(this);
        imgUserPic.setOnClickListener(this);
    }

    public void bindPosts(PostsItem postsItem) {
        // The item is kept so that onClick can read the username and user id of the row that was
        // bound most recently.
        this.postsItem =postsItem;
        post.setText( postsItem.getPost() );
        dt.setText( postsItem.getDt());
        fullname.setText(postsItem.getFullname());
        username.setText("@"+postsItem.getUsername());

        try {
            // onlyScaleDown leaves images smaller than 150 pixels at their own size. If the
            // request fails, onError loads the bundled picture and skips the memory cache.
            Picasso.get().load(postsItem.getProfilepicture()).resize(150, 150).onlyScaleDown().placeholder(R.drawable.loading_file).transform(new RoundedCornersTransform()).into(imgUserPic, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    Picasso.get().load(R.drawable.user_pic).resize(150, 150).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.loading_file).transform(new RoundedCornersTransform()).into(imgUserPic);
                }
            });
        }catch (Exception e){
            // This loads the same fallback picture when building the request itself throws.
            Picasso.get().load(R.drawable.user_pic).resize(150, 150).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(R.drawable.loading_file).transform(new RoundedCornersTransform()).into(imgUserPic);
        }
        // Only the exact string "1" shows the verified badge; any other value hides it.
        // getDocsverified must not return null here.
        if (postsItem.getDocsverified().equals("1")){
            imgDocsVerified.setVisibility(View.VISIBLE);
        }else{
            imgDocsVerified.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg:

                YoYo.with(Techniques.SlideInLeft).duration(200).onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // This runs when the slide animation starts, so the full view appears as
                        // it slides in.
                        ProfileActivity.pactivity.ll_user_posts_view.setVisibility(View.VISIBLE);
                        // getAdapterPosition gives this row's current position, so the full view
                        // opens on the same post.
                        ProfileActivity.pactivity.itcItemsFullView.scrollToPosition(getAdapterPosition());
                    }
                }).playOn(ProfileActivity.pactivity.ll_user_posts_view);

                break;
            default:
                // The profile opens when nobody is logged in, or when the post's user id differs
                // from the logged-in user's id. Tapping one's own post therefore does nothing. The
                // if covers only the next line.
                if(!Functions.getInstance().login || !Functions.getInstance().userid.equals(postsItem.getUserid()) )
                Functions.getInstance().ShowUserProfile(postsItem.getUsername(),postsItem.getUserid());
                break;
        }

    }
}
