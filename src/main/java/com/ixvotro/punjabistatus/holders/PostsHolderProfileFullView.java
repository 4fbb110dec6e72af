/*
 * Shows one post as a styled, shareable card in a RecyclerView row and reacts to taps on the
 * card's controls. The constructor looks up the views, gives the text a random dark background,
 * applies the stored square or full card size and registers this holder as the click listener.
 * bindPosts then fills the views from a PostsItem and keeps that item for later clicks. onClick
 * sends each control to local styling (colours, font, text size, card size), to the profile or
 * share popups, or to the like, delete and push requests, which post form parameters through the
 * shared Volley queue. The font choice and card size are saved in Functions' local shared
 * preferences, so holders built later start with them.
 */
package com.ixvotro.punjabistatus.holders;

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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixvotro.punjabistatus.CustomRequest;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.ProfileActivity;
import com.ixvotro.punjabistatus.R;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.extra.RunnableWithParams;
import com.ixvotro.punjabistatus.listeners.CommonResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.CommonResponseListener;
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
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the click listener for nearly every control on the card, dispatching by view id in
 * onClick. The post text has its own tap and long-press listeners instead. As the expansion
 * listener, it turns the toggle button while the action row opens or closes.
 */
public class PostsHolderProfileFullView extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {

    /**
     * Context passed in by the creator; used for resources, strings, the font assets and toasts.
     */
    private Context context;
    /**
     * Stays null until bindPosts runs. onClick ignores every tap while it is null, and the request
     * methods read its post id and like state.
     */
    private PostsItem postsItem;
    private ExpandableLayout expandableLayout;
    private ImageView btnButtons;
    private TextView post;
    private TextView shares;
    private TextView likes;
    private TextView dt;
    private TextView views;
    private TextView pos;
    private TextView fullname;
    private TextView username;
    private TextView saying;
    private LinearLayout ll_username;
    private LinearLayout ll_postview;
    private LinearLayout ll_postview_shareable;
    /**
     * Overlay made visible while the share popup is open and hidden again when that popup is
     * dismissed.
     */
    private FrameLayout fl_show_hide_layer;
    /**
     * Its icon shows the current card size: collapse while the card is full, expand while it is
     * square.
     */
    ImageView view_size_selector_button;
    private ImageView backColorSelectorButton;

    private TextView userid;
    private TextView postid;

