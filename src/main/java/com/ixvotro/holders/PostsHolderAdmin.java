/*
 * Binds one post into a row of the admin list and handles the taps in it. The row lets the admin
 * restyle the post text (a random dark background, colour pickers, font cycling, size steps,
 * square or full frame), like or share the post, open the author's profile, and approve or delete
 * the post on the server. The constructor looks up the views, makes this holder the click listener
 * for most of them and applies the saved font and frame size. bindPosts then fills the views from
 * a PostsItem, and onClick ignores taps until a non-ad item has been bound. Shared state lives in
 * the Functions singleton: the post typeface, the preferences and their editor, the request queue,
 * the user identity and the open popups. Server actions post a form through Volley, and approve
 * and delete refresh AdminActivity whether the call succeeds or fails.
 */
package com.ixvotro.holders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixvotro.AdminActivity;
import com.ixvotro.punjabistatus.CustomRequest;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.MainActivity;
import com.ixvotro.R;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.extra.RunnableWithParams;
import com.ixvotro.listeners.CommonResponseErrorListener;
import com.ixvotro.listeners.CommonResponseListener;
import com.ixvotro.punjabistatus.util.CustomToastWithoutImage;
import com.ixvotro.punjabistatus.util.LoginPopup;
import com.ixvotro.punjabistatus.util.RoundedCornersTransform;
import com.ixvotro.punjabistatus.util.SharePopup;
import com.kyleduo.blurpopupwindow.library.BlurPopupWindow;
import com.shashank.sony.fancygifdialoglib.FancyGifDialog;
import com.shashank.sony.fancygifdialoglib.FancyGifDialogListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Serves as the click listener for its child views, which onClick tells apart by view id, and as
 * the listener for expansion updates of the action tray.
 */
