package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.ixvotro.punjabistatus.AppHost.*;

/**
 * The start command (see README): starts the server replacement, then the app as a new user's
 * first start in Robolectric, its host here. It chooses ads consent, accepts the terms, waits for
 * the feed, prints what the screen shows and saves screenshots under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The system property "data" picks the data file; by default it is the one the tests use.
        startServer(System.getProperty("data", "authorsys-data.json"));
        System.out.println("server replacement: " + server.url());
        newProcess();

        Activity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // The waits here return results that are not checked; a screen that never appears shows up
        // as a failure further on.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        screenshot(consent, "1-consent");
        System.out.println("== consent choice ==\n" + text(consent.getWindow().getDecorView()));
        // The positive button is the personalised ads choice of the consent form.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the consent choice, this first MainActivity finishes and the terms screen follows.
        waitFor(() -> main.isFinishing());

        Activity welcome = startNext();
        screenshot(welcome, "2-terms");
        System.out.println("== terms ==\n" + text(welcome.getWindow().getDecorView()));
        welcome.findViewById(R.id.btn_accept).performClick();

        MainActivity home = (MainActivity) startNext();
        View splash = home.findViewById(R.id.splash);
        waitFor(() -> splash.getVisibility() != View.VISIBLE);
        settle();
        screenshot(home, "3-feed");
        home.findViewById(R.id.applogo).performClick();
        screenshot(home, "4-feed-list");
        System.out.println("== feed ==\n" + text(home.findViewById(R.id.item_list_old)));
        // This class has no @After, so the server is stopped here.
        server.stop();
    }
}
