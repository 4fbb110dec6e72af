/*
 * Binds a feed post into a RecyclerView row and lets the user restyle it and act on it. The
 * constructor finds the row's views, gives the post text a random dark background, registers this
 * holder as the click listener for most controls and sizes the shareable area from the saved
 * POST_VIEW_SIZE preference. bindPosts fills the views from a PostsItem and keeps that item, which
 * onClick and the three network methods read. Likes, deletes and pushes are POST requests on the
 * Volley queue held by Functions. Colour, font, size and layout changes act on the views directly,
 * and the font and layout choices are written back to shared preferences.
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
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * One instance serves as the click listener for the row's controls, telling them apart by view id
 * in onClick, and as the expansion listener that rotates the toggle button.
 */
public class PostsHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener  {
    private ProgressBar progressBar;
    private LinearLayout ll_frame_view;
    private ImageView imgPost;
    private TextView frameText;
    private Context context;
    private PostsItem postsItem;
    private ExpandableLayout expandableLayout;
    private ImageView btnButtons;
    /**
     * post is the main text view; the controls below change its background, text colour, typeface,
     * size and padding in place, and ll_postview's background is kept in step with it.
     */
    private TextView postid, pos, views, shares, likes, dt, post;
    private TextView fullname, username, saying, userid;
    /**
     * ll_postview_shareable is the area whose layout params switch between square, with height
     * equal to the screen width, and full size.
     */
    private LinearLayout ll_itemback,ll_username,ll_postview,ll_postview_shareable;
    /**
     * fl_show_hide_layer is made visible when the share popup opens and hidden again when it is
     * dismissed.
     */
    private FrameLayout fl_show_hide_layer;
    private ImageView view_size_selector_button,backColorSelectorButton, textColorSelectorButton,
            textFontsSelector, textFontMinusSelectorButton, textFontPlusSelectorButton;
    private ImageView imgUserPic,imgDocsVerified,imgViews,imgLikes;
    private LinearLayout ll_img_likes,ll_delete_post,ll_push_post;
    private ImageView imgShares;
    private LinearLayout ll_img_shares;
    private UnifiedNativeAdView nativeAdView;
    private ImageView imgSettings;
    /**
     * Darkness is one minus perceived luminance, weighting the 0..255 channels by 0.299, 0.587 and
     * 0.114. Pure red 0xFFFF0000 gives 1 - 0.299 = 0.701 and counts as dark; pure green gives 1 -
     * 0.587 = 0.413 and does not.
     */
    public boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }
    public PostsHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        post = (TextView) itemView.findViewById(R.id.msg);

        // Draws random RGB values until one counts as dark. Math.random() * 16777215 yields 0 to
        // 0xFFFFFE, and OR-ing in 0xFF << 24 makes the colour fully opaque; the same colour is
        // later given to ll_postview so both layers match.
        int color = 0;
        do {
            color = (int) (Math.random() * 16777215) | (0xFF << 24);
        } while (!isColorDark(color)) ;
        post.setBackgroundColor(color);
        // The typeface held in Functions is replaced by code_for_fonts_change, so rows created
        // after a font change start with the new font.
        post.setTypeface(Functions.getInstance().FontTypeFacePost);

        expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
        expandableLayout.setInterpolator(new OvershootInterpolator());
        // As listener, this holder's onExpansionUpdate rotates btnButtons while the panel opens
        // and closes.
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
        ll_username =(LinearLayout) itemView.findViewById(R.id.ll_username);
        ll_postview = (LinearLayout) itemView.findViewById(R.id.ll_postview);
        ll_postview_shareable = (LinearLayout) itemView.findViewById(R.id.ll_postview_shareable);
        fl_show_hide_layer = (FrameLayout) itemView.findViewById(R.id.fl_show_hide_layer);

        view_size_selector_button = (ImageView) itemView.findViewById(R.id.view_size_selector_button);
        // This call reads ll_postview_shareable and sets the icon on view_size_selector_button, so
        // it must come after both lookups.
        code_for_get_view_size();

        ll_postview.setBackgroundColor(color);

        backColorSelectorButton = (ImageView) itemView.findViewById(R.id.back_color_selector_button);
        textColorSelectorButton = (ImageView) itemView.findViewById(R.id.text_color_selector_button);
        textFontsSelector = (ImageView) itemView.findViewById(R.id.text_fonts_selector_button);
        textFontMinusSelectorButton = (ImageView) itemView.findViewById(R.id.text_font_minus_selector_button);
        textFontPlusSelectorButton = (ImageView) itemView.findViewById(R.id.text_font_plus_selector_button);
        // Each lookup has its own try, so an exception leaves only that field null and the
        // constructor goes on.
        try {
            imgUserPic = (ImageView) itemView.findViewById(R.id.userProfilePic);
        } catch (Exception e){}
        try {
            imgDocsVerified = (ImageView) itemView.findViewById(R.id.userDocsVerified);
        } catch (Exception e){}
        try {
            imgViews = (ImageView) itemView.findViewById(R.id.img_views);
        } catch (Exception e){}
        try {
            imgLikes = (ImageView) itemView.findViewById(R.id.img_likes);
            ll_img_likes = (LinearLayout) itemView.findViewById(R.id.ll_img_likes);
        } catch (Exception e){}

        try {
            ll_delete_post = (LinearLayout) itemView.findViewById(R.id.ll_delete_post);
        } catch (Exception e){}

        try {
            ll_push_post = (LinearLayout) itemView.findViewById(R.id.ll_push_post);
        } catch (Exception e){}

        try {
            imgShares = (ImageView) itemView.findViewById(R.id.img_shares);
            ll_img_shares = (LinearLayout) itemView.findViewById(R.id.ll_img_shares);
        } catch (Exception e){}

        try {
            imgSettings = (ImageView) itemView.findViewById(R.id.img_settings);

        } catch (Exception e){}


        // All of these route to onClick below, which tells them apart by view id; post gets its
        // own listeners instead.
        btnButtons.setOnClickListener(this);
        itemView.setOnClickListener(this);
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
        post.setShadowLayer(2, 2, 2, Color.BLACK);
        // A long press on the text cycles the font, the same action as the font button.
        post.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                code_for_fonts_change();
                return true;
            }
        });

        // A tap on the text draws a fresh random dark colour, the same way the constructor does,
        // and applies it to both post and ll_postview.
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = 0;
                do {
                    color = (int) (Math.random() * 16777215) | (0xFF << 24);
                } while (!isColorDark(color)) ;
                post.setBackgroundColor(color);
                ll_postview.setBackgroundColor(color);
            }
        });

        // Applies the saved POST_VIEW_SIZE. FULL fills the parent with 60 px top and bottom
        // padding; any other value, including the default SQUARE, sets the height to the screen
        // width and copies the left padding to all four sides.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        if (Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE").equals("FULL")) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
        } else {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());
        }

    }

    /**
     * Ad items return before anything is set, so the views and postsItem keep whatever they held
     * from the previous binding.
     */
    public void bindPosts(PostsItem postsItem) {
        if(postsItem.getType().equals("ad")){
            return;
        }
        ll_postview.setVisibility(View.VISIBLE);
        this.postsItem=postsItem;
        post.setText(postsItem.getPost());
        // The counts arrive as strings and go through Integer.parseInt, so a non-numeric value
        // throws NumberFormatException; Functions.format renders the parsed number.
        shares.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getSharescount())));
        likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
        dt.setText(postsItem.getDt());
        fullname.setText(postsItem.getFullname());
        username.setText("@"+postsItem.getUsername());
        saying.setText(postsItem.getSaying());
        // The delete and push controls show only for the post's author or an admin. Both branches
        // set visibility, because the holder is reused across rows.
        if(postsItem.getUserid().equals(Functions.getInstance().userid) || Functions.getInstance().isadmin){
            ll_delete_post.setVisibility(View.VISIBLE);
            ll_push_post.setVisibility(View.VISIBLE);
        } else {
            ll_delete_post.setVisibility(View.GONE);
            ll_push_post.setVisibility(View.GONE);
        }
        if(postsItem.isPostliked()){
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
        } else {
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
        }

        // Loads the avatar, scaled down to at most 150x150 and rounded. If the load fails, the
        // callback swaps in the bundled user_pic without caching, and the catch does the same for
        // an exception thrown while the request is built.
        try {
            Picasso.get()
                .load(postsItem.getProfilepicture())
                .resize(150, 150).onlyScaleDown()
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
                                .resize(150, 150)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .placeholder(R.drawable.loading_file)
                                .transform(new RoundedCornersTransform())
                                .into(imgUserPic);
                        }
                    });
        } catch(Exception e){
            Picasso.get()
                .load(R.drawable.user_pic)
                .resize(150, 150)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.loading_file)
                .transform(new RoundedCornersTransform())
                .into(imgUserPic);
        }

        // Only the exact string "1" shows the verified badge; any other value hides it.
        if(postsItem.getDocsverified().equals("1")){
            imgDocsVerified.setVisibility(View.VISIBLE);
        }else {
            imgDocsVerified.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        // Taps before any non-ad item has been bound are ignored, since several branches read
        // postsItem.
        if(postsItem==null){
            return;
        }
        int id = v.getId();
        if (id == R.id.btnButtons) {
            expandableLayout.toggle();
        } else if (id == R.id.text_fonts_selector_button) {
            code_for_fonts_change();
        } else if (id == R.id.ll_img_likes) {
            // When checklogin() returns false the like request is sent. Otherwise a login popup is
            // built on MainActivity.mactivity, stored in Functions.dialoglogin and shown.
            if (!Functions.getInstance().checklogin()) {
                attemptLikePost(true);
            } else {
                Functions.getInstance().dialoglogin = new LoginPopup(MainActivity.mactivity);
                Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                Functions.getInstance().dialoglogin.show();
            }
        } else if (id == R.id.ll_delete_post) {
            // Deletion runs only from the dialog's positive button; Cancel does nothing.
            new FancyGifDialog.Builder(MainActivity.mactivity).setTitle("Delete Post?")
                    .setMessage("Do you want to delete the post?").setNegativeBtnText("Cancel")
                    .setPositiveBtnBackground("#FF0000").setPositiveBtnText("Delete")
                    .setNegativeBtnBackground("#FFA9A7A8").setGifResource(R.drawable.gif1).isCancellable(true)
                    .OnPositiveClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            attemptDeletePost(true);
                        }
                    }).OnNegativeClicked(new FancyGifDialogListener() {
                @Override
                public void OnClick() {

                }
            }).build();
        } else if (id == R.id.ll_push_post) {
            // The push request goes out only from the positive button, the same pattern as delete.
            new FancyGifDialog.Builder(MainActivity.mactivity).setTitle("Push Post?")
                    .setMessage("Do you want to push the post?").setNegativeBtnText("Cancel")
                    .setPositiveBtnBackground("#FF0000").setPositiveBtnText("Push")
                    .setNegativeBtnBackground("#FFA9A7A8").setGifResource(R.drawable.gif1).isCancellable(true)
                    .OnPositiveClicked(new FancyGifDialogListener() {
                        @Override
                        public void OnClick() {
                            attemptPushPost(true);
                        }
                    }).OnNegativeClicked(new FancyGifDialogListener() {
                @Override
                public void OnClick() {

                }
            }).build();
        } else if (id == R.id.ll_img_shares) {
            // Records the post id in Functions.selectedPostId and shows the overlay, which stays
            // up until the share popup is dismissed.
            fl_show_hide_layer.setVisibility(View.VISIBLE);
            Functions.getInstance().selectedPostId = postsItem.getPostid();
            Functions.getInstance().dialogshare = new SharePopup(MainActivity.mactivity, MainActivity.mactivity, postsItem.getPost());
            Functions.getInstance().dialogshare.setDismissOnClickBack(true);
            Functions.getInstance().dialogshare.show();
            // The dismiss listener is attached after show() and is the only place the overlay is
            // hidden again.
            Functions.getInstance().dialogshare.setOnDismissListener(new BlurPopupWindow.OnDismissListener() {
                @Override
                public void onDismiss(BlurPopupWindow popupWindow) {
                    fl_show_hide_layer.setVisibility(View.GONE);
                }
            });
        } else if (id == R.id.img_settings) {

        } else if (id == R.id.back_color_selector_button) {
            // The picker starts from the current background when it is a plain ColorDrawable,
            // otherwise from 0. On OK the colour goes to both post and ll_postview so they stay
            // matched.
            int backcolor = 0;
            if (post.getBackground() instanceof ColorDrawable)
                backcolor = ((ColorDrawable) post.getBackground()).getColor();

            AmbilWarnaDialog dialog = new AmbilWarnaDialog(MainActivity.mactivity, backcolor, false,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        post.setBackgroundColor(color);
                        ll_postview.setBackgroundColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
            dialog.show();

        } else if (id == R.id.text_color_selector_button) {
            // Starts the picker from the current text colour; the new colour is applied only on
            // OK.
            int textcolor = post.getCurrentTextColor();

            AmbilWarnaDialog textcolordialog = new AmbilWarnaDialog(MainActivity.mactivity, textcolor, false,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog textcolordialog, int color){
                        post.setTextColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
            textcolordialog.show();

        } else if (id == R.id.text_font_plus_selector_button) {
            // Works in sp: the px size divided by scaledDensity, plus a step of 2 px expressed in
            // sp. With scaledDensity 2 and 32 px text, 16 sp becomes 17 sp, which is 34 px.
            float textsize = post.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
            float increment_for_textsize=2 / context.getResources().getDisplayMetrics().scaledDensity;
            textsize =textsize + increment_for_textsize;

            post.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
            // Extra line spacing is new size / (step * old size), converted from sp to px. In the
            // example that is 17 / (1 * 16) = 1.0625 sp, about 2.1 px, passed as the additive part
            // with a 0.9 multiplier.
            float spacing_factor = textsize / (increment_for_textsize*(textsize-increment_for_textsize));
            spacing_factor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spacing_factor, context.getResources().getDisplayMetrics());
            float add_val = 0.9f;
            post.setLineSpacing(spacing_factor, add_val);

        } else if (id == R.id.text_font_minus_selector_button) {
            float text_size = post.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
            float decrement_for_textsize=2 / context.getResources().getDisplayMetrics().scaledDensity;
            // Each tap shrinks the size by 2 px; a tap that would take it to zero or below does
            // nothing.
            text_size =text_size - decrement_for_textsize;
            if (text_size <= 0) return;

            post.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
            // Spacing mirrors the plus button, with old size = new size + step. With scaledDensity
            // 2, 16 sp drops to 15 sp and spacing is 15 / (1 * 16) = 0.9375 sp, about 1.9 px,
            // again with a 0.9 multiplier.
            float spacing_fact = text_size / (decrement_for_textsize*(text_size+decrement_for_textsize));
            spacing_fact = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spacing_fact, context.getResources().getDisplayMetrics());
            float plus_val = 0.9f;
            post.setLineSpacing(spacing_fact, plus_val);
        } else if (id == R.id.userProfilePic) {
            // The avatar and the name row both open the profile of the post's author.
            Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
        } else if (id == R.id.ll_username) {
            Functions.getInstance().ShowUserProfile(postsItem.getUsername(), postsItem.getUserid());
        } else if (id == R.id.view_size_selector_button) {
            code_for_view_size_selector_button();
        }
    }

    /**
     * Applies the same layout rule as the end of the constructor, and also sets the selector icon:
     * collapse when FULL is saved, expand otherwise. It only reads the preference and never writes
     * it.
     */
    private void code_for_get_view_size () {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        if (Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE").equals("FULL")) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
        } else {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft(), post.getPaddingLeft());
        }
    }

    /**
     * Toggles by the area's current measured shape, not by the preference: a square area becomes
     * full and saves FULL, and anything else returns to square and saves SQUARE. Before the first
     * layout both sizes are 0, which counts as square. commit() writes synchronously, so rows
     * built afterwards read the new value.
     */
    private void code_for_view_size_selector_button () {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        if (ll_postview_shareable.getHeight() == ll_postview_shareable.getWidth()) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(), 60, post.getPaddingLeft(), 60);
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
     * Steps to the next font in R.array.fontnames and wraps to 0 after the last. With 5 names,
     * index 2 goes to 3 and index 4 goes to 0. The stored id defaults to "0", so the first call
     * picks index 1.
     */
    private void code_for_fonts_change () {
        String [] fontslist = context.getResources().getStringArray(R.array.fontnames);
        String [] fonts_ids = context.getResources().getStringArray(R.array.fontnames_id);
        int count = fontslist.length - 1;
        // The saved id comes from fontnames_id at the chosen position, so it must parse as an int.
        // fontnames_id also needs at least as many entries as fontnames, or the lookup below
        // throws.
        int font_id = Integer.parseInt(Functions.getInstance().localSharedPreferences.getString("selected_font_id", "0"));
        if (font_id == count) {
            font_id = 0;
        } else {
            font_id++;
        }
        // Replaces the shared typeface in Functions, so rows constructed later pick it up.
        // bindPosts never sets the typeface, so other rows already built keep their old one.
        Functions.getInstance().FontTypeFacePost = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontslist[font_id]);
        post.setTypeface(Functions.getInstance().FontTypeFacePost);
        Functions.getInstance().localEditor.putString("selected_font", fontslist[font_id]);
        Functions.getInstance().localEditor.putString("selected_font_id", fonts_ids[font_id]);
        Functions.getInstance().localEditor.commit();
        CustomToastWithoutImage toast = new CustomToastWithoutImage();
        toast.Show_Toast(context, fontslist[font_id]);
    }

    /**
     * Turns btnButtons from 0 degrees when collapsed to 180 when fully expanded, following the
     * animation fraction.
     */
    @Override
    public void onExpansionUpdate(float expansionFraction, int state) {
        Log.d("ExpandableLayout", "State: " + state);
        btnButtons.setRotation(180 * expansionFraction);
    }

    /**
     * Updates postsItem and the UI before the request is sent. A liked post becomes unliked with
     * like=no and its count drops by one, for example "10" to "9"; an unliked post goes the other
     * way with like=yes. Functions.changeDataSet is set in both cases. secure picks the https base
     * URL, and false uses http.
     */
    public void attemptLikePost(boolean secure) {
        RequestQueue queue = Functions.getInstance().getRequestQueue();
        String url = Functions.getInstance().service_url_https + "likepost.php";
        if(!secure) url = Functions.getInstance().service_url_http + "likepost.php";
        final Map<String, String> params = new HashMap<>();
        params.put("postid",""+postsItem.getPostid());
        params.put("source","android");
        params.put("lang", context.getString(R.string.lang));
        if(postsItem.isPostliked()){
            params.put("like","no");
            postsItem.setPostliked(false);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
            postsItem.setLikescount(""+(Integer.parseInt(postsItem.getLikescount())-1));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.getInstance().changeDataSet = true;
        } else {
            params.put("like","yes");
            postsItem.setPostliked(true);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
            postsItem.setLikescount(""+(Integer.parseInt(postsItem.getLikescount())+1));
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.getInstance().changeDataSet = true;
        }
        params.put("userid",Functions.getInstance().userid);
        params.put("username",Functions.getInstance().username);
        // appversioncode is sent only when positive, and key only when non-null and non-empty.
        if(Functions.getInstance().AppVersionCode>0)params.put("appversioncode",""+Functions.getInstance().AppVersionCode);
        if(Functions.getInstance().Api_Key!=null && !Functions.getInstance().Api_Key.equals(""))params.put("key",Functions.getInstance().Api_Key);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
            new CommonResponseListener(context, new RunnableWithParams() {
                // run reads the response that init stored, so init must be called before run.
                JSONObject response = null;
                @Override
                public void run() {
                    response.optBoolean("success");
                }
                @Override
                public void init(JSONObject res) {
                    response = res;
                }
            }),
            new CommonResponseErrorListener(context,new Runnable() {
                @Override
                public void run() {/*no-op*/}
            }));
        // A 50 s timeout with zero retries and a backoff multiplier of 1.0 sends each like once;
        // caching is off so no stored response is reused.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        jsObjRequest.setShouldCache(false);
        queue.add(jsObjRequest);
    }

    /**
     * Sends the post id with deleted=1 and the logged-in user. MainActivity.refresh runs on both
     * the success and the error path, so the list is reloaded whatever the outcome.
     */
    public void attemptDeletePost(boolean secure) {
        RequestQueue queue = Functions.getInstance().getRequestQueue();
        String url = Functions.getInstance().service_url_https + "deletepost.php";
        if(!secure) url = Functions.getInstance().service_url_http + "deletepost.php";
        final Map<String, String> params = new HashMap<>();
        params.put("postid",""+postsItem.getPostid());
        params.put("source","android");
        params.put("lang", context.getString(R.string.lang));
        params.put("deleted", "1");
        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);
        if(Functions.getInstance().AppVersionCode>0)params.put("appversioncode",""+Functions.getInstance().AppVersionCode);
        if(Functions.getInstance().Api_Key!=null && !Functions.getInstance().Api_Key.equals(""))params.put("key",Functions.getInstance().Api_Key);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
            new CommonResponseListener(context, new RunnableWithParams() {
                JSONObject response;
                @Override
                public void run() {
                    MainActivity.mactivity.refresh();
                }

                @Override
                public void init(JSONObject json) {
                    response = json;
                }
            }),
            new CommonResponseErrorListener(context,new Runnable() {
                @Override
                public void run() {
                    MainActivity.mactivity.refresh();
                }
            }));
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        jsObjRequest.setShouldCache(false);
        queue.add(jsObjRequest);
    }

    /**
     * Asks the server to push the post, with the same identity and version fields as delete.
     * Neither success nor error changes anything locally.
     */
    public void attemptPushPost(boolean secure) {
        RequestQueue queue = Functions.getInstance().getRequestQueue();
        String url = Functions.getInstance().service_url_https + "pushall.php";
        if(!secure) url = Functions.getInstance().service_url_http + "pushall.php";
        final Map<String, String> params = new HashMap<>();
        params.put("postid",""+postsItem.getPostid());
        params.put("source","android");
        params.put("lang", context.getString(R.string.lang));
        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);
        if(Functions.getInstance().AppVersionCode>0)params.put("appversioncode",""+Functions.getInstance().AppVersionCode);
        if(Functions.getInstance().Api_Key!=null && !Functions.getInstance().Api_Key.equals(""))params.put("key",Functions.getInstance().Api_Key);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
            new CommonResponseListener(context, new RunnableWithParams() {
                JSONObject response;
                @Override
                public void run() {}

                @Override
                public void init(JSONObject json) {
                    response = json;
                }
            }),
            new CommonResponseErrorListener(context,new Runnable() {
                @Override
                public void run() {/*no-op*/
                }
            }));
        // Uses the same single-attempt, uncached policy as the like and delete requests.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        jsObjRequest.setShouldCache(false);
        queue.add(jsObjRequest);
    }
}