public class PostsHolderAdmin extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
    // View holder for a post item in the admin recycler view
    private TextView post, postid,views,shares,likes, dt,fullname,username,saying,userid, pos, frameText;
    /**
     * These open the two colour pickers that onClick shows for the background and the text.
     */
    private ImageView backColorSelectorButton,textColorSelectorButton;
    /**
     * The styling buttons among these (font, size up and down, frame size) are handled in onClick
     * and the code_for_* helpers.
     */
    private ImageView imgPost,btnButtons,imgUserPic,imgDocsVerified,imgViews,imgLikes,imgShares,imgSettings, textFontsSelector,textFontPlusSelectorButton,textFontMinusSelectorButton,view_size_selector_button;
    private LinearLayout ll_itemback,ll_username,ll_postview,ll_frame_view,ll_postview_shareable,ll_img_likes,ll_img_shares,ll_approve_post,ll_delete_post;
    private FrameLayout fl_show_hide_layer;
    private ProgressBar progressBar;
    private UnifiedNativeAdView nativeAdView;
    /**
     * Context passed in by the adapter, used for resources, strings, typeface assets and toasts;
     * dialogs and popups are hosted by AdminActivity.aactivity instead.
     */
    private Context context;
    /**
     * Post last bound by bindPosts. It is null until then, and onClick returns early while it is
     * null. A like toggle edits this object in place.
     */
    private PostsItem postsItem;
    /**
     * Action tray opened and closed by btnButtons; its expansion updates rotate btnButtons.
     */
    private ExpandableLayout expandableLayout;


    /**
     * Reads the Functions singleton for the post typeface, the preferences and the screen width,
     * so those must be set up before any row is created.
     */
    public PostsHolderAdmin(Context context, View itemView) {
        super(itemView);
        this.context = context;

        // get the reference of item view's
        post = (TextView) itemView.findViewById(R.id.msg);

        // Picks a random opaque colour. The product covers 0 to 0xFFFFFE for the RGB bits, and
        // OR-ing 0xff000000 sets full alpha. The loop draws again until isColorDark accepts the
        // colour. Luminance of a uniformly random colour is symmetric around the 0.5 cut-off, so
        // about half of all draws pass and the loop ends quickly.
        int color;
        do {
            color = (int) (Math.random() * 0xFFFFFF) | 0xff000000;
        }while (!isColorDark(color));
        // The same colour goes to ll_postview once it has been looked up below, so the text and
        // its frame match.
        post.setBackgroundColor(color);


        // Uses the typeface last chosen by code_for_fonts_change, which is kept on the singleton,
        // so rows created after a font change start with the new font.
        post.setTypeface(Functions.getInstance().FontTypeFacePost);

        expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
        // The overshoot interpolator makes the tray spring slightly past its size before it
        // settles.
        expandableLayout.setInterpolator(new OvershootInterpolator());
        expandableLayout.setOnExpansionUpdateListener(this);
        btnButtons = (ImageView) itemView.findViewById(R.id.btnButtons);
        postid = (TextView) itemView.findViewById(R.id.postid);
        pos = (TextView) itemView.findViewById(R.id.pos);
        views = (TextView) itemView.findViewById(R.id.views);
        shares = (TextView) itemView.findViewById(R.id.shares);
        likes = (TextView) itemView.findViewById(R.id.likes);
        dt = (TextView) itemView.findViewById(R.id.txtPostTime);
        fullname = (TextView) itemView.findViewById(R.id.fullname);
        username = (TextView) itemView.findViewById(R.id.username);
        saying = (TextView) itemView.findViewById(R.id.saying);
        userid = (TextView) itemView.findViewById(R.id.userid);
        ll_itemback = (LinearLayout) itemView.findViewById(R.id.item_back);
        ll_username = (LinearLayout) itemView.findViewById(R.id.ll_username);
        ll_postview = (LinearLayout) itemView.findViewById(R.id.ll_postview);
        ll_postview_shareable = (LinearLayout) itemView.findViewById(R.id.ll_postview_shareable);
        fl_show_hide_layer = (FrameLayout) itemView.findViewById(R.id.fl_show_hide_layer);
        view_size_selector_button = (ImageView) itemView.findViewById(R.id.view_size_selector_button);
        // Must run after post, ll_postview_shareable and view_size_selector_button have been found
        // above. It sizes the frame from the saved preference and sets the matching expand or
        // collapse icon.
        code_for_get_view_size();
        ll_postview.setBackgroundColor(color);
        backColorSelectorButton = (ImageView) itemView.findViewById(R.id.back_color_selector_button);
        textColorSelectorButton = (ImageView) itemView.findViewById(R.id.text_color_selector_button);
        textFontsSelector = (ImageView) itemView.findViewById(R.id.text_fonts_selector_button);
        textFontMinusSelectorButton = (ImageView) itemView.findViewById(R.id.text_font_minus_selector_button);
        textFontPlusSelectorButton = (ImageView) itemView.findViewById(R.id.text_font_plus_selector_button);
        try {
            imgUserPic = (ImageView) itemView.findViewById(R.id.userProfilePic);
        } catch (Exception ex) { }
        try {
            imgDocsVerified = (ImageView) itemView.findViewById(R.id.userDocsVerified);
        } catch (Exception ex) { }
        try {
            imgViews = (ImageView) itemView.findViewById(R.id.img_views);
        } catch (Exception ex) { }
        try {
            imgLikes = (ImageView) itemView.findViewById(R.id.img_likes);

            ll_img_likes = (LinearLayout) itemView.findViewById(R.id.ll_img_likes);
        } catch (Exception ex) { }

        try {
            ll_approve_post = (LinearLayout) itemView.findViewById(R.id.ll_approve_post);
        } catch (Exception ex) { }
        try {
            ll_delete_post = (LinearLayout) itemView.findViewById(R.id.ll_delete_post);
        } catch (Exception ex) { }

        try {
            imgShares = (ImageView) itemView.findViewById(R.id.img_shares);

            ll_img_shares = (LinearLayout) itemView.findViewById(R.id.ll_img_shares);
        } catch (Exception ex) { }
        try {
            imgSettings = (ImageView) itemView.findViewById(R.id.img_settings);

        } catch (Exception ex) { }

        // Every click registered here goes to onClick below, which tells the views apart by id.
        // The text view itself gets its own listeners further down.
        btnButtons.setOnClickListener(this);
        itemView.setOnClickListener(this);

        ll_img_shares.setOnClickListener(this);
        ll_img_likes.setOnClickListener(this);
        ll_approve_post.setOnClickListener(this);
        ll_delete_post.setOnClickListener(this);
        imgSettings.setOnClickListener(this);



        backColorSelectorButton.setOnClickListener(this);
        textColorSelectorButton.setOnClickListener(this);
        textFontsSelector.setOnClickListener(this);
        textFontMinusSelectorButton.setOnClickListener(this);
        textFontPlusSelectorButton.setOnClickListener(this);
        imgUserPic.setOnClickListener(this);
        view_size_selector_button.setOnClickListener(this);
        ll_username.setOnClickListener(this);

        // Draws a black shadow with a 2 px radius, offset 2 px right and 2 px down.
        post.setShadowLayer(2, 2, 2, Color.BLACK);

        // A long press on the text cycles to the next font, the same action as the fonts button.
        post.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PostsHolderAdmin.this.code_for_fonts_change();
                return true;
            }
        });

        // A tap on the text draws a new random dark colour for both the text view and its frame,
        // the same way the constructor does.
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color;
                do {
                    color = (int) (Math.random() * 0xFFFFFF) | 0xff000000;
                }while (!isColorDark(color));
                post.setBackgroundColor(color);
                PostsHolderAdmin.this.ll_postview.setBackgroundColor(color);
            }
        });

        // Applies the saved frame size again, as code_for_get_view_size did above, but leaves the
        // icon alone. "FULL" makes the frame fill its parent and pads the text 60 px at top and
        // bottom. Any other value, including the default "SQUARE", sets the height to the screen
        // width, which makes the frame square when it spans the screen, and pads every side with
        // the left padding.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        String viewSize = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if(viewSize.equals("FULL")){
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            ll_postview_shareable.setLayoutParams(params);

            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
        }
        else {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            ll_postview_shareable.setLayoutParams(params);

            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());
        }

    }

    /**
     * Darkness is one minus the weighted luminance (0.299 R + 0.587 G + 0.114 B) over 255, and any
     * value of 0.5 or more counts as dark; alpha is ignored. Grey 0x7F7F7F gives 1 − 127/255 ≈
     * 0.502, which is dark. Grey 0x808080 gives ≈ 0.498, which is light. Pure green gives 0.413
     * (light) and pure red gives 0.701 (dark).
     */
    public boolean isColorDark(int color){
        double darkness = 1-(0.299*Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        if(darkness<0.5){
            return false; // It's a light color
        }else{
            return true; // It's a dark color
        }
    }

    /**
     * Fills the row from one post. Items typed "ad" return at once and leave every view and
     * postsItem as they were. The share and like counts go through Integer.parseInt before
     * formatting, so they must be integer strings.
     */
    public void bindPosts(PostsItem postsItem){

        if(postsItem.getType().equals("ad")){
            return;
        }
        else {

            ll_postview.setVisibility(View.VISIBLE);

            this.postsItem = postsItem;
            this.post.setText(postsItem.getPost());

            shares.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getSharescount())));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            dt.setText(postsItem.getDt());
            this.fullname.setText(postsItem.getFullname());
            this.username.setText("@" + postsItem.getUsername());
            this.saying.setText(postsItem.getSaying());

            // ic_like1 marks a post the user has liked and ic_like one they have not;
            // attemptLikePost switches between the same two drawables.
            if (postsItem.isPostliked()) {
                imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
            }
            else {
                imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
            }

            try {
                // Loads the author picture with rounded corners. onlyScaleDown means it is resized
                // to 150 by 150 only when it is larger than that. If the load fails, the bundled
                // user_pic is shown instead, loaded with NO_CACHE so Picasso's memory cache is
                // neither read nor written.
                Picasso.get()
                        .load(postsItem.getProfilepicture())
                        .resize(150,150).onlyScaleDown()
                        .placeholder(R.drawable.loading_file)
                        .transform(new RoundedCornersTransform())
                        .into(imgUserPic, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                Picasso.get()
                                        .load(R.drawable.user_pic)
                                        .resize(150,150)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .placeholder(R.drawable.loading_file)
                                        .transform(new RoundedCornersTransform())
                                        .into(imgUserPic);
                            }
                        });
            } catch (Exception ex) {
                // Shows the same fallback picture when the load call itself throws.
                Picasso.get()
                        .load(R.drawable.user_pic)
                        .resize(150,150)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.loading_file)
                        .transform(new RoundedCornersTransform())
                        .into(imgUserPic);
            }

            // Only the exact string "1" shows the verified badge. Any other value hides it, which
            // also clears a badge left from an earlier post in a recycled row.
            if (postsItem.getDocsverified().equals("1")) {
                imgDocsVerified.setVisibility(View.VISIBLE);
            }
            else {
                imgDocsVerified.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches on the id of the tapped view. The null check drops taps made before any post has
     * been bound, because most branches read postsItem.
     */
    @Override
    public void onClick(View v) {
        if(postsItem==null){
            return;
        }
        int id = v.getId();

        if ( id == R.id.btnButtons ) {
            expandableLayout.toggle();
        }

        else if (id == R.id.text_fonts_selector_button) {
            code_for_fonts_change();
        }

        else if (id == R.id.ll_approve_post) {

            // Asks for confirmation in a dialog hosted by AdminActivity.aactivity. Only the
            // positive button acts, and it sends the approval over https; Cancel does nothing.
            new FancyGifDialog.Builder(AdminActivity.aactivity)
                    .setTitle("Approve Post?")
                    .setMessage("Do you want to approve the post?")
                    .setNegativeBtnText("Cancel")
                    .setPositiveBtnBackground("#FF0000")
                    .setPositiveBtnText("Approve")
                    .setNegativeBtnBackground("#FFA9A7A8")
                    .setGifResource(R.drawable.gif1) //pass your gif, png or jpg
                    .isCancellable(true)
                    .OnPositiveClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            attemptApprovePost(true);
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                        }
                    })
                    .build();

        }

        else if (id == R.id.ll_delete_post) {

            // Works like the approve dialog: confirming sends the delete request over https, and
            // Cancel does nothing.
            new FancyGifDialog.Builder(AdminActivity.aactivity)
                    .setTitle("Delete Post?")
                    .setMessage("Do you want to delete the post?")
                    .setNegativeBtnText("Cancel")
                    .setPositiveBtnBackground("#FF0000")
                    .setPositiveBtnText("Delete")
                    .setNegativeBtnBackground("#FFA9A7A8")
                    .setGifResource(R.drawable.gif1) //pass your gif, png or jpg
                    .isCancellable(true)
                    .OnPositiveClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            attemptDeletePost(true);
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                        }
                    })
                    .build();

        }

        else if (id == R.id.ll_img_likes) {
            // When checklogin returns false, the like is toggled and sent at once. When it returns
            // true, a login popup opens instead and is stored on the singleton.
            if(!Functions.getInstance().checklogin()) {

                attemptLikePost(true);

            }else{
                Functions.getInstance().dialoglogin = new LoginPopup(AdminActivity.aactivity);
                Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                Functions.getInstance().dialoglogin.show();
            }
        }

        else if (id == R.id.ll_img_shares) {

            // Shows the overlay layer while the share popup is open. The post id is put on the
            // singleton before the popup is built, and the dismiss listener, attached after show,
            // hides the overlay again.
            fl_show_hide_layer.setVisibility(FrameLayout.VISIBLE);
            Functions.getInstance().selectedPostId = postsItem.getPostid();
            Functions.getInstance().dialogshare = new SharePopup(AdminActivity.aactivity, AdminActivity.aactivity, postsItem.getPost());
            Functions.getInstance().dialogshare.setDismissOnClickBack(true);

            Functions.getInstance().dialogshare.show();
            Functions.getInstance().dialogshare.setOnDismissListener(new BlurPopupWindow.OnDismissListener() {
                @Override
                public void onDismiss(BlurPopupWindow blurPopupWindow) {
                    fl_show_hide_layer.setVisibility(FrameLayout.GONE);
                }
            });
        }

        else if (id == R.id.img_settings) {
        }

        else if (id == R.id.back_color_selector_button) {
            // The picker starts from colour 0 when the background is not a plain ColorDrawable.
            // The chosen colour goes to both the text view and ll_postview so they stay alike, and
            // alpha editing is turned off (false).
            int oldColor = 0;
            if(post.getBackground() instanceof ColorDrawable)
                oldColor = ((ColorDrawable) post.getBackground()).getColor();

            AmbilWarnaDialog dialog = new AmbilWarnaDialog(AdminActivity.aactivity, oldColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    post.setBackgroundColor(color);
                    PostsHolderAdmin.this.ll_postview.setBackgroundColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            });
            dialog.show();
        }

        else if (id == R.id.text_color_selector_button) {
            // Starts the picker from the current text colour; Cancel leaves it unchanged.
            int oldColor = post.getCurrentTextColor();

            AmbilWarnaDialog dialog = new AmbilWarnaDialog(AdminActivity.aactivity, oldColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    post.setTextColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {

                }
            });
            dialog.show();
        }

        else if (id == R.id.text_font_plus_selector_button) {
            // Converts the pixel size to sp by dividing by scaledDensity, then adds 2/scale sp,
            // which is 2 px at any density. With scale 2 and 32 px, 16 sp becomes 17 sp. The extra
            // line spacing is fontSize / ((2/scale) × curFontSize) sp, here 17 / 16 = 1.0625 sp,
            // about 2.1 px, and it is applied with a 0.9 multiplier.
            float cur = post.getTextSize();
            float scale = context.getResources().getDisplayMetrics().scaledDensity;

            float curFontSize = cur/scale;
            float fontSize = curFontSize+2/scale;

            post.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            float lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize / ((2/scale) * curFontSize), context.getResources().getDisplayMetrics());
            post.setLineSpacing(lineSpace, 0.9f);
        }

        else if (id == R.id.text_font_minus_selector_button) {
            // The mirror of the plus button. With scale 2 and 32 px, the size goes from 16 sp to
            // 15 sp. A tap that would take the size to zero or below does nothing.
            float cur = post.getTextSize();
            float scale = context.getResources().getDisplayMetrics().scaledDensity;

            float curFontSize = cur/scale;
            float fontSize = curFontSize-2/scale;
            if (fontSize <= 0) return;

            post.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // Uses the same spacing formula as the plus branch; with scale 2 it gives 15 / 16 ≈
            // 0.94 sp.
            float lineSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize / ((2/scale) * curFontSize), context.getResources().getDisplayMetrics());
            post.setLineSpacing(lineSpace, 0.9f);
        }

        else if (id  == R.id.userProfilePic) {
            // The picture and the name row both open the author's profile, using the username and
            // user id of the bound post.
            Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
        }

        else if (id  == R.id.ll_username) {
            Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
        }

        else if (id  == R.id.view_size_selector_button) {
            code_for_view_size_selector_button();
        }
    }

    /**
     * Sizes the shareable frame from the saved POST_VIEW_SIZE and picks the toggle icon: collapse
     * when the frame is full, expand when it is square. This method only reads the preference;
     * code_for_view_size_selector_button writes it.
     */
    private void code_for_get_view_size() {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        String viewSize = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if(viewSize.equals("FULL")){
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);

            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
        }
        else {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));
            ll_postview_shareable.setLayoutParams(params);

            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());
        }
    }

    /**
     * Toggles the frame by its measured size. If the height equals the width, the frame counts as
     * square and switches to full; otherwise it switches back to square. Before the first layout
     * both sizes are 0, which also counts as square. The choice is saved so rows created later
     * start in the same mode.
     */
    private void code_for_view_size_selector_button() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        if (ll_postview_shareable.getHeight() == ll_postview_shareable.getWidth()){

            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
            // commit writes the preference synchronously, so the value is stored before the next
            // holder reads it.
            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "FULL");
            Functions.getInstance().localEditor.commit();

        }
        else {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));
            ll_postview_shareable.setLayoutParams(params);

            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());
            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "SQUARE");
            Functions.getInstance().localEditor.commit();
        }
    }

    /**
     * Advances the post font to the next entry of the fontnames array and wraps from the last
     * entry back to 0. The current index is parsed from the selected_font_id preference, so the
     * fontnames_id entry written back must be an integer string at the same position as its font.
     * With three fonts, a stored "2" gives index 0 and a stored "0" gives index 1. The new
     * typeface replaces the one on the singleton, and a toast shows the font name.
     */
    private void code_for_fonts_change() {
        String [] fonts  = context.getResources().getStringArray(R.array.fontnames);
        String [] fonts_id  = context.getResources().getStringArray(R.array.fontnames_id);

        int lastFont = fonts.length-1;
        int CurrentFont = Integer.parseInt(Functions.getInstance().localSharedPreferences.getString("selected_font_id", "0"));

        int newSelectedFontInt;

        if(CurrentFont==lastFont){
            newSelectedFontInt = 0;
        }
        else{
            newSelectedFontInt = CurrentFont+1;
        }

        Functions.getInstance().FontTypeFacePost = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fonts[newSelectedFontInt]);
        post.setTypeface(Functions.getInstance().FontTypeFacePost);
        Functions.getInstance().localEditor.putString("selected_font",fonts[newSelectedFontInt]);
        Functions.getInstance().localEditor.putString("selected_font_id",fonts_id[newSelectedFontInt]);
        Functions.getInstance().localEditor.commit();

        new CustomToastWithoutImage().Show_Toast(context, fonts[newSelectedFontInt]);
    }

    @Override
    public void onExpansionUpdate(float expansionFraction, int state) {
        Log.d("ExpandableLayout", "State: " + state);

        // Rotates the toggle button with the tray: 0 degrees when closed, 90 half way and 180 when
        // fully open.
        btnButtons.setRotation(expansionFraction * 180);
    }

    /**
     * Like Post
     *
     * @param secure use the https service url
     */
    public void attemptLikePost(boolean secure) {
        String url_service;
        // Picks the https or http base URL from the singleton and appends likepost.php.
        RequestQueue queue = Functions.getInstance().getRequestQueue();
        String url_https = Functions.getInstance().service_url_https + "likepost.php";
        String url_http = Functions.getInstance().service_url_http + "likepost.php";

        if (secure) {
            url_service = url_https;
        } else {
            url_service = url_http;
        }

        // Post params to be sent to the server
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("postid", ""+postsItem.getPostid());
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));
        // Updates the row before the request is sent: the liked flag, the icon and the count
        // change together. For example, a liked post showing "10" becomes unliked at "9" and sends
        // like=no. changeDataSet on the singleton is set in both branches. Neither response
        // listener undoes these changes.
        if (postsItem.isPostliked()){
            params.put("like", "no");
            postsItem.setPostliked(false);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
            postsItem.setLikescount(""+(Integer.parseInt(postsItem.getLikescount())-1));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.getInstance().changeDataSet = true;
        }
        else {
            params.put("like", "yes");
            postsItem.setPostliked(true);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
            postsItem.setLikescount(""+(Integer.parseInt(postsItem.getLikescount())+1));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.getInstance().changeDataSet = true;
        }
        // User identity comes from the singleton. The version code is sent only when it is
        // positive, and the key only when it is non-null and non-empty.
        params.put("userid", Functions.getInstance().userid);
        params.put("username", Functions.getInstance().username);
        if (Functions.getInstance().AppVersionCode > 0) {
            params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        }
        if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
            params.put("key", Functions.getInstance().Api_Key);
        }

        // The success runnable reads the success flag from the response that init stored; the
        // error runnable does nothing.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url_service, params,
                new CommonResponseListener(context, new RunnableWithParams() {
                    JSONObject response;

                    @Override
                    public void run() {
                        response.optBoolean("success");
                    }

                    @Override
                    public void init(JSONObject json) {
                        this.response = json;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {
                    @Override
                    public void run() {
                    }
                }));

        // Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        // The retry policy above allows 50 s for one attempt with no retries, and caching is off
        // so no stored response is reused.
        jsonReq.setShouldCache(false);
        queue.add(jsonReq);
    }

    /**
     * Approve Post
     * @param secure use the https service url
     */

    public void attemptApprovePost(boolean secure) {
        // Sends approved=1 for the bound post, with the user's id and name under the logged* keys.
        // The row itself is not changed here.
        String url_service;
        RequestQueue queue = Functions.getInstance().getRequestQueue();
        String url_https = Functions.getInstance().service_url_https + "approve.php";
        String url_http = Functions.getInstance().service_url_http + "approve.php";

        if (secure) {
            url_service = url_https;
        } else {
            url_service = url_http;
        }

        // Post params to be sent to the server
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("postid", ""+postsItem.getPostid());
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));

        params.put("approved", "1");

        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);
        if (Functions.getInstance().AppVersionCode > 0) {
            params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        }
        if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
            params.put("key", Functions.getInstance().Api_Key);
        }

        // Success and error both call AdminActivity.aactivity.refresh, so the list is refreshed
        // whatever the outcome.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url_service, params,
                new CommonResponseListener(context, new RunnableWithParams() {
                    JSONObject response;

                    @Override
                    public void run() {
                        AdminActivity.aactivity.refresh();
                    }

                    @Override
                    public void init(JSONObject json) {
                        this.response = json;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {
                    @Override
                    public void run() {
                        AdminActivity.aactivity.refresh();
                    }
                }));

        // Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        jsonReq.setShouldCache(false);
        queue.add(jsonReq);
    }

    /**
     * Delete Post
     * @param secure use the https service url
     */

    public void attemptDeletePost(boolean secure) {
        // Builds the same request as attemptApprovePost, but sends deleted=1 to deletepost.php.
        String url_service;
        RequestQueue queue = Functions.getInstance().getRequestQueue();
        String url_https = Functions.getInstance().service_url_https + "deletepost.php";
        String url_http = Functions.getInstance().service_url_http + "deletepost.php";

        if (secure) {
            url_service = url_https;
        } else {
            url_service = url_http;
        }

        // Post params to be sent to the server
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("postid", ""+postsItem.getPostid());
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));

        params.put("deleted", "1");

        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);
        if (Functions.getInstance().AppVersionCode > 0) {
            params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        }
        if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
            params.put("key", Functions.getInstance().Api_Key);
        }

        // As with approval, both outcomes refresh the admin list.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, url_service, params,
                new CommonResponseListener(context, new RunnableWithParams() {
                    JSONObject response;

                    @Override
                    public void run() {
                        AdminActivity.aactivity.refresh();
                    }

                    @Override
                    public void init(JSONObject json) {
                        this.response = json;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {
                    @Override
                    public void run() {
                        AdminActivity.aactivity.refresh();
                    }
                }));

        // Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        jsonReq.setShouldCache(false);
        queue.add(jsonReq);
    }
}
