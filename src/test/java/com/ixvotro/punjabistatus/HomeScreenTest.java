/*
 * Robolectric tests of the home screen against the local test server: search and category filters,
 * Back moving between the pager feed, the old-style list and the rate popup, the update and alert
 * banners, starting offline, and opening a link to the site. The seeded data gives a full feed of
 * 6 posts and 4 categories, which the tests compare against. Animations are finished with advance,
 * which idles the main looper for a given time, and started intents are read with nextStarted.
 * offlineReturningUser and connectionBack drive the shadow ConnectivityManager so the app's
 * isConnected flag can be checked across a lost and returned connection.
 */
package com.ixvotro.punjabistatus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.ixvotro.punjabistatus.util.RatePopup;

import authorsys.AuthorsysServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * These URLs are only compared with the data of the intents the app starts when a banner is
     * tapped.
     */
    private static final String UPDATE_URL = "https://app.example/update";
    private static final String ALERT_URL = "https://app.example/news";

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
    public void searchShowsOnlyMatchingPostsAndCloseOrBackBringsTheFeedBack() throws Exception {
        MainActivity main = startHome();
        View searchButton = main.findViewById(R.id.img_btnsearch);
        View searchView = main.findViewById(R.id.floating_search_view);
        searchButton.performClick();
        // 400 ms lets the search bar's show animation run out before its visibility is checked.
        advance(400);
        assertEquals(View.VISIBLE, searchView.getVisibility());
        // The search button's icon is checked by the resource it was created from: it turns into a
        // close icon while searching.
        assertEquals(R.drawable.ic_close, shadowOf(((ImageView) searchButton).getDrawable()).getCreatedFromResId());

        search(main, "ਜ਼ਿੰਦਗੀ");
        // Only two of the six seeded posts contain the query.
        assertEquals(Arrays.asList("ਜ਼ਿੰਦਗੀ ਇੱਕ ਸਫ਼ਰ ਹੈ, ਹੱਸ ਕੇ ਜੀਓ", "ਪਿਆਰ ਬਿਨਾਂ ਜ਼ਿੰਦਗੀ ਅਧੂਰੀ ਹੈ"), posts(main));

        // Clicking the button again, now a close button, must reload the full feed of 6.
        searchButton.performClick();
        assertTrue(waitFor(() -> main.list.size() == 6));
        advance(400);
        assertEquals(View.GONE, searchView.getVisibility());

        searchButton.performClick();
        advance(400);
        search(main, "ਦੋਸਤ");
        assertEquals(1, main.list.size());
        back(main);                         // the pager feed gives way to the old-style list
        back(main);                         // then Back leaves the search
        assertTrue(waitFor(() -> main.list.size() == 6));
        // Leaving search by Back must also clear the search flag on Functions.
        assertFalse(Functions.getInstance().showpostsbysearch);
    }

    @Test
    public void categoryShowsOnlyItsPostsAndBackClearsIt() throws Exception {
        MainActivity main = startHome();
        main.findViewById(R.id.spinnerCat).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Four categories come from the server; item 3 is chosen and must match two posts.
        assertEquals(4, list.getListView().getAdapter().getCount());
        assertEquals("ਜ਼ਿੰਦਗੀ", list.getListView().getAdapter().getItem(3));
        shadowOf(list).clickOnItem(3);
        assertTrue(waitFor(() -> main.list.size() == 2));
        assertEquals(Arrays.asList("ਜ਼ਿੰਦਗੀ ਇੱਕ ਸਫ਼ਰ ਹੈ, ਹੱਸ ਕੇ ਜੀਓ", "ਮਿਹਨਤ ਕਰੋ, ਫਲ ਜ਼ਰੂਰ ਮਿਲੇਗਾ"), posts(main));

        back(main);
        back(main);
        assertTrue(waitFor(() -> main.list.size() == 6));
        // Back must reset the category on Functions to empty and put the spinner back to its
        // prompt.
        assertEquals("", Functions.getInstance().CAT);
        assertTrue(text(main.findViewById(R.id.spinnerCat)).contains("Select Category"));
    }

    @Test
    public void backShowsTheOldListWhosePostOpensThePagerAndAtTheRootOpensRatePopup() throws Exception {
        MainActivity main = startHome();
        // The first Back hides the pager feed and shows the old-style list.
        main.onBackPressed();
        advance(400);
        assertEquals(View.GONE, main.ll_home.getVisibility());
        assertEquals(View.VISIBLE, main.ll_home_old.getVisibility());

        RecyclerView old = main.findViewById(R.id.item_list_old);
        // Tapping the message of the post at position 2 opens the pager on that same post.
        old.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.msg).performClick();
        advance(300);
        assertEquals(View.VISIBLE, main.ll_home.getVisibility());
        assertEquals(View.GONE, main.ll_home_old.getVisibility());
        assertEquals(2, ((LinearLayoutManager) main.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());

        main.onBackPressed();
        advance(400);
        // From the old list one more Back reaches the root, where the rate popup is added.
        main.onBackPressed();
        RatePopup rate = ratePopup(main);
        assertNotNull(rate);
        rate.findViewById(R.id.buttonRate).performClick();
        // Rate starts a view intent for the app's rate_url, and the popup is gone after its 400 ms
        // exit.
        assertEquals(main.getString(R.string.rate_url), nextStarted().getDataString());
        advance(400);
        assertNull(ratePopup(main));

        main.onBackPressed();
        // Cancel only dismisses the popup; the process is not killed.
        ratePopup(main).findViewById(R.id.buttoncancel).performClick();
        advance(400);
        assertNull(ratePopup(main));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        main.onBackPressed();
        Functions.getInstance().PageNo = 3;  // as after paging; Close resets the shared state
        ratePopup(main).findViewById(R.id.buttonClose).performClick();
        assertEquals(1, Functions.getInstance().PageNo);
        // Close resets PageNo from 3 back to 1 and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void bannersShowTheUpdateAndTheAlertAndOpenTheirLinks() throws Exception {
        // A non-important update and a non-important alert are both set on the server before the
        // home screen starts.
        server.setLatestVersion("116", "ਨਵਾਂ ਵਰਜਨ", false, UPDATE_URL);
        server.setAlert("7", "ਖ਼ਬਰ", "ਵੇਖੋ", ALERT_URL, false);
        MainActivity main = startHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_info1).getVisibility());
        assertEquals("ਨਵਾਂ ਵਰਜਨ", ((TextView) main.findViewById(R.id.txt_info11)).getText().toString());
        main.findViewById(R.id.txt_info11).performClick();
        // Tapping the update text opens its link; the close control then hides that banner.
        assertEquals(UPDATE_URL, nextStarted().getDataString());
        main.findViewById(R.id.txt_info_close1).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_info1).getVisibility());

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_info2).getVisibility());
        assertEquals("ਖ਼ਬਰ", ((TextView) main.findViewById(R.id.txt_info22)).getText().toString());
        assertEquals("ਵੇਖੋ", ((TextView) main.findViewById(R.id.txt_info_action2)).getText().toString());
        // The alert's action opens its link and hides the alert banner in the same tap.
        main.findViewById(R.id.txt_info_action2).performClick();
        assertEquals(ALERT_URL, nextStarted().getDataString());
        assertEquals(View.GONE, main.findViewById(R.id.ll_info2).getVisibility());
    }

    @Test
    public void anAlertWithoutImportanceShowsAndTheCategoriesStillCome() throws Exception {
        server.setAlert("9", "ਖ਼ਬਰ", "ਵੇਖੋ", ALERT_URL, false);
        // Reflection reaches the server's stored alert object so its alert_important key can be
        // removed before the reply is built.
        Field alert = AuthorsysServer.class.getDeclaredField("alert");
        alert.setAccessible(true);
        ((JSONObject) alert.get(server)).remove("alert_important"); // a server that leaves it out
        MainActivity main = startHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_info2).getVisibility());
        // The banner and its "don't show" control still appear, and the category list still loads
        // all 4 entries.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_info_donotshow2).getVisibility());
        main.findViewById(R.id.spinnerCat).performClick();
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void importantUpdateOpensTheLinkAndOnlyDontShowHidesAnAlertForGood() throws Exception {
        server.setLatestVersion("116", "ਜ਼ਰੂਰੀ ਅੱਪਡੇਟ", true, UPDATE_URL);
        server.setAlert("8", "ਖ਼ਬਰ", "ਵੇਖੋ", ALERT_URL, false);
        MainActivity main = startHome();
        TextView info = main.findViewById(R.id.txt_info_close1);
        // For an important update the close control reads "I" and opens the link instead of hiding
        // the banner.
        assertEquals("I", info.getText().toString());
        info.performClick();
        assertEquals(UPDATE_URL, nextStarted().getDataString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_info1).getVisibility());
        main.findViewById(R.id.txt_info_close2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_info2).getVisibility());

        // Close hid the alert for this run only; "don't show" hides it for good.
        server.setLatestVersion("115", "ਪੁਰਾਣਾ", false, UPDATE_URL);
        // Version 115 is set before the new process so the update banner is expected to stay
        // hidden on this start.
        newProcess();
        main = startHome();
        assertEquals(View.GONE, main.findViewById(R.id.ll_info1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_info2).getVisibility());
        // Only this control is expected to keep the alert hidden across the next newProcess.
        main.findViewById(R.id.txt_info_donotshow2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_info2).getVisibility());
        newProcess();
        main = startHome();
        assertEquals(View.GONE, main.findViewById(R.id.ll_info2).getVisibility());
    }

    @Test
    public void offlineShowsNoConnectionAndSendsNothingUntilTheConnectionIsBack() throws Exception {
        ConnectivityManager cm = offlineReturningUser();
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // settle lets the connection check and its toast finish before the state is read.
        settle();
        assertFalse(MainActivity.isConnected);
        assertEquals("No internet connection :(", ShadowToast.getTextOfLatestToast());
        assertTrue(main.list.isEmpty());
        // Offline, no posts load and the splash view stays up.
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash).getVisibility());

        // The connection is restored and broadcast; idle delivers the broadcast before isConnected
        // is read.
        connectionBack(cm);
        idle();
        assertTrue(MainActivity.isConnected);
        // The app does not load by itself here; refresh is what fetches the 6 posts.
        main.refresh();
        assertTrue(waitFor(() -> main.list.size() == 6));
    }

    @Test
    public void aConnectionThatComesBackWhileInTheBackgroundCountsOnReturn() throws Exception {
        ConnectivityManager cm = offlineReturningUser();
        // setup takes the activity through create, start and resume.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        settle();
        assertFalse(MainActivity.isConnected);

        // The activity is stopped before the connection returns, so the broadcast arrives while it
        // is in the background.
        home.pause().stop();
        connectionBack(cm);
        idle();
        // On restart and resume the returned connection must be counted.
        home.restart().resume();
        idle();
        assertTrue(MainActivity.isConnected);
        home.get().refresh();
        assertTrue(waitFor(() -> home.get().list.size() == 6));
    }

    @Test
    public void aLinkToTheSiteItselfOpensTheFeed() throws Exception {
        startHome();
        // A view intent for the site's own address should open the feed in MainActivity and start
        // nothing else.
        MainActivity main = home(launch(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/"))));
        assertEquals(6, main.list.size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A returning user's device without a connection. */
    private static ConnectivityManager offlineReturningUser() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi info in the DISCONNECTED state makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Consent and "agree" are stored up front, as a returning user has them, so the
        // first-start consent and terms flow does not get in the way.
        RuntimeEnvironment.getApplication().getSharedPreferences("consent", 0).edit()
                .putString("consent_status", "PERSONALIZED").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("agree", true).commit();
        return cm;
    }

    private static void connectionBack(ConnectivityManager cm) {
        // The CONNECTED info alone is not enough: the connectivity broadcast is what tells the
        // app.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void advance(long ms) {
        // idleFor runs the main looper's tasks due within the given time, finishing animations and
        // delays up to that length.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Back on the home screen, and the slide-out it may start. */
    private static void back(MainActivity main) {
        main.onBackPressed();
        advance(400);
    }

    private static Intent nextStarted() {
        // Robolectric removes the returned intent from its queue, so each call yields the next
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the query into the search bar and presses the keyboard's search (Enter) key. */
    private static void search(MainActivity main, String query) throws Exception {
        EditText input = main.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        input.setText(query);
        // Only the key-down of Enter is sent, which is what triggers the search here.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search counts as done once Functions holds the query and no page is loading.
        assertTrue(waitFor(() -> Functions.getInstance().showpostssearchtext.equals(query)
                && !Functions.getInstance().loadingMore));
    }

    private static List<String> posts(MainActivity main) {
        List<String> texts = new ArrayList<>();
        for (PostsItem p : main.list) texts.add(p.getPost());
        return texts;
    }

    private static RatePopup ratePopup(MainActivity main) {
        // The rate popup is added as a direct child of the activity's content view; null means it
        // is not shown.
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof RatePopup) return (RatePopup) content.getChildAt(i);
        return null;
    }
}
