package elronex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.radio.RadioPlayer;
import elronex.view.activities.MainActivity;
import elronex.view.radio.RadioNotificationService;

public class PlayPauseTest extends AppTest {
    private RadioNotificationService service;

    /** Hands the started service intents to one service object, as Android would. */
    private void runStartedServices() {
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
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void livePlayButtonStartsAndStopsStream() throws Exception {
        MainActivity activity = launch();
        View play = activity.findViewById(R.id.content_frame).findViewById(R.id.play_btn);

        runStartedServices(); // the launch's own toggle
        assertTrue(idleUntil(this::playing, 1000));
        assertTrue(idleUntil(() -> icon(play) == R.drawable.ic_action_live_active, 1000));

        play.performClick();
        runStartedServices();
        assertTrue(idleUntil(() -> icon(play) == R.drawable.ic_action_mybolum_play, 1000));
        assertFalse(playing());
    }

    @Test
    public void footerPlayButtonsOfTopGuideAndFrequencyToggleStream() throws Exception {
        MainActivity activity = launch();
        runStartedServices();
        assertTrue(idleUntil(this::playing, 1000));
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer);

        for (int item : new int[] {R.id.nav_top, R.id.nav_stream, R.id.nav_frequency}) {
            String tag = drawer.getMenu().findItem(item).getTitle().toString();
            drawer.getMenu().performIdentifierAction(item, 0);
            FragmentManager fm = activity.getSupportFragmentManager();
            assertTrue(idleUntil(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 1000));
            View screen = fm.findFragmentByTag(tag).getView();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.footer).getVisibility());
            View play = screen.findViewById(R.id.play_btn);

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

        app.sendBroadcast(new Intent("Player_Controller_Play_Pause"));
        assertTrue(idleUntil(this::playing, 1000));

        app.sendBroadcast(new Intent("Player_Controller_Play_Pause"));
        assertTrue(idleUntil(() -> !playing(), 1000));
    }
}
