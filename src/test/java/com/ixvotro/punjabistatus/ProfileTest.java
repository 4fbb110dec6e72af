/*
 * Robolectric tests for the profile screen against the local authorsys server. They cover opening
 * a profile from a post's author or from a profile link, editing one's own full name and picture,
 * downloading one's data, deleting an own post from the full view, paging through profile posts,
 * and how failed requests are reported. Own-profile tests first store harpreet's login in the
 * preferences. They then build MainActivity through the controller kept in home and open the
 * profile from the header picture. Picture checks run with native graphics and a looper-advancing
 * wait, because Picasso hands loaded images to the main thread after a delay.
 */
package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvotro.punjabistatus.data.PostsItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the picture test reads them
public class ProfileTest {

    /**
     * Set only by startLoggedIn; tests that start the home screen through startHome leave it null.
     * The picture test uses it to bring the home screen back after the profile closes.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        startServer("authorsys-data.json");
        newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPostsAuthorOpensTheirProfileWithOnlyTheirPosts() throws Exception {
        RecyclerView feed = startHome().findViewById(R.id.item_list);
        feed.scrollToPosition(2); // newest first: post 4, by harpreet
        idle();
        // Tapping the username area of the card at adapter position 2 is what opens the author's
        // profile.
        feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_username).performClick();
        ProfileActivity profile = (ProfileActivity) startNext();

        assertTrue(waitFor(() -> profile.list.size() == 2));
        assertHeader(profile, "ਹਰਪ੍ਰੀਤ ਸਿੰਘ", "@harpreet", "ਚੜ੍ਹਦੀ ਕਲਾ", View.VISIBLE);
        for (PostsItem p : profile.list) assertEquals("2", p.getUserid());
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.item_list_profile)).getAdapter().getItemCount());
        // No login is stored in this test, so the edit controls stay hidden on another user's
        // profile.
        assertEquals(View.GONE, profile.findViewById(R.id.ll_edit_profile).getVisibility());
    }

    @Test
    public void aProfileLinkOpensThatProfile() throws Exception {
        startHome();
        // A second MainActivity is launched over the first with the profile link, and the profile
        // it starts is taken next.
        home(launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/profile/simran"))));
        ProfileActivity profile = (ProfileActivity) startNext();

        assertTrue(waitFor(() -> profile.list.size() == 2));
        assertHeader(profile, "ਸਿਮਰਨ ਕੌਰ", "@simran", "ਹੱਸਦੇ ਰਹੋ", View.GONE);
        for (PostsItem p : profile.list) assertEquals("3", p.getUserid());
    }

    @Test
    public void ownFullNameIsSavedAndShown() throws Exception {
        ProfileActivity profile = openOwnProfile();
        ((EditText) profile.findViewById(R.id.edit_fullname)).setText("Harpreet Singh Gill");
        profile.findViewById(R.id.btn_save_profile).performClick();

        assertTrue(waitFor(() -> text(profile, R.id.txt_fullname).equals("Harpreet Singh Gill")));
        assertEquals("Harpreet Singh Gill", server.user("2").fullname);
        // Saving only the full name leaves the stored saying as it was.
        assertEquals("ਚੜ੍ਹਦੀ ਕਲਾ", server.user("2").saying);
    }

    @Test
    public void ownPictureIsUploadedAndShownOnTheHomeScreenAfterBack() throws Exception {
        ProfileActivity profile = openOwnProfile();
        profile.findViewById(R.id.btn_change_pic).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The picker is wrapped in a chooser, so the image type is read from the chooser's inner
        // EXTRA_INTENT.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The test answers the picker with the red PNG, as a gallery app would.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(redPng()));

        ImageView pic = profile.findViewById(R.id.profile_pic);
        assertTrue(waitForPictures(() -> isRed(pic.getDrawable())));
        // A non-empty picid shows that the server stored the upload.
        assertFalse(server.user("2").picid.isEmpty());

        back(profile);
        assertTrue(profile.isFinishing());
        // openFromHeader paused and stopped the home screen. Restarting and resuming it makes the
        // header picture load again, and it must now be the new red one.
        home.restart().resume();
        ImageView header = home.get().findViewById(R.id.loggedUserProfilePic);
        assertTrue(waitForPictures(() -> isRed(header.getDrawable())));
    }

    @Test
    public void downloadMyDataWritesTheProfileAndPostsToAFile() throws Exception {
        ProfileActivity profile = openOwnProfile();
        profile.findViewById(R.id.btn_download_data).performClick();

        // String.valueOf turns a missing toast into "null", so the check does not throw while no
        // toast has been shown yet.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to ")));
        // The toast text after "Saved to " is the written file's path, which must sit in the app's
        // files directory.
        File file = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        assertEquals(profile.getFilesDir(), file.getParentFile());
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("harpreet", data.getJSONObject("profile").getString("username"));
        assertEquals(2, data.getJSONArray("posts").length());
        assertEquals("ਮਿਹਨਤ ਕਰੋ, ਫਲ ਜ਼ਰੂਰ ਮਿਲੇਗਾ", data.getJSONArray("posts").getJSONObject(0).getString("post"));
    }

    @Test
    public void aDeletedOwnPostDisappearsAfterTheRefresh() throws Exception {
        ProfileActivity profile = openOwnProfile();
        RecyclerView posts = profile.findViewById(R.id.item_list_profile);
        assertTrue(waitFor(() -> profile.list.size() == 2));

        // Tapping the second post's text slides in the full view standing at that post.
        posts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.msg).performClick();
        idle();
        assertEquals(View.VISIBLE, profile.ll_user_posts_view.getVisibility());
        RecyclerView full = profile.itcItemsFullView;
        // The full view must open scrolled to the tapped post, so its first visible item is
        // position 1.
        assertEquals(1, ((LinearLayoutManager) full.getLayoutManager()).findFirstVisibleItemPosition());

        full.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_delete_post).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        // The wait requires both that the list has shrunk to one and that the screen is still
        // open, so a delete that closes the screen fails here.
        assertTrue(waitFor(() -> profile.list.size() == 1 && !profile.isFinishing()));
        assertTrue(server.post("2").deleted);
        // Post 2 was deleted, so only post 4 is left, and both adapters show one item.
        assertEquals("4", profile.list.get(0).getPostid());
        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals(1, full.getAdapter().getItemCount());

        // Back slides the full view out first, then leaves.
        back(profile);
        assertTrue(waitForPictures(() -> profile.ll_user_posts_view.getVisibility() == View.GONE));
        assertFalse(profile.isFinishing());
        back(profile);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aPictureTheServerRefusesIsReportedAndChangesNothing() throws Exception {
        ProfileActivity profile = openOwnProfile();
        // A text file is offered as the chosen picture; the server refuses it, and picid must stay
        // empty.
        File notAPicture = new File(profile.getCacheDir(), "note.txt");
        Files.write(notAPicture.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        profile.findViewById(R.id.btn_change_pic).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));

        assertTrue(waitFor(() -> "Picture upload failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, profile.findViewById(R.id.ll_progress).getVisibility());
        assertEquals("", server.user("2").picid);
    }

    /**
     * Checks each of the three requests (load, save, download) with the service URL pointed at a
     * closed port. Each must end in the error toast, with the progress view hidden and nothing
     * changed on the server or on disk.
     */
    @Test
    public void answersThatFailOnHttpsAreNotAskedAgainOnHttp() throws Exception {
        startLoggedIn();
        // The working URL is saved so the second half can open a profile that loads before the URL
        // is broken again.
        String secure = Functions.getInstance().service_url_https;
        Functions.getInstance().service_url_https = "http://127.0.0.1:1/authorsys/"; // nothing listens there
        home.get().findViewById(R.id.loggedUserProfilePic).performClick();
        ProfileActivity failed = (ProfileActivity) startNext();
        assertTrue(waitFor(() -> "Error! Please try again later.".equals(ShadowToast.getTextOfLatestToast())));
        settle();
        assertEquals(View.GONE, failed.findViewById(R.id.ll_progress).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.ll_edit_profile).getVisibility());
        assertTrue(failed.list.isEmpty());