    /**
     * Darkness is 1 minus the Rec. 601 luma (0.299 R + 0.587 G + 0.114 B) divided by 255, and a
     * colour counts as dark at 0.5 or more. For example, 0xFF336699 gives luma 51*0.299 +
     * 102*0.587 + 153*0.114 ≈ 92.6, so darkness ≈ 1 - 0.363 = 0.637, which is dark.
     */
    private boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    public PostsHolderProfileFullView(Context context, View itemView) {
        super(itemView);
        this.context = context;
        post = itemView.findViewById(R.id.msg);

        // pick random opaque colors until a dark one is found
        int color = 0;
        int loop = 1;
        while (loop == 1) {
            // Math.random() * 0xFFFFFF truncates to a value from 0 to 0xFFFFFE. The OR sets the
            // alpha byte to 0xFF, so the colour is always opaque. The loop keeps drawing until
            // isColorDark accepts a colour, so only dark colours are applied.
            color = 0xFF000000 | (int) (Math.random() * 0xFFFFFF);
            if (isColorDark(color)) {
                post.setBackgroundColor(color);
                loop = 0;
            }
        }

        // The typeface comes from the shared Functions field that code_for_fonts_change last set,
        // so a new row uses the most recently chosen font.
        post.setTypeface(Functions.getInstance().FontTypeFacePost);

        expandableLayout = itemView.findViewById(R.id.expandable_layout);
        // With an overshoot interpolator, the action row springs a little past its end size before
        // settling.
        expandableLayout.setInterpolator(new OvershootInterpolator());
        expandableLayout.setOnExpansionUpdateListener(this);

        btnButtons = itemView.findViewById(R.id.btnButtons);
        shares = itemView.findViewById(R.id.shares);
        likes = itemView.findViewById(R.id.likes);
        dt = itemView.findViewById(R.id.txtPostTime);

        fullname = itemView.findViewById(R.id.fullname);
        username = itemView.findViewById(R.id.username);
        saying = itemView.findViewById(R.id.saying);

        ll_username = itemView.findViewById(R.id.ll_username);
        ll_postview = itemView.findViewById(R.id.ll_postview);
        ll_postview_shareable = itemView.findViewById(R.id.ll_postview_shareable);
        fl_show_hide_layer = itemView.findViewById(R.id.fl_show_hide_layer);
        view_size_selector_button = itemView.findViewById(R.id.view_size_selector_button);
        // This call has to come after post, ll_postview_shareable and view_size_selector_button
        // are found, because it sets their layout params, icon and padding.
        code_for_get_view_size();

        // The card gets the same random colour as the text, so the two match until the user
        // changes them.
        ll_postview.setBackgroundColor(color);

        backColorSelectorButton = itemView.findViewById(R.id.back_color_selector_button);
        textColorSelectorButton = itemView.findViewById(R.id.text_color_selector_button);

        textFontsSelector = itemView.findViewById(R.id.text_fonts_selector_button);
        textFontMinusSelectorButton = itemView.findViewById(R.id.text_font_minus_selector_button);
        textFontPlusSelectorButton = itemView.findViewById(R.id.text_font_plus_selector_button);

        try {
            imgUserPic = itemView.findViewById(R.id.userProfilePic);
        } catch (Exception e) {
        }

        try {
            imgDocsVerified = itemView.findViewById(R.id.userDocsVerified);
        } catch (Exception e) {
        }

        try {
            imgLikes = itemView.findViewById(R.id.img_likes);
            ll_img_likes = itemView.findViewById(R.id.ll_img_likes);
        } catch (Exception e) {
        }

        try {
            ll_delete_post = itemView.findViewById(R.id.ll_delete_post);
        } catch (Exception e) {
        }

        try {
            ll_push_post = itemView.findViewById(R.id.ll_push_post);
        } catch (Exception e) {
        }

        try {
            imgShares = itemView.findViewById(R.id.img_shares);
            ll_img_shares = itemView.findViewById(R.id.ll_img_shares);
        } catch (Exception e) {
        }

        // Each of these views sends its taps to onClick, which looks at the id. The itemView has
        // no case in the switch, so a tap on the row itself does nothing there.
        btnButtons.setOnClickListener(this);
        itemView.setOnClickListener(this);
        ll_img_shares.setOnClickListener(this);
        ll_img_likes.setOnClickListener(this);
        ll_delete_post.setOnClickListener(this);
        ll_push_post.setOnClickListener(this);

        backColorSelectorButton.setOnClickListener(this);
        textColorSelectorButton.setOnClickListener(this);

        textFontsSelector.setOnClickListener(this);
        textFontMinusSelectorButton.setOnClickListener(this);
        textFontPlusSelectorButton.setOnClickListener(this);

        imgUserPic.setOnClickListener(this);
        ll_username.setOnClickListener(this);
        view_size_selector_button.setOnClickListener(this);

        post.setShadowLayer(2, 2, 2, Color.BLACK);

        // A long press on the text moves to the next font. Returning true consumes the press, so
        // the plain click listener below does not fire after it.
        post.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                code_for_fonts_change();
                return true;
            }
        });

        // A tap on the text draws a new dark colour with the same loop as the constructor and
        // applies it to both the text and the card. It does not read postsItem, so it works before
        // binding.
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int loop = 1;
                while (loop == 1) {
                    int color = 0xFF000000 | (int) (Math.random() * 0xFFFFFF);
                    if (isColorDark(color)) {
                        post.setBackgroundColor(color);
                        ll_postview.setBackgroundColor(color);
                        loop = 0;
                    }
                }
            }
        });

        // Applies the stored size choice to the card's layout params again. FULL fills the parent;
        // anything else, the default SQUARE included, sets the height to the screen width, so the
        // card is as tall as the screen is wide.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        String POST_VIEW_SIZE = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if (POST_VIEW_SIZE.equals("FULL")) {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            ll_postview_shareable.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = Functions.getInstance().getScreenWidth();
            ll_postview_shareable.setLayoutParams(layoutParams);
        }

    }

    /**
     * Copies one PostsItem into the views and keeps it for click handling. Holders are reused, so
     * every per-post view state (delete visibility, like icon, verified badge) is set in both
     * branches here rather than left from an earlier post.
     */
    public void bindPosts(PostsItem postsItem) {
        ll_postview.setVisibility(View.VISIBLE);

        this.postsItem = postsItem;

        post.setText(postsItem.getPost());
        // Both counts have to be integer strings, because parseInt throws NumberFormatException
        // otherwise. They are shown through Functions.format.
        shares.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getSharescount())));
        likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
        dt.setText(postsItem.getDt());
        fullname.setText(postsItem.getFullname());
        username.setText("@" + postsItem.getUsername());
        saying.setText(postsItem.getSaying());

        // The delete control is shown only when the signed-in user wrote the post or is an admin.
        // The push control is set visible in both branches.
        if (postsItem.getUserid().equals(Functions.getInstance().userid) || Functions.getInstance().isadmin) {
            ll_delete_post.setVisibility(View.VISIBLE);
            ll_push_post.setVisibility(View.VISIBLE);
        } else {
            ll_delete_post.setVisibility(View.GONE);
            ll_push_post.setVisibility(View.VISIBLE);
        }

        // ic_like1 marks a post the user has liked and ic_like one they have not. attemptLikePost
        // swaps these same two drawables when the state flips.
        if (postsItem.isPostliked()) {
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
        } else {
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
        }

        try {
            // Loads the author's picture scaled down to at most 150x150 (onlyScaleDown never
            // enlarges a smaller image), with rounded corners and a loading placeholder.
            Picasso.get()
                    .load(postsItem.getProfilepicture())
                    .resize(150, 150)
                    .onlyScaleDown()
                    .placeholder(R.drawable.loading_file)
                    .transform(new RoundedCornersTransform())
                    .into(imgUserPic, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // If the download fails, the bundled user_pic drawable is loaded
                            // instead, with NO_CACHE so it is not taken from the memory cache.
                            Picasso.get()
                                    .load(R.drawable.user_pic)
                                    .resize(150, 150)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .placeholder(R.drawable.loading_file)
                                    .transform(new RoundedCornersTransform())
                                    .into(imgUserPic);
                        }
                    });
        } catch (Exception e) {
            // If starting the load throws, the same default picture is used as in the error
            // callback.
            Picasso.get()
                    .load(R.drawable.user_pic)
                    .resize(150, 150)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.loading_file)
                    .transform(new RoundedCornersTransform())
                    .into(imgUserPic);
        }

        // The verified badge is shown only when docsverified is exactly "1".
        if (postsItem.getDocsverified().equals("1")) {
            imgDocsVerified.setVisibility(View.VISIBLE);
        } else {
            imgDocsVerified.setVisibility(View.GONE);
        }

    }

    /**
     * Handles taps on the card's controls. Nothing happens until a post is bound, because the
     * request methods and the profile and share actions all read postsItem.
     */
    @Override
    public void onClick(View v) {
        if (postsItem != null) {
            switch (v.getId()) {
                case R.id.btnButtons:
                    // Opens or closes the row of action buttons. onExpansionUpdate turns
                    // btnButtons while this runs.
                    expandableLayout.toggle();
                    break;
                case R.id.back_color_selector_button:
                    // The picker starts from the text's current background colour when that
                    // background is a ColorDrawable, and from 0 otherwise.
                    int defaultColor = 0;
                    if (post.getBackground() instanceof ColorDrawable) {
                        ColorDrawable cd = (ColorDrawable) post.getBackground();
                        defaultColor = cd.getColor();
                    }
                    // The dialog is hosted by the static ProfileActivity.pactivity instead of this
                    // holder's context. Passing false turns off the alpha control, and OK
                    // recolours both the text and the card, just as a tap on the text does.
                    AmbilWarnaDialog dialogb = new AmbilWarnaDialog(ProfileActivity.pactivity, defaultColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            post.setBackgroundColor(color);
                            ll_postview.setBackgroundColor(color);
                        }
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {

                        }

                    });
                    dialogb.show();
                    break;
                case R.id.text_color_selector_button:
                    // The text colour picker starts from the current text colour and changes only
                    // the text colour. Cancel leaves it unchanged.
                    int defaultColort = post.getCurrentTextColor();
                    AmbilWarnaDialog dialogt = new AmbilWarnaDialog(ProfileActivity.pactivity, defaultColort, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            post.setTextColor(color);
                        }
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {

                        }

                    });
                    dialogt.show();
                    break;
                case R.id.text_fonts_selector_button:
                    code_for_fonts_change();
                    break;
                case R.id.view_size_selector_button:
                    code_for_view_size_selector_button();
                    break;
                case R.id.text_font_minus_selector_button:

                    // getTextSize returns pixels, so dividing by scaledDensity gives sp. The step
                    // sizefm is 2 / density sp, which is always 2 px. At density 3, a 48 px text
                    // is 16 sp, the step is about 0.667 sp, and the new size is 15.333 sp (46 px).
                    float sizetm=post.getTextSize();
                    float densitytm = context.getResources().getDisplayMetrics().scaledDensity;
                    float sizem=sizetm/densitytm;

                    float sizefm = 2 / densitytm;

                    float newSizem = sizem - (sizefm);
                    // Stops shrinking once one more step would reach zero or less, so the text
                    // size never goes non-positive.
                    if (newSizem <= 0) break;

                    post.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSizem);

                    // Extra line spacing is newSize / (step * oldSize) sp. In the example above,
                    // 15.333 / (0.667 * 16) ≈ 1.44 sp, about 4.3 px at density 3, and it is used
                    // with a 0.9 multiplier.
                    float lineAdditionaVerticalPadding =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (newSizem/(sizefm*sizem)),
                                    context.getResources().getDisplayMetrics());

                    post.setLineSpacing(lineAdditionaVerticalPadding, 0.9f);

                    break;
                case R.id.text_font_plus_selector_button:

                    // Same arithmetic as the minus case but adding the 2 px step, and there is no
                    // upper limit. At density 3, 48 px (16 sp) becomes 16.667 sp (50 px), and the
                    // extra spacing is 16.667 / (0.667 * 16) ≈ 1.56 sp.
                    float sizet=post.getTextSize();
                    float density = context.getResources().getDisplayMetrics().scaledDensity;
                    float size=sizet/density;

                    float sizefp = 2 / density;

                    float newSize = size + (sizefp);

                    post.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);

                    float lineAdditionaVerticalPaddingp =
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (newSize/(sizefp*size)),
                                    context.getResources().getDisplayMetrics());

                    post.setLineSpacing(lineAdditionaVerticalPaddingp, 0.9f);

                    break;
                case R.id.ll_img_likes:
                    // When checklogin returns false the like toggle is sent; otherwise a login
                    // popup is stored on Functions and shown, and it can be closed with back.
                    if (!Functions.getInstance().checklogin()) {
                        attemptLikePost(true);
                    } else {
                        Functions.getInstance().dialoglogin = new LoginPopup(ProfileActivity.pactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }
                    break;
                case R.id.ll_username:
                    // Opens the author's profile unless the signed-in user is the author. When no
                    // one is logged in, the profile always opens.
                    if (!(Functions.getInstance().login && (Functions.getInstance().userid.equals(postsItem.getUserid())))) {
                        Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
                    }
                    break;
                case R.id.userProfilePic:
                    // The profile picture does the same as the name row.
                    if (!(Functions.getInstance().login && (Functions.getInstance().userid.equals(postsItem.getUserid())))) {
                        Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
                    }
                    break;
                case R.id.ll_img_shares:
                    // Shows the overlay, records the post id in the shared
                    // Functions.selectedPostId, and opens a share popup with the post text. The
                    // dismiss listener hides the overlay again.
                    fl_show_hide_layer.setVisibility(View.VISIBLE);
                    Functions.getInstance().selectedPostId = postsItem.getPostid();
                    Functions.getInstance().dialogshare = new SharePopup(ProfileActivity.pactivity, ProfileActivity.pactivity, postsItem.getPost());
                    Functions.getInstance().dialogshare.setDismissOnClickBack(true);
                    Functions.getInstance().dialogshare.show();
                    Functions.getInstance().dialogshare.setOnDismissListener(new BlurPopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss(BlurPopupWindow dialog) {
                            fl_show_hide_layer.setVisibility(View.GONE);
                        }
                    });

                    break;
                case R.id.ll_delete_post:
                    // Asks for confirmation first. Only the positive button sends the delete
                    // request; Cancel and dismissing the dialog do nothing.
                    new FancyGifDialog.Builder(ProfileActivity.pactivity)
                    .setTitle("Delete Post?")
                    .setMessage("Do you want to delete the post?")
                    .setNegativeBtnText("Cancel")
                    .setPositiveBtnBackground("#FF0000")//int or resId
                    .setPositiveBtnText("Delete")
                    .setNegativeBtnBackground("#FFA9A7A8")//int or resId
                    .setGifResource(R.drawable.gif1)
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

                    break;
                case R.id.ll_push_post:
                    // Same confirmation flow as delete, but the positive button sends the push
                    // request.
                    new FancyGifDialog.Builder(ProfileActivity.pactivity)
                    .setTitle("Push Post?")
                    .setMessage("Do you want to push the post?")
                    .setNegativeBtnText("Cancel")
                    .setPositiveBtnBackground("#FF0000")//int or resId
                    .setPositiveBtnText("Push")
                    .setNegativeBtnBackground("#FFA9A7A8")//int or resId
                    .setGifResource(R.drawable.gif1)
                    .isCancellable(true)
                    .OnPositiveClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            attemptPushPost(true);
                        }
                    })
                    .OnNegativeClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                        }
                    })
                    .build();

                    break;
            }
        }
    }

    /**
     * View fields set in the constructor. Each one is used both for listener registration there
     * and in bindPosts or onClick.
     */
    private ImageView textColorSelectorButton;
    private ImageView textFontsSelector;
    private ImageView textFontMinusSelectorButton;
    private ImageView textFontPlusSelectorButton;
    private ImageView imgUserPic;
    private ImageView imgDocsVerified;
    private ImageView imgLikes;
    private LinearLayout ll_img_likes;
    private LinearLayout ll_delete_post;
    private LinearLayout ll_push_post;
    private ImageView imgShares;
    private LinearLayout ll_img_shares;

    /**
     * Applies the saved POST_VIEW_SIZE to the card. FULL fills the parent, shows the collapse icon
     * and sets 60 px top and bottom padding. Anything else makes the card square and sets all four
     * paddings to the current left padding. Both branches copy the left padding to the right.
     */
    private void code_for_get_view_size() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        String POST_VIEW_SIZE = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if (POST_VIEW_SIZE.equals("FULL")) {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(layoutParams);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
        } else {
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));
            ll_postview_shareable.setLayoutParams(layoutParams);
            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());
        }
    }

    /**
     * Toggles the card size and saves the choice. It compares the measured height and width, so a
     * square card becomes full and anything else becomes square. Before the first layout pass both
     * are 0, so the card counts as square and switches to full.
     */
    private void code_for_view_size_selector_button() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        if (ll_postview_shareable.getHeight() == ll_postview_shareable.getWidth()) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
            // commit writes the choice synchronously, so the constructor and
            // code_for_get_view_size see it the next time they read POST_VIEW_SIZE.
            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "FULL");
            Functions.getInstance().localEditor.commit();
        } else {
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
     * Moves through the fonts in the fontnames array and wraps around at the end. For example,
     * with 5 names max is 4, so stored id 2 becomes 3 and id 4 becomes 0. The id saved is taken
     * from fontnames_id at the new index and parsed on the next call, so the two arrays are read
     * as parallel, index for index.
     */
    private void code_for_fonts_change() {
        String[] allFontNames = context.getResources().getStringArray(R.array.fontnames);
        String[] allFontNamesIds = context.getResources().getStringArray(R.array.fontnames_id);
        int max = allFontNames.length - 1;
        // The stored id defaults to "0" and must parse as an int. An id above max is not wrapped
        // back and indexes past the array.
        int selected_font_id = Integer.parseInt(Functions.getInstance().localSharedPreferences.getString("selected_font_id", "0"));
        int selected_font_id_new = 0;
        if (selected_font_id == max) {
            selected_font_id_new = 0;
        } else {
            selected_font_id_new = selected_font_id + 1;
        }
        // The typeface is loaded from the asset file named in fontnames and stored on the shared
        // Functions instance, so rows built later use it as well.
        Functions.getInstance().FontTypeFacePost = Typeface.createFromAsset(context.getApplicationContext().getAssets(), allFontNames[selected_font_id_new]);
        post.setTypeface(Functions.getInstance().FontTypeFacePost);
        Functions.getInstance().localEditor.putString("selected_font", allFontNames[selected_font_id_new]);
        Functions.getInstance().localEditor.putString("selected_font_id", allFontNamesIds[selected_font_id_new]);
        Functions.getInstance().localEditor.commit();
        CustomToastWithoutImage toast = new CustomToastWithoutImage();
        // Shows the new font's file name in a toast as feedback.
        toast.Show_Toast(context, allFontNames[selected_font_id_new]);
    }

    /**
     * expansionFraction runs from 0 when collapsed to 1 when expanded, so the toggle button turns
     * from 0 to 180 degrees. Logging the state runs on every update frame.
     */
    @Override
    public void onExpansionUpdate(float expansionFraction, int state) {
        Log.d("ExpandableLayout", "State: " + state);
        btnButtons.setRotation(expansionFraction * 180);
    }

    /**
     * Toggles the like on this post and sends the new state to likepost.php. The https flag picks
     * between the HTTPS and HTTP base URLs, and every caller in this class passes true.
     */
    public void attemptLikePost(boolean https) {

        RequestQueue requestQueue = Functions.getInstance().getRequestQueue();

        String url = Functions.getInstance().service_url_https + "likepost.php";

        if (!https) {
            url = Functions.getInstance().service_url_http + "likepost.php";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("postid", postsItem.getPostid() + "");
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));
        // Updates the UI at once, before the server answers. It flips the liked flag, swaps the
        // icon and moves the count down or up by one. For example, a post with count "7" that is
        // liked becomes unliked with count "6".
        if (postsItem.isPostliked()) {
            params.put("like", "no");
            postsItem.setPostliked(false);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
            postsItem.setLikescount((Integer.parseInt(postsItem.getLikescount()) - 1) + "");
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            // Both branches raise the shared static Functions.changeDataSet flag after changing
            // the item.
            Functions.changeDataSet = true;
        } else {
            params.put("like", "yes");
            postsItem.setPostliked(true);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
            postsItem.setLikescount((Integer.parseInt(postsItem.getLikescount()) + 1) + "");
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.changeDataSet = true;
        }
        params.put("userid", Functions.getInstance().userid);
        params.put("username", Functions.getInstance().username);

        // The app version is sent only when it is positive; otherwise the parameter is left out.
        if (Functions.getInstance().AppVersionCode > 0) {
            params.put("appversioncode", Functions.getInstance().AppVersionCode + "");
        }
        params.put("key", "YOUR_API_KEY");

        // Neither the success runnable nor the error runnable changes local state, so the like
        // flip made above stays whatever the server answers.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new CommonResponseListener(context, new RunnableWithParams() {
                    JSONObject response;
                    @Override
                    public void run() {
                        // The success value is read, but the result is not used.
                        response.optBoolean("success");
                    }

                    @Override
                    public void init(JSONObject response) {
                        this.response = response;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {
                    @Override
                    public void run() {
                    }
                }));

        // Waits up to 50000 ms, makes no retries, and does not cache, so every tap sends a fresh
        // POST.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);

    }

    /**
     * Sends a delete for this post to deletepost.php, marked with deleted=1 and identified by the
     * signed-in user's id and name. Only the delete confirmation dialog calls it.
     */
    public void attemptDeletePost(boolean https) {

        RequestQueue requestQueue = Functions.getInstance().getRequestQueue();

        String url = Functions.getInstance().service_url_https + "deletepost.php";

        if (!https) {
            url = Functions.getInstance().service_url_http + "deletepost.php";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("postid", postsItem.getPostid() + "");
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));
        params.put("deleted", "1");
        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);

        if (Functions.getInstance().AppVersionCode > 0) {
            params.put("appversioncode", Functions.getInstance().AppVersionCode + "");
        }
        params.put("key", "YOUR_API_KEY");

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new CommonResponseListener(context, new RunnableWithParams() {
                    JSONObject response;
                    @Override
                    public void run() {
                        // The profile screen is refreshed after a successful response.
                        ProfileActivity.pactivity.refresh();
                    }

                    @Override
                    public void init(JSONObject response) {
                        this.response = response;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {
                    @Override
                    public void run() {
                        // The profile screen is also refreshed on error, so the list reloads from
                        // the server either way.
                        ProfileActivity.pactivity.refresh();
                    }
                }));

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);

    }

    /**
     * Asks pushall.php to push this post, sending the same identity and version fields as delete.
     * Only the push confirmation dialog calls it.
     */
    public void attemptPushPost(boolean https) {

        RequestQueue requestQueue = Functions.getInstance().getRequestQueue();

        String url = Functions.getInstance().service_url_https + "pushall.php";

        if (!https) {
            url = Functions.getInstance().service_url_http + "pushall.php";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("postid", postsItem.getPostid() + "");
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));
        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);
        if (Functions.getInstance().AppVersionCode > 0) {
            params.put("appversioncode", Functions.getInstance().AppVersionCode + "");
        }
        params.put("key", "YOUR_API_KEY");

        // Both response runnables are empty, so the UI shows no change after a push succeeds or
        // fails.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new CommonResponseListener(context, new RunnableWithParams() {
                    JSONObject response;
                    @Override
                    public void run() {
                    }

                    @Override
                    public void init(JSONObject response) {
                        this.response = response;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {
                    @Override
                    public void run() {
                    }
                }));

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsObjRequest.setShouldCache(false);
        requestQueue.add(jsObjRequest);

    }


}
