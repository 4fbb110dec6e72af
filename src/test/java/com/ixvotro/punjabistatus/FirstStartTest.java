package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvotro.punjabistatus.AppHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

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
    public void firstStartAsksConsentThenShowsTermsUntilAccepted() throws Exception {
        Activity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(main::isFinishing));
        assertEquals(ConsentStatus.NON_PERSONALIZED, Functions.getInstance().consentStatus);

        Activity welcome = startNext();
        assertTrue(welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.btn_accept).performClick();
        assertTrue(Functions.getInstance().localSharedPreferences.getBoolean("agree", false));
        assertTrue(startNext() instanceof MainActivity);

        // A later start asks nothing and goes straight to the feed.
        newProcess();
        ShadowDialog.reset();
        MainActivity again = home(launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(again.isFinishing());
    }
}
