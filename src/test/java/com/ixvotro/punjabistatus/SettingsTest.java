/*
 * Robolectric tests for the settings popup. The popup opens from the gear on a feed card, from the
 * gear on an admin card, and from its direct constructor. The tests check the version line and the
 * notification checkbox, which writes to the shared preferences, as well as the link and share
 * intents each button starts, clearing the cache, and the open-source screen.
 */
package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvotro.punjabistatus.util.SettingsPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
    public void gearOnAPostOpensSettingsAndEachEntryDoesItsJob() throws Exception {
        MainActivity main = startHome();
        // A 4096-byte file makes the shown cache size non-zero, so clearing can be seen as the
        // label returning to 0 B and the file being gone.
        File junk = new File(main.getCacheDir(), "junk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[4096]);
        }
        main.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_settings).performClick();
        // Moves the main looper's clock on by 400 ms so the popup is attached before the test
        // looks for it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        SettingsPopup popup = popup(main);
        assertNotNull(popup);

        assertEquals("Version 8.0 (115)", textOf(popup, R.id.txtVersionInfo));
        CheckBox notifications = popup.findViewById(R.id.chkNotification);
        assertFalse(notifications.isChecked());
        // The checkbox is toggled twice, so the test confirms it writes both true and false to the
        // preferences.
        notifications.performClick();
        assertTrue(Functions.getInstance().localSharedPreferences.getBoolean("notifications", false));
        notifications.performClick();
        assertFalse(Functions.getInstance().localSharedPreferences.getBoolean("notifications", true));

        assertEquals(BuildConfig.FacebookPageUrl, clickFor(popup, R.id.btnFeedback).getDataString());
        Intent chooser = clickFor(popup, R.id.btnInviteFriends);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Punjabi Status : https://app.example/download", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(main.getString(R.string.rate_url), clickFor(popup, R.id.btnRateUs).getDataString());
        assertEquals(main.getString(R.string.privacypolicylink), clickFor(popup, R.id.btnPrivacyPolicy).getDataString());
        assertEquals(main.getString(R.string.termsofuselink), clickFor(popup, R.id.btnTermsofuse).getDataString());

        assertNotEquals("Cache Memory [0 B]", textOf(popup, R.id.txtCache));
        popup.findViewById(R.id.btnClearCache).performClick();
        assertEquals("Cache Memory [0 B]", textOf(popup, R.id.txtCache));
        assertFalse(junk.exists());

        popup.findViewById(R.id.btnShowLibs).performClick();
        Activity libs = startNext();
        assertTrue(libs instanceof OpenSourceActivity);
        shadowOf(libs).clickMenuItem(android.R.id.home);
        assertTrue(libs.isFinishing());
    }

    @Test
    public void gearOnAnAdminCardOpensSettingsOverTheAdminScreen() throws Exception {
        // Logs in as an admin so the home screen offers the admin entry; the admin screen is
        // expected to load exactly one card.
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("login", true).putString("userid", "1").putString("username", "admin")
                .putBoolean("isadmin", true).putString("isdcode", "91").putString("mobile", "9999900000").commit();
        MainActivity main = startHome();
        main.findViewById(R.id.ll_img_admin).performClick();
        AdminActivity admin = (AdminActivity) startNext();
        assertTrue(waitFor(() -> admin.list != null && admin.list.size() == 1));
        admin.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_settings).performClick();
        SettingsPopup popup = popup(admin);
        assertNotNull(popup);
        assertEquals(main.getString(R.string.rate_url), clickFor(popup, R.id.btnRateUs).getDataString());
    }

    @Test
    public void settingsMadeByItsBuilderOpenTheirLinks() throws Exception {
        MainActivity main = startHome();
        SettingsPopup popup = new SettingsPopup(main); // the constructor that SettingsPopup.Builder uses
        popup.show();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(main.getString(R.string.rate_url), clickFor(popup, R.id.btnRateUs).getDataString());
        assertEquals(BuildConfig.FacebookPageUrl, clickFor(popup, R.id.btnFeedback).getDataString());
    }

    private static Intent clickFor(View popup, int id) {
        popup.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each clickFor call sees only
        // the intent its own click started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String textOf(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    /**
     * Looks for the popup only among the direct children of the screen's content frame, and
     * returns null if none is a SettingsPopup.
     */
    private static SettingsPopup popup(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof SettingsPopup) return (SettingsPopup) content.getChildAt(i);
        return null;
    }
}
