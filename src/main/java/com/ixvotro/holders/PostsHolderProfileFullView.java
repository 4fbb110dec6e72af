/*
 * Binds one post into a RecyclerView row on the profile screen and lets the viewer restyle, like,
 * share, delete or push it. The constructor finds the child views, gives the post a random dark
 * background, applies the shared post typeface and the saved square-or-full size, and sends most
 * taps to the single onClick. bindPosts then stores a PostsItem and fills the row; onClick ignores
 * every tap until it has run. Font choice and view size persist through the shared preferences on
 * the Functions singleton, while colours and text size stay local to this row's views. Like,
 * delete and push each send one Volley POST built from the bound item and the singleton's login
 * fields.
 */
package com.ixvotro.holders;

import static com.ixvotro.punjabistatus.ProfileActivity.pactivity;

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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixvotro.punjabistatus.CustomRequest;
import com.ixvotro.punjabistatus.Functions;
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
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the click listener for every action button in the row and as the expansion listener that
 * turns the toggle button while the action panel opens or closes.
 */
public class PostsHolderProfileFullView extends RecyclerView.ViewHolder implements View.OnClickListener,
        ExpandableLayout.OnExpansionUpdateListener {

    /**
     * Views looked up once in the constructor; post is the text block whose background, colour,
     * typeface, size and padding the styling buttons change.
     */
    private TextView post, dt, pos, userid, fullname, username, saying, postid, views;
    /**
     * Used for resources, string and font arrays, and as the context handed to the Volley response
     * listeners.
     */
    private Context context;
    private ImageView btnButtons, imgUserPic, imgDocsVerified, imgLikes, imgShares;
    /**
     * Set by bindPosts and null before that, which keeps onClick inert; the like handler changes
     * its liked flag and count in place.
     */
    private PostsItem postsItem;
    private ExpandableLayout expandableLayout;
    private ImageView backColorSelectorButton, textColorSelectorButton, textFontsSelector, textFontPlusSelectorButton, textFontMinusSelectorButton;
    private LinearLayout ll_frame_view, ll_img_likes, ll_delete_post, ll_push_post,ll_img_shares;
    private LinearLayout ll_username, ll_postview, ll_postview_shareable;
    /**
     * Overlay made visible while the share popup is open and hidden again when the popup is
     * dismissed.
     */
    private FrameLayout fl_show_hide_layer;
    private TextView frameText, shares, likes;
    ImageView view_size_selector_button;

    /**
     * Weights the channels by 0.299, 0.587 and 0.114 to get perceived brightness from 0 to 1, and
     * counts a colour as dark when 1 minus that is at least 0.5. Pure red gives 1 - 76.2/255 ≈
     * 0.70, so dark; white gives 0, so light.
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
        int color;
        // Math.random() * 0xFFFFFF cast to int gives an RGB value from 0 to 0xFFFFFE, and the OR
        // adds a full alpha byte; the loop redraws until isColorDark accepts the colour, so only
        // dark backgrounds are ever picked.
        do {
            color = (int) (Math.random() * 0xFFFFFF) | 0xFF000000; // Generate a random color with full opacity
        } while (!isColorDark(color));
        post.setBackgroundColor(color);
        // The typeface comes from the singleton, so a font cycled in one row is used by every row
        // constructed afterwards.
        post.setTypeface(Functions.getInstance().FontTypeFacePost);

        expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
        // The overshoot interpolator makes the panel spring slightly past its final size before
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
        // Has to run after post, ll_postview_shareable and view_size_selector_button are found,
        // because it resizes the container, sets the button's icon and pads the text.
        code_for_get_view_size();

        // The container gets the same colour as the text block so the two read as one tile.
        ll_postview.setBackgroundColor(color);

        backColorSelectorButton = itemView.findViewById(R.id.back_color_selector_button);
        textColorSelectorButton = itemView.findViewById(R.id.text_color_selector_button);
        textFontsSelector = itemView.findViewById(R.id.text_fonts_selector_button);
        textFontMinusSelectorButton = itemView.findViewById(R.id.text_font_minus_selector_button);
        textFontPlusSelectorButton = itemView.findViewById(R.id.text_font_plus_selector_button);

        // findViewById returns null for an id missing from the layout, and the listener
        // registration below dereferences these fields directly, so the row layout must contain
        // every one of these ids.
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

        // All these views share this class's onClick, which tells them apart by view id.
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

        // A black shadow with radius 2, offset 2 px right and down, keeps the text legible on any
        // background picked below.
        post.setShadowLayer(2, 2, 2, Color.BLACK);

        // A long press cycles to the next font; returning true consumes the event so no ordinary
        // click fires afterwards.
        post.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                code_for_fonts_change();
                return true;
            }
        });
        // post has its own click listener, so its taps never reach the class onClick; a tap
        // rerolls the dark background on both the text block and its container so they stay
        // matched.
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color;
                do {
                    color = (int) (Math.random() * 0xFFFFFF) | 0xFF000000; // Generate a random color with full opacity
                } while (!isColorDark(color));

                post.setBackgroundColor(color);
                ll_postview.setBackgroundColor(color);
            }
        });

        // Repeats the container sizing done by code_for_get_view_size, without the icon and
        // padding changes: FULL fills the parent, and any other value, including the SQUARE
        // default, makes the height equal to the screen width so the tile is square.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();

        String view_size = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if (view_size.equals("FULL")) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ll_postview_shareable.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = Functions.getInstance().getScreenWidth();
            ll_postview_shareable.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows the container, remembers the item for the click handlers and fills every text field.
     * The share and like counts must be numeric strings, because Integer.parseInt throws on
     * anything else before the value is formatted.
     */
    public void bindPosts(PostsItem posts) {

        ll_postview.setVisibility(View.VISIBLE);

        postsItem = posts;
        post.setText(posts.getPost());
        shares.setText(Functions.getInstance().format(Integer.parseInt(posts.getSharescount())));
        likes.setText(Functions.getInstance().format(Integer.parseInt(posts.getLikescount())));
        dt.setText(posts.getDt());
        fullname.setText(posts.getFullname());
        username.setText("@" + posts.getUsername());
        saying.setText(posts.getSaying());

        // Delete is offered only when the post belongs to the signed-in user or the viewer is an
        // admin; push stays visible in both branches.
        if (posts.getUserid().equals(Functions.getInstance().userid) || Functions.getInstance().isadmin) {
            ll_delete_post.setVisibility(View.VISIBLE);
            ll_push_post.setVisibility(View.VISIBLE);
        } else {
            ll_delete_post.setVisibility(View.GONE);
            ll_push_post.setVisibility(View.VISIBLE);
        }

        // The filled icon marks a post the viewer has already liked; attemptLikePost swaps the
        // same two drawables.
        if (posts.isPostliked()) {
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
        } else {
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
        }

        // Loads the author's picture, scaled down to at most 150 by 150 and rounded, showing
        // loading_file until it arrives.
        try {
            Picasso.get().load(posts.getProfilepicture()).resize(150, 150).onlyScaleDown()
                    .placeholder(R.drawable.loading_file).transform(new RoundedCornersTransform())
                    .into(imgUserPic, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // When the remote picture fails to load, the bundled user_pic is shown
                            // instead, with NO_CACHE so the memory cache is skipped.
                            Picasso.get().load(R.drawable.user_pic).resize(150, 150).memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .placeholder(R.drawable.loading_file).transform(new RoundedCornersTransform())
                                    .into(imgUserPic);
                        }
                    });
        } catch (Exception e) {
            // Covers an exception thrown while the request is being built, showing the same
            // bundled picture as the async failure path.
            Picasso.get().load(R.drawable.user_pic).resize(150, 150).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.loading_file).transform(new RoundedCornersTransform()).into(imgUserPic);
        }


        // Only the exact string "1" shows the verified badge; any other value hides it.
        if (posts.getDocsverified().equals("1")) {
            imgDocsVerified.setVisibility(View.VISIBLE);
        } else {
            imgDocsVerified.setVisibility(View.GONE);
        }

    }

    /**
     * Dispatches each registered view by id and does nothing while postsItem is null. Dialogs and
     * popups attach to the profile activity held in pactivity rather than to this holder's
     * context.
     */
    @Override
    public void onClick(View view) {
        if (postsItem != null) {
            int id = view.getId();
            if (id == R.id.btnButtons) {
                expandableLayout.toggle();

            } else if (id == R.id.text_fonts_selector_button) {
                code_for_fonts_change();

            } else if (id == R.id.ll_delete_post) {
                // Only the positive button starts the delete, always over the HTTPS URL; Cancel
                // runs an empty listener.
                FancyGifDialog fancyGifDialog = new FancyGifDialog.Builder(pactivity)
                        .setTitle("Delete Post?")
                        .setMessage("Do you want to delete the post?")
                        .setNegativeBtnText("Cancel")
                        .setPositiveBtnBackground("#FF0000")
                        .setPositiveBtnText("Delete")
                        .setNegativeBtnBackground("#FFA9A7A8")
                        .setGifResource(R.drawable.gif1)   //Pass your Gif here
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

            } else if (id == R.id.ll_push_post) {
                // Same confirmation pattern as delete; only the positive button sends the push
                // request over HTTPS.
                FancyGifDialog fancyGifDialog1 = new FancyGifDialog.Builder(pactivity)
                        .setTitle("Push Post?")
                        .setMessage("Do you want to push the post?")
                        .setNegativeBtnText("Cancel")
                        .setPositiveBtnBackground("#FF0000")
                        .setPositiveBtnText("Push")
                        .setNegativeBtnBackground("#FFA9A7A8")
                        .setGifResource(R.drawable.gif1)   //Pass your Gif here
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

            } else if (id == R.id.ll_img_likes) {
                // When checklogin() reports true, a login popup is shown instead of the like, and
                // it is stored on the singleton and closes on back.
                if (Functions.getInstance().checklogin()) {
                    Functions.getInstance().dialoglogin = new LoginPopup(pactivity);
                    Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                    Functions.getInstance().dialoglogin.show();

                } else {
                    attemptLikePost(true);
                }

            } else if (id == R.id.ll_img_shares) {
                // The overlay appears first and the post id goes to the singleton for the share
                // popup's use; the dismiss listener hides the overlay again.
                fl_show_hide_layer.setVisibility(View.VISIBLE);

                Functions.getInstance().selectedPostId = postsItem.getPostid();
                Functions.getInstance().dialogshare = new SharePopup(pactivity, pactivity, postsItem.getPost());
                Functions.getInstance().dialogshare.setDismissOnClickBack(true);
                Functions.getInstance().dialogshare.show();
                Functions.getInstance().dialogshare.setOnDismissListener(new BlurPopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss(BlurPopupWindow popupWindow) {
                        fl_show_hide_layer.setVisibility(View.GONE);
                    }
                });

            } else if (id == R.id.img_settings) {
                // no action for the settings button

            } else if (id == R.id.back_color_selector_button) {
                // The picker starts from the text block's current colour when its background is a
                // plain ColorDrawable, otherwise from 0. OK paints both the text block and its
                // container; cancel leaves them unchanged.
                int backcolor = 0;
                if (post.getBackground() instanceof ColorDrawable) {
                    backcolor = ((ColorDrawable) post.getBackground()).getColor();
                }
                AmbilWarnaDialog backgroundPicker = new AmbilWarnaDialog(pactivity, backcolor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int newcolor) {
                        post.setBackgroundColor(newcolor);
                        ll_postview.setBackgroundColor(newcolor);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {

                    }
                });
                backgroundPicker.show();

            } else if (id == R.id.text_color_selector_button) {
                // The picker starts from the current text colour, and only OK applies the new one.
                int textColor = post.getCurrentTextColor();
                AmbilWarnaDialog textColorPicker = new AmbilWarnaDialog(pactivity, textColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int newcolor) {
                        post.setTextColor(newcolor);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {

                    }
                });
                textColorPicker.show();

            } else if (id == R.id.text_font_plus_selector_button) {
                // Converts the current pixel size to sp, adds 2 px worth of sp, and sets extra
                // line spacing from newSize / (px * sp) in sp with a 0.9 multiplier. At
                // scaledDensity 2 and 40 px: sp is 20, px is 1, newSize is 21, and the extra
                // spacing is 1.05 sp, or 2.1 px.
                float textSize = post.getTextSize();
                float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
                float sp = textSize / scaledDensity;
                float px = 2 / scaledDensity;
                float newSize = sp + px;

                post.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
                post.setLineSpacing((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, newSize / (px * sp), context.getResources().getDisplayMetrics())), 0.9f);

            } else if (id == R.id.text_font_minus_selector_button) {
                // Same arithmetic in the other direction: at scaledDensity 2 and 40 px, newSize is
                // 19 and the extra spacing is 19 / 20 = 0.95 sp.
                float textSize = post.getTextSize();
                float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
                float sp = textSize / scaledDensity;
                float px = 2 / scaledDensity;
                // A tap that would take the size to zero or below does nothing.
                float newSize = sp - px;
                if (newSize <= 0) return;
                post.setTextSize(TypedValue.COMPLEX_UNIT_SP, newSize);
                post.setLineSpacing((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, newSize / (px * sp), context.getResources().getDisplayMetrics())), 0.9f);

            } else if (id == R.id.userProfilePic) {
                // Opens the author's profile unless the viewer is signed in and is that author, so
                // tapping one's own picture does nothing.
                if (!Functions.getInstance().login || !Functions.getInstance().userid.equals(postsItem.getUserid())) {
                    Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
                }

            } else if (id == R.id.ll_username) {
                // The username block follows the same rule as the picture tap.
                if (!Functions.getInstance().login || !Functions.getInstance().userid.equals(postsItem.getUserid())) {
                    Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
                }

            } else if (id == R.id.view_size_selector_button) {
                // Switches between the square and full layouts and saves the choice.
                code_for_view_size_selector_button();
            }
        }
    }

    /**
     * Applies the saved POST_VIEW_SIZE without changing it. FULL fills the parent, shows the
     * collapse icon and pads the text 60 px top and bottom; any other value, SQUARE by default,
     * uses a screen-width height, shows the expand icon and copies the left padding to all four
     * sides.
     */
    private void code_for_get_view_size() {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();

        String view_size = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if (view_size.equals("FULL")) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));

            ll_postview_shareable.setLayoutParams(layoutParams);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));

            ll_postview_shareable.setLayoutParams(layoutParams);
            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());
        }
    }

    /**
     * Reads the current mode from the measured size, not from the preference. Equal width and
     * height means the square tile is showing, so it switches to FULL; any other shape switches
     * back to square. The new mode is saved at once so rows built later use it.
     */
    private void code_for_view_size_selector_button() {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();


        if (ll_postview_shareable.getHeight() == ll_postview_shareable.getWidth()) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));

            ll_postview_shareable.setLayoutParams(layoutParams);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);

            // commit() writes synchronously, so the value is stored before this tap handler
            // returns.
            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "FULL");
            Functions.getInstance().localEditor.commit();
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));

            ll_postview_shareable.setLayoutParams(layoutParams);
            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());

            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "SQUARE");
            Functions.getInstance().localEditor.commit();
        }
    }

    /**
     * Moves the shared post typeface to the next fontnames entry and wraps after the last one.
     * With five fonts, fonts_length is 4, so a stored id of 4 becomes 0 and an id of 2 becomes 3.
     * The id read next time comes from the matching fontnames_id entry, so those entries must
     * parse as integers and that array must be at least as long as fontnames.
     */
    private void code_for_fonts_change() {
        String[] fonts = context.getResources().getStringArray(R.array.fontnames);
        String[] fonts_id = context.getResources().getStringArray(R.array.fontnames_id);
        int fonts_length = fonts.length - 1;
        int selected_font_id = Integer.parseInt(Functions.getInstance().localSharedPreferences.getString("selected_font_id", "0"));

        int selected_font_id_new = 0;
        if (selected_font_id == fonts_length) {
            selected_font_id_new = 0;
        } else {
            selected_font_id_new = selected_font_id + 1;
        }


        // The font name doubles as an asset path. Storing the typeface on the singleton lets rows
        // constructed later use it, while other rows already on screen keep their old font.
        Functions.getInstance().FontTypeFacePost = Typeface.createFromAsset(context.getApplicationContext()
                .getAssets(), fonts[selected_font_id_new]);
        post.setTypeface(Functions.getInstance().FontTypeFacePost);

        Functions.getInstance().localEditor.putString("selected_font", fonts[selected_font_id_new]);
        Functions.getInstance().localEditor.putString("selected_font_id", fonts_id[selected_font_id_new]);
        Functions.getInstance().localEditor.commit();

        // Shows the name of the font just chosen.
        CustomToastWithoutImage customToastWithoutImage = new CustomToastWithoutImage();
        customToastWithoutImage.Show_Toast(context, fonts[selected_font_id_new]);
    }

    /**
     * Logs the state and turns the toggle from 0 degrees when closed to 180 when fully open as the
     * fraction goes from 0 to 1.
     */
    @Override
    public void onExpansionUpdate(float expansionFraction, int state) {
        Log.d("ExpandableLayout", "State: " + state);
        btnButtons.setRotation(expansionFraction * 180);
    }


    /**
     * Toggles the like optimistically: the icon, the item's liked flag and its count all change
     * before the request goes out, and changeDataSet is raised on the singleton. secure picks the
     * HTTPS base URL; false uses the HTTP one.
     */
    public void attemptLikePost(boolean secure) {
        RequestQueue rq = Functions.getInstance().getRequestQueue();

        String url_https = Functions.getInstance().service_url_https + "likepost.php";
        String url_http = Functions.getInstance().service_url_http + "likepost.php";

        String url = url_https;
        if (!secure) {
            url = url_http;
        }

        Map<String, String> postparams = new HashMap<String, String>();
        postparams.put("postid", "" + postsItem.getPostid());
        postparams.put("source", "android");
        postparams.put("lang", context.getString(R.string.lang));

        // A liked post with count "12" becomes unliked with "11"; an unliked one becomes liked
        // with "13". The request sends like=no or like=yes to match.
        if (postsItem.isPostliked()) {
            postparams.put("like", "no");
            postsItem.setPostliked(false);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
            postsItem.setLikescount("" + (Integer.parseInt(postsItem.getLikescount()) - 1));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.getInstance().changeDataSet = true;
        } else {
            postparams.put("like", "yes");
            postsItem.setPostliked(true);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
            postsItem.setLikescount("" + (Integer.parseInt(postsItem.getLikescount()) + 1));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.getInstance().changeDataSet = true;
        }

        // The user fields come from the singleton; appversioncode is sent only when positive and
        // key only when non-null and non-empty.
        postparams.put("userid", Functions.getInstance().userid);
        postparams.put("username", Functions.getInstance().username);
        if(Functions.getInstance().AppVersionCode > 0){
            postparams.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        }
        if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
            postparams.put("key", Functions.getInstance().Api_Key);
        }

        // The success runnable reads the success flag without acting on it, and the error runnable
        // is empty, so nothing here changes the toggle made above.
        CustomRequest jsobj = new CustomRequest(Request.Method.POST, url, postparams,
                new CommonResponseListener(context, new RunnableWithParams() {
                    JSONObject response;

                    @Override
                    public void run() {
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

        int MY_SOCKET_TIMEOUT_MS = 50000;

        // Sets a 50 second timeout with zero retries and a backoff multiplier of 1.0, so each
        // request is tried exactly once.
        jsobj.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                1.0F));

        // Caching is turned off so the POST is always sent to the server.
        jsobj.setShouldCache(false);
        rq.add(jsobj);
    }

    /**
     * Sends deleted=1 for the bound post to deletepost.php and names the caller through
     * loggeduserid and loggedusername. The profile activity refreshes on both success and error,
     * so the list is reloaded either way.
     */
    public void attemptDeletePost(boolean secure) {
        RequestQueue rq = Functions.getInstance().getRequestQueue();

        String url_https = Functions.getInstance().service_url_https + "deletepost.php";
        String url_http = Functions.getInstance().service_url_http + "deletepost.php";

        String url = url_https;
        if (!secure) {
            url = url_http;
        }

        Map<String, String> postparams = new HashMap<String, String>();

        postparams.put("postid", "" + postsItem.getPostid());
        postparams.put("source", "android");
        postparams.put("lang", context.getString(R.string.lang));

        postparams.put("deleted", "1");

        postparams.put("loggeduserid", Functions.getInstance().userid);
        postparams.put("loggedusername", Functions.getInstance().username);

        if(Functions.getInstance().AppVersionCode > 0){
            postparams.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        }

        if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
            postparams.put("key", Functions.getInstance().Api_Key);
        }

        CustomRequest jsobj = new CustomRequest(Request.Method.POST, url, postparams,
                new CommonResponseListener(context, new RunnableWithParams() {
                    JSONObject response;

                    @Override
                    public void run() {
                        pactivity.refresh();
                    }

                    @Override
                    public void init(JSONObject response) {
                        this.response = response;
                    }
                }),
                new CommonResponseErrorListener(context, new Runnable() {

                    @Override
                    public void run() {
                        pactivity.refresh();
                    }
                }));

        int MY_SOCKET_TIMEOUT_MS = 50000;

        jsobj.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                1.0F));

        jsobj.setShouldCache(false);
        rq.add(jsobj);
    }

    /**
     * Asks pushall.php to push the bound post, using the same identity, version and key fields as
     * delete. Both response runnables are empty, so this row shows no result.
     */
    public void attemptPushPost(boolean secure) {
        RequestQueue rq = Functions.getInstance().getRequestQueue();

        String url_https = Functions.getInstance().service_url_https + "pushall.php";
        String url_http = Functions.getInstance().service_url_http + "pushall.php";

        String url = url_https;
        if (!secure) {
            url = url_http;
        }

        Map<String, String> postparams = new HashMap<String, String>();
        postparams.put("postid", "" + postsItem.getPostid());
        postparams.put("source", "android");
        postparams.put("lang", context.getString(R.string.lang));

        postparams.put("loggeduserid", Functions.getInstance().userid);
        postparams.put("loggedusername", Functions.getInstance().username);

        if(Functions.getInstance().AppVersionCode > 0){
            postparams.put("appversioncode", "" + Functions.getInstance().AppVersionCode);
        }

        if (Functions.getInstance().Api_Key != null && !Functions.getInstance().Api_Key.equals("")) {
            postparams.put("key", Functions.getInstance().Api_Key);
        }

        CustomRequest jsobj = new CustomRequest(Request.Method.POST, url, postparams,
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

        int MY_SOCKET_TIMEOUT_MS = 50000;

        jsobj.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                1.0F));

        jsobj.setShouldCache(false);
        rq.add(jsobj);
    }

}