        Functions.getInstance().service_url_https = secure;
        ProfileActivity profile = openFromHeader();
        assertTrue(waitFor(() -> profile.list.size() == 2));
        Functions.getInstance().service_url_https = "http://127.0.0.1:1/authorsys/";
        ((EditText) profile.findViewById(R.id.edit_saying)).setText("ਨਵੀਂ ਗੱਲ");
        // Resetting the toast record before each action means waitFor can only match the toast
        // raised by that action.
        ShadowToast.reset();
        profile.findViewById(R.id.btn_save_profile).performClick();
        assertTrue(waitFor(() -> "Error! Please try again later.".equals(ShadowToast.getTextOfLatestToast())));
        settle();
        assertEquals(View.GONE, profile.findViewById(R.id.ll_progress).getVisibility());
        assertEquals("ਚੜ੍ਹਦੀ ਕਲਾ", server.user("2").saying);
        ShadowToast.reset();
        profile.findViewById(R.id.btn_download_data).performClick();
        assertTrue(waitFor(() -> "Error! Please try again later.".equals(ShadowToast.getTextOfLatestToast())));
        settle();
        assertEquals(View.GONE, profile.findViewById(R.id.ll_progress).getVisibility());
        // A failed download must not leave a file behind under the name that a successful one
        // would use.
        assertFalse(new File(profile.getFilesDir(), "mydata-harpreet.json").exists());
    }

    @Test
    public void profilePostsLoadTheNextPageAtTheEnd() throws Exception {
        server.clearPosts();
        // Twelve approved posts by user 3 make a first page of 10 and a second page of 2, as the
        // asserts below expect.
        for (int i = 1; i <= 12; i++) server.addPost("3", "post " + i, "1", "", true);
        startHome();
        home(launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/profile/simran"))));
        ProfileActivity profile = (ProfileActivity) startNext();
        assertTrue(waitFor(() -> profile.list.size() == 10));

        ((RecyclerView) profile.findViewById(R.id.item_list_profile)).scrollToPosition(9);
        assertTrue(waitFor(() -> profile.list.size() == 12));
        // After the scroll to the tenth item the second page is loaded, so the page counter reads
        // 2.
        assertEquals(2, Functions.getInstance().PageNoProfilePosts);

        // Past the last page the server answers posts:null: no more pages, the list stays.
        ((RecyclerView) profile.findViewById(R.id.item_list_profile)).scrollToPosition(11);
        assertTrue(waitFor(() -> Functions.getInstance().No_more_posts_on_profile));
        assertEquals(12, profile.list.size());
    }

    // ---- helpers ----

    /** Logged in as harpreet (user 2) as a returning user, without the SMS steps. */
    private void startLoggedIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("consent", 0).edit()
                .putString("consent_status", "PERSONALIZED").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("agree", true)
                .putBoolean("login", true).putString("userid", "2").putString("username", "harpreet")
                .putBoolean("isadmin", false).putString("profilepicture", "").putString("docsverified", "1")
                .putString("isdcode", "91").putString("mobile", "9876500001").putString("oid", "").commit();
        home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        home(home.get());
    }

    /** The home screen's own picture opens the own profile; the home screen goes to the background. */
    private ProfileActivity openFromHeader() throws Exception {
        home.get().findViewById(R.id.loggedUserProfilePic).performClick();
        ProfileActivity profile = (ProfileActivity) startNext();
        home.pause().stop();
        // The answers share one static tag, so the test acts only after the first posts are shown.
        assertTrue(waitFor(() -> profile.findViewById(R.id.ll_edit_profile).getVisibility() == View.VISIBLE
                && profile.findViewById(R.id.ll_progress).getVisibility() == View.GONE));
        return profile;
    }

    private ProfileActivity openOwnProfile() throws Exception {
        startLoggedIn();
        return openFromHeader();
    }

    private static void assertHeader(Activity a, String fullname, String username, String saying, int verified) {
        assertEquals(fullname, text(a, R.id.txt_fullname));
        assertEquals(username, text(a, R.id.txt_username));
        assertEquals(saying, text(a, R.id.txt_saying));
        assertEquals(verified, a.findViewById(R.id.img_verified).getVisibility());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Uri redPng() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(png);
    }

    private static boolean isRed(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Only the center pixel is compared, and any drawable that is not a BitmapDrawable counts
        // as not red.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.RED;
    }

    /**
     * Picasso's dispatcher thread hands finished pictures to the main thread in batches, 200 ms
     * after the first; under Robolectric that delay waits for the paused clock, so let it run.
     */
    private static boolean waitForPictures(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds. Each round moves the main looper's clock on by 250 ms, then sleeps 10
        // ms of real time so Picasso's threads can hand over; the worst case is about 2 s real and
        // 50 s virtual.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    private static void back(Activity a) {
        // Both down and up are sent because Activity tracks back on key down and acts on key up; a
        // lone up event would be ignored.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        v.performClick();
    }

    /**
     * Matches any TextView, which includes buttons and dialog labels, whose text equals the given
     * text exactly; it returns the first depth-first match or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
