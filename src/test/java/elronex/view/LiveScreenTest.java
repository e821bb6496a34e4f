/*
 * Checks the live screen after launch: the program name and current song appear once the first
 * load finishes, the play button's drawable follows the radio status broadcast after the activity
 * has been stopped and restarted, and with no connection a dialog appears and the program block
 * stays hidden. Each test reaches its views through the content frame of the launched activity.
 */
package elronex.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LiveScreenTest extends AppTest {
    @Test
    public void showsProgramOnAirAndSongNowPlaying() throws Exception {
        View live = launch().findViewById(R.id.content_frame);

        // The program name arrives asynchronously, so the test waits until it matches instead of
        // reading it right after launch, and asserts the song only after that wait.
        assertTrue(idleUntil(() -> text(live, R.id.program_name_txt).equals("Sabah Keyfi YAYINDA"), 3000));
        assertEquals(View.VISIBLE, live.findViewById(R.id.program_name_layout).getVisibility());
        assertEquals("Ada Kaya - Yağmur", text(live, R.id.song_name_txt));
    }

    @Test
    public void playButtonFollowsRadioStatusAfterTheAppComesBack() throws Exception {
        launch();
        // Takes the activity through a full background-and-return cycle, so the status broadcast
        // below reaches an activity that has been stopped and restarted.
        controller.pause().stop().restart().start().resume();
        ImageView play = controller.get().findViewById(R.id.content_frame).findViewById(R.id.play_btn);

        app.sendBroadcast(new Intent("radio.action.change.button.bg").putExtra("radio_status", 1));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the drawable is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_action_live_active, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void offlineShowsNoConnectionDialog() throws Exception {
        goOffline();
        View live = launch().findViewById(R.id.content_frame);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("İnternet bağlantısı yok", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, live.findViewById(R.id.program_name_layout).getVisibility());
    }
}
