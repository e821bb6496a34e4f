/*
 * Launches the app and checks the Application class, the action bar title, the drawer layout, that
 * the live screen is the fragment tagged with that title, and that the stream URL from the fetched
 * config reaches ElroNexApp.
 */
package elronex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;

import app.fragments.LiveFragment;
import elronex.view.activities.MainActivity;
import elronex.view.app.ElroNexApp;

public class StartTest extends AppTest {
    @Test
    public void launchShowsLiveScreenAndProcessesConfig() throws Exception {
        MainActivity activity = launch();

        assertTrue(app instanceof ElroNexApp);
        assertEquals("Örnek FM", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        Fragment live = activity.getSupportFragmentManager().findFragmentByTag("Örnek FM");
        assertTrue(live instanceof LiveFragment);
        // The config arrives asynchronously, so the stream URL is waited for instead of read at
        // once.
        assertTrue(idleUntil(() -> STREAM.equals(ElroNexApp.getInstance().getStreamUrl()), 3000));
    }
}
