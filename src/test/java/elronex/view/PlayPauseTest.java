/*
 * Checks starting and stopping the stream from each place the app offers: the live play button,
 * the footer buttons of three other screens, the notification's play/pause broadcast and the
 * RadioPlayer singleton directly. Started-service intents recorded by Robolectric go to one
 * RadioNotificationService object held in a field, so repeated requests reach the same instance,
 * as on a device. The direct test controls MediaPlayer outcomes through ShadowMediaPlayer and the
 * audio-focus shadow, and the others read the play button's drawable resource to tell which state
 * is shown.
 */
package elronex.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import app.radio.RadioPlayer;
import elronex.view.activities.MainActivity;
import elronex.view.radio.RadioNotificationService;

public class PlayPauseTest extends AppTest {
    /**
     * Built from the first recorded intent and reused for the rest of the test; null until then.
     */
    private RadioNotificationService service;

    /** Hands the started service intents to one service object, as Android would. */
    private void runStartedServices() {
        // Loops until the queue is empty, so a tap that records several requests has all of them
        // delivered in order; with an empty queue no service is built.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(RadioNotificationService.class, i).create().get();
            }
            service.onStartCommand(i, 0, 1);
        }
    }

    private boolean playing() {
        return RadioPlayer.getInstance(app).isPlaying();
    }

    private static int icon(View button) {
        // getCreatedFromResId gives the drawable's resource id, which tells which icon the button
        // shows.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /** Taps the live screen's play button and hands its intents to the service. */
    private View tapLivePlay(MainActivity activity) {
        View play = activity.findViewById(R.id.content_frame).findViewById(R.id.play_btn);
        play.performClick();
        runStartedServices();
        return play;
    }

    @Test
    public void livePlayButtonStartsAndStopsStream() throws Exception {
        MainActivity activity = launch();
        // Requests recorded during launch are delivered too, so the check below covers whatever
        // the launch asked the service to do.
        runStartedServices();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(playing()); // the launch starts nothing by itself

        View play = tapLivePlay(activity);
        assertTrue(idleUntil(this::playing, 1000));
        // The icon can change after playback starts, so it is waited for separately.
        assertTrue(idleUntil(() -> icon(play) == R.drawable.ic_action_live_active, 1000));

        tapLivePlay(activity);
        assertTrue(idleUntil(() -> icon(play) == R.drawable.ic_action_mybolum_play, 1000));
        assertFalse(playing());
    }

    @Test
    public void comingBackToLiveScreenOrRecreatingActivityKeepsStreamPlaying() throws Exception {
        MainActivity activity = launch();
        tapLivePlay(activity);
        assertTrue(idleUntil(this::playing, 1000));

        // Leaving for the top list and coming back rebuilds the live screen, whose new play button
        // must show the active icon for the running player.
        ListScreensTest.show(activity, R.id.nav_top);
        View live = ListScreensTest.show(activity, R.id.nav_live);
        runStartedServices();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(playing());
        assertEquals(R.drawable.ic_action_live_active, icon(live.findViewById(R.id.play_btn)));

        controller.recreate(); // as for a rotation
        runStartedServices();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Recreating must neither kill the process nor stop the stream.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(playing());
    }

    @Test
    public void stopEndsAPreparingOrUnfocusedStreamAndAFailedStreamCanStartAgain() throws Exception {
        RadioPlayer player = RadioPlayer.getInstance(app);
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // The listener keeps the shadow of the newest MediaPlayer, so created[0] refers to the
        // player made by the latest play().
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> created[0] = shadow);

        player.play();
        // Stopping before preparation completes must leave nothing playing once the clock runs.
        player.stop(); // still preparing
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());

        // With audio focus refused, play still starts the stream, and stop must then release the
        // player into the END state.
        shadowOf(app.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        player.play();
        assertTrue(idleUntil(player::isPlaying, 1000));
        player.stop();
        assertFalse(player.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, created[0].getState());

        player.play();
        assertTrue(idleUntil(player::isPlaying, 1000));
        ShadowMediaPlayer failed = created[0];
        // A server-died error stops playback. The next play must create a new MediaPlayer instead
        // of reusing the failed one, hence the identity check.
        failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertFalse(player.isPlaying());
        player.play();
        assertTrue(idleUntil(() -> player.isPlaying() && created[0] != failed, 1000));
    }

    @Test
    public void footerPlayButtonsOfTopGuideAndFrequencyToggleStream() throws Exception {
        MainActivity activity = launch();
        tapLivePlay(activity);
        assertTrue(idleUntil(this::playing, 1000));
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer);

        for (int item : new int[] {R.id.nav_top, R.id.nav_stream, R.id.nav_frequency}) {
            // Each screen's fragment tag is its drawer item's title, so the fragment is found by
            // that text.
            String tag = drawer.getMenu().findItem(item).getTitle().toString();
            drawer.getMenu().performIdentifierAction(item, 0);
            FragmentManager fm = activity.getSupportFragmentManager();
            assertTrue(idleUntil(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 1000));
            View screen = fm.findFragmentByTag(tag).getView();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.footer).getVisibility());
            View play = screen.findViewById(R.id.play_btn);

            // With the stream playing, the first tap stops it and shows the play icon at once; the
            // second tap starts it again.
            play.performClick();
            assertFalse(playing());
            assertEquals(R.drawable.ic_action_mybolum_play, icon(play));

            play.performClick();
            assertTrue(idleUntil(this::playing, 1000));
            assertEquals(R.drawable.ic_action_live_active, icon(play));
        }
    }

    @Test
    public void notificationPlayPauseStartsOrPauses() throws Exception {
        launch();

        // Each broadcast toggles playback: the first starts it from stopped, the second pauses it.
        app.sendBroadcast(new Intent("Player_Controller_Play_Pause"));
        assertTrue(idleUntil(this::playing, 1000));

        app.sendBroadcast(new Intent("Player_Controller_Play_Pause"));
        assertTrue(idleUntil(() -> !playing(), 1000));
    }
}
