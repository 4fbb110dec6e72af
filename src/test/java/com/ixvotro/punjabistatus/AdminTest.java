/*
 * Robolectric tests of the admin screen against the server replacement loaded from
 * authorsys-data.json. Each test starts a new server and resets the app's statics as at a cold
 * start, writes the login prefs, and opens the home screen. It then taps the admin button, and
 * startNext launches the AdminActivity that the app asked for. Server answers arrive on Volley's
 * threads, so each check waits, through waitFor or settle, until the main looper has delivered
 * them. Confirmations go through the card action's dialog, whose button is found by its text.
 */
package com.ixvotro.punjabistatus;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import authorsys.AuthorsysServer;

import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    @Before
    public void setUp() throws Exception {
        // startServer stops any server still running and sets the service.url property. newProcess
        // then clears the Functions and Picasso singletons, so no state carries over from an
        // earlier test.
        startServer("authorsys-data.json");
        newProcess();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so that no server outlives the test.
        server.stop();
    }

    @Test
    public void adminApprovesAndDeletesThePostsWaitingForApproval() throws Exception {
        // The final false leaves the post unapproved, so it joins post 7 from the data file in the
        // waiting list. Being newer, it is expected at position 0.
        AuthorsysServer.Post newer = server.addPost("2", "ਨਵੀਂ ਪੋਸਟ ਉਡੀਕ ਵਿੱਚ", "1", "", false);
        MainActivity main = startHomeAs("1", "admin", true, "9999900000");
        AdminActivity admin = openAdmin(main);
        RecyclerView list = admin.findViewById(R.id.item_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(newer.postid, admin.list.get(0).getPostid());
        assertEquals("7", admin.list.get(1).getPostid());
        assertEquals(View.GONE, admin.findViewById(R.id.ll_nodata).getVisibility());

        confirm(card(list, 0).findViewById(R.id.ll_approve_post), "Approve");
        // All three must hold together: the server marked the post approved, the list shrank to
        // one, and loadingMoreAdmin is cleared so the reload is over. settle then lets the
        // rebinding finish before position 0 is read.
        assertTrue(waitFor(() -> server.post(newer.postid).approved && admin.list.size() == 1 && !Functions.getInstance().loadingMoreAdmin));
        settle();
        assertEquals("7", admin.list.get(0).getPostid());
        assertEquals(View.GONE, admin.findViewById(R.id.ll_nodata).getVisibility());

        confirm(card(list, 0).findViewById(R.id.ll_delete_post), "Delete");
        // Deleting the last waiting post empties the list, and only then is the no-data view
        // expected to show.
        assertTrue(waitFor(() -> server.post("7").deleted && admin.list.isEmpty() && !Functions.getInstance().loadingMoreAdmin));
        assertEquals(View.VISIBLE, admin.findViewById(R.id.ll_nodata).getVisibility());

        admin.finish();
        main.refresh();
        RecyclerView feed = main.findViewById(R.id.item_list);
        // The feed's 6 approved posts from the data file plus the one just approved make 7, and
        // the approved post is the newest, so it comes first.
        assertTrue(waitFor(() -> feed.getAdapter().getItemCount() == 7));
        assertEquals(newer.postid, main.list.get(0).getPostid());
    }

    @Test
    public void cardPopupsShowOverTheAdminScreen() throws Exception {
        AdminActivity admin = openAdmin(startHomeAs("1", "admin", true, "9999900000"));
        View card = card(admin.findViewById(R.id.item_list), 0);
        ViewGroup content = admin.findViewById(android.R.id.content);
        // The share popup is added as a child of the activity's content view rather than shown as
        // a Dialog, so the child count grows by one.
        int before = content.getChildCount();
        card.findViewById(R.id.ll_img_shares).performClick();
        assertEquals(before + 1, content.getChildCount());
        assertSame(Functions.getInstance().dialogshare, content.getChildAt(before));

        card.findViewById(R.id.back_color_selector_button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The colour picker must be built on the admin activity, not on the home screen. Its
        // context may be wrapped, hence activityOf.
        assertSame(admin, activityOf(picker.getContext()));
    }

    @Test
    public void repeatedLikesOnAnAdminCardStartNoNewRequestThreads() throws Exception {
        AdminActivity admin = openAdmin(startHomeAs("1", "admin", true, "9999900000"));
        View like = card(admin.findViewById(R.id.item_list), 0).findViewById(R.id.ll_img_likes);
        like.performClick();
        assertTrue(waitFor(() -> server.post("7").likes.contains("1")));
        // Counted once the first like has reached the server, so the first request queue's threads
        // are already included. Three more taps must add none.
        long threads = CardActionsTest.requestThreads();
        like.performClick();
        like.performClick();
        like.performClick();
        assertEquals(threads, CardActionsTest.requestThreads());
    }

    @Test
    public void onlyAPhoneTheServerNamesAsAdminOpensTheAdminScreen() throws Exception {
        MainActivity main = startHomeAs("2", "harpreet", false, "9876500001");
        assertEquals(View.GONE, main.findViewById(R.id.ll_img_admin).getVisibility());

        // Prefs that still say admin: the start-up re-login answer decides, and the button opens nothing.
        newProcess();
        // The server still names only user 1 as admin, so user 2's stored isadmin flag only shows
        // the button until the start-up re-login answers.
        main = startHomeAs("2", "harpreet", true, "9876500001");
        View button = main.findViewById(R.id.ll_img_admin);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // No started intent means AdminActivity was never requested.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void anAdminListThatFailsShowsTheErrorAndStops() throws Exception {
        MainActivity main = startHomeAs("1", "admin", true, "9999900000");
        // Set only after startHomeAs has finished the re-login, so only the admin list request and
        // later ones fail.
        Functions.getInstance().service_url_https = "http://127.0.0.1:1/authorsys/"; // nothing listens there
        main.findViewById(R.id.ll_img_admin).performClick();
        AdminActivity admin = (AdminActivity) startNext();
        assertTrue(waitFor(() -> "Error! Please try again later.".equals(ShadowToast.getTextOfLatestToast())));
        settle();
        // The error path must clear the loading flag and hide the progress view, not just show the
        // toast.
        assertFalse(Functions.getInstance().loadingMoreAdmin);
        assertEquals(View.GONE, admin.findViewById(R.id.ll_progress).getVisibility());
        assertTrue(admin.list.isEmpty());
    }

    /**
     * Writes the prefs as a login leaves them, with oid built from the user id, then opens the
     * home screen. It waits until the start-up re-login has finished, because that answer can
     * change the admin state.
     */
    private static MainActivity startHomeAs(String userid, String username, boolean isadmin, String mobile) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("login", true).putString("userid", userid).putString("username", username)
                .putBoolean("isadmin", isadmin).putString("isdcode", "91").putString("mobile", mobile)
                .putString("oid", "oid-" + userid).commit();
        MainActivity main = startHome();
        waitFor(() -> !MainActivity.login_in_process);
        return main;
    }

    /**
     * Fails at once if the admin button is hidden. It waits for the first admin list to load and
     * settle, so callers can read the list and its cards.
     */
    private static AdminActivity openAdmin(MainActivity main) throws Exception {
        View button = main.findViewById(R.id.ll_img_admin);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AdminActivity admin = (AdminActivity) startNext();
        assertTrue(waitFor(() -> !Functions.getInstance().loadingMoreAdmin));
        settle();
        return admin;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is reached. If a context is neither, that
     * context is returned.
     */
    private static Context activityOf(Context c) {
        while (!(c instanceof android.app.Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    private static View card(RecyclerView list, int position) {
        // RecyclerView returns a holder only for positions that are laid out, so callers ask for
        // visible positions.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the card's action and the dialog's button with that text. */
    private static void confirm(View action, String buttonText) {
        action.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is the one the action just opened. Its button is searched for in the
        // dialog's own decor view.
        assertTrue(d.isShowing());
        find(d.getWindow().getDecorView(), buttonText).performClick();
    }

    /**
     * Depth-first search that returns the first Button whose text matches, or null. contentEquals
     * compares the text even when it is not a plain String.
     */
    private static View find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
