/*
 * Checks the sleep timer popup, opened from the drawer while the radio plays. Applying one minute
 * saves the mode and progress in shared preferences, swaps the apply and done buttons and shows
 * the remaining time; countdown broadcasts update that text, and at the end playback stops and the
 * popup resets. The second test checks that reopening restores the saved values and that the
 * switch cancels the timer and stops its BroadcastService. The fields hold the activity, the seek
 * bar and the timer's service controller, which applyOneMinute sets and each test calls first.
 */
package elronex.view;

import static android.os.Looper.getMainLooper;
import static elronex.view.NotificationTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import app.radio.RadioPlayer;
import elronex.view.activities.MainActivity;
import elronex.view.radio.RadioNotificationService;
import elronex.view.receivers.BroadcastService;

public class SleepTimerTest extends AppTest {
    private MainActivity activity;
    private SeekBar seekBar;
    private ServiceController<BroadcastService> timer;

    /** Plays the radio, opens the sleep popup from the drawer, sets 1 minute and applies it. */
    private void applyOneMinute() throws Exception {
        activity = launch();
        activity.findViewById(R.id.content_frame).findViewById(R.id.play_btn).performClick();
        // The play request is handed to a notification service by hand, so the radio is really
        // playing before the timer is set.
        Robolectric.buildService(RadioNotificationService.class, nextStarted(app, "radio.action.play"))
                .create().startCommand(0, 1);
        assertTrue(idleUntil(() -> RadioPlayer.getInstance(app).isPlaying(), 1000));
        openPopup();
        seekBar = activity.findViewById(R.id.sleep_popup).findViewById(R.id.seek_bar);
        seekBar.setProgress(1);
        // Idling for zero ms runs the posted tasks without moving the clock, so the thumb label
        // reflects the new progress.
        idle(0);
        assertEquals("1 dk", text(activity, R.id.thumb_txt));
        activity.findViewById(R.id.apply_btn).performClick();
        // Apply records a start of BroadcastService, and building the service from that intent
        // starts the countdown; one second of idling then gives the "0 dk 59 sn" checked next.
        timer = Robolectric.buildService(BroadcastService.class, nextStarted(app, BroadcastService.class.getName()))
                .create().startCommand(0, 1);
        idle(1000);
    }

    private void openPopup() {
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer);
        drawer.getMenu().performIdentifierAction(R.id.nav_sleep_mode, 0);
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sleep_popup).getVisibility());
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(MainActivity a, int id) {
        // Looks the id up from android.R.id.content, the whole content view, rather than from the
        // content frame used elsewhere.
        return text(a.findViewById(android.R.id.content), id);
    }

    private void assertSleepState(boolean on, int progress, String remaining) {
        SharedPreferences prefs = app.getSharedPreferences("shared_pref", 0);
        // The default is the opposite of on, so a missing key fails the check instead of passing
        // by chance.
        assertEquals(on, prefs.getBoolean("sleep_mode", !on));
        assertEquals(progress, prefs.getInt("progress", -1));
        assertEquals(progress, seekBar.getProgress());
        // While on, only the done button shows; while off, only apply does.
        assertEquals(on ? View.GONE : View.VISIBLE, activity.findViewById(R.id.apply_btn).getVisibility());
        assertEquals(on ? View.VISIBLE : View.GONE, activity.findViewById(R.id.done_btn).getVisibility());
        assertEquals(remaining, text(activity, R.id.remaining_time_txt));
    }

    @Test
    public void appliedTimerCountsDownThenStopsPlaybackAndResets() throws Exception {
        applyOneMinute();
        assertSleepState(true, 1, "Kalan süre: 0 dk 59 sn");
        // A countdown broadcast sets the shown time directly: 125000 ms is 125 s, shown as 2 dk 5
        // sn.
        app.sendBroadcast(new Intent("com.oe.slowturk.countdown_br").putExtra("countdown", 125000L));
        idle(0);
        assertEquals("Kalan süre: 2 dk 5 sn", text(activity, R.id.remaining_time_txt));

        // 60 s more passes the one-minute end, so playback stops, the bar returns to 10 and the
        // remaining text is empty.
        idle(60000);
        assertFalse(RadioPlayer.getInstance(app).isPlaying());
        assertSleepState(false, 10, "");
    }

    @Test
    public void reopeningRestoresSavedTimerAndSwitchingOffCancelsIt() throws Exception {
        applyOneMinute();
        // Moving the bar and then closing the popup by clicking it must not change the saved
        // timer; reopening shows progress 1 again.
        seekBar.setProgress(5);
        activity.findViewById(R.id.sleep_popup).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.sleep_popup).getVisibility());
        openPopup();
        assertSleepState(true, 1, "Kalan süre: 0 dk 59 sn");

        activity.findViewById(R.id.switch_btn).performClick();
        assertSleepState(false, 10, "");
        // Switching off requests a stop of BroadcastService, which Robolectric only records, so
        // the test destroys the service itself.
        assertEquals(BroadcastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        timer.destroy(); // what Android does on that stopService
        // With the timer gone, a full minute passes and the radio still plays.
        idle(60000);
        assertTrue(RadioPlayer.getInstance(app).isPlaying());
    }
}
