/*
 * Tests of the first launch: a consent dialog on MainActivity, then the terms on WelcomeActivity,
 * and the process ending if the terms are closed. The consent choice is read back from
 * Functions.consentStatus and acceptance from the "agree" flag in its local preferences. The first
 * test starts a second process to show a later launch shows no dialog. exitAskedBy traps the
 * System.exit that Close asks for, so the test JVM survives it.
 */
package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.google.ads.consent.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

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
        // The negative button picks non-personalised ads; MainActivity then finishes and hands
        // over to the terms screen.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(main::isFinishing));
        assertEquals(ConsentStatus.NON_PERSONALIZED, Functions.getInstance().consentStatus);

        // startNext opens the activity that the finished MainActivity asked for.
        Activity welcome = startNext();
        assertTrue(welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.btn_accept).performClick();
        // Accepting the terms is what writes agree=true, which the later start relies on.
        assertTrue(Functions.getInstance().localSharedPreferences.getBoolean("agree", false));
        assertTrue(startNext() instanceof MainActivity);

        // A later start asks nothing and goes straight to the feed; the ads stay non-personalised.
        newProcess();
        // Clearing the shadow's record means a null latest dialog below proves the second launch
        // opened none.
        ShadowDialog.reset();
        MainActivity again = home(launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(again.isFinishing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, Functions.getInstance().consentStatus);
    }

    @Test
    public void closeOnTheTermsEndsTheProcessWithoutAgreeing() throws Exception {
        launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> Functions.getInstance().consentStatus == ConsentStatus.PERSONALIZED));
        Activity welcome = startNext();
        assertTrue(welcome instanceof WelcomeActivity);

        // Close must ask for exit status 0, kill its own process and leave the agree flag unset.
        assertEquals(Integer.valueOf(0), exitAskedBy(welcome.findViewById(R.id.btn_close)));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(Functions.getInstance().localSharedPreferences.getBoolean("agree", false));
    }

    /**
     * Clicks the view and returns the status of the System.exit it asks for (null if none). A
     * security manager refuses the exit, so the test JVM goes on; the old one is put back.
     */
    @SuppressWarnings("removal")
    private static Integer exitAskedBy(View view) {
        // A one-slot array lets the anonymous security manager record the status from inside
        // checkExit.
        Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        // Both checkPermission overrides allow everything, so only exits are refused while this
        // manager is installed, including the later call that puts the old one back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                // Throwing is what stops System.exit; the status is recorded first so it survives
                // the refusal.
                throw new SecurityException("System.exit(" + s + ")");
            }
        });
        try {
            view.performClick();
        } catch (SecurityException e) {
            // the exit was refused after being recorded
        } finally {
            // The old manager is restored in finally, so any other exception from the click still
            // leaves the JVM as it was.
            System.setSecurityManager(old);
        }
        return status[0];
    }
}
