/*
 * Opens the top list, program guide and frequency screens from the drawer and checks the rows
 * their RecyclerViews lay out, ad rows included. It also covers pull-to-refresh and the offline
 * dialog. The tr-TR qualifier fixes Turkish labels and casing. show and rows are shared with
 * DrawerTest.
 */
package elronex.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import elronex.view.activities.MainActivity;

/** A tall screen, so that every row of the top list is laid out at once. */
@Config(qualifiers = "tr-rTR-h1000dp")
public class ListScreensTest extends AppTest {
    /** Opens a drawer item and returns the content frame's fragment view. */
    static View show(MainActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(item, 0);
        // Runs the fragment transaction and other work the menu action posted before the content
        // frame is read.
        shadowOf(getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Rows once laid out: the texts of a data row, or the name of the AdView an ad row hid. */
    static List<String> rows(RecyclerView rv, int... ids) throws InterruptedException {
        // Waits until the adapter is set, has items and has a view holder at its last position, so
        // the whole list is bound; 5000 ms of clock leaves time for the HTTP answer.
        assertTrue(idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0
                && rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1) != null, 5000));
        // One more idle runs work the last bind posted, before any row is read.
        shadowOf(getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            ViewGroup row = (ViewGroup) rv.findViewHolderForAdapterPosition(i).itemView;
            List<String> s = new ArrayList<>();
            // A row holding the first id is a data row. Any other row is an ad row, named by the
            // resource entry of each child whose visibility is GONE.
            if (row.findViewById(ids[0]) != null) {
                for (int id : ids) s.add(text(row, id));
            } else {
                for (int c = 0; c < row.getChildCount(); c++) {
                    View ad = row.getChildAt(c);
                    if (ad.getVisibility() == View.GONE) s.add(row.getResources().getResourceEntryName(ad.getId()));
                }
            }
            // Texts are joined by spaces; rank 1, artist "Ali Veli" and song "İlk Şarkı" give "1
            // Ali Veli İlk Şarkı".
            rows.add(String.join(" ", s));
        }
        return rows;
    }

    @Test
    public void topListShowsRankedTitleCasedRowsBetweenAdRows() throws Exception {
        View root = show(launch(), R.id.nav_top);

        // Five ranked items, with a banner ad row after the second and header and footer ad rows
        // around the rest.
        assertEquals(List.of("adViewTopHeader", "1 Ali Veli İlk Şarkı", "2 Can İkinci", "adViewTopBanner",
                        "3 Ece Üçüncü Şarkı", "4 Efe Dördüncü", "5 Irmak Beşinci", "adViewTopFooter"),
                rows(root.findViewById(R.id.recycler_view), R.id.number_txt, R.id.artist_name_txt, R.id.song_name_txt));
    }

    @Test
    public void topListPullToRefreshReloadsAndStopsSpinner() throws Exception {
        View root = show(launch(), R.id.nav_top);
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        rows(rv, R.id.number_txt);
        // The first adapter is kept because a reload is detected by the RecyclerView getting a
        // different adapter instance.
        RecyclerView.Adapter<?> first = rv.getAdapter();
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_refresh_layout);

        // A pull by touch starts the spinner but never calls the listener here: it is called at
        // the end of a view animation, which Robolectric doesn't draw. So call it as that end would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) stands in for the spinner a pull shows, so the final check proves
        // the reload turned it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(idleUntil(() -> rv.getAdapter() != first, 5000));
        // 8 rows: the same five items and three ad rows as the first load.
        assertEquals(8, rows(rv, R.id.number_txt).size());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void guideChecksTodayAndShowsTheCheckedDaysPrograms() throws Exception {
        View root = show(launch(), R.id.nav_stream);
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        RadioGroup group = root.findViewById(R.id.radio_group);
        int[] days = {R.id.sunday_rb, R.id.monday_rb, R.id.tuesday_rb, R.id.wednesday_rb,
                R.id.thurday_rb, R.id.friday_rb, R.id.saturday_rb};
        String[] names = {"Paz", "Pzt", "Sal", "Çar", "Per", "Cum", "Cmt"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and both arrays start at Sunday; a
        // Wednesday gives 4 - 1 = 3, so R.id.wednesday_rb and "Çar".
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        List<String> todays = rows(rv, R.id.hour_txt, R.id.program_name_txt);
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals(days[today], group.getCheckedRadioButtonId());
        // Each day's programs carry that day's short name, which shows the list follows the
        // checked day.
        assertEquals(List.of("adViewProgHeader", "01:00 " + names[today] + " 1",
                "02:00 " + names[today] + " 2", "adViewProgFooter"), todays);

        // Adding 1 modulo 7 picks the next day and wraps Saturday's 6 to Sunday's 0, so the
        // clicked button always differs from the checked one.
        int other = (today + 1) % 7;
        ((RadioButton) root.findViewById(days[other])).performClick();
        assertEquals(List.of("adViewProgHeader", "01:00 " + names[other] + " 1",
                "02:00 " + names[other] + " 2", "adViewProgFooter"), rows(rv, R.id.hour_txt, R.id.program_name_txt));
    }

    @Test
    public void frequenciesShowNameAndValueBetweenAdRows() throws Exception {
        View root = show(launch(), R.id.nav_frequency);

        assertEquals(List.of("adViewFreqHeader", "İzmir 98.4", "Ankara 101.2", "adViewFreqFooter"),
                rows(root.findViewById(R.id.recycler_view), R.id.frequency_name_txt, R.id.frequency_value_txt));
    }

    @Test
    public void offlineListScreensShowNoConnectionDialogAndNoRows() throws Exception {
        MainActivity a = launch();
        // Going offline after launch lets the activity start normally; only the screens opened
        // below see no active network.
        goOffline();
        for (int item : new int[]{R.id.nav_top, R.id.nav_stream, R.id.nav_frequency}) {
            // The previous dialog is kept because getLatestAlertDialog would return it again if
            // this screen showed none.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            View root = show(a, item);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog != before && dialog.isShowing());
            assertEquals("İnternet bağlantısı yok", shadowOf(dialog).getMessage().toString());
            // No adapter means the list was never filled while offline.
            assertNull(((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter());
        }
    }
}
