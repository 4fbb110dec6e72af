package com.ixvotro.punjabistatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import authorsys.AuthorsysServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start command and the tests: Android would start the process, create the
 * manifest's content provider, run the main looper and start the activities that the app asks for;
 * under Robolectric these calls do it.
 */
public class AppHost {

    public static AuthorsysServer server;

    /** Starts the server replacement with a data file and points the app at it. */
    public static AuthorsysServer startServer(String dataFile) {
        // Stopping the old server first lets a second start in one run replace it.
        if (server != null) server.stop();
        server = AuthorsysServer.start(dataFile);
        System.setProperty("service.url", server.url());
        return server;
    }

    /** A new process: the app's statics as at a cold start, and Picasso's provider created. */
    public static void newProcess() throws Exception {
        // Only static, non-final fields typed as the class itself are cleared, which resets the
        // singletons. The flags below are not of that kind, so they are reset by hand.
        clearStatics(Functions.class);
        clearStatics(Picasso.class);
        MainActivity.mactivity = null;
        MainActivity.login_in_process = false;
        LoginActivity.login_in_process = false;
        LoginActivity.checkusername_in_process = false;
        // Android gives every app an ANDROID_ID (LoginActivity sends it as deviceid); Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d468");
        // Picasso.get takes its context from this provider, so the provider must be created before
        // any picture loads.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ixvotro.punjabistatus.com.squareup.picasso");
    }

    /**
     * A returning user's start: consent chosen and terms accepted before, as the first start
     * stores them. Opens the home screen and waits for the first feed answer.
     */
    public static MainActivity startHome() throws Exception {
        // The consent choice is stored so the home screen starts without the consent prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("consent", 0).edit()
                .putString("consent_status", "PERSONALIZED").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("PunjabiStatusPrefs", 0).edit()
                .putBoolean("agree", true).commit();
        return home(launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    /** Waits until the home screen has its first answer. */
    public static MainActivity home(MainActivity main) throws Exception {
        // The splash can be absent before layout, so the null check comes before the visibility
        // test.
        waitFor(() -> main.findViewById(R.id.splash) != null
                && main.findViewById(R.id.splash).getVisibility() != View.VISIBLE);
        return main;
    }

    private static void clearStatics(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers arrive from Volley's threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs up to 1000 rounds of at least 10 ms, about 10 s, then returns false.
        // Callers decide whether to assert on that.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            // The real sleep gives Volley's worker threads time to post their answers to the
            // looper.
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets answers and pictures that are on their way arrive (Picasso batches for 200 ms). */
    public static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms move the looper clock on by 1000 ms, well past Picasso's 200 ms
        // batch.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start and resume to visible, as a real launch
        // would.
        return c.setup().get();
    }

    /** Starts the activity that the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity startNext() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // This returns null when nothing was started or when the intent names no component.
        if (next == null || next.getComponent() == null) return null;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(cls, next);
    }

    public static void screenshot(View root, String name) throws Exception {
        idle();
        // Math.max(1, …) keeps a view that has not been laid out from giving createBitmap a zero
        // size, which it rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    public static void screenshot(Activity a, String name) throws Exception {
        screenshot(a.getWindow().getDecorView(), name);
    }

    public static void screenshot(Dialog d, String name) throws Exception {
        screenshot(d.getWindow().getDecorView(), name);
    }

    /** The texts that the screen shows, in layout order. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden view is skipped with all its children, whether it is GONE or INVISIBLE.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
