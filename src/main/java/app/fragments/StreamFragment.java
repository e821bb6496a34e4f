/*
 * Shows a weekly broadcast guide: a row of day radio buttons picks one day's stream, and that
 * day's songs are wrapped in marker rows and handed to a list adapter. A footer bar holds a
 * play/stop button and the current track. initViews finds the views, wires the player and
 * pull-to-refresh, then calls loadStreams. The network callback stores the guide in streams and
 * checks Monday, which drives onCheckedChanged; on that first selection the autoSelectToday flag
 * makes it jump to today's button instead. The fragment is registered with the event bus between
 * onStart and onStop, and its host must implement NowPlayingListener.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.adapter.StreamAdapter;
import app.api.ApiClient;
import app.bus.EventBus;
import app.events.TitleChangedEvent;
import app.listeners.NowPlayingListener;
import model.NowPlaying;
import model.Song;
import model.Stream;
import model.StreamGuide;
import app.radio.RadioPlayer;
import app.util.CircleTransform;
import app.network.NetworkUtils;

import elronex.view.R;
import elronex.view.api.ApiListener;
import elronex.view.app.ElroNexApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StreamFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private SwipeRefreshLayout swipeRefresh;
    private RadioButton mondayButton;
    private RecyclerView recyclerView;
    /**
     * Day entries from the last successful load, indexed in the same order as the day buttons sit
     * in radioGroup; null until the first response arrives, and onCheckedChanged does nothing
     * while it is null.
     */
    private List<Stream> streams;
    private View footerView;
    private ImageButton playButton;
    private TextView programNameText;
    private TextView songNameText;
    private ImageView artistImage;

    /**
     * Starts true and is cleared by todayRadioId, so today's button is chosen automatically only
     * once per fragment instance; later taps are used as given.
     */
    private boolean autoSelectToday = true;
    private NowPlayingListener nowPlayingListener;

    /**
     * Maps the device's current day of week to its button id, and clears autoSelectToday as a side
     * effect. Example: on a Wednesday Calendar.DAY_OF_WEEK is WEDNESDAY, which gives
     * R.id.wednesday_rb.
     */
    private int todayRadioId() {
        autoSelectToday = false;
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        switch (today) {
            case Calendar.SUNDAY:
                return R.id.sunday_rb;
            case Calendar.MONDAY:
                return R.id.monday_rb;
            case Calendar.TUESDAY:
                return R.id.tuesday_rb;
            case Calendar.WEDNESDAY:
                return R.id.wednesday_rb;
            case Calendar.THURSDAY:
                return R.id.thurday_rb;
            case Calendar.FRIDAY:
                return R.id.friday_rb;
            case Calendar.SATURDAY:
                return R.id.saturday_rb;
            // Calendar reports only SUNDAY through SATURDAY for this field, so this Monday
            // fallback only covers values outside that range.
            default:
                return R.id.monday_rb;
        }
    }

    private void loadStreams() {
        // Offline, only a dialog is shown, the pull-to-refresh spinner stops and the request is
        // skipped.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showMessageDialog(-1, getString(R.string.no_connection));
            swipeRefresh.setRefreshing(false);
            return;
        }
        // Builds a service proxy for each load; the result arrives asynchronously in one of the
        // two callbacks below.
        ApiListener api = ApiClient.getClient().create(ApiListener.class);
        api.getStreams(new Callback<StreamGuide>() {
            @Override
            public void success(StreamGuide guide, Response response) {
                // A null body keeps the previous streams and list, but the spinner and progress
                // dialog below are still cleared.
                if (guide != null) {
                    streams = guide.getStreams();
                    radioGroup.setVisibility(View.VISIBLE);
                    // Checking Monday fires onCheckedChanged, which on the first load swaps in
                    // today's button. RadioGroup only reports a change, so if Monday is already
                    // checked the handler is called directly to show the new guide.
                    if (mondayButton.isChecked()) {
                        onCheckedChanged(radioGroup, R.id.monday_rb);
                    }
                    mondayButton.setChecked(true);
                }
                // Runs on every success path so a pull-to-refresh never stays spinning;
                // progressDialog comes from BaseFragment and may not be showing, hence the check.
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure only logs the stack trace and clears the loading indicators; the list
                // keeps whatever it showed before.
                error.printStackTrace();
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * A new StreamAdapter is built for every day change, replacing the previous one on the list.
     */
    private void showSongs(List<Song> songs) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new StreamAdapter(context, songs);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wires the play button to toggle the shared RadioPlayer. If playback is already running when
     * the view is built, it also shows the footer and fills it from the player's current track.
     */
    private void setupPlayer() {
        RadioPlayer player = RadioPlayer.getInstance(context);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instance is looked up again on each click rather than reusing player, so the
                // toggle follows the player's state at that moment; the icon is then switched to
                // match the new state.
                if (RadioPlayer.getInstance(context) != null && RadioPlayer.getInstance(context).isPlaying()) {
                    RadioPlayer.getInstance(context).stop();
                    playButton.setImageResource(R.drawable.ic_action_mybolum_play);
                } else {
                    RadioPlayer.getInstance(context).play();
                    playButton.setImageResource(R.drawable.ic_action_live_active);
                }
            }
        });

        if (player != null && player.isPlaying()) {
            footerView.setVisibility(View.VISIBLE);
            showNowPlaying(player.getNowPlaying());
        }
    }

    /**
     * Sets the song line to "artist - title" and the program line to the title alone; a null np is
     * ignored. The image load is skipped when the fragment is not added to an activity.
     */
    private void showNowPlaying(NowPlaying np) {
        if (np != null) {
            songNameText.setText(np.getArtist() + " - " + np.getTitle());
            programNameText.setText(np.getTitle());
            if (isAdded()) {
                Log.d("StreamFragment", "setResult");
                Log.d("StreamFragment", "getArtist : " + np.getArtist());
                Log.d("StreamFragment", "getTitle : " + np.getTitle());
                Log.d("StreamFragment", "getImage : " + np.getImage());
                // Characters outside the allowed set are percent-escaped, while separators such as
                // / : ? & and existing % escapes are kept. Example: a space in the image address
                // becomes %20.
                String url = Uri.encode(np.getImage(), "@#&=*+-_.,:!?()/~'%");
                // The downloaded bitmap passes through CircleTransform before Picasso sets it into
                // artistImage.
                Picasso.with(context)
                        .load(url)
                        .transform(new CircleTransform())
                        .into(artistImage);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the screen name and send a screen view.
        ElroNexApp.getInstance().getTracker().setScreenName("Yayın Akışı");
        ElroNexApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void initViews(View view) {
        footerView = view.findViewById(R.id.footer);
        playButton = view.findViewById(R.id.play_btn);
        programNameText = view.findViewById(R.id.program_name_txt);
        songNameText = view.findViewById(R.id.song_name_txt);
        artistImage = view.findViewById(R.id.artist_img);
        setupPlayer();

        radioGroup = view.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        mondayButton = view.findViewById(R.id.monday_rb);
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Draws a divider between rows along the layout manager's vertical orientation.
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerDecoration);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStreams();
            }
        });
        // Initial load; after this, loads come only from pull-to-refresh.
        loadStreams();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_broadcast_stream;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus registration lasts only while the fragment is started; onStop unregisters before
        // calling the superclass.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Public entry point for new track info; it updates the footer text and image but leaves
     * footer visibility unchanged.
     */
    public void updateNowPlaying(NowPlaying np) {
        Log.d("StreamFragment", "updateNowPlaying");
        showNowPlaying(np);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int rbId) {
        if (streams != null) {
            // On the first call the requested id is replaced by today's. If today is not Monday,
            // setChecked below re-enters this method with autoSelectToday already false; that
            // nested call and this one then both build today's list.
            rbId = autoSelectToday ? todayRadioId() : rbId;
            RadioButton checkedRadioButton = group.findViewById(rbId);
            int index = group.indexOfChild(checkedRadioButton);
            checkedRadioButton.setChecked(true);
            // A button whose index has no entry in streams leaves the list unchanged. Example:
            // with 5 entries, a button at child index 5 shows nothing new.
            if (streams.size() > index) {
                List<Song> songs = streams.get(index).getSongs();
                List<Song> newList = new ArrayList<>();
                // Row types: 8001 opens the list, 8000 is a song, 8002 closes the list
                for (int i = 0; i < songs.size(); i++) {
                    if (i == 0) {
                        Song song = new Song();
                        song.setType(8001);
                        newList.add(song);
                    }
                    Song song = songs.get(i);
                    song.setType(8000);
                    newList.add(song);

                    if (i == songs.size() - 1) {
                        song = new Song();
                        song.setType(8002);
                        newList.add(song);
                    }
                }
                showSongs(newList);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EventBus.getDefault().post(new TitleChangedEvent(getString(R.string.stream)));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            nowPlayingListener = (NowPlayingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement NowPlayingListener");
        }
    }
}
