package elronex.view;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.radio.RadioPlayer;
import elronex.view.activities.MainActivity;
import elronex.view.radio.RadioNotificationService;
import stubserver.ApiServer;

/**
 * Runs the app as its start does: the stand-in API server on a free port with the test data in
 * src/test/resources/api, the stream registered with Robolectric's MediaPlayer, and MainActivity
 * launched from the launcher intent. The app's static state is cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String STREAM = "https://stream.example/live";

    protected ApiServer server;
    protected Application app;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, new File("src/test/resources/api"));
        System.setProperty("api.url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(STREAM)),
                new ShadowMediaPlayer.MediaInfo(-1, 10));
        clearStatic(RadioPlayer.class, "instance");
        clearStatic(RadioNotificationService.class, "player");
        RadioNotificationService.smallNotificationViews = null;
        MainActivity.instance = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void clearStatic(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    protected MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    /** Moves the clock in 10 ms steps, leaving time for HTTP answers, until done holds; false after maxMs of clock. */
    protected static boolean idleUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs; t += 10) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // Answers from other threads may still be on their way on a busy machine: up to 5 s more
        // of real time for them, with the clock standing still.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
