/*
 * Drives the live radio screen: it shows the current song and program, toggles playback, sets the
 * music volume, shares the song, opens the sleep menu and loads a banner ad. Playback is
 * controlled by intents sent to RadioNotificationService, and a broadcast with the button-change
 * action sets the play icon back. Program data comes from one Retrofit call after the activity is
 * created and from updateLiveFragment. Each update stores the song name and encoded image URL that
 * the share texts and service intents read later. The bus and the receiver are registered only
 * between onStart and onStop.
 */
package app.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.picasso.Picasso;

import androidx.core.content.ContextCompat;

import app.api.ApiClient;
import app.bus.EventBus;
import app.events.ProgramInfoEvent;
import app.events.TitleChangedEvent;
import model.NowPlaying;
import app.network.NetworkUtils;
import app.radio.RadioPlayer;
import app.util.PreferenceHelper;
import app.util.RoundedTransform;
import elronex.view.R;
import elronex.view.activities.MainActivity;
import elronex.view.api.ApiListener;
import elronex.view.app.ElroNexApp;
import elronex.view.radio.RadioNotificationService;
import elronex.view.tools.RoundRectCornerImageView;
import elronex.view.views.GothamTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LiveFragment extends BaseFragment implements View.OnClickListener {
    private boolean autoStart;
    private int orientation;

    private String artistUrl;
    private String songName;

    /**
     * It is static so the receiver built in the constructor can reach it. It holds the button from
     * the most recent initViews of any instance.
     */
    public static ImageButton playButton;
    private ImageView sleepButton;

    private Button facebookButton;
    private Button twitterButton;
    private Button whatsappButton;
    private Button closeButton;

    /**
     * Bound to the footer view, which serves as the share popup toggled by
     * setSharePopupVisibility.
     */
    protected View footer;
    private RelativeLayout programNameLayout;

    private SeekBar seekBar;
    private AudioManager audioManager;

    private GothamTextView songNameText;
    private TextView programNameText;

    private RoundRectCornerImageView songImage;
    private ImageView albumImage;

    protected BroadcastReceiver radioStatusReceiver;

    /**
     * The receiver is built in the constructor; onStart registers it once the view exists.
     */
    public LiveFragment() {
        this.radioStatusReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as 0 and gives the play icon; any other status shows the
                // active icon.
                int status = intent.getIntExtra("radio_status", 0);
                LiveFragment.playButton.setImageResource(status == 0 ? R.drawable.ic_action_mybolum_play : R.drawable.ic_action_live_active);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen to the analytics tracker on every resume.
        ElroNexApp.getInstance().getTracker().setScreenName("Ana Sayfa");
        ElroNexApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void hideSharePopup() {
        Log.d("Debug", "btnClosePressed");
        setSharePopupVisibility(false);
    }

    private void shareOnFacebook() {
        Log.d("Debug", "btnFacebookPressed");
        // The popup is hidden before the intent starts, so it closes whether or not the target app
        // exists.
        hideSharePopup();
        // songName stays null until updateProgramInfo runs, so sharing before the first update
        // puts null into the text.
        String shareText = "Şu anda Örnek FM'de " +
                songName + " dinliyorum. " +
                getString(R.string.share_url);
        Intent shareIntent = new Intent();
        // Restricting the intent to one package skips the chooser. When that app is not installed,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        shareIntent.setPackage("com.facebook.katana");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Cannot find Facebook", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as shareOnFacebook, with a different target package and toast.
     */
    private void shareOnTwitter() {
        Log.d("Debug", "btnTwitterPressed");

        hideSharePopup();

        String shareText = "Şu anda Örnek FM'de " +
                songName + " dinliyorum. " +
                getString(R.string.share_url);
        Intent shareIntent = new Intent();
        shareIntent.setPackage("com.twitter.android");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Cannot find Twitter", Toast.LENGTH_LONG).show();
        }
    }

    private void shareOnWhatsApp() {
        Log.d("Debug", "btnWhatsAppPressed");
        hideSharePopup();

        String shareText = "Şu anda Örnek FM'de " +
                songName + " dinliyorum. " +
                getString(R.string.share_url);
        Intent shareIntent = new Intent();
        shareIntent.setPackage("com.whatsapp");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        try {
            startActivity(shareIntent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Cannot find WhatsApp", Toast.LENGTH_LONG).show();
        }
    }

    private void loadLiveProgram() {
        // When offline, only a message dialog is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showMessageDialog(-1, getString(R.string.no_connection));
            return;
        }

        Log.d("getLive","getLive");
        ApiListener apiListener = ApiClient.getClient().create(ApiListener.class);
        apiListener.getProgramInfo(new Callback<NowPlaying>() {
            @Override
            public void success(NowPlaying nowPlaying, Response response) {
                if (nowPlaying != null) {
                    // The data is posted on the bus before the local views update, so other
                    // subscribers receive the same NowPlaying object.
                    EventBus.getDefault().post(new ProgramInfoEvent(nowPlaying));
                    updateProgramInfo(nowPlaying);
                    programNameLayout.setVisibility(View.VISIBLE);
                    programNameText.setText(nowPlaying.getProgramName() + " YAYINDA");

                    String url = Uri.encode(nowPlaying.getProgramImage(), "@#&=*+-_.,:!?()/~'%");
                    Picasso.with(context).load(url).into(albumImage);

                    // Both callbacks dismiss only a dialog that is showing, so an already closed
                    // dialog is left alone.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void setupVolume() {
        // Any exception in this setup, including one from toggleRadio, is only logged, so the rest
        // of the view stays usable.
        try {
            // The seek bar maps one-to-one onto STREAM_MUSIC. Its maximum is the stream's maximum
            // volume and its start value is the current volume, so progress 7 means volume step 7.
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Flags 0 changes the volume without showing the system volume UI. This also
                    // runs for programmatic changes from adjustVolume, because fromUser is not
                    // checked.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });

            // Only a fragment made with autoStart toggles playback as soon as the view is set up.
            if (autoStart) {
                toggleRadio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProgramInfo(NowPlaying nowPlaying) {
        if (nowPlaying != null) {
            // Text and image change only while the fragment is attached, but the player below
            // receives the data even when it is not.
            if (isAdded()) {
                // songName and artistUrl are kept in fields because the share texts and
                // sendRadioAction read them later.
                songName = nowPlaying.getArtist() + " - " + nowPlaying.getTitle();
                songNameText.setText(songName);

                artistUrl = Uri.encode(nowPlaying.getImage(), "@#&=*+-_.,:!?()/~'%");
                // The second RoundedTransform argument is half the measured width. Before layout
                // the width is 0, so it passes 0; a 200 pixel wide view gives 100.
                Picasso.with(context).load(artistUrl)
                        .placeholder(R.drawable.default_cover)
                        .transform(new RoundedTransform(6, songImage.getMeasuredWidth() / 2, -1))
                        .into(songImage);
            }

            RadioPlayer player = RadioPlayer.getInstance(context);
            if (player != null) {
                player.setNowPlaying(nowPlaying);
            }
        }
    }

    private void setupShareButtons() {
        Log.d("Debug", "setShareButtons");
        // Hides the popup at setup; footer must already be bound, which initViews ensures by
        // looking it up first.
        setSharePopupVisibility(false);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnFacebook();
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnTwitter();
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnWhatsApp();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSharePopup();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        // The ad view may be absent from a layout, hence the null check. The listener hides it on
        // failure and shows it once an ad loads.
        AdView adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();

        if (adView != null) {
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }

        playButton = view.findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);

        // A view created while the radio is already playing starts with the active icon.
        if (RadioPlayer.getInstance(context) != null && RadioPlayer.getInstance(context).isPlaying()) {
            playButton.setImageResource(R.drawable.ic_action_live_active);
        }

        songNameText = view.findViewById(R.id.song_name_txt);

        programNameLayout = view.findViewById(R.id.program_name_layout);
        programNameText = view.findViewById(R.id.program_name_txt);

        // albumImage is assigned again below regardless of orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            albumImage = view.findViewById(R.id.album_img);
        }

        songImage = view.findViewById(R.id.song_img);

        albumImage = view.findViewById(R.id.album_img);

        sleepButton = view.findViewById(R.id.sleep_btn);
        // updateSleepButton reads preferences, already set in BaseFragment.onCreate, and needs
        // sleepButton bound on the line before.
        updateSleepButton();

        seekBar = view.findViewById(R.id.seek_bar);
        footer = view.findViewById(R.id.footer);

        facebookButton = view.findViewById(R.id.btn_facebook);
        twitterButton = view.findViewById(R.id.btn_twitter);
        whatsappButton = view.findViewById(R.id.btn_whatsapp);
        closeButton = view.findViewById(R.id.btn_close);
        setupShareButtons();

        ImageButton shareButton = view.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);

        ImageButton sleepButton = view.findViewById(R.id.sleep_btn);
        sleepButton.setOnClickListener(this);

        // Runs last because it sets up the seek bar and, with autoStart, calls toggleRadio, which
        // needs playButton bound.
        setupVolume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The live program is fetched here rather than in initViews. onActivityCreated comes after
        // onCreateView, so the views the callback touches exist.
        loadLiveProgram();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        try {
            // Registered on each start, as onStop unregisters it.
            context.registerReceiver(radioStatusReceiver, new IntentFilter("radio.action.change.button.bg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Errors are swallowed because unregisterReceiver throws if the receiver was not
        // registered, for example when registration in onStart failed.
        super.onStop();
        try {
            EventBus.getDefault().unregister(this);
            context.unregisterReceiver(radioStatusReceiver);
        } catch (Exception e) {

        }
    }

    public void toggleRadio() {
        // The icon is set from the state before the toggle. When playing, it switches to the play
        // icon and records that playback was running; otherwise it shows the active icon and
        // records false. The start and play actions are then sent to the service in that order,
        // and the service handles the actual change.
        if (RadioPlayer.getInstance(context) != null && RadioPlayer.getInstance(context).isPlaying()) {
            playButton.setImageResource(R.drawable.ic_action_mybolum_play);
            RadioNotificationService.setWasPlaying(true);
        } else {
            playButton.setImageResource(R.drawable.ic_action_live_active);
            RadioNotificationService.setWasPlaying(false);
        }
        sendRadioAction("radio.action.start");
        sendRadioAction("radio.action.play");
    }

    public void adjustVolume(boolean up) {
        // Steps by one unit, and SeekBar clamps to the range 0 to max. At a maximum of 15, an up
        // press calls setProgress(16), which stays at 15. A real change fires onProgressChanged,
        // which sets the stream volume.
        int progress = seekBar.getProgress();
        progress = up ? progress+1 : progress-1;
        seekBar.setProgress(progress);
    }

    public void updatePlayButton() {
        if (RadioPlayer.getInstance(context) != null && RadioPlayer.getInstance(context).isPlaying()) {
            playButton.setImageResource(R.drawable.ic_action_live_active);
        } else {
            playButton.setImageResource(R.drawable.ic_action_mybolum_play);
        }
    }

    public void updateLiveFragment(NowPlaying nowPlaying) {
        Log.d("LiveFragment", "updateLiveFragment");
        updateProgramInfo(nowPlaying);
    }

    public void updateSleepButton() {
        // The sleep_mode preference defaults to false, giving the white tint; when it is true, the
        // icon uses the shiraz color.
        if (PreferenceHelper.getBoolean(preferences, "sleep_mode", false)) {
            sleepButton.setColorFilter(ContextCompat.getColor(context, R.color.shiraz));
        } else {
            sleepButton.setColorFilter(ContextCompat.getColor(context, R.color.white));
        }
    }

    public void sendRadioAction(String action) {
        // artistUrl and songName are null until the first program update, so early intents carry
        // null extras.
        Intent intent = new Intent(context, RadioNotificationService.class);
        intent.setAction(action);
        intent.putExtra("artisturl", artistUrl);
        intent.putExtra("songname", songName);
        context.startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                toggleRadio();
                break;

            case R.id.share_btn:
                // Unlike the single-app share texts, this one adds a fixed suffix after the share
                // URL and lets the user pick the app.
                String shareText = "Şu anda Örnek FM'de " +
                        songName + " dinliyorum. " +
                        getString(R.string.share_url) + " @OrnekFM";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "Paylaş"));
                break;

            case R.id.sleep_btn:
                // The host activity must be MainActivity; any other host makes the cast below
                // throw ClassCastException.
                Log.d("Debug", "onClick.sleep_btn");
                ((MainActivity) getActivity()).openSleepMenu();
                break;
        }
    }

    /**
     * Returns a separate fragment and leaves the calling instance unchanged. autoStart lives only
     * in the field and the arguments bundle stays empty, so an instance recreated through the
     * public constructor starts with autoStart false.
     */
    public LiveFragment newInstance(boolean autoStart) {
        LiveFragment fragment = new LiveFragment();
        fragment.autoStart = autoStart;

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reposts the app name as the title and rereads the orientation for the next initViews.
        EventBus.getDefault().post(new TitleChangedEvent(getString(R.string.app_name)));
        updateOrientation();
    }

    protected void setSharePopupVisibility(boolean visibility) {
        Log.d("Debug", "setSharePopupVisibility");

        // Hiding uses GONE, so the popup takes no space in the layout.
        footer.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void updateOrientation() {
        orientation = getResources().getConfiguration().orientation;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the orientation before onCreateView, so initViews sees the current value.
        updateOrientation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }
}
