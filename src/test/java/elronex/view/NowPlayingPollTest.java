/*
 * Checks the periodic now-playing poll. A subscriber on the app's event bus records
 * ProgramInfoEvent and SongEvent posts, after the test clears what the first load left behind and
 * then waits through poll cycles. The first test shows that a new song yields one song event, an
 * updated player state, new screen text and a song-info service intent, while the next cycle with
 * the same song posts only program info. The second test shows that the poll also updates the
 * footer of the top list screen.
 */
package elronex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;
import app.events.ProgramInfoEvent;
import app.events.SongEvent;
import app.radio.RadioPlayer;
import elronex.view.activities.MainActivity;

public class NowPlayingPollTest extends AppTest {
    /**
     * Otto picks a handler by its parameter type, so each method fills only its own list, in the
     * order of posting.
     */
    public static class Events {
        final List<ProgramInfoEvent> programs = new ArrayList<>();
        final List<SongEvent> songs = new ArrayList<>();

        @Subscribe public void on(ProgramInfoEvent e) { programs.add(e); }

        @Subscribe public void on(SongEvent e) { songs.add(e); }
    }

    private final Events events = new Events();

    private View screen(MainActivity activity) {
        return activity.findViewById(R.id.content_frame);
    }

    @Test
    public void pollEvery10sPublishesNowPlayingAndSkipsRepeatedSong() throws Exception {
        MainActivity activity = launch();
        // The live screen's own first load shows the song; clear it to see what the poll does.
        assertTrue(idleUntil(() -> !text(screen(activity), R.id.song_name_txt).isEmpty(), 3000));
        ((TextView) screen(activity).findViewById(R.id.song_name_txt)).setText("");
        // Clearing the player's now-playing value lets the poll treat the next song as new;
        // otherwise the repeated song would be skipped and no SongEvent would be posted.
        RadioPlayer.getInstance(app).setNowPlaying(null);
        // Empties the recorded service starts, so the song-info intent read later comes from the
        // poll.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // Registering only now keeps events from the launch's first load out of the counts.
        EventBus.getDefault().register(events);

        // The 15000 limit covers one 10 s poll period plus the HTTP answer.
        assertTrue(idleUntil(() -> events.songs.size() == 1, 15000));
        assertEquals(1, events.programs.size());
        assertEquals("Yağmur", RadioPlayer.getInstance(app).getNowPlaying().getSongName());
        assertEquals("Ada Kaya - Yağmur", text(screen(activity), R.id.song_name_txt));
        Intent info = shadowOf(app).getNextStartedService();
        assertEquals("radio.action.song_info", info.getAction());
        assertEquals("Sabah Keyfi - Yağmur", info.getStringExtra("songname"));
        assertEquals(server.baseUrl() + "/images/a.png", info.getStringExtra("artisturl"));

        // The second cycle, with the same song, must add a program event but no song event.
        assertTrue(idleUntil(() -> events.programs.size() == 2, 15000));
        assertEquals(1, events.songs.size());
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void pollUpdatesTopScreenFooterWhenLiveIsNotShown() throws Exception {
        MainActivity activity = launch();
        NavigationView drawer = activity.findViewById(R.id.navigation_drawer);
        // Opens the top list from the drawer. Its fragment is looked up by the tag "Top 10", which
        // is also the action bar title checked below.
        drawer.getMenu().performIdentifierAction(R.id.nav_top, 0);
        shadowOf(getMainLooper()).idle();
        View footer = activity.getSupportFragmentManager().findFragmentByTag("Top 10").getView().findViewById(R.id.footer);
        assertTrue(idleUntil(() -> text(footer, R.id.song_name_txt).equals("Ada Kaya - Yağmur"), 15000));
        assertEquals("Top 10", activity.getSupportActionBar().getTitle());
    }
}
