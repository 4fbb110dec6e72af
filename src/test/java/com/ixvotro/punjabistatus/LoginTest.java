/*
 * Robolectric tests of phone login and registration through LoginActivity against the local test
 * server. A test taps a home-screen button, fills the number in the login popup (openLogin), reads
 * the SMS code from the log (smsCode) and enters it (signIn); a known number logs straight in, a
 * new one goes on to choose a username and a date of birth. Results are checked on the shared
 * Functions singleton, its local preferences and the server's user records. The failure tests swap
 * Functions.service_url_https for a bad address just around the step under test, so the steps
 * before it still succeed. Native graphics gives real bitmap pixels for the profile-picture check.
 */
package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import authorsys.AuthorsysServer;
import com.sun.net.httpserver.HttpServer;

import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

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
    public void knownAdminLogsInAndHomeShowsPictureAndAdminButton() throws Exception {
        // User 1 gets a red picture on the server before the home screen starts, so the home
        // screen can show it after login.
        givePicture("1", Color.RED);
        MainActivity main = startHome();
        // The admin button is hidden until an admin logs in.
        assertEquals(View.GONE, main.findViewById(R.id.ll_img_admin).getVisibility());

        LoginActivity login = openLogin(main, R.id.loggedUserProfilePic, "91", "9999900000");
        signIn(login, smsCode());
        assertTrue(waitFor(login::isFinishing));
        Functions f = Functions.getInstance();
        assertTrue(f.login);
        assertEquals("1", f.userid);
        assertEquals("admin", f.username);
        assertTrue(f.isadmin);
        SharedPreferences prefs = f.localSharedPreferences;
        assertEquals("91", prefs.getString("isdcode", null));
        assertEquals("9999900000", prefs.getString("mobile", null));

        // Back on the home screen: the picture at the top and the admin button.
        resume(main);
        ImageView pic = main.findViewById(R.id.loggedUserProfilePic);
        // The picture loads asynchronously; waitFor polls its centre pixel until it is red.
        assertTrue(waitFor(() -> centre(pic) == Color.RED));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_img_admin).getVisibility());
        assertFalse(f.app_login_changed);

        // Logged in, the picture opens the own profile instead of the login popup.
        pic.performClick();
        // No login popup opens when logged in; ProfileActivity is started with the user's name
        // instead.
        assertNull(main.findViewById(R.id.editTextMobile));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("admin", next.getStringExtra("username"));
    }

    @Test
    public void newNumberRegistersWithAFreeUsernameAndADate() throws Exception {
        MainActivity main = startHome();
        // The code is typed as "+91", yet the new user is found below under "91".
        LoginActivity login = openLogin(main, R.id.img_btnnewpost, "+91", "9000000001");
        signIn(login, smsCode());
        View step2 = login.findViewById(R.id.ll_select_username);
        assertTrue(waitFor(() -> step2.getVisibility() == View.VISIBLE));

        EditText name = login.findViewById(R.id.editTextUsername);
        View available = login.findViewById(R.id.imageview_username_available);
        View notAvailable = login.findViewById(R.id.imageview_username_not_available);
        View next = login.findViewById(R.id.buttonNextToDob);
        name.setText("harpreet");
        // "harpreet" is reported taken and keeps Next disabled; "navdeep" is free and enables it.
        assertTrue(waitFor(() -> notAvailable.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, available.getVisibility());
        assertFalse(next.isEnabled());
        name.setText("navdeep");
        assertTrue(waitFor(() -> available.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, notAvailable.getVisibility());
        assertTrue(next.isEnabled());

        next.performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_select_dob).getVisibility());
        EditText dob = login.findViewById(R.id.editTextDob);
        dob.setText("13041990");
        // The date field formats eight typed digits as day-month-year, and the server stores
        // 1990-04-13.
        assertEquals("13-04-1990", dob.getText().toString());
        login.findViewById(R.id.buttonSaveProfile).performClick();
        assertTrue(waitFor(login::isFinishing));

        AuthorsysServer.User u = server.userByPhone("91", "9000000001");
        assertEquals("navdeep", u.username);
        assertEquals("1990-04-13", u.dob);
        Functions f = Functions.getInstance();
        assertTrue(f.login);
        assertEquals(u.userid, f.userid);
        assertEquals("9000000001", f.localSharedPreferences.getString("mobile", null));
        resume(main);
        assertFalse(f.app_login_changed);
        assertEquals(View.GONE, main.findViewById(R.id.ll_img_admin).getVisibility());
    }

    @Test
    public void laterStartRenewsTheSessionFromTheStoredNumber() throws Exception {
        MainActivity main = startHome();
        LoginActivity login = openLogin(main, R.id.loggedUserProfilePic, "91", "9876500002");
        signIn(login, smsCode());
        assertTrue(waitFor(login::isFinishing));
        // The stored docsverified value is "0" at login; the server then changes it for user 3.
        assertEquals("0", Functions.getInstance().docsverified);

        // Meanwhile the server verified simran's documents; the next start asks it again.
        server.user("3").docsverified = "1";
        newProcess();
        MainActivity again = startHome();
        View badge = again.findViewById(R.id.loggedUserDocsVerified);
        // On the new start the session is renewed from the stored number, and the badge shows the
        // fresh "1".
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
        Functions f = Functions.getInstance();
        assertTrue(f.login);
        assertEquals("simran", f.username);
        assertEquals("1", f.docsverified);
    }

    @Test
    public void emptyOrWrongCodeIsRefused() throws Exception {
        MainActivity main = startHome();
        LoginActivity login = openLogin(main, R.id.loggedUserProfilePic, "91", "9876500001");
        EditText code = login.findViewById(R.id.editTextCode);
        signIn(login, "");
        // An empty code is refused locally with an error on the field.
        assertEquals("Enter code...", String.valueOf(code.getError()));

        String right = smsCode();
        // Any code other than the real one will do; 111111 is used only when the real code is
        // 000000.
        signIn(login, right.equals("000000") ? "111111" : "000000");
        assertTrue(waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast())));
        settle();
        assertFalse(login.isFinishing());
        assertFalse(Functions.getInstance().login);
        assertEquals(View.GONE, login.findViewById(R.id.ll_progress_login).getVisibility());
    }

    @Test
    public void anEmptyOrIncompleteDateIsRefused() throws Exception {
        LoginActivity login = toUsernameStep(startHome(), "9000000001");
        ((EditText) login.findViewById(R.id.editTextUsername)).setText("navdeep");
        assertTrue(waitFor(login.findViewById(R.id.buttonNextToDob)::isEnabled));
        login.findViewById(R.id.buttonNextToDob).performClick();
        EditText dob = login.findViewById(R.id.editTextDob);
        // Both an empty date and a date of six digits without the full year must be refused
        // without registering anyone.
        for (String typed : new String[] {"", "130419"}) {
            dob.setText(typed);
            login.findViewById(R.id.buttonSaveProfile).performClick();
            assertEquals("Enter date of birth...", String.valueOf(dob.getError()));
            settle();
            assertEquals(View.GONE, login.findViewById(R.id.ll_progress_login).getVisibility());
            assertNull(server.userByPhone("91", "9000000001"));
        }
    }

    @Test
    public void anUnreachableSecureAddressEndsEachStepWithAnErrorAndNothingGoesOverHttp() throws Exception {
        eachStepFailsOn("http://127.0.0.1:1/authorsys/"); // nothing listens there
    }

    @Test
    public void aReplyWithSuccessThatIsNotJsonEndsEachStepWithAnError() throws Exception {
        // Port 0 lets the system choose a free port; every path answers 200 with an HTML body.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            byte[] b = "<html><body>Request failed, success unknown</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        page.start();
        try {
            eachStepFailsOn("http://127.0.0.1:" + page.getAddress().getPort() + "/authorsys/");
        } finally {
            // The page server is stopped even if the test fails.
            page.stop(0);
        }
    }

    /** Login, username check and registration while the secure address answers with {@code bad}. */
    private static void eachStepFailsOn(String bad) throws Exception {
        Functions f = Functions.getInstance();
        MainActivity main = startHome();
        String good = f.service_url_https;
        LoginActivity login = openLogin(main, R.id.loggedUserProfilePic, "91", "9999900000");
        // The bad address is set only after the popup, so only the sign-in request goes to it.
        f.service_url_https = bad;
        signIn(login, smsCode());
        assertFailed(login);
        assertFalse(f.login);

        f.service_url_https = good;
        // The good address is back for signing in the new number up to the username step.
        LoginActivity reg = toUsernameStep(main, "9000000001");
        EditText name = reg.findViewById(R.id.editTextUsername);
        View available = reg.findViewById(R.id.imageview_username_available);
        View notAvailable = reg.findViewById(R.id.imageview_username_not_available);
        f.service_url_https = bad;
        name.setText("navdeep");
        assertTrue(waitFor(() -> available.getVisibility() == View.VISIBLE || notAvailable.getVisibility() == View.VISIBLE));
        // A failed availability check must show "not available" and keep Next disabled.
        assertEquals(View.VISIBLE, notAvailable.getVisibility());
        assertFalse(reg.findViewById(R.id.buttonNextToDob).isEnabled());

        f.service_url_https = good;
        // With the good address back, a different name is checked and found free.
        name.setText("navdeepk");
        assertTrue(waitFor(reg.findViewById(R.id.buttonNextToDob)::isEnabled));
        reg.findViewById(R.id.buttonNextToDob).performClick();
        f.service_url_https = bad;
        ((EditText) reg.findViewById(R.id.editTextDob)).setText("13041990");
        reg.findViewById(R.id.buttonSaveProfile).performClick();
        assertFailed(reg);
        // The failed registration must leave no user for the number on the server.
        assertNull(server.userByPhone("91", "9000000001"));
    }

    private static void assertFailed(LoginActivity login) throws Exception {
        // The count is taken first so waiting for a new toast skips older ones with the same text.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
        assertEquals("Error! Please try again later.", ShadowToast.getTextOfLatestToast());
        // settle lets the failure finish before the progress view and the activity state are
        // checked.
        settle();
        assertFalse(login.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.ll_progress_login).getVisibility());
    }

    /** A new number signs in and reaches the username step. */
    private static LoginActivity toUsernameStep(MainActivity main, String mobile) throws Exception {
        LoginActivity login = openLogin(main, R.id.img_btnnewpost, "91", mobile);
        signIn(login, smsCode());
        assertTrue(waitFor(() -> login.findViewById(R.id.ll_select_username).getVisibility() == View.VISIBLE));
        return login;
    }

    /** Taps the button on the home screen, fills the login popup and starts LoginActivity. */
    private static LoginActivity openLogin(MainActivity main, int button, String isd, String mobile) throws Exception {
        main.findViewById(button).performClick();
        // idle lets the login popup appear before its fields are looked up.
        idle();
        ((EditText) main.findViewById(R.id.editTextIsdCode)).setText(isd);
        ((EditText) main.findViewById(R.id.editTextMobile)).setText(mobile);
        main.findViewById(R.id.buttonLogin).performClick();
        Activity next = startNext();
        assertTrue(next instanceof LoginActivity);
        return (LoginActivity) next;
    }

    /** The code of the last SMS, as the phone sign-in stand-in logs it. */
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // The code is the last word of the newest log message for that tag; this throws if nothing
        // was logged.
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    private static void signIn(LoginActivity login, String code) {
        // idle lets LoginActivity finish its pending startup before the code is typed.
        idle();
        ((EditText) login.findViewById(R.id.editTextCode)).setText(code);
        login.findViewById(R.id.buttonSignIn).performClick();
    }

    /** LoginActivity has closed: the home screen comes back to the front. */
    private static void resume(Activity a) {
        // Pausing then resuming runs the home screen's onResume, where the tests expect it to pick
        // up the login.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    private static int centre(ImageView v) {
        // 0 is returned until a bitmap is loaded, so waitFor keeps polling.
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Gives the user a one-colour picture through the server's upload and profile update. */
    private static void givePicture(String userid, int color) throws Exception {
        // A 20x20 bitmap of one colour is sent as PNG in Base64, URL-encoded since Base64 can hold
        // '+' and '/'.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.getEncoder().encodeToString(png.toByteArray());
        // The upload replies with JSON holding picid, which the profile update then links to the
        // user.
        String picid = new JSONObject(post("uploadprofilepic.php", "userid=" + userid + "&image="
                + URLEncoder.encode(image, "UTF-8"))).getString("picid");
        post("updateprofile.php", "userid=" + userid + "&picid=" + picid);
    }

    private static String post(String name, String body) throws Exception {
        // setDoOutput makes this a POST; the reply body is returned as UTF-8 text.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
