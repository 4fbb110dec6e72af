/*
 * Robolectric tests for writing a post. They run against a local authorsys server loaded from a
 * JSON fixture and a fresh process for each test. The paths covered are submitting from the home
 * screen, the empty-text refusal, the discard prompt on back, shared text and new-post links that
 * open the editor, and the error toast when a submit fails or the answer is not JSON. Login is set
 * by writing the app's shared preferences directly. Each test then moves from screen to screen
 * through the AppHost helpers, such as startHome and startNext.
 */
package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import authorsys.AuthorsysServer;

import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

    @Before
    public void setUp() throws Exception {
        startServer("authorsys-data.json");
        newProcess();
        // The flag is static, so it survives from one test to the next in the same JVM; clearing
        // it here keeps a stale value from an earlier test from reaching the screens this test
        // starts.
        MainActivity.login_in_process = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** harpreet's login as the app stores it, with the phone that the start-up re-login sends. */
    private static void loggedInAsHarpreet() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("login", true).putString("userid", "2").putString("username", "harpreet")
                .putString("isdcode", "91").putString("mobile", "9876500001").commit();
    }

    private static String dialogMessage() throws Exception {
        // Waits until the newest dialog is an AlertDialog, then reads its standard message view;
        // the assertion fails if no such dialog appears within waitFor's limit.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void submit(NewPostActivity np, String text, int catPosition, String tags) throws Exception {
        ((Spinner) np.findViewById(R.id.spinner_cat)).setSelection(catPosition);
        ((EditText) np.findViewById(R.id.msg)).setText(text);
        ((EditText) np.findViewById(R.id.tags)).setText(tags);
        // Clearing the dialog record first means dialogMessage can only see the dialog raised by
        // this click, not the one left over from an earlier submit in the same test.
        ShadowDialog.reset();
        np.findViewById(R.id.submitnewpost).performClick();
    }

    @Test
    public void loggedInUserSubmitsAPostThatAwaitsApprovalAndAnEmptyOneIsRefused() throws Exception {
        loggedInAsHarpreet();
        MainActivity main = startHome();
        main.findViewById(R.id.img_btnnewpost).performClick();
        NewPostActivity np = (NewPostActivity) startNext();
        // Counting before the submit lets the test check that exactly one post is added, and that
        // the refused empty submit adds none.
        int before = server.posts().size();

        submit(np, "ਸਤ ਸ੍ਰੀ ਅਕਾਲ", 2, "ਸਵਾਗਤ");
        assertEquals("Your post has been submitted and will be visible after approval.", dialogMessage());
        assertEquals(before + 1, server.posts().size());
        AuthorsysServer.Post p = server.posts().get(before);
        assertEquals("ਸਤ ਸ੍ਰੀ ਅਕਾਲ", p.post);
        // Spinner position 2 arrives at the server as category "3", so the test expects the sent
        // category to be one more than the spinner position.
        assertEquals("3", p.category);
        assertEquals("ਸਵਾਗਤ", p.tags);
        assertEquals("2", p.userid);
        // A new post is stored unapproved, which matches the "visible after approval" message.
        assertFalse(p.approved);

        submit(np, "", 0, "");
        assertEquals("Please write something to post.", dialogMessage());
        assertEquals(before + 1, server.posts().size());
    }

    @Test
    public void backWithTextTypedAsksBeforeDiscarding() throws Exception {
        loggedInAsHarpreet();
        startHome().findViewById(R.id.img_newpost).performClick();
        NewPostActivity np = (NewPostActivity) startNext();
        ((EditText) np.findViewById(R.id.msg)).setText("ਅੱਧੀ ਲਿਖੀ");
        np.onBackPressed();
        idle();
        // Back with typed text must not close the screen on its own; the screen stays open until
        // the prompt is answered.
        assertFalse(np.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask.getWindow().getDecorView()).contains("Do you want to discard the post?"));
        button(ask.getWindow().getDecorView(), "Discard").performClick();
        idle();
        assertTrue(np.isFinishing());
    }

    /**
     * Depth-first search for a Button whose text equals the label exactly; it returns the first
     * match in child order, or null if none.
     */
    private static View button(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        return null;
    }

    @Test
    public void textSharedAtAColdStartAndIntoTheRunningAppOpensNewPostWithIt() throws Exception {
        loggedInAsHarpreet();
        startHomeWith(share("ਚੜ੍ਹਦੀ ਕਲਾ"));
        assertEquals("ਚੜ੍ਹਦੀ ਕਲਾ", sharedTextOfNextScreen());

        newProcess();
        MainActivity.login_in_process = false;
        ActivityController<MainActivity> running =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        home(running.get());
        // Nothing has been started yet, so the NewPostActivity found next can only come from the
        // share delivered through newIntent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        running.newIntent(share("ਵਾਹਿਗੁਰੂ"));
        assertEquals("ਵਾਹਿਗੁਰੂ", sharedTextOfNextScreen());

        // Another app shares while this one runs with its login renewed: Android starts a new
        // MainActivity in the sender's task.
        assertTrue(waitFor(() -> !MainActivity.login_in_process));
        launch(MainActivity.class, share("ਧੰਨਵਾਦ"));
        assertEquals("ਧੰਨਵਾਦ", sharedTextOfNextScreen());
    }

    @Test
    public void aSubmitThatFailsKeepsTheTextAndShowsTheError() throws Exception {
        loggedInAsHarpreet();
        startHome().findViewById(R.id.img_btnnewpost).performClick();
        NewPostActivity np = (NewPostActivity) startNext();
        int before = server.posts().size();
        // Switching the shared service URL makes the submit fail at connection time instead of
        // getting an answer from the test server.
        Functions.getInstance().service_url_https = "http://127.0.0.1:1/authorsys/"; // nothing listens there

        submit(np, "ਸਤ ਸ੍ਰੀ ਅਕਾਲ", 2, "");
        assertTrue(waitFor(() -> "Error! Please try again later.".equals(ShadowToast.getTextOfLatestToast())));
        // Lets the remaining work settle before the test checks that the progress view is hidden
        // and the typed text is still in place.
        settle();
        assertEquals(View.GONE, np.findViewById(R.id.ll_progress).getVisibility());
        assertEquals("ਸਤ ਸ੍ਰੀ ਅਕਾਲ", ((EditText) np.findViewById(R.id.msg)).getText().toString());
        assertEquals(before, server.posts().size());
    }

    @Test
    public void anAnswerThatIsNoJsonIsReportedAsAnError() throws Exception {
        loggedInAsHarpreet();
        startHome().findViewById(R.id.img_btnnewpost).performClick();
        NewPostActivity np = (NewPostActivity) startNext();
        // Feeds an HTML body straight into the answer handler, with no network involved; since it
        // cannot be parsed as JSON, the generic error toast is expected.
        np.doProcess("<html><body>Internal Server Error: success flag not set</body></html>");
        idle();
        assertEquals("Error! Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Takes the next started screen, requires it to be NewPostActivity, and returns what its
     * message field was filled with.
     */
    private static String sharedTextOfNextScreen() throws Exception {
        Activity next = startNext();
        assertTrue(next instanceof NewPostActivity);
        return ((EditText) next.findViewById(R.id.msg)).getText().toString();
    }

    @Test
    public void newPostLinkOpensNewPostWhenLoggedInAndLoginOtherwise() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/action/newpost"));
        startHomeWith(link);
        // Without a stored login the same link leads to LoginActivity; the second half repeats it
        // in a new process with harpreet logged in.
        assertTrue(startNext() instanceof LoginActivity);

        newProcess();
        MainActivity.login_in_process = false;
        loggedInAsHarpreet();
        startHomeWith(link);
        assertTrue(startNext() instanceof NewPostActivity);
    }

    /**
     * Writes a personalized consent status and the agree flag, then launches MainActivity with the
     * given intent and hands it to home.
     */
    private static MainActivity startHomeWith(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("consent", 0).edit()
                .putString("consent_status", "PERSONALIZED").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("agree", true).commit();
        return home(launch(MainActivity.class, intent));
    }
}
