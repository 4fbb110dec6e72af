/*
 * Drives one post row of the admin review list. The constructor finds the row's views, paints the
 * message on a random dark background, sizes the shareable area from the stored POST_VIEW_SIZE
 * preference and sends every tap to onClick. bindPosts copies a PostsItem into the views and keeps
 * it in postsItem, which onClick and the three request methods then read, so taps do nothing until
 * a non-ad item is bound. The styling buttons change only this row's message color, size and
 * typeface, but the font and view-size choices are also written to the preferences held by the
 * Functions singleton. Approve, delete and like each go out as a single-attempt Volley POST:
 * approve and delete refresh the admin screen whether they succeed or fail, while like updates its
 * icon and count before sending.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixvotro.punjabistatus.AdminActivity;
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
 * Acts as the click listener for every tappable child and as the expansion listener of its own
 * ExpandableLayout, so all row interaction is handled by this one object.
 */
public class PostsHolderAdmin extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener{

    /**
     * Used for resources, strings, asset fonts and toasts, while dialogs and popups open on
     * AdminActivity.aactivity instead.
     */
    private Context context;
    private TextView post;
    private ProgressBar progressBar;
    private ImageView imgPost;
    private LinearLayout ll_frame_view,ll_itemback,ll_username,ll_postview,ll_approve_post,
            ll_delete_post,ll_postview_shareable,ll_img_shares,ll_img_likes;

    /**
     * Overlay that is shown only while the share popup is open.
     */
    private FrameLayout fl_show_hide_layer;
    private ImageView view_size_selector_button,backColorSelectorButton,textColorSelectorButton,textFontsSelector,
            textFontMinusSelectorButton,textFontPlusSelectorButton,imgUserPic,imgDocsVerified,imgViews,imgLikes,
    imgShares,imgSettings;

    private TextView postid,fullname,username,saying,userid,shares,likes,pos,frameText,views,dt;

    private UnifiedNativeAdView nativeAdView;

    /**
     * Set only by bindPosts for non-ad items and null until then; onClick and the request methods
     * read it.
     */
    private PostsItem postsItem;

    /**
     * Collapsible panel of tools that btnButtons toggles; its progress rotates that button in
     * onExpansionUpdate.
     */
    private ExpandableLayout expandableLayout;
    private ImageView btnButtons;

