/*
 * Shows a top list: a pull-to-refresh list of entries fetched from the API, with marker rows added
 * around it and in its middle, plus the play/stop footer for the shared radio player. initViews
 * finds the footer views and calls setupPlayer, then sets up refresh and the list before the first
 * loadTops. Each successful response rebuilds the row list and installs a fresh TopAdapter. Track
 * details come from the player at setup and from updateNowPlaying afterwards. The fragment is
 * registered with the event bus between onStart and onStop, and its host must implement
 * NowPlayingListener.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.adapter.TopAdapter;
import app.api.ApiClient;
import app.bus.EventBus;
import app.events.TitleChangedEvent;
import app.listeners.NowPlayingListener;
import model.NowPlaying;
import model.TopItem;
import app.radio.RadioPlayer;
import app.util.CircleTransform;
import app.network.NetworkUtils;

import elronex.view.R;
import elronex.view.api.ApiListener;
import elronex.view.app.ElroNexApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View footerView;
    private ImageView playButton;
    private TextView programNameText;
    private TextView songNameText;
    private ImageView artistImage;

    private NowPlayingListener nowPlayingListener;

    /**
     * Each call fetches the whole list again; nothing is kept between loads except what the
     * current adapter holds.
     */
    private void loadTops() {
        // Offline, only a dialog is shown, the pull-to-refresh spinner stops and no request is
        // made.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showMessageDialog(-1, getString(R.string.no_connection));
            swipeRefresh.setRefreshing(false);
            return;
        }
        ApiListener api = ApiClient.getClient().create(ApiListener.class);
        api.getTops(new Callback<List<TopItem>>() {
            @Override
            public void success(List<TopItem> tops, Response response) {
                // A null body leaves the shown list as it was, but the loading indicators are
                // still cleared below.
                if (tops != null) {
                    List<TopItem> newList = new ArrayList<>();
                    int countTops = tops.size();
                    // Row types: 8001 opens the list, 8003 is inserted halfway,
                    // 8000 is an entry, 8002 closes the list
                    for (int i = 0; i < countTops; i++) {
                        if (i == 0) {
                            TopItem topItem = new TopItem();
                            topItem.setType(8001);
                            newList.add(topItem);
                        }
                        if (i == countTops / 2) {
                            TopItem topItem = new TopItem();
                            topItem.setType(8003);
                            newList.add(topItem);
                        }
                        // The fetched TopItem objects get their type overwritten in place.
                        TopItem topItem = tops.get(i);
                        topItem.setType(8000);
                        newList.add(topItem);

                        if (i == countTops - 1) {
                            topItem = new TopItem();
                            topItem.setType(8002);
                            newList.add(topItem);
                        }
                    }
                    showTops(newList);
                }
                // Cleared on every success path, whether or not the body was null.
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure only logs the stack trace and clears the indicators; the previous list
                // stays.
                error.printStackTrace();
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * A new adapter for each load replaces whatever list was shown.
     */
    private void showTops(List<TopItem> tops) {
        TopAdapter topAdapter = new TopAdapter(context, tops);
        recyclerView.setAdapter(topAdapter);
    }

    /**
     * Toggles the shared RadioPlayer on each tap, looking it up again every time. If playback is
     * already running, it also shows the footer with the player's current track.
     */
    private void setupPlayer() {
        RadioPlayer player = RadioPlayer.getInstance(context);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Footer text is "artist - title" on the song line and the title on the program line; a null
     * np is ignored. Until the image arrives, default_cover is shown.
     */
    private void showNowPlaying(NowPlaying np) {
        if (np != null) {
            songNameText.setText(np.getArtist() + " - " + np.getTitle());
            programNameText.setText(np.getTitle());
            if (isAdded()) {
                Log.d("TopFragment", "setResult");
                Log.d("TopFragment", "getArtist : " + np.getArtist());
                Log.d("TopFragment", "getTitle : " + np.getTitle());
                Log.d("TopFragment", "getImage : " + np.getImage());
                // Percent-escapes characters outside the allowed set, so a space becomes %20 while
                // / : ? & and existing % escapes are kept.
                String url = Uri.encode(np.getImage(), "@#&=*+-_.,:!?()/~'%");
                Picasso.with(context)
                        .load(url)
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.default_cover)
                        .into(artistImage);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set the screen name and send a screen view.
        ElroNexApp.getInstance().getTracker().setScreenName("Top 10");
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
        if (RadioPlayer.getInstance(context) != null && RadioPlayer.getInstance(context).isPlaying()) {
            footerView.setVisibility(View.VISIBLE);
        }
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTops();
            }
        });

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerDecoration);
        // Initial load; after this, loads come only from pull-to-refresh.
        loadTops();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_top;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStop unregisters before calling the superclass.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Public entry point for new track info; it updates the footer text and image without changing
     * footer visibility.
     */
    public void updateNowPlaying(NowPlaying np) {
        Log.d("TopFragment", "updateNowPlaying");
        showNowPlaying(np);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After any configuration change the top-list title is posted again on the event bus.
        super.onConfigurationChanged(newConfig);
        EventBus.getDefault().post(new TitleChangedEvent(getString(R.string.top)));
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
