/*
 * Drives the navigation drawer of a launched MainActivity under Robolectric. Each menu item must
 * put the right fragment in the content frame and set the action-bar title. The about text and the
 * social icons must start ACTION_VIEW intents. An icon uses an app URI when the package manager
 * can resolve it or has the app installed, and a web address otherwise. The open helper clicks a
 * view and pops the next started intent that Robolectric recorded, so each assertion is paired
 * with its own click, in order.
 */
package elronex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import app.fragments.AboutFragment;
import app.fragments.FrequencyFragment;
import app.fragments.LiveFragment;
import app.fragments.StreamFragment;
import app.fragments.TopFragment;
import elronex.view.activities.MainActivity;

public class DrawerTest extends AppTest {
    @Test
    public void drawerItemsShowTheirScreenUnderTheirTitleAndCloseTheDrawer() throws Exception {
        MainActivity a = launch();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Each row holds a menu id, the string expected as both fragment tag and action-bar title,
        // and the fragment class.
        Object[][] items = {{R.id.nav_top, "Top 10", TopFragment.class},
                {R.id.nav_stream, "Yayın Akışı", StreamFragment.class},
                {R.id.nav_frequency, "Frekanslar", FrequencyFragment.class},
                {R.id.nav_about, "Hakkımızda", AboutFragment.class},
                {R.id.nav_live, "Örnek FM", LiveFragment.class}};
        for (Object[] item : items) {
            // The drawer is opened without animation before each pick, so every item starts from
            // an open drawer and the close check below has a real transition to wait for.
            drawer.openDrawer(GravityCompat.START, false);
            ListScreensTest.show(a, (int) item[0]);

            Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(item[1], shown.getTag());
            assertEquals(item[2], shown.getClass());
            assertEquals(item[1], a.getSupportActionBar().getTitle());
            // Robolectric draws no frames, so do what each drawn frame does to the closing drawer.
            assertTrue(idleUntil(() -> {
                drawer.computeScroll();
                return !drawer.isDrawerOpen(GravityCompat.START);
            }, 2000));
        }

        // Sleep mode is checked by the popup it makes visible rather than by a fragment or title.
        ListScreensTest.show(a, R.id.nav_sleep_mode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sleep_popup).getVisibility());
    }

    @Test
    public void aboutShowsVersionAndTapOpensStationSite() throws Exception {
        View about = ListScreensTest.show(launch(), R.id.nav_about);

        assertEquals("Örnek FM © 2022 (v 2.1.75)", text(about, R.id.slowturk_txt));
        // The same text view also acts as a link, and open requires that its click starts an
        // ACTION_VIEW intent.
        assertEquals("https://www.ornekfm.example", open(about, R.id.slowturk_txt));
    }

    @Test
    public void socialLinksOpenTheirWebPages() throws Exception {
        // The icons live in the drawer's bottom panel, so they can be clicked without opening the
        // drawer; the package manager knows no app for them here, so each should yield its web
        // address.
        View foot = launch().findViewById(R.id.navigation_drawer_bottom);

        assertEquals("https://www.facebook.com/exampleradio", open(foot, R.id.ic_facebook));
        assertEquals("https://twitter.com/exampleradio", open(foot, R.id.ic_twitter));
        assertEquals("https://snapchat.com/add/exampleradio", open(foot, R.id.ic_snapchat));
        // This text view shares its id with the about screen's but opens another address; open
        // only searches inside the root it is given.
        assertEquals("https://www.radio-station.example", open(foot, R.id.slowturk_txt));
    }

    @Test
    public void socialLinksOpenInstalledAppsAndInstagramFallsBackToWeb() throws Exception {
        View foot = launch().findViewById(R.id.navigation_drawer_bottom);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The two icons are set up through different package-manager hooks: one app URI is given a
        // resolving activity, the other app is made installed by package name.
        pm.addResolveInfoForIntent(view("fb://page/100000000000"), resolver("com.facebook.katana"));
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        pm.installPackage(twitter);

        assertEquals("fb://page/100000000000", open(foot, R.id.ic_facebook));
        assertEquals("twitter://user?user_id=10000000", open(foot, R.id.ic_twitter));

        // checkActivities(true) makes startActivity fail for any intent nothing resolves, so the
        // web URL is given a browser resolver; the asserted data then shows the web fallback
        // rather than an app URI.
        shadowOf(app).checkActivities(true);
        pm.addResolveInfoForIntent(view("https://www.instagram.com/exampleradio"), resolver("browser"));
        assertEquals("https://www.instagram.com/exampleradio", open(foot, R.id.ic_instagram));
    }

    private String open(View root, int id) {
        root.findViewById(id).performClick();
        // getNextStartedActivity returns null if the click started nothing, and the getAction
        // check then fails the test.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Builds the smallest ResolveInfo that makes an intent resolvable: an ActivityInfo with a
     * package and class name.
     */
    private static ResolveInfo resolver(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }
}
