/*
 * Shows one post in a RecyclerView row and lets the user restyle its text for sharing: background
 * and text colour, font, text size, and a square or full-height frame. The constructor looks up
 * the row's views and picks a random dark background. It registers the holder as click listener
 * for most controls and sizes the shareable frame from the saved POST_VIEW_SIZE preference.
 * bindPosts fills texts and icons from a PostsItem and keeps it, and onClick does nothing until
 * that item is set. Likes, deletes and pushes are sent as Volley POST requests through the shared
 * queue on the Functions singleton, which also holds the saved font and size preferences read by
 * every row.
 */
package com.ixvotro.punjabistatus.holders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixvotro.punjabistatus.CustomRequest;
import com.ixvotro.punjabistatus.Functions;
import com.ixvotro.punjabistatus.MainActivity;
import com.ixvotro.punjabistatus.R;
import com.ixvotro.punjabistatus.data.PostsItem;
import com.ixvotro.punjabistatus.extra.RunnableWithParams;
import com.ixvotro.punjabistatus.listeners.CommonResponseErrorListener;
import com.ixvotro.punjabistatus.listeners.CommonResponseListener;
import com.ixvotro.punjabistatus.util.CustomToastWithoutImage;
import com.ixvotro.punjabistatus.util.LoginPopup;
import com.ixvotro.punjabistatus.util.RoundedCornersTransform;
import com.ixvotro.punjabistatus.util.SettingsPopup;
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
 * Serves as click listener for its own row controls and as expansion listener for the button
 * drawer; postsItem stays null until bindPosts receives a non-ad item, so every click before that
 * is ignored.
 */
