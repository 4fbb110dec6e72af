/*
 * Holds the views of one post row on a profile screen, binds a PostsItem to them and reacts to
 * taps. Setup and binding follow the main feed row: the views are looked up once, the texts are
 * set, Picasso loads a rounded picture at up to 150 by 150 with the bundled default as fallback,
 * and the badge is shown only for "1". A tap on the post text slides in ProfileActivity's full
 * posts view at this row's position. Taps on the names or picture open the poster's profile,
 * unless the poster is the logged-in user.
 */
package com.ixvotro.holders;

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
import com.ixvotro.R;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.util.RoundedCornersTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class PostsHolderProfile extends RecyclerView.ViewHolder implements
		View.OnClickListener {

	private TextView post, dt, fullname, username, views;
	/**
	 * Filled by bindPosts; onClick reads the user name and id from it.
	 */
	private PostsItem postsItem;
	private Context context;
	private ImageView imgUserPic;
	private ImageView imgDocsVerified;

	@SuppressWarnings("deprecation")
	public PostsHolderProfile(Context context, View postView) {
		super(postView);
		this.context = context;
		post = (TextView) postView.findViewById(R.id.msg);
		post.setTypeface(Functions.getInstance().FontTypeFace);
		dt = (TextView) postView.findViewById(R.id.txtPostTime);
		fullname = (TextView) postView.findViewById(R.id.fullname);
		username = (TextView) postView.findViewById(R.id.username);
		try {
			imgUserPic = (ImageView) postView.findViewById(R.id.userProfilePic);
		}
		catch (Exception e){

		}
		try {
			imgDocsVerified = (ImageView) postView.findViewById(R.id.userDocsVerified);
		}
		catch (Exception e){

		}
		post.setOnClickListener(this);
		fullname.setOnClickListener(this);
		username.setOnClickListener(this);
		imgUserPic.setOnClickListener(this);
	}

	public void bindPosts(PostsItem item) {
		postsItem = item;
		post.setText(item.getPost());
		dt.setText(item.getDt());
		fullname.setText(item.getFullname());
		username.setText("@" + item.getUsername());
		try {
			// A failed download triggers onError, which swaps in the default picture without
			// caching it in memory.
			Picasso.get().load(item.getProfilepicture()).resize(150, 150).onlyScaleDown()
			.placeholder(R.drawable.loading_file)
					.transform(new RoundedCornersTransform())
					.into(imgUserPic, new Callback(){
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError(Exception e) {
							// Fall back to the default user picture
							Picasso.get().load(R.drawable.user_pic).resize(150, 150)
									.memoryPolicy(MemoryPolicy.NO_CACHE)
									.placeholder(R.drawable.loading_file)
									.transform(new RoundedCornersTransform())
									.into(imgUserPic);
						}
					});
		}
		catch (Exception e){
			// Used when building the request throws before Picasso starts loading.
			Picasso.get().load((R.drawable.user_pic)).resize(150,150)
					.memoryPolicy(MemoryPolicy.NO_CACHE)
					.placeholder(R.drawable.loading_file)
					.transform(new RoundedCornersTransform())
					.into(imgUserPic);
		}
		// Any value other than "1" hides the badge with GONE, so no space is left for it.
		if (item.getDocsverified().equals("1"))
			imgDocsVerified.setVisibility(View.VISIBLE);
		else
			imgDocsVerified.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

		if(v.getId()==R.id.msg) {
			YoYo.with(Techniques.SlideInLeft)
					.duration(200)
					.onStart(new YoYo.AnimatorCallback() {
						@Override
						public void call(Animator animator) {
							// Done as the 200 ms slide-in begins: the full posts view is shown and
							// its list scrolls to the adapter position of the tapped row.
							ProfileActivity.pactivity.ll_user_posts_view.setVisibility(View.VISIBLE);
							ProfileActivity.pactivity.itcItemsFullView.scrollToPosition(getAdapterPosition());
						}
					}).playOn(ProfileActivity.pactivity.ll_user_posts_view);
		}
		else{
			// Do not open the profile of the logged-in user from their own posts
			if(!(Functions.getInstance().login && Functions.getInstance().userid.equals(postsItem.getUserid())))
				Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
		}
	}
}