    /**
     * Computes perceived brightness as 0.299 red + 0.587 green + 0.114 blue on the 0..255
     * channels, and calls the color dark when 1 minus that fraction is at least 0.5. For gray 127
     * the darkness is 1-127/255 ≈ 0.502, so it counts as dark; gray 128 gives ≈ 0.498 and does
     * not. Alpha is ignored.
     */
    public boolean isColorDark(int color) {
        double darkness = 1-(0.299* Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;
        return !(darkness<0.5);
    }

    public PostsHolderAdmin(Context context, View itemView) {
        super(itemView);

        this.context=context;

        post =(TextView) itemView.findViewById(R.id.msg);
        int color=0xffffffff;

        // pick random opaque colors until a dark one comes up
        do{
            // Math.random() times 16777215 truncates to 0..0xFFFFFE for the RGB bits, and OR-ing
            // in 0xff000000 forces full alpha so the background is never transparent.
            color=(int) (Math.random() * 16777215) | 0xff000000;
        }while (!isColorDark(color));

        post.setBackgroundColor(color);

        // Starts with the typeface currently held in the Functions singleton, which
        // code_for_fonts_change replaces when the font is cycled.
        post.setTypeface(Functions.getInstance().FontTypeFacePost);

        expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
        // The overshoot interpolator makes the panel's open and close animation swing past its end
        // before it settles.
        expandableLayout.setInterpolator(new OvershootInterpolator());
        expandableLayout.setOnExpansionUpdateListener(this);

        btnButtons = (ImageView) itemView.findViewById(R.id.btnButtons);
        postid =(TextView) itemView.findViewById(R.id.postid);
        pos =(TextView) itemView.findViewById(R.id.pos);
        views =(TextView) itemView.findViewById(R.id.views);
        shares =(TextView) itemView.findViewById(R.id.shares);
        likes =(TextView) itemView.findViewById(R.id.likes);
        dt =(TextView) itemView.findViewById(R.id.txtPostTime);
        fullname =(TextView) itemView.findViewById(R.id.fullname);
        username =(TextView) itemView.findViewById(R.id.username);
        saying =(TextView) itemView.findViewById(R.id.saying);
        userid =(TextView) itemView.findViewById(R.id.userid);
        ll_itemback =(LinearLayout) itemView.findViewById(R.id.item_back);
        ll_username =(LinearLayout) itemView.findViewById(R.id.ll_username);
        ll_postview =(LinearLayout) itemView.findViewById(R.id.ll_postview);
        ll_postview_shareable =(LinearLayout) itemView.findViewById(R.id.ll_postview_shareable);
        fl_show_hide_layer =(FrameLayout) itemView.findViewById(R.id.fl_show_hide_layer);
        view_size_selector_button =(ImageView)itemView.findViewById(R.id.view_size_selector_button);
        // Must run after ll_postview_shareable, view_size_selector_button and post are found,
        // because it reads and sets all three.
        code_for_get_view_size();

        // Gives the outer post container the same color as the message, so the shareable area
        // shows one solid background.
        ll_postview.setBackgroundColor(color);

        backColorSelectorButton = (ImageView)itemView.findViewById(R.id.back_color_selector_button);
        textColorSelectorButton = (ImageView)itemView.findViewById(R.id.text_color_selector_button);
        textFontsSelector = (ImageView)itemView.findViewById(R.id.text_fonts_selector_button);
        textFontMinusSelectorButton = (ImageView)itemView.findViewById(R.id.text_font_minus_selector_button);
        textFontPlusSelectorButton = (ImageView)itemView.findViewById(R.id.text_font_plus_selector_button);

        // Each optional view is looked up inside its own try, so a failed cast leaves only that
        // field null and the others still get assigned. The listeners registered below dereference
        // these fields, so the views must be present in the layout.
        try {
            imgUserPic = (ImageView) itemView.findViewById(R.id.userProfilePic);
        }catch (Exception e){}

        try {
            imgDocsVerified = (ImageView) itemView.findViewById(R.id.userDocsVerified);
        }catch (Exception e){}

        try{
            imgViews =(ImageView)itemView.findViewById(R.id.img_views);
        }catch (Exception e){}

        try{
            imgLikes =(ImageView)itemView.findViewById(R.id.img_likes);

            ll_img_likes =(LinearLayout)itemView.findViewById(R.id.ll_img_likes);
        }catch (Exception e){}

        try{
            ll_approve_post =(LinearLayout)itemView.findViewById(R.id.ll_approve_post);
        }catch (Exception e){}

        try{
            ll_delete_post =(LinearLayout)itemView.findViewById(R.id.ll_delete_post);
        }catch (Exception e){}

        try{
            imgShares =(ImageView)itemView.findViewById(R.id.img_shares);

            ll_img_shares =(LinearLayout)itemView.findViewById(R.id.ll_img_shares);
        }catch (Exception e){}

        try{
            imgSettings =(ImageView)itemView.findViewById(R.id.img_settings);
        }catch (Exception e){}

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

        // Draws a black shadow behind the message text, offset 2 px right and 2 px down with a 2
        // px blur radius.
        post.setShadowLayer(2,2,2,Color.BLACK);

        // A long press moves to the next font, the same action as the font button; returning true
        // consumes the event so no click follows it.
        post.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                code_for_fonts_change();
                return true;
            }
        });

        // A plain tap repaints the message and its container with a new random dark color from the
        // same loop as the constructor; the color is not saved anywhere.
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int color = 0xffffffff;

                do {
                    color = (int) (Math.random() * 16777215) | 0xff000000;
                } while (!isColorDark(color));

                post.setBackgroundColor(color);
                ll_postview.setBackgroundColor(color);

            }
        });

        // Applies the stored POST_VIEW_SIZE again. FULL makes the shareable area match its parent
        // and gives it 60 px vertical padding; any other value, SQUARE by default, sets the height
        // to the screen width and uses the left padding on all four sides. Only
        // code_for_get_view_size sets the button icon.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        String POST_VIEW_SIZE = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if(POST_VIEW_SIZE.equals("FULL")){
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(),60,post.getPaddingLeft(),60);
        }else{
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(),post.getPaddingLeft(),post.getPaddingLeft(),post.getPaddingLeft());
        }

    }

    /**
     * Ad entries return before anything is assigned, so the row keeps whatever it showed before
     * and postsItem is not changed. Otherwise the post container is made visible again and the
     * text, counts, like icon, avatar and badge are filled from the item.
     */
    public void bindPosts(PostsItem item){

        if(item.getType().equals("ad")){
            return;
        }else {
            ll_postview.setVisibility(View.VISIBLE);
        }

        // Stored before the views are filled, so later taps and requests act on this item.
        this.postsItem = item;
        post.setText(item.getPost());
        // The counts arrive as strings; Integer.parseInt throws NumberFormatException on a null or
        // non-numeric count, so the item must carry digits here.
        shares.setText(Functions.getInstance().format(Integer.parseInt(item.getSharescount())));
        likes.setText(Functions.getInstance().format(Integer.parseInt(item.getLikescount())));
        dt.setText(item.getDt());
        fullname.setText(item.getFullname());
        username.setText("@"+item.getUsername());
        saying.setText(item.getSaying());

        // ic_like1 marks a post the current user has already liked and ic_like one not yet liked;
        // attemptLikePost switches between the same two drawables.
        if(item.isPostliked()){
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
        }else{
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
        }

        // load the rounded user image, falling back to the default picture
        try {
            // Requests the avatar scaled down to fit 150x150 px without enlarging a smaller image,
            // shows a loading drawable in the meantime and rounds its corners. If the load fails
            // later, onError draws the bundled default picture instead.
            Picasso.get().load(item.getProfilepicture())
                    .resize(150, 150)
                    .onlyScaleDown()
                    .placeholder(R.drawable.loading_file)
                    .transform(new RoundedCornersTransform()).into(imgUserPic, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    // NO_CACHE skips the memory-cache lookup for this fallback image.
                    Picasso.get().load(R.drawable.user_pic)
                            .resize(150, 150)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .placeholder(R.drawable.loading_file)
                            .transform(new RoundedCornersTransform()).into(imgUserPic);
                }
            });
        }catch (Exception e){
            // Reached when building the request throws at once instead of failing later; it draws
            // the same default picture.
            Picasso.get().load(R.drawable.user_pic)
                    .resize(150, 150)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.loading_file)
                    .transform(new RoundedCornersTransform()).into(imgUserPic);
        }

        // Only the exact string "1" shows the verified badge; any other value hides it, and a null
        // value throws here.
        if(item.getDocsverified().equals("1")) {
            imgDocsVerified.setVisibility(View.VISIBLE);
        }else{
            imgDocsVerified.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until bindPosts has stored an item, since the branches act on the bound post.
     */
    @Override
    public void onClick(View view) {
        if (postsItem != null) {
            switch (view.getId()) {
                case R.id.back_color_selector_button:

                    // Falls back to 0, which is fully transparent black, when the background is
                    // not a plain color; the picker then opens on that value.
                    int initialColor = 0;
                    if(post.getBackground() instanceof ColorDrawable){
                        ColorDrawable cd = (ColorDrawable) post.getBackground();
                        initialColor = cd.getColor();
                    }
                    // Opens the color picker on the admin activity with the alpha slider turned
                    // off. OK paints both the message and its container, and cancel leaves them
                    // unchanged.
                    new AmbilWarnaDialog(AdminActivity.aactivity, initialColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {

                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            post.setBackgroundColor(color);
                            ll_postview.setBackgroundColor(color);
                        }
                    }).show();
                    break;
                case R.id.text_color_selector_button:
                    // Starts the picker from the current text color; the chosen color applies only
                    // to this row's message.
                    int initialPostTextColor = post.getCurrentTextColor();
                    new AmbilWarnaDialog(AdminActivity.aactivity, initialPostTextColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {

                        }

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            post.setTextColor(color);
                        }
                    }).show();
                    break;
                case R.id.text_fonts_selector_button:
                    code_for_fonts_change();
                    break;
                case R.id.text_font_minus_selector_button:
                    // Converts the current pixel size to sp using scaledDensity and takes a step
                    // of 2/scaledDensity sp, so each press shrinks the text by 2 px. With
                    // scaledDensity 2 and 36 px text, 18 sp minus 1 sp gives 17 sp, drawn at 34
                    // px.
                    float px_size = post.getTextSize();

                    float sp_size = px_size/context.getResources().getDisplayMetrics().scaledDensity;
                    float sp_pixels = 2/context.getResources().getDisplayMetrics().scaledDensity;
                    float new_sp_size = sp_size - sp_pixels;
                    // Stops when the new size would be zero or below, so the text is never set to
                    // a non-positive size.
                    if (new_sp_size <= 0) break;

                    post.setTextSize(TypedValue.COMPLEX_UNIT_SP, new_sp_size);
                    // The extra line spacing is the new size divided by step times old size, in
                    // sp, with a multiplier of 0.9. In the example above that is 17/(1*18) ≈ 0.94
                    // sp, about 1.9 px at scaledDensity 2.
                    post.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, new_sp_size/(sp_pixels*sp_size), context.getResources().getDisplayMetrics()), 0.9f);
                    break;
                case R.id.text_font_plus_selector_button:
                    // Grows the text by the same 2 px step with no upper limit, so 36 px becomes
                    // 38 px; the line spacing is recomputed the same way as for the minus button.
                    float px_size1 = post.getTextSize();

                    float sp_size1 = px_size1/context.getResources().getDisplayMetrics().scaledDensity;
                    float sp_pixels1 = 2/context.getResources().getDisplayMetrics().scaledDensity;
                    float new_sp_size1 = sp_size1 + sp_pixels1;

                    post.setTextSize(TypedValue.COMPLEX_UNIT_SP, new_sp_size1);
                    post.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, new_sp_size1/(sp_pixels1*sp_size1), context.getResources().getDisplayMetrics()), 0.9f);
                    break;
                case R.id.view_size_selector_button:
                    code_for_view_size_selector_button();
                    break;

                case R.id.btnButtons:
                    // Opens or closes the tools panel, and its progress then drives
                    // onExpansionUpdate.
                    expandableLayout.toggle();
                    break;
                case R.id.ll_approve_post:
                    // Asks for confirmation first: only the positive button sends the approval,
                    // and cancel or dismissal sends nothing.
                    new FancyGifDialog.Builder(AdminActivity.aactivity)
                            .setTitle("Approve Post?")
                            .setMessage("Do you want to approve the post?")
                            .setNegativeBtnText("Cancel")
                            .setPositiveBtnBackground("#FF0000")
                            .setPositiveBtnText("Approve")
                            .setNegativeBtnBackground("#FFA9A7A8")
                            .setGifResource(R.drawable.gif1)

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
                    break;
                case R.id.ll_delete_post:
                    // Uses the same confirmation flow as approve, calling attemptDeletePost only
                    // from the positive button.
                    new FancyGifDialog.Builder(AdminActivity.aactivity)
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
                                public void OnClick() {}
                            })
                            .build();
                    break;
                case R.id.ll_img_likes:
                    // When checklogin() returns true, a login popup is stored in the Functions
                    // singleton and shown instead of sending a like; only a false result calls
                    // attemptLikePost.
                    if(Functions.getInstance().checklogin()) {
                        Functions.getInstance().dialoglogin=new LoginPopup(AdminActivity.aactivity);
                        Functions.getInstance().dialoglogin.setDismissOnClickBack(true);
                        Functions.getInstance().dialoglogin.show();
                    }else{
                        attemptLikePost(true);
                    }
                    break;
                case R.id.img_settings:
                    // Passes the admin activity as both arguments and lets the back key dismiss
                    // the popup.
                    SettingsPopup settingsPopup = new SettingsPopup(AdminActivity.aactivity, AdminActivity.aactivity);
                    settingsPopup.setDismissOnClickBack(true);
                    settingsPopup.show();
                    break;
                case R.id.ll_img_shares:

                    // Shows the overlay while the share popup is open and records the post id in
                    // the Functions singleton before the popup is created.
                    fl_show_hide_layer.setVisibility(View.VISIBLE);
                    Functions.getInstance().selectedPostId=postsItem.getPostid();

                    Functions.getInstance().dialogshare=new SharePopup(AdminActivity.aactivity,AdminActivity.aactivity,postsItem.getPost());
                    Functions.getInstance().dialogshare.setDismissOnClickBack(true);
                    Functions.getInstance().dialogshare.show();

                    // The dismiss listener is attached after show(), and it is the only place in
                    // this holder that hides the overlay again.
                    Functions.getInstance().dialogshare.setOnDismissListener(new BlurPopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss(BlurPopupWindow blurPopupWindow) {
                            fl_show_hide_layer.setVisibility(View.GONE);
                        }
                    });

                    break;

                // Tapping the avatar or the name area opens the poster's profile by username and
                // user id.
                case R.id.userProfilePic:
                    Functions.getInstance().ShowUserProfile(postsItem.getUsername(),postsItem.getUserid());
                    break;

                case R.id.ll_username:
                    Functions.getInstance().ShowUserProfile(postsItem.getUsername(),postsItem.getUserid());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs once from the constructor. It reads POST_VIEW_SIZE (default SQUARE), sizes the
     * shareable area and sets the toggle icon to collapse in FULL mode or expand otherwise, so the
     * icon shows what the next tap will do.
     */
    private void code_for_get_view_size() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        String POST_VIEW_SIZE = Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", "SQUARE");
        if(POST_VIEW_SIZE.equals("FULL")){
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(),60,post.getPaddingLeft(),60);
        }else{
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            // With width matching the parent, setting the height to the screen width makes the
            // area square when the parent spans the screen; code_for_view_size_selector_button
            // later detects this mode by comparing the measured height and width.
            params.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(),post.getPaddingLeft(),post.getPaddingLeft(),post.getPaddingLeft());
        }
    }

    /**
     * Switches between the two sizes based on the laid-out dimensions: equal height and width
     * counts as square and switches to FULL, and any other pair switches to SQUARE. Before layout
     * both are 0, which also counts as square. The choice is committed to preferences, so holders
     * created afterwards start with it.
     */
    private void code_for_view_size_selector_button() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_postview_shareable.getLayoutParams();
        if(ll_postview_shareable.getHeight()==ll_postview_shareable.getWidth()){
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.collapse));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(),60,post.getPaddingLeft(),60);
            // commit() writes synchronously on the calling thread and returns after the write
            // completes.
            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "FULL");
            Functions.getInstance().localEditor.commit();
        }else{
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = Functions.getInstance().getScreenWidth();
            view_size_selector_button.setImageDrawable(context.getResources().getDrawable(R.drawable.expand));
            ll_postview_shareable.setLayoutParams(params);
            post.setPadding(post.getPaddingLeft(),post.getPaddingLeft(),post.getPaddingLeft(),post.getPaddingLeft());
            Functions.getInstance().localEditor.putString("POST_VIEW_SIZE", "SQUARE");
            Functions.getInstance().localEditor.commit();
        }
    }

    /**
     * Moves to the next font. It reads the stored index, wraps from the last entry back to 0,
     * loads that asset file as the shared post typeface, and saves both its name and its id. With
     * five fonts, a stored id of 4 gives index 0 and an id of 2 gives 3.
     */
    private void code_for_fonts_change() {
        String[] FontArray = context.getResources().getStringArray(R.array.fontnames);
        String[] FontValue = context.getResources().getStringArray(R.array.fontnames_id);
        int index=0;

        // The stored id is parsed as an int and used as an index into fontnames, so the entries of
        // fontnames_id must be integer strings that match their positions; a non-numeric value
        // makes parseInt throw.
        int selected_font_id = Integer.parseInt(Functions.getInstance().localSharedPreferences.getString("selected_font_id", "0"));

        // cycle to the next font, wrapping around after the last one
        if (selected_font_id==FontArray.length-1){
            index = 0;
        }else{
            index = selected_font_id + 1;
        }

        // Replaces the typeface held in the Functions singleton, so rows created later start with
        // the new font, while rows already built keep theirs until they are cycled.
        Functions.getInstance().FontTypeFacePost=Typeface.createFromAsset(context.getApplicationContext().getAssets(), FontArray[index]);
        post.setTypeface(Functions.getInstance().FontTypeFacePost);
        Functions.getInstance().localEditor.putString("selected_font", FontArray[index]);
        Functions.getInstance().localEditor.putString("selected_font_id", FontValue[index]);
        Functions.getInstance().localEditor.commit();

        // Picks the same entry as index, so the toast shows the name of the font just chosen.
        if(selected_font_id==FontArray.length-1){
            new CustomToastWithoutImage().Show_Toast(context, FontArray[0]);
        }else{
            new CustomToastWithoutImage().Show_Toast(context, FontArray[selected_font_id+1]);
        }
    }

    @Override
    public void onExpansionUpdate(float expansionFraction, int state) {
        Log.d("ExpandableLayout", "State: " + state);
        btnButtons.setRotation(expansionFraction * 180);
    }

    /**
     * Sends on the app's one request queue. secure chooses HTTPS over HTTP; every caller in
     * this holder passes true.
     */
    public void attemptLikePost(final boolean secure) {
        String url;

        RequestQueue requestQueue = Functions.getInstance().getRequestQueue();
        if(!secure)
            url = Functions.getInstance().service_url_http + "likepost.php";
        else
            url = Functions.getInstance().service_url_https + "likepost.php";

        // Sent as POST form fields: the post id, the source, the language string and the like flag
        // set below, followed by the user's id and name.
        Map<String, String> params = new HashMap<>();
        params.put("postid", postsItem.getPostid()+"");
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));

        // update the like state locally before the server answers
        if(postsItem.isPostliked()){
            params.put("like", "no");
            postsItem.setPostliked(false);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
            // The count string is parsed, changed by one and stored back as a string, so "12"
            // becomes "11" on unlike and "13" on like; a non-numeric count throws.
            postsItem.setLikescount(Integer.parseInt(postsItem.getLikescount())-1 +"");
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.getInstance().changeDataSet = true;
        }else{
            params.put("like", "yes");
            postsItem.setPostliked(true);
            imgLikes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like1));
            postsItem.setLikescount(Integer.parseInt(postsItem.getLikescount())+1+"");
            likes.setText(Functions.getInstance().format(Integer.parseInt(postsItem.getLikescount())));
            Functions.getInstance().changeDataSet = true;
        }

        params.put("userid", Functions.getInstance().userid);
        params.put("username", Functions.getInstance().username);

        // The app version is sent only when it is positive; at 0 or below the field is left out.
        if(Functions.getInstance().AppVersionCode>0)
            params.put("appversioncode", Functions.getInstance().AppVersionCode+"");

        params.put("key", "YOUR_API_KEY");

        // The response listener's init stores the parsed JSON in the anonymous class's field, and
        // run reads it from there.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new CommonResponseListener(context,new RunnableWithParams(){

            JSONObject response;

            public void run()
            {
                response.optBoolean("success");
            }

            @Override
            public void init(JSONObject response) {
                this.response = response;
            }
        }),new CommonResponseErrorListener(context,new Runnable() {
            @Override
            public void run() {
            }
        }));
        // A 50000 ms timeout with zero retries means each request is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off, so every request goes to the server.
        request.setShouldCache(false);
        requestQueue.add(request);

    }


    /**
     * Asks the server to mark the post approved, sending the logged-in admin's id and name as
     * loggeduserid and loggedusername; this method changes no local state.
     */
    public void attemptApprovePost(final boolean secure) {
        String url;

        RequestQueue requestQueue = Functions.getInstance().getRequestQueue();
        if(!secure)
            url = Functions.getInstance().service_url_http + "approve.php";
        else
            url = Functions.getInstance().service_url_https + "approve.php";

        Map<String, String> params = new HashMap<>();
        params.put("postid", postsItem.getPostid()+"");
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));

        params.put("approved", "1");

        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);

        if(Functions.getInstance().AppVersionCode>0)
            params.put("appversioncode", Functions.getInstance().AppVersionCode+"");

        params.put("key", "YOUR_API_KEY");

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new CommonResponseListener(context,new RunnableWithParams(){

            JSONObject response;

            public void run()
            {
                // The admin list is refreshed after the response, so the approved post's new state
                // comes from the server.
                AdminActivity.aactivity.refresh();
            }

            @Override
            public void init(JSONObject response) {
                this.response = response;
            }
        }),new CommonResponseErrorListener(context,new Runnable() {
            @Override
            public void run() {
                // The error path refreshes too, so the list reloads whether the request succeeded
                // or failed.
                AdminActivity.aactivity.refresh();
            }
        }));
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);

    }


    /**
     * Builds the same request as attemptApprovePost but posts deleted=1 to deletepost.php, and the
     * list likewise refreshes on both success and error.
     */
    public void attemptDeletePost(final boolean secure) {
        String url;

        RequestQueue requestQueue = Functions.getInstance().getRequestQueue();
        if(!secure)
            url = Functions.getInstance().service_url_http + "deletepost.php";
        else
            url = Functions.getInstance().service_url_https + "deletepost.php";

        Map<String, String> params = new HashMap<>();
        params.put("postid", postsItem.getPostid()+"");
        params.put("source", "android");
        params.put("lang", context.getString(R.string.lang));

        params.put("deleted", "1");

        params.put("loggeduserid", Functions.getInstance().userid);
        params.put("loggedusername", Functions.getInstance().username);

        if(Functions.getInstance().AppVersionCode>0)
            params.put("appversioncode", Functions.getInstance().AppVersionCode+"");

        params.put("key", "YOUR_API_KEY");

        CustomRequest request = new CustomRequest(Request.Method.POST, url, params, new CommonResponseListener(context,new RunnableWithParams(){

            JSONObject response;

            public void run()
            {
                AdminActivity.aactivity.refresh();
            }

            @Override
            public void init(JSONObject response) {
                this.response = response;
            }
        }),new CommonResponseErrorListener(context,new Runnable() {
            @Override
            public void run() {
                AdminActivity.aactivity.refresh();
            }
        }));
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