public class PostsHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
    private Context context;
    private TextView post;
    private ExpandableLayout expandableLayout;
    private ImageView btnButtons;
    private TextView postid;
    private TextView pos;
    private TextView views;
    private TextView shares;
    private TextView likes;
    private TextView dt;
    private TextView fullname;
    private TextView username;
    private TextView saying;
    private TextView userid;
    private LinearLayout ll_itemback;
    private LinearLayout ll_username;
    private LinearLayout ll_postview;
    private LinearLayout ll_postview_shareable;
    private FrameLayout fl_show_hide_layer;
    private ImageView view_size_selector_button;
    private ImageView backColorSelectorButton;
    private ImageView textColorSelectorButton;
    private ImageView textFontsSelector;
    private ImageView textFontMinusSelectorButton;
    private ImageView textFontPlusSelectorButton;
    /**
     * Set only by bindPosts for items whose type is not "ad"; onClick and the three attempt
     * methods read the post id, counts and like state from it.
     */
    private PostsItem postsItem;
    private TextView frameText;
    private ImageView imgPost;
    private ImageView imgUserPic;
    private ImageView imgDocsVerified;
    private ImageView imgViews;
    private ImageView imgLikes;
    private LinearLayout ll_img_likes;
    private LinearLayout ll_delete_post;
    private LinearLayout ll_push_post;
    private ImageView imgShares;
    private LinearLayout ll_img_shares;
    private ImageView imgSettings;
    private ProgressBar progressBar;
    private UnifiedNativeAdView nativeAdView;
    private LinearLayout ll_frame_view;

    /**
     * Computes perceived brightness with the weights 0.299 red, 0.587 green and 0.114 blue, and
     * ignores alpha. Pure red gives darkness 1 - 0.299 = 0.701, so it counts as dark; white gives
     * 0, so it is light; grey 128 gives 1 - 128/255 ≈ 0.498, so it is light. A darkness of exactly
     * 0.5 counts as dark.
     */
    public boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    /**
     * The context is used for resources, assets and toasts, while dialogs and popups are built on
     * MainActivity.mactivity. The post typeface comes from the shared FontTypeFacePost, so rows
     * created after a font change start with the new font.
     */
    public PostsHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.post = (TextView) view.findViewById(R.id.msg);

        // generate only random dark color
        int randomColor;
        // Math.random() is below 1, so the product is in 0..0xFFFFFE and only fills the RGB bits;
        // OR-ing 0xFF000000 makes the colour fully opaque. The loop draws again until isColorDark
        // accepts the colour.
        do {
            randomColor = (int) (Math.random() * 0xFFFFFF) | 0xFF000000; // alpha
        } while(!isColorDark(randomColor));

        // The same colour is applied to ll_postview a few lines below, so the text and its
        // surrounding frame match.
        this.post.setBackgroundColor(randomColor);

        this.post.setTypeface(Functions.getInstance().FontTypeFacePost);
        expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout);
        expandableLayout.setInterpolator(new OvershootInterpolator());
        expandableLayout.setOnExpansionUpdateListener(this);
        btnButtons = (ImageView) view.findViewById(R.id.btnButtons);
        postid = (TextView) view.findViewById(R.id.postid);
        pos = (TextView) view.findViewById(R.id.pos);
        views = (TextView) view.findViewById(R.id.views);
        shares = (TextView) view.findViewById(R.id.shares);
        likes = (TextView) view.findViewById(R.id.likes);
        dt = (TextView) view.findViewById(R.id.txtPostTime);
        fullname = (TextView) view.findViewById(R.id.fullname);
        username = (TextView) view.findViewById(R.id.username);
        saying = (TextView) view.findViewById(R.id.saying);
        userid = (TextView) view.findViewById(R.id.userid);
        ll_itemback = (LinearLayout) view.findViewById(R.id.item_back);
        ll_username = (LinearLayout) view.findViewById(R.id.ll_username);
        ll_postview = (LinearLayout) view.findViewById(R.id.ll_postview);
        ll_postview_shareable = (LinearLayout) view.findViewById(R.id.ll_postview_shareable);
        fl_show_hide_layer = (FrameLayout) view.findViewById(R.id.fl_show_hide_layer);
        view_size_selector_button = (ImageView) view.findViewById(R.id.view_size_selector_button);
        // This must run after post, ll_postview_shareable and view_size_selector_button are looked
        // up, because it reads and changes all three; it also sets the expand or collapse icon to
        // match the saved size.
        code_for_get_view_size();
        ll_postview.setBackgroundColor(randomColor);
        backColorSelectorButton = (ImageView) view.findViewById(R.id.back_color_selector_button);
        textColorSelectorButton = (ImageView) view.findViewById(R.id.text_color_selector_button);
        textFontsSelector = (ImageView) view.findViewById(R.id.text_fonts_selector_button);
        textFontMinusSelectorButton = (ImageView) view.findViewById(R.id.text_font_minus_selector_button);
        textFontPlusSelectorButton = (ImageView) view.findViewById(R.id.text_font_plus_selector_button);
        try {
            imgUserPic = (ImageView) view.findViewById(R.id.userProfilePic);
        } catch (Exception ex) {
        }

        try {
            imgDocsVerified = (ImageView) view.findViewById(R.id.userDocsVerified);
        } catch (Exception ex) {
        }

        try {
            imgViews = (ImageView) view.findViewById(R.id.img_views);
        } catch (Exception ex) {
        }

        try {
            imgLikes = (ImageView) view.findViewById(R.id.img_likes);
            ll_img_likes = (LinearLayout) view.findViewById(R.id.ll_img_likes);
        } catch (Exception ex) {
        }

        try {
            ll_delete_post = (LinearLayout) view.findViewById(R.id.ll_delete_post);
        } catch (Exception ex) {
        }

        try {
            ll_push_post = (LinearLayout) view.findViewById(R.id.ll_push_post);
        } catch (Exception ex) {
        }

        try {
            imgShares = (ImageView) view.findViewById(R.id.img_shares);
            ll_img_shares = (LinearLayout) view.findViewById(R.id.ll_img_shares);
        } catch (Exception ex) {
        }

        try {
            imgSettings = (ImageView) view.findViewById(R.id.img_settings);
        } catch (Exception ex) {
        }

        // Every view wired here must exist in the row layout. A lookup that finds nothing leaves
        // its field null, and the setOnClickListener call on it would throw.
        btnButtons.setOnClickListener(this);
        view.setOnClickListener(this);
        ll_img_shares.setOnClickListener(this);
        ll_img_likes.setOnClickListener(this);
        ll_delete_post.setOnClickListener(this);
        ll_push_post.setOnClickListener(this);
        imgSettings.setOnClickListener(this);
        backColorSelectorButton.setOnClickListener(this);
        textColorSelectorButton.setOnClickListener(this);
        textFontsSelector.setOnClickListener(this);
        textFontMinusSelectorButton.setOnClickListener(this);
        textFontPlusSelectorButton.setOnClickListener(this);
        imgUserPic.setOnClickListener(this);
        view_size_selector_button.setOnClickListener(this);
        ll_username.setOnClickListener(this);

        // Draws a black shadow with radius 2 px, offset 2 px right and 2 px down, behind the post
        // text.
        this.post.setShadowLayer(2, 2, 2, Color.BLACK);

        // A long press cycles to the next font, the same as the fonts button. Returning true
        // consumes the event, so the tap listener below does not also change the colour.
        this.post.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                code_for_fonts_change();

                return true;
            }
        });

        // Each tap on the text picks a new random dark colour, using the same loop as the
        // constructor, and applies it to both the text and its frame. The post view has its own
        // listener, so taps on it never reach the holder's onClick.
        this.post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // generate only random dark color
                int randomColor;
                do {
                    randomColor = (int) (Math.random() * 0xFFFFFF) | 0xFF000000; // alpha
                } while(!isColorDark(randomColor));

                PostsHolder.this.post.setBackgroundColor(randomColor);
                PostsHolder.this.ll_postview.setBackgroundColor(randomColor);
            }
        });

        // Any saved value other than "FULL", including the default "SQUARE", gives a square frame
        // whose height equals the screen width. In square mode the top and bottom padding are set
        // to the left padding, so all four sides match. Full mode uses MATCH_PARENT height with 60
        // px of padding above and below.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        String post_view_size = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if (!post_view_size.equals("FULL")) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            ll_postview_shareable.setLayoutParams(params);
            this.post.setPadding(this.post.getPaddingLeft(), this.post.getPaddingLeft(), this.post.getPaddingLeft(), this.post.getPaddingLeft());
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ll_postview_shareable.setLayoutParams(params);
            this.post.setPadding(this.post.getPaddingLeft(), 60, this.post.getPaddingLeft(), 60);
        }

    }

    /**
     * Items of type "ad" leave the row as it is and do not replace postsItem. For other items the
     * share and like counts are parsed with Integer.parseInt, so an empty or non-numeric count
     * string throws NumberFormatException here.
     */
    public void bindPosts(PostsItem item) {

        if(item.getType().equals("ad")) {

        } else {

            ll_postview.setVisibility(View.VISIBLE);
            postsItem = item;
            post.setText(postsItem.getPost());
            shares.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getSharescount())));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            dt.setText(postsItem.getDt());
            fullname.setText(postsItem.getFullname());
            username.setText("@" + postsItem.getUsername());
            saying.setText(postsItem.getSaying());

            // Delete and push controls are visible only when the post's user id equals the
            // signed-in user id or the user is an admin; rows are reused, so both branches must
            // set visibility explicitly.
            if (postsItem.getUserid().equals(Functions.getInstance().userid) || Functions.getInstance().isadmin) {
                ll_delete_post.setVisibility(View.VISIBLE);
                ll_push_post.setVisibility(View.VISIBLE);
            } else {
                ll_delete_post.setVisibility(View.GONE);
                ll_push_post.setVisibility(View.GONE);
            }

            // The filled like icon marks a post this user has liked. attemptLikePost swaps the
            // same two drawables when the user toggles.
            if (postsItem.isPostliked()) {
                imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
            } else {
                imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
            }

            try {

                // Loads the author's picture, shrinking it to fit 150 by 150 only when it is
                // larger (onlyScaleDown never enlarges), and shows loading_file until it arrives.
                // If the download or decode fails, the error callback loads the bundled user_pic
                // instead.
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

                                // The fallback skips the memory cache for both reading and
                                // writing, so it is always decoded fresh from the resource.
                                Picasso.get()
                                        .load(R.drawable.user_pic)
                                        .resize(150, 150)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .placeholder(R.drawable.loading_file)
                                        .transform(new RoundedCornersTransform())
                                        .into(imgUserPic);

                            }
                        });

            } catch (Exception ex) {

                // Uses the same fallback when load() throws before any request starts, for example
                // when the picture path is rejected as invalid.
                Picasso.get()
                        .load(R.drawable.user_pic)
                        .resize(150, 150)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .placeholder(R.drawable.loading_file)
                        .transform(new RoundedCornersTransform())
                        .into(imgUserPic);

            }

            // The verified badge shows only when the flag is exactly the string "1"; any other
            // value hides it.
            if (postsItem.getDocsverified().equals("1")) {
                imgDocsVerified.setVisibility(View.VISIBLE);
            } else {
                imgDocsVerified.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Dispatches on the clicked view's id. The whole body is skipped while postsItem is null,
     * which means before the first bindPosts with a non-ad item.
     */
    @Override
    public void onClick(View view) {

        if (postsItem != null) {
            switch (view.getId()) {

                case R.id.btnButtons:
                    // Opens or closes the drawer of styling buttons; onExpansionUpdate rotates
                    // btnButtons while it animates.
                    expandableLayout.toggle();
                    break;

                case R.id.back_color_selector_button:

                    // The colour picker starts from the current background when that background is
                    // a plain ColorDrawable, which it is after any setBackgroundColor. Otherwise
                    // it starts from 0, which is transparent black.
                    int currentBackColor = 0;
                    if (post.getBackground() instanceof ColorDrawable) {
                        ColorDrawable cd = (ColorDrawable) post.getBackground();
                        currentBackColor = cd.getColor();
                    }
                    // The false argument hides the alpha slider in AmbilWarnaDialog. Cancelling
                    // leaves the colour unchanged.
                    AmbilWarnaDialog backColorPickerDialog = new AmbilWarnaDialog(MainActivity.mactivity, currentBackColor, false,
                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }

                                @Override
                                public void onOk(AmbilWarnaDialog dialog, int color) {
                                    // A chosen colour is applied to both the text and ll_postview,
                                    // keeping them matched as the random colours are.
                                    PostsHolder.this.post.setBackgroundColor(color);
                                    PostsHolder.this.ll_postview.setBackgroundColor(color);
                                }
                            });
                    backColorPickerDialog.show();

                    break;

                case R.id.text_color_selector_button:

                    // The picker starts from the current text colour, and only OK changes it.
                    int initialTextColor = post.getCurrentTextColor();
                    AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(MainActivity.mactivity, initialTextColor, false,
                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {
                                }

                                @Override
                                public void onOk(AmbilWarnaDialog dialog, int color) {
                                    post.setTextColor(color);
                                }
                            });
                    colorPickerDialog.show();

                    break;

                case R.id.text_fonts_selector_button:

                    code_for_fonts_change();

                    break;

                case R.id.text_font_minus_selector_button:

                    // getTextSize is in pixels, so dividing by scaledDensity gives sp, and the
                    // step of 2/scaledDensity sp is exactly 2 px. Example with scaledDensity 3 and
                    // 48 px text: base 16 sp, step ≈ 0.667 sp, new size ≈ 15.333 sp = 46 px. The
                    // extra line spacing is 15.333 / (0.667 × 16) = 1.4375 sp, which is ≈ 4.31 px,
                    // with a multiplier of 0.9.
                    float baseFontSize = post.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
                    float step = 2 / context.getResources().getDisplayMetrics().scaledDensity;
                    float decreasedFontSize = baseFontSize - step;
                    // Stops shrinking once the result would be zero or below, which happens when
                    // the text is already 2 px or less.
                    if (decreasedFontSize <= 0) break;
                    post.setTextSize(TypedValue.COMPLEX_UNIT_SP, decreasedFontSize);
                    float lineSpacingPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            decreasedFontSize / (step * baseFontSize), context.getResources().getDisplayMetrics());
                    post.setLineSpacing(lineSpacingPixels, 0.9f);

                    break;

                case R.id.text_font_plus_selector_button:

                    // Mirrors the minus button with no upper limit. At scaledDensity 3 and 48 px,
                    // the size becomes ≈ 16.667 sp = 50 px, and the spacing becomes 16.667 /
                    // 10.667 ≈ 1.5625 sp ≈ 4.69 px, with multiplier 0.9.
                    float baseFontSize1 = post.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
                    float step1 = 2 / context.getResources().getDisplayMetrics().scaledDensity;
                    float increasedFontSize1 = baseFontSize1 + step1;
                    post.setTextSize(TypedValue.COMPLEX_UNIT_SP, increasedFontSize1);
                    float lineSpacingPixels1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            increasedFontSize1 / (step1 * baseFontSize1), context.getResources().getDisplayMetrics());
                    post.setLineSpacing(lineSpacingPixels1, 0.9f);

                    break;

                case R.id.view_size_selector_button:
                    // Switches between square and full height based on the frame's current
                    // measured size, and saves the choice.
                    code_for_view_size_selector_button();
                    break;

                case R.id.ll_username:
                    // The username row and the profile picture both open the same author profile.
                    Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
                    break;

                case R.id.userProfilePic:
                    Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
                    break;

                case R.id.ll_push_post:

                    // Asks for confirmation first; the push request is sent only from the positive
                    // button, and the negative button does nothing.
                    new FancyGifDialog.Builder(MainActivity.mactivity)
                            .setTitle("Push Post?")
                            .setMessage("Do you want to push the post?")
                            .setNegativeBtnText("Cancel")
                            .setPositiveBtnBackground("#FF0000")
                            .setPositiveBtnText("Push")
                            .setNegativeBtnBackground("#FFA9A7A8")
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

                case R.id.ll_delete_post:

                    // Asks for confirmation first; only the positive button sends the delete
                    // request, which refreshes the main activity's list whether it succeeds or
                    // fails.
                    new FancyGifDialog.Builder(MainActivity.mactivity)
                            .setTitle("Delete Post?")
                            .setMessage("Do you want to delete the post?")
                            .setNegativeBtnText("Cancel")
                            .setPositiveBtnBackground("#FF0000")
                            .setPositiveBtnText("Delete")
                            .setNegativeBtnBackground("#FFA9A7A8")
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

                case R.id.ll_img_likes:
                    // When checklogin() returns false the like is toggled and sent. Otherwise a
                    // LoginPopup is shown that closes on back, and it is kept on the singleton as
                    // dialoglogin.
                    if (!Functions.getInstance().checklogin()) {
                        attemptLikePost(true);
                    } else {
                        Functions.getInstance().dialoglogin = new LoginPopup(MainActivity.mactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }

                    break;

                case R.id.img_settings:
                    // Both the context and the activity argument are the static main activity
                    // instance.
                    SettingsPopup settingsPopup = new SettingsPopup(MainActivity.mactivity, MainActivity.mactivity);
                    settingsPopup.setDismissOnClickBack(true);
                    settingsPopup.show();
                    break;
                case R.id.ll_img_shares:
                    // Shows the overlay layer while the share popup is open, and the dismiss
                    // listener hides it again. The post id is stored on the singleton as
                    // selectedPostId, and the post text is passed to SharePopup.
                    fl_show_hide_layer.setVisibility(View.VISIBLE);
                    Functions.getInstance().selectedPostId = postsItem.getPostid();
                    Functions.getInstance().dialogshare = new SharePopup(MainActivity.mactivity, MainActivity.mactivity, postsItem.getPost());
                    Functions.getInstance().dialogshare.setDismissOnClickBack(true);
                    Functions.getInstance().dialogshare.show();
                    Functions.getInstance().dialogshare.setOnDismissListener(new BlurPopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss(BlurPopupWindow popup) {
                            fl_show_hide_layer.setVisibility(View.GONE);
                        }
                    });


                    break;

            }

        }

    }

    /**
     * Applies the saved POST_VIEW_SIZE preference. "FULL" gives a full-height frame, the collapse
     * icon and 60 px vertical padding. Any other value gives a square frame as tall as the screen
     * is wide, the expand icon and equal padding on all sides taken from the left padding.
     */
    private void code_for_get_view_size() {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        String post_view_size = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if (post_view_size.equals("FULL")) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());
        }

    }

    /**
     * Chooses the new size from the frame's measured height and width rather than from the
     * preference. Example on a 1080 px wide screen: a 1080 × 1080 square switches to full height
     * and saves "FULL", and any other shape returns to 1080 px high and saves "SQUARE". Before the
     * first layout both sizes are 0, so they count as square.
     */
    private void code_for_view_size_selector_button() {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        // a square view switches to full size, anything else back to square
        if (ll_postview_shareable.getHeight() == ll_postview_shareable.getWidth()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);

            // commit writes synchronously, so holders created next read the new size in their
            // constructor.
            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "FULL");
            Functions.getInstance().localEditor.commit();
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());

            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "SQUARE");
            Functions.getInstance().localEditor.commit();
        }

    }

    /**
     * Steps the shared post font to the next entry of the fontnames asset array, applies it to
     * this row, saves it, and shows its asset name in a toast. Other rows already on screen keep
     * their typeface, while later rows pick up the new one from FontTypeFacePost.
     */
    private void code_for_fonts_change() {
        int currentFont = 0;

        final String[] fontsAssets = context.getResources().getStringArray(R.array.fontnames);
        final String[] fontTitles = context.getResources().getStringArray(R.array.fontnames_id);

        int last = fontsAssets.length - 1;
        // The saved id is parsed as an int index, default "0"; a non-numeric value throws
        // NumberFormatException. An index above the last entry would make fontsAssets[currentFont]
        // throw.
        int currentId = Integer.parseInt(Functions.getInstance().localSharedPreferences.getString("selected_font_id", "0"));
        // cycle to the next font, wrapping around after the last one
        if (currentId == last) {
            currentFont = 0;
        } else {
            currentFont = currentId + 1;
        }
        Functions.getInstance().FontTypeFacePost = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontsAssets[currentFont]);
        post.setTypeface(Functions.getInstance().FontTypeFacePost);

        Functions.getInstance().localEditor.putString("selected_font", fontsAssets[currentFont]);
        // The id stored for the next call is the fontnames_id entry at the chosen index. Cycling
        // therefore advances only when that array holds each entry's own index as a numeric string
        // and is at least as long as fontnames.
        Functions.getInstance().localEditor.putString("selected_font_id", fontTitles[currentFont]);
        Functions.getInstance().localEditor.commit();

        CustomToastWithoutImage customtoast = new CustomToastWithoutImage();
        customtoast.Show_Toast(context, fontsAssets[currentFont]);

    }

    /**
     * Rotates the drawer button in step with the animation, from 0° when closed (fraction 0) to
     * 180° when open (fraction 1), and logs the state on every update.
     */
    @Override
    public void onExpansionUpdate(float expansionFraction, int state) {

        Log.d("ExpandableLayout", "State: " + state);
        btnButtons.setRotation(180f * expansionFraction);

    }

    /**
     * issecure selects the HTTPS or HTTP base URL. The like flag, icon and count are flipped
     * locally before the request is queued, and "like" is sent as "yes" or "no" to match the new
     * state. For example, a count of "12" on a liked post becomes "11" and the post is sent as
     * unliked. changeDataSet is raised in both cases.
     */
    public void attemptLikePost(boolean issecure) {

        RequestQueue req = Functions.getInstance().getRequestQueue();
        String url = issecure ? Functions.getInstance().service_url_https + "likepost.php" : Functions.getInstance().service_url_http + "likepost.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("postid", "" + postsItem.getPostid());
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));

        if (postsItem.isPostliked()) {
            params.put("like", "no");
            postsItem.setPostliked(false);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
            postsItem.setLikescount("" + (Integer.parseInt(postsItem.getLikescount()) - 1));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));

            Functions.getInstance().changeDataSet = true;
        } else {
            params.put("like", "yes");
            postsItem.setPostliked(true);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
            postsItem.setLikescount("" + (Integer.parseInt(postsItem.getLikescount()) + 1));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));

            Functions.getInstance().changeDataSet = true;
        }

        // The signed-in user id and username come from the singleton; appversioncode is sent only
        // when the stored code is positive.
        params.put("userid", Functions.getInstance().userid);
        params.put("username", Functions.getInstance().username);
        if (Functions.getInstance().AppVersionCode > 0)
            params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        params.put("key", "YOUR_API_KEY");

        // init receives the JSON reply and stores it in the field that run reads. The error
        // handler's runnable is empty, so the local like change stays whatever the server answers.
        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params,
                new CommonResponseListener(context, new RunnableWithParams() {

                    JSONObject response = null;

                    @Override
                    public void run() {

                        response.optBoolean("success");
                    }

                    @Override
                    public void init(JSONObject response_){
                        response = response_;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {

                    @Override
                    public void run() {
                    }
                }));

        // Zero retries with a 50000 ms timeout and backoff multiplier 1.0 means a single attempt
        // waiting up to 50 seconds. Disabling the cache keeps Volley from answering from a stored
        // response.
        int socketTimeout = 50000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        jsonRequest.setRetryPolicy(retryPolicy);
        jsonRequest.setShouldCache(false);
        req.add(jsonRequest);

    }

    /**
     * Sends "deleted" as "1" with the signed-in user's id and name under the logged* keys. Both
     * the success and error handlers call MainActivity.mactivity.refresh(), so the list reloads
     * either way.
     */
    public void attemptDeletePost(boolean issecure){

        RequestQueue req = Functions.getInstance().getRequestQueue();
        String url = issecure ? Functions.getInstance().service_url_https + "deletepost.php" : Functions.getInstance().service_url_http + "deletepost.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("postid", "" + postsItem.getPostid());
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));
        params.put("deleted", "1");
        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);

        if (Functions.getInstance().AppVersionCode > 0)
            params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        params.put("key", "YOUR_API_KEY");

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params,
                new CommonResponseListener(context, new RunnableWithParams() {

                    JSONObject response;

                    @Override
                    public void run() {

                        MainActivity.mactivity.refresh();
                    }

                    @Override
                    public void init(JSONObject response_){
                        response = response_;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {

                    @Override
                    public void run() {
                        MainActivity.mactivity.refresh();
                    }
                }));

        int socketTimeout = 50000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        jsonRequest.setRetryPolicy(retryPolicy);
        jsonRequest.setShouldCache(false);
        req.add(jsonRequest);

    }

    /**
     * Posts the post id and the signed-in user's id and name to pushall.php with the same
     * single-attempt, uncached policy. Both reply handlers do nothing, so the row does not change
     * afterwards.
     */
    public void attemptPushPost(boolean issecure) {

        RequestQueue req = Functions.getInstance().getRequestQueue();
        String url = issecure ? Functions.getInstance().service_url_https + "pushall.php" : Functions.getInstance().service_url_http + "pushall.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("postid", "" + postsItem.getPostid());
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));
        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);

        if (Functions.getInstance().AppVersionCode > 0)
            params.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        params.put("key", "YOUR_API_KEY");

        CustomRequest jsonRequest = new CustomRequest(Request.Method.POST, url, params,
                new CommonResponseListener(context, new RunnableWithParams() {

                    JSONObject response;

                    @Override
                    public void run() {

                    }

                    @Override
                    public void init(JSONObject response_){
                        response = response_;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {

                    @Override
                    public void run() {
                    }
                }));

        int socketTimeout = 50000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        jsonRequest.setRetryPolicy(retryPolicy);
        jsonRequest.setShouldCache(false);
        req.add(jsonRequest);

    }

}
