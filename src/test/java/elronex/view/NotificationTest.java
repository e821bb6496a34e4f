/*
 * Drives RadioNotificationService by hand with the intents the app starts, because Robolectric
 * only records started services. The tests check the notification with id 1337: its channel, its
 * small and big layouts, its play/pause icon, updates from song-info intents, and its removal on
 * stop, on the kill broadcast and when stop comes before program info arrives. The last test
 * changes the shadow telephony call state and checks that a ringing call pauses and later resumes
 * playback, while an answered call only pauses it. State is shared through the RadioPlayer
 * singleton, the notification manager shadow and the app's recorded broadcasts.
 */
package elronex.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.List;

import app.radio.RadioPlayer;
import elronex.view.radio.RadioNotificationService;
import utils.RadioActions;

public class NotificationTest extends AppTest {
    /** The next started-service intent with this action (or, for an intent without one, service class), skipping others. */
    static Intent nextStarted(Application app, String actionOrClass) {
        // Takes intents from the recorded started-service queue, discarding each one until a
        // match. An intent's action is compared when it has one, else its component class name, so
        // an action string or a class name can be passed. Returns null when the queue runs out
        // first, and skipped intents are gone for later calls.
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null
                && !actionOrClass.equals(i.getAction() != null ? i.getAction() : i.getComponent().getClassName())) {
        }
        return i;
    }

    private Notification notification() {
        // Returns null when nothing is posted under id 1337, which is how the tests check that the
        // notification was removed.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1337);
    }

    private int icon(View views) {
        // Both layouts hold the play/pause button under the same id, so one helper serves the
        // small and the big view.
        ImageView v = views.findViewById(R.id.iv_notification_controller_pause_play);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void leavingTheAppShowsNowPlayingNotificationThatSongInfoUpdatesAndStopRemoves() throws Exception {
        // Tapping play only records a "radio.action.play" start request, and playback begins only
        // when the service built next receives it.
        launch().findViewById(R.id.content_frame).findViewById(R.id.play_btn).performClick();
        RadioNotificationService service = Robolectric.buildService(RadioNotificationService.class).create().get();
        service.onStartCommand(nextStarted(app, "radio.action.play"), 0, 1);
        assertTrue(idleUntil(() -> RadioPlayer.getInstance(app).isPlaying(), 1000));

        // After the activity pauses, the test expects a "radio.action.start" request and hands it
        // to the same service object.
        controller.pause();
        service.onStartCommand(nextStarted(app, "radio.action.start"), 0, 2);
        assertTrue(idleUntil(() -> notification() != null, 3000));
        NotificationChannel channel = app.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification().getChannelId());
        // A channel at IMPORTANCE_NONE would hide the notification, so the test requires a higher
        // importance.
        assertTrue(channel.getImportance() > NotificationManager.IMPORTANCE_NONE);
        // RemoteViews.apply inflates the layouts into real views, so their texts and icons can be
        // read.
        View small = notification().contentView.apply(app, null);
        View big = notification().bigContentView.apply(app, null);
        assertEquals("Sabah Keyfi", text(small, R.id.tv_notification_radio_title));
        assertEquals("Sabah Keyfi - Ada Kaya - Yağmur", text(small, R.id.title_txt));
        assertEquals("Ada Kaya - Yağmur", text(big, R.id.tv_notification_artist_song_title));
        // While playing, both layouts show the pause icon; the second test checks for the play
        // icon when nothing plays.
        assertEquals(R.drawable.ic_pause, icon(small));
        assertEquals(R.drawable.ic_pause, icon(big));

        // The background poll's song line reaches the notification.
        assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedService() != null
                && "radio.action.song_info".equals(shadowOf(app).peekNextStartedService().getAction()), 15000));
        // The wait above only peeks, so the intent stays queued for nextStarted to take here.
        // After it, the title line holds the program name and the song name without the artist.
        service.onStartCommand(nextStarted(app, "radio.action.song_info"), 0, 3);
        assertEquals("Sabah Keyfi - Yağmur", text(notification().contentView.apply(app, null), R.id.title_txt));

        // STOP is built directly instead of taken from the queue. It must end playback, drop the
        // notification and broadcast the new status.
        service.onStartCommand(new Intent(app, RadioNotificationService.class).setAction(RadioActions.STOP), 0, 4);
        shadowOf(getMainLooper()).idle();
        assertFalse(RadioPlayer.getInstance(app).isPlaying());
        assertNull(notification());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked: radio_status must be 0 after stop. The default of -1
        // makes a missing extra fail.
        Intent status = sent.get(sent.size() - 1);
        assertEquals("radio.action.change.button.bg", status.getAction());
        assertEquals(0, status.getIntExtra("radio_status", -1));
    }

    @Test
    public void withoutPlaybackShowsPlayIconAndKillOrFinishEndIt() throws Exception {
        Intent start = new Intent(app, RadioNotificationService.class).setAction("radio.action.start");
        // The service is built with the start intent and startCommand delivers it, with no
        // activity launched, so nothing is playing.
        RadioNotificationService service =
                Robolectric.buildService(RadioNotificationService.class, start).create().startCommand(0, 1).get();
        assertTrue(idleUntil(() -> notification() != null, 3000));
        assertEquals(R.drawable.ic_play, icon(notification().contentView.apply(app, null)));

        // The kill broadcast is expected only to remove the notification; stopping the service
        // itself is checked with the "finish" action.
        app.sendBroadcast(new Intent("Kill_App"));
        shadowOf(getMainLooper()).idle();
        assertNull(notification());

        service.onStartCommand(new Intent(app, RadioNotificationService.class).setAction("finish"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stopWhileProgramInfoLoadsLeavesNoNotification() throws Exception {
        RadioNotificationService service = Robolectric.buildService(RadioNotificationService.class).create().get();
        service.onStartCommand(new Intent(app, RadioNotificationService.class).setAction("radio.action.start"), 0, 1);
        service.onStartCommand(new Intent(app, RadioNotificationService.class).setAction(RadioActions.STOP), 0, 2);
        // Alternating idling and sleeping gives about 1 s of clock and 1 s of real time, so the
        // program-info fetch can finish and post back. Info that arrives after STOP must not post
        // a notification.
        for (int i = 0; i < 100; i++) { // time for the program info to arrive
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertNull(notification());
    }

    @Test
    public void ringingCallPausesAndResumesButAnsweredCallOnlyPauses() throws Exception {
        RadioNotificationService service = Robolectric.buildService(RadioNotificationService.class).create().get();
        service.onStartCommand(new Intent(app, RadioNotificationService.class).setAction("radio.action.play"), 0, 1);
        RadioPlayer player = RadioPlayer.getInstance(app);
        assertTrue(idleUntil(player::isPlaying, 1000));
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

        // The pause is asserted without idling, so it must happen during the call-state change
        // itself.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(idleUntil(player::isPlaying, 1000));

        // OFFHOOK also pauses, but the return to IDLE leaves playback off even after a second of
        // clock.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
    }
}
