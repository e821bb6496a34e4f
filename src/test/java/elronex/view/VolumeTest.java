/*
 * Checks that the live screen's seek bar and the volume keys both set the music stream volume,
 * that the keys keep it between 0 and the stream's maximum, and that they act only on key down.
 * launchAtVolume sets the bar and returns the resulting volume; key dispatches one event and
 * returns the volume after it.
 */
package elronex.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import org.junit.Test;

import elronex.view.activities.MainActivity;

public class VolumeTest extends AppTest {
    private AudioManager audio;
    private MainActivity activity;
    private SeekBar seekBar;

    private int launchAtVolume(int volume) {
        activity = launch();
        seekBar = activity.findViewById(R.id.content_frame).findViewById(R.id.seek_bar);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Setting the bar's progress in code must set STREAM_MUSIC to the same value, as the
        // returned volume shows.
        seekBar.setProgress(volume);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int key(int action, int code) {
        activity.dispatchKeyEvent(new KeyEvent(action, code));
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void seekBarAndVolumeKeysSetMusicVolume() {
        assertEquals(5, launchAtVolume(5));
        assertEquals(6, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // After up then down the bar reads 5, so key presses must move the bar as well as the
        // volume.
        assertEquals(5, seekBar.getProgress());
    }

    @Test
    public void volumeKeysStayInRangeAndIgnoreKeyUp() {
        assertEquals(0, launchAtVolume(0));
        assertEquals(0, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A key-up event must change nothing, even at 0 where a volume-up would be possible.
        assertEquals(0, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));

        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekBar.setProgress(max);
        // At the maximum, volume-up leaves the value unchanged instead of going past it.
        assertEquals(max, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    }
}
