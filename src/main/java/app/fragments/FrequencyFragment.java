/*
 * Lists radio frequencies in a pull-to-refresh RecyclerView and, while the radio plays, shows a
 * footer with the current song and a play toggle. initViews binds the views, wires the play button
 * and the refresh listener, then starts the first load. Each load fetches the list through the
 * Retrofit client, wraps it with two marker entries and installs a fresh adapter. Now-playing data
 * reaches the footer from the player when the view is built, or later through updateNowPlaying.
 * The host activity must implement NowPlayingListener.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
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

import app.adapter.FrequencyAdapter;
import app.api.ApiClient;
import app.bus.EventBus;
import app.events.TitleChangedEvent;
import app.listeners.NowPlayingListener;
import model.Frequency;
import model.NowPlaying;
import app.network.NetworkUtils;
import app.radio.RadioPlayer;
import app.util.CircleTransform;
import elronex.view.R;
import elronex.view.api.ApiListener;
import elronex.view.app.ElroNexApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FrequencyFragment extends BaseFragment {
    private View footer;

    private ImageButton playButton;
    private TextView programNameText;
    private TextView songNameText;
    private ImageView artistImage;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private NowPlayingListener nowPlayingListener;

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen to the analytics tracker each time the fragment resumes.
        ElroNexApp.getInstance().getTracker().setScreenName("Frekanslar");
        ElroNexApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Loads the frequency list; when offline, shows a dialog, stops the refresh spinner and leaves
     * the progress dialog untouched.
     */
    private void loadFrequencies() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showMessageDialog(-1, getString(R.string.no_connection));
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        ApiListener apiListener = ApiClient.getClient().create(ApiListener.class);
        apiListener.getFrequencies(new Callback<List<Frequency>>() {
            @Override
            public void success(List<Frequency> frequencyList, Response response) {
                // A null body leaves the current list on screen; only the spinner and progress
                // dialog are reset below.
                if (frequencyList != null) {
                    // The real items get type 8000, with an empty Frequency of type 8001 before
                    // the first and one of type 8002 after the last. For items A and B the result
                    // is [8001, A, B, 8002], and an empty response gives an empty list with no
                    // markers.
                    List<Frequency> modifiedList = new ArrayList<>();

                    for (int i = 0; i < frequencyList.size(); i++) {
                        if (i == 0) {
                            Frequency frequency = new Frequency();
                            frequency.setType(8001);

                            modifiedList.add(frequency);
                        }

                        Frequency frequency = frequencyList.get(i);
                        frequency.setType(8000);

                        modifiedList.add(frequency);

                        if (i == frequencyList.size() - 1) {
                            Frequency f = new Frequency();
                            f.setType(8002);

                            modifiedList.add(f);
                        }
                    }

                    showFrequencies(modifiedList);
                }
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void showFrequencies(List<Frequency> frequencyList) {
        // A new adapter is built on every load, so a refresh replaces the whole list rather than
        // updating the previous adapter.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new FrequencyAdapter(context, frequencyList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupPlayButton() {
        // This reference is used only for the initial footer check. The click handler calls
        // RadioPlayer.getInstance again on each tap, so it reads the player's current state.
        RadioPlayer player = RadioPlayer.getInstance(context);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            footer.setVisibility(View.VISIBLE);
            showNowPlaying(player.getNowPlaying());
        }
    }

    @Override
    protected void initViews(View view) {
        footer = view.findViewById(R.id.footer);

        playButton = view.findViewById(R.id.play_btn);

        programNameText = view.findViewById(R.id.program_name_txt);
        songNameText = view.findViewById(R.id.song_name_txt);
        artistImage = view.findViewById(R.id.artist_img);
        // setupPlayButton uses playButton, footer and the now-playing views, so it runs only after
        // they are bound.
        setupPlayButton();

        if (RadioPlayer.getInstance(context) != null && RadioPlayer.getInstance(context).isPlaying()) {
            footer.setVisibility(View.VISIBLE);
        }

        // The refresh layout and list must be bound before the loadFrequencies call at the end.
        // That call touches both, even in the offline branch that stops the spinner.
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFrequencies();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerDecoration);

        loadFrequencies();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only while started; onStop removes it again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void updateNowPlaying(NowPlaying item) {
        Log.d("FrequencyFragment", "updateNowPlaying");
        showNowPlaying(item);
    }

    private void showNowPlaying(NowPlaying item) {
        // A null item leaves the footer texts and image as they were.
        if (item != null) {
            songNameText.setText(item.getArtist() + " - " + item.getTitle());
            // The program text receives the title alone, while the song text combines the artist
            // and title.
            programNameText.setText(item.getTitle());

            // The image load is skipped when the fragment is not added, so the texts can change
            // without the picture.
            if (isAdded()) {
                Log.d("FrequencyFragment", "setResult");
                Log.d("FrequencyFragment", "getArtist : " + item.getArtist());
                Log.d("FrequencyFragment", "getTitle : " + item.getTitle());
                Log.d("FrequencyFragment", "getImage : " + item.getImage());

                // Characters outside the allowed set are percent-encoded. A space becomes %20,
                // while ':', '/', '?' and existing '%' escapes are kept, so the URL structure
                // survives.
                String url = Uri.encode(item.getImage(), "@#&=*+-_.,:!?()/~'%");

                Picasso.with(context).load(url)
                        .transform(new CircleTransform())
                        .into(artistImage);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posts the frequency title on the bus whenever the configuration changes.
        EventBus.getDefault().post(new TitleChangedEvent(getString(R.string.frequency)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_freq;
    }

    /**
     * BaseFragment.onAttach sets the context field, so super must run first. The cast then
     * requires the host to implement NowPlayingListener, and a failure is rethrown as a
     * ClassCastException that names the host.
     */
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            nowPlayingListener = (NowPlayingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement NowPlayingListener");
        }
    }
}
