/*
 * Robolectric tests of a home-feed post card, driven through taps, against the server replacement.
 * Native graphics mode makes layout sizes, drawing and screenshots real. Each test starts a new
 * server and process and may write login prefs with loggedInAs. It then opens the home screen with
 * startHome and checks views, stored prefs, the clipboard, started intents and the server's state.
 * pass moves only the looper clock so that animations can finish, while waitFor and settle also
 * sleep so that answers from Volley's threads arrive. Popups are found among the content view's
 * children, and dialogs through Robolectric's shadows.
 */
package com.ixvotro.punjabistatus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import com.ixvotro.punjabistatus.util.LoginPopup;
import com.ixvotro.punjabistatus.util.SharePopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import authorsys.AuthorsysServer;

import static android.os.Looper.getMainLooper;
import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The actions of a post card in the home feed, tried as a user would, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardActionsTest {

    // The data file's newest approved post, first in the feed: post 6 by admin, no likes, 3 shares.
    private static final String FIRST_POST = "6";

    @Before
    public void setUp() throws Exception {
        // A new server and a cold-start process for each test, so likes, shares and deletions from
        // one test never reach another.
        startServer("authorsys-data.json");
        newProcess();
    }

    @After
    public void tearDown() {
        // Stops this test's server.
        server.stop();
    }

    @Test
    public void likeFlipsIconAndCountAndAfterARefreshTheCountIsTheServers() throws Exception {
        loggedInAs("2", "harpreet", "9876500001", false);
        MainActivity main = startHome();
        View card = card(main, 0);
        card.findViewById(R.id.ll_img_likes).performClick();
        // Checked before any wait, so the count and the icon must change locally at the tap, ahead
        // of the server's answer.
        assertEquals("1", text(card, R.id.likes));
        assertEquals(R.drawable.ic_like1, resId(card.findViewById(R.id.img_likes)));
        assertTrue(waitFor(() -> server.post(FIRST_POST).likes.contains("2")));

        main.refresh();
        assertTrue(waitFor(() -> main.adapter.getItemCount() > 0));
        idle();
        // Fetched again, because the refresh rebinds the list and the old view may no longer show
        // position 0.
        card = card(main, 0);
        // After the refresh the count must come from the server's like list, here the one like by
        // user 2.
        assertEquals(String.valueOf(server.post(FIRST_POST).likes.size()), text(card, R.id.likes));
        assertEquals(R.drawable.ic_like1, resId(card.findViewById(R.id.img_likes)));

        card.findViewById(R.id.ll_img_likes).performClick();
        // The second tap undoes the like locally, from 1 to 0, and then on the server.
        assertEquals("0", text(card, R.id.likes));
        assertEquals(R.drawable.ic_like, resId(card.findViewById(R.id.img_likes)));
        assertTrue(waitFor(() -> server.post(FIRST_POST).likes.isEmpty()));
    }

    @Test
    public void repeatedLikesStartNoNewRequestThreads() throws Exception {
        loggedInAs("2", "harpreet", "9876500001", false);
        MainActivity main = startHome();
        View like = card(main, 0).findViewById(R.id.ll_img_likes);
        like.performClick();
        assertTrue(waitFor(() -> server.post(FIRST_POST).likes.contains("2")));
        // Taken after the first like's request has finished, so the queue that request made is
        // already counted.
        long threads = requestThreads();
        like.performClick();
        like.performClick();
        like.performClick();
        assertEquals(threads, requestThreads());
    }

    @Test
    public void likeWhenLoggedOutOpensTheLoginPopupAndSendsNothing() throws Exception {
        // No loggedInAs, so the prefs hold no login and the tap must show the login popup instead
        // of sending.
        MainActivity main = startHome();
        View card = card(main, 0);
        card.findViewById(R.id.ll_img_likes).performClick();
        assertNotNull(popup(main, LoginPopup.class));
        assertEquals("0", text(card, R.id.likes));
        // settle gives any request that was sent time to reach the server before the check that
        // none arrived.
        settle();
        assertTrue(server.post(FIRST_POST).likes.isEmpty());
    }

    @Test
    public void copyPutsThePostOnTheClipboardAndCountsOneShare() throws Exception {
        MainActivity main = startHome();
        View card = card(main, 0);
        card.findViewById(R.id.ll_img_shares).performClick();
        // The shares tap shows an overlay layer on the card along with the share popup.
        assertEquals(View.VISIBLE, card.findViewById(R.id.fl_show_hide_layer).getVisibility());
        SharePopup share = popup(main, SharePopup.class);
        share.findViewById(R.id.ll_copy_status).performClick();

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.post(FIRST_POST).post, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(waitFor(() -> Functions.getInstance().localSharedPreferences.getBoolean("shared-" + FIRST_POST, false)));
        // The data file's 3 shares plus this copy make 4. The count is read once the shared-6 flag
        // is stored.
        assertEquals(4, server.post(FIRST_POST).sharescount);
        pass(1000);
        // After 1000 ms of looper time the overlay is hidden and the popup is removed from the
        // content view.
        assertEquals(View.GONE, card.findViewById(R.id.fl_show_hide_layer).getVisibility());
        assertNull(popup(main, SharePopup.class));
    }

    @Test
    public void aHomeScreenOpenedAfterTheFirstWasDestroyedStillStoresTheShare() throws Exception {
        // Consent and terms as startHome stores them, so that the first screen's lifecycle is ours to end.
        RuntimeEnvironment.getApplication().getSharedPreferences("consent", 0).edit()
                .putString("consent_status", "PERSONALIZED").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("agree", true).commit();
        // Built through its controller instead of launch so that the test can end this screen's
        // lifecycle itself.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        home(first.get());
        // The first home screen is destroyed before the second opens, and the share must still be
        // stored from the second.
        first.pause().stop().destroy();

        MainActivity main = startHome();
        card(main, 0).findViewById(R.id.ll_img_shares).performClick();
        popup(main, SharePopup.class).findViewById(R.id.ll_copy_status).performClick();
        assertTrue(waitFor(() -> Functions.getInstance().localSharedPreferences.getBoolean("shared-" + FIRST_POST, false)));
    }

    @Test
    public void whatsAppStartsAnIntentForWhatsAppHoldingThePost() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers a package named com.whatsapp so that the app's installed-app check finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        MainActivity main = startHome();
        card(main, 0).findViewById(R.id.ll_img_shares).performClick();
        popup(main, SharePopup.class).findViewById(R.id.whatsapp).performClick();

        // The app sends ACTION_SEND aimed at that package, with the post's text as EXTRA_TEXT.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(server.post(FIRST_POST).post, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(waitFor(() -> server.post(FIRST_POST).sharescount == 4));
    }

    @Test
    public void anAppThatIsNotInstalledIsToldAndNotCountedWhileOtherAppsGoThroughTheChooser() throws Exception {
        MainActivity main = startHome();
        card(main, 0).findViewById(R.id.ll_img_shares).performClick();
        popup(main, SharePopup.class).findViewById(R.id.facebook).performClick();
        // Facebook is not installed here, so the tap only shows a toast and starts no activity.
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Lets the first popup close before the shares button is tapped again.
        pass(1000);
        card(main, 0).findViewById(R.id.ll_img_shares).performClick();
        popup(main, SharePopup.class).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, so the post's text is read from the inner intent.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.post(FIRST_POST).post, inner.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(waitFor(() -> server.post(FIRST_POST).sharescount == 4));
        // settle and a second check show that the count stays at 4. The Facebook tap added
        // nothing, and the chooser share counted just once.
        settle();
        assertEquals(4, server.post(FIRST_POST).sharescount);
    }

    @Test
    public void deletingOnesOwnPostRemovesItFromTheFeedAndTheServer() throws Exception {
        // An approved post by user 2, newer than the data file's posts, so it is first in the
        // feed.
        AuthorsysServer.Post mine = server.addPost("2", "ਮੇਰੀ ਪੋਸਟ", "1", "", true);
        loggedInAs("2", "harpreet", "9876500001", false);
        MainActivity main = startHome();
        View card = card(main, 0);
        assertEquals(mine.post, text(card, R.id.msg));
        card.findViewById(R.id.ll_delete_post).performClick();
        button(ShadowDialog.getLatestDialog(), "Delete").performClick();

        assertTrue(waitFor(() -> mine.deleted));
        // Removing it leaves the data file's 6 approved posts.
        assertTrue(waitFor(() -> main.adapter.getItemCount() == 6));
        idle();
        assertNotEquals(mine.post, text(card(main, 0), R.id.msg));
    }

    @Test
    public void anAdminPushesAnotherUsersPostToAll() throws Exception {
        // User 2's post, pushed by admin user 1.
        AuthorsysServer.Post theirs = server.addPost("2", "ਸਭ ਲਈ", "1", "", true);
        loggedInAs("1", "admin", "9999900000", true);
        MainActivity main = startHome();
        card(main, 0).findViewById(R.id.ll_push_post).performClick();
        button(ShadowDialog.getLatestDialog(), "Push").performClick();
        // The server records the post id of each push it receives.
        assertTrue(waitFor(() -> server.pushes().contains(theirs.postid)));
    }

    @Test
    public void deleteAndPushAreHiddenOnOtherUsersPosts() throws Exception {
        loggedInAs("3", "simran", "9876500002", false);
        MainActivity main = startHome();
        View card = card(main, 0);   // admin's post
        // User 3 sees neither delete nor push on another user's post.
        assertEquals(View.GONE, card.findViewById(R.id.ll_delete_post).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ll_push_post).getVisibility());
        ((RecyclerView) main.findViewById(R.id.item_list)).scrollToPosition(1);
        // Scrolling and idling lay out position 1, so that card has a view holder.
        idle();
        card = card(main, 1);        // simran's own post 5
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_delete_post).getVisibility());
        // User 3 sees delete and push on their own post.
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_push_post).getVisibility());
    }

    @Test
    public void toolsOpenTurningAndTheColourPickersRecolourThePost() throws Exception {
        MainActivity main = startHome();
        View card = card(main, 0);
        TextView post = card.findViewById(R.id.msg);
        card.findViewById(R.id.btnButtons).performClick();
        pass(1000);
        // After the animation the tools button is turned by 180 degrees, and the expanded tools
        // have a height.
        assertEquals(180f, card.findViewById(R.id.btnButtons).getRotation(), 0.01f);
        assertTrue(card.findViewById(R.id.expandable_layout).getHeight() > 0);

        card.findViewById(R.id.text_color_selector_button).performClick();
        // Hue at half the bar's height and the top-right corner give a full colour that is not
        // white.
        pickTopRightOfHue(0.5f);
        int textColour = post.getCurrentTextColor();
        assertNotEquals(Color.WHITE, textColour);

        int before = background(post);
        card.findViewById(R.id.back_color_selector_button).performClick();
        pickTopRightOfHue(0.9f);
        assertNotEquals(before, background(post));
        // The background picker recolours the post's text view and its surrounding post view
        // alike.
        assertEquals(background(post), background(card.findViewById(R.id.ll_postview)));
        // The two picks use different hue heights, 0.5 and 0.9, so the background differs from the
        // text colour.
        assertNotEquals(textColour, background(post));
        // Written to target/screenshots/card-colours.png.
        screenshot(main, "card-colours");

        card.findViewById(R.id.btnButtons).performClick();
        pass(1000);
        // A second tap closes the tools, and the rotation returns to 0.
        assertEquals(0f, card.findViewById(R.id.btnButtons).getRotation(), 0.01f);
    }

    @Test
    public void fontButtonCyclesTheStoredFontAndTheSizeButtonsGrowAndShrinkTheText() throws Exception {
        MainActivity main = startHome();
        View card = card(main, 0);
        TextView post = card.findViewById(R.id.msg);
        String[] fonts = main.getResources().getStringArray(R.array.fontnames);
        card.findViewById(R.id.text_fonts_selector_button).performClick();
        // The first tap moves from index 0 to index 1 in R.array.fontnames and stores that name.
        assertEquals(fonts[1], Functions.getInstance().localSharedPreferences.getString("selected_font", ""));
        assertNotEquals(Typeface.DEFAULT, post.getTypeface());
        // The post uses the shared typeface that Functions holds for posts.
        assertSame(Functions.FontTypeFacePost, post.getTypeface());
        // Taps fonts.length - 1 more times, so fonts.length in all, and the cycle wraps back to
        // index 0. With 3 fonts: 1, 2, then 0.
        for (int i = 2; i <= fonts.length; i++)
            card.findViewById(R.id.text_fonts_selector_button).performClick();
        assertEquals(fonts[0], Functions.getInstance().localSharedPreferences.getString("selected_font", ""));

        float size = post.getTextSize();
        card.findViewById(R.id.text_font_plus_selector_button).performClick();
        card.findViewById(R.id.text_font_plus_selector_button).performClick();
        assertTrue(post.getTextSize() > size);
        screenshot(main, "card-font-size");
        card.findViewById(R.id.text_font_minus_selector_button).performClick();
        card.findViewById(R.id.text_font_minus_selector_button).performClick();
        // Two steps up and two down return to the starting size, within 0.01.
        assertEquals(size, post.getTextSize(), 0.01f);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void sizeButtonSwitchesBetweenSquareAndFullAndStoresIt() throws Exception {
        MainActivity main = startHome();
        View card = card(main, 0);
        card.findViewById(R.id.btnButtons).performClick();
        pass(1000);
        View shareable = card.findViewById(R.id.ll_postview_shareable);
        // The default size is SQUARE: width equals height.
        assertEquals(shareable.getWidth(), shareable.getHeight());

        card.findViewById(R.id.view_size_selector_button).performClick();
        // idle lets the card lay itself out again before sizes are read.
        idle();
        assertEquals("FULL", Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", ""));
        assertTrue(shareable.getHeight() > shareable.getWidth());
        screenshot(main, "card-full");

        card.findViewById(R.id.view_size_selector_button).performClick();
        idle();
        assertEquals("SQUARE", Functions.getInstance().localSharedPreferences.getString("POST_VIEW_SIZE", ""));
        assertEquals(shareable.getWidth(), shareable.getHeight());
        screenshot(main, "card-square");
    }

    @Test
    public void theNameAndThePictureOpenTheAuthorsProfile() throws Exception {
        MainActivity main = startHome();
        View card = card(main, 0);
        // Both views must open the same profile. Each getNextStartedActivity call takes the next
        // intent, so each turn reads its own.
        for (int id : new int[]{R.id.ll_username, R.id.userProfilePic}) {
            card.findViewById(id).performClick();
            Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("admin", profile.getStringExtra("username"));
            assertEquals("1", profile.getStringExtra("userid"));
        }
    }

    // ---- helpers ----

    /** Volley's network threads alive in this process: each request queue starts its own. */
    static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** The prefs Functions.initialize reads, as a login leaves them; the start-up re-login renews the same user. */
    private static void loggedInAs(String userid, String username, String mobile, boolean admin) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("login", true).putString("userid", userid).putString("username", username)
                .putBoolean("isadmin", admin).putString("isdcode", "91").putString("mobile", mobile)
                .putString("oid", "").commit();
    }

    private static View card(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.item_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's shadow records the resource a drawable came from, so icons are compared by
     * resource id, not by pixels.
     */
    private static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static int background(View v) {
        // Works only where the background is a plain colour drawable, as after the colour picker.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Lets animations run: the main looper's clock moves on. */
    private static void pass(long ms) {
        // Unlike settle, nothing sleeps. Only posted and delayed work on the main looper runs,
        // which drives the animations.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Popups are views added to the content view, not dialogs. Returns the first child of the
     * type, or null if none is shown.
     */
    private static <T extends View> T popup(MainActivity main, Class<T> type) {
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        return null;
    }

    private static Button button(Dialog dialog, String label) {
        return find(dialog.getWindow().getDecorView(), label);
    }

    /**
     * Depth-first search for the first Button whose text equals the label, or null.
     */
    private static Button find(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        return null;
    }

    /** In the open AmbilWarna picker: taps the hue bar at the given height, then the full colour corner, then OK. */
    private static void pickTopRightOfHue(float hueAt) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the dialog lay itself out so that the widths and heights below are not zero.
        idle();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // The horizontal centre of the hue bar at a fraction of its height: on a 300 px bar, 0.5
        // gives y = 150.
        tap(hue, hue.getWidth() / 2f, hue.getHeight() * hueAt);
        View satVal = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // One pixel in from the right edge and the top, so the touch stays inside the view's
        // bounds.
        tap(satVal, satVal.getWidth() - 1, 1);
        // OK applies the picked colour, and idle runs what it posts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap. They are sent straight to the view,
        // not through the window.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
