/*
 * Checks the live screen's share buttons once the current song is shown. Each of the three app
 * buttons sends an ACTION_SEND intent with the song text to its package, the general button wraps
 * the same text plus a handle in a chooser, and with activity checking on, each missing app
 * produces a toast. BUTTONS, PACKAGES and NAMES are parallel arrays in which index i of each
 * belongs to one button.
 */
package elronex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {
    private static final String TEXT =
            "Şu anda Örnek FM'de Ada Kaya - Yağmur dinliyorum. https://www.ornekfm.example";
    private static final int[] BUTTONS = {R.id.btn_facebook, R.id.btn_twitter, R.id.btn_whatsapp};
    private static final String[] PACKAGES = {"com.facebook.katana", "com.twitter.android", "com.whatsapp"};
    private static final String[] NAMES = {"Facebook", "Twitter", "WhatsApp"};

    private View launchWithSong() throws Exception {
        View live = launch().findViewById(R.id.content_frame);
        // The share text contains the song, so sharing is tested only after the song appears.
        assertTrue(idleUntil(() -> text(live, R.id.song_name_txt).equals("Ada Kaya - Yağmur"), 3000));
        return live;
    }

    @Test
    public void shareButtonsSendSongToEachAppAndChooser() throws Exception {
        View live = launchWithSong();
        for (int i = 0; i < BUTTONS.length; i++) {
            live.findViewById(BUTTONS[i]).performClick();
            // Robolectric records started activities, so each click is checked through the next
            // recorded intent, in click order.
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(PACKAGES[i], sent.getPackage());
            assertEquals(TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
        }

        live.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(TEXT + " @OrnekFM", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingAppShowsToast() throws Exception {
        View live = launchWithSong();
        // With checkActivities on, starting an activity that nothing resolves throws, as on a
        // device without the app, and the test expects a toast naming the app.
        shadowOf(app).checkActivities(true);
        for (int i = 0; i < BUTTONS.length; i++) {
            live.findViewById(BUTTONS[i]).performClick();
            assertEquals("Cannot find " + NAMES[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
