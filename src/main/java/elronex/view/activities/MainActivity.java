/*
 * The main screen of a radio app: a navigation drawer swaps content fragments into one frame, each
 * tagged with its title, and a sleep-timer popup sits above them. A handler polls live program
 * info every 10 seconds, then passes it to the notification service, the event bus and whichever
 * of the live, top, frequency or stream fragments is attached. The sleep timer keeps its state in
 * shared preferences under sleep_mode, progress and sleepRemainingTime, and a countdown service
 * broadcasts ticks to a receiver. onCreate must run initViews before setupSleepListeners, and
 * event-bus delivery happens only between onStart and onStop.
 */
package elronex.view.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.api.ApiClient;
import app.bus.EventBus;
import app.events.ProgramInfoEvent;
import app.events.SongEvent;
import app.fragments.AboutFragment;
import app.fragments.FrequencyFragment;
import app.fragments.LiveFragment;
import app.fragments.StreamFragment;
import app.fragments.TopFragment;
import init.SdkInitializer;
import app.listeners.NowPlayingListener;
import model.AppConfig;
import model.NowPlaying;
import app.radio.RadioPlayer;
import app.util.PreferenceHelper;
import app.network.NetworkUtils;
import utils.RadioActions;

import elronex.view.R;
import elronex.view.api.ApiListener;
import elronex.view.radio.RadioNotificationService;
import elronex.view.receivers.BroadcastService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity implements
        NowPlayingListener,
        View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    protected TextView remainingTimeText;

    protected SharedPreferences preferences;

    /**
     * Set to this activity in onCreate, so other code can reach the running screen statically.
     */
    public static MainActivity instance;

    /**
     * Holds the "program - song" label built by processNowPlaying and is sent as the songname
     * extra with every radio action, so it is null until the first program fetch succeeds.
     */
    private String songName;

    private String artistUrl;

    NavigationView bottomNavigation;
    protected View sleepPopup;
    protected SeekBar seekBar;

    protected DrawerLayout drawerLayout;
    protected TextView thumbText;

    private boolean autoStart;

    protected ImageButton doneButton;
    protected ImageButton applyButton;
    protected SwitchCompat sleepSwitch;
    protected ImageView timerImage;

    /**
     * Built while the activity is being constructed on the main thread, so liveUpdater runs on the
     * UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Each run fetches program info and then schedules itself again 10,000 ms later, so polling
     * continues until onDestroy removes the callback; the first run comes 10 seconds after
     * onCreate, not at once.
     */
    private Runnable liveUpdater = new Runnable() {
        @Override
        public void run() {
            Log.d("MainActivity", "updateLive");
            fetchLiveProgram();
            handler.postDelayed(liveUpdater, 10000);
        }
    };

    /**
     * Registered by startCountdown and by restoreSleepState while a timer is active; it is
     * unregistered when the switch turns off and in onDestroy.
     */
    protected BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCountdownIntent(intent);
        }
    };

    /**
     * Holds the song name of the last update that was passed to the player and the fragments;
     * processNowPlaying compares each new response against it.
     */
    String lastSongName = "";

    // --- App Config / API ---
    private void fetchAppConfig() {
        // When offline the config is skipped with no retry; a later launch is the next chance to
        // load it.
        if (!NetworkUtils.isNetworkAvailable(this)) return;

        ApiListener api = ApiClient.getClient().create(ApiListener.class);
        api.getAppConfig(new Callback<AppConfig>() {
            @Override
            public void success(AppConfig config, Response response) {
                if (config != null) {
                    config.processConfig();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * The Retrofit callback is delivered on the main thread, which lets processNowPlaying touch
     * views and fragments directly.
     */
    private void fetchLiveProgram() {
        if (!NetworkUtils.isNetworkAvailable(this)) return;

        Log.d("MainActivity", "getLive");
        ApiListener api = ApiClient.getClient().create(ApiListener.class);
        api.getProgramInfo(new Callback<NowPlaying>() {
            @Override
            public void success(NowPlaying nowPlaying, Response response) {
                if (nowPlaying != null) {
                    // ProgramInfoEvent goes out on every non-null response, even when the song is
                    // unchanged; SongEvent below goes out only on a change.
                    EventBus.getDefault().post(new ProgramInfoEvent(nowPlaying));
                }
                processNowPlaying(nowPlaying);
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
            }
        });
    }

    private void processNowPlaying(NowPlaying nowPlaying) {
        if (nowPlaying == null) return;

        // For example, program "Morning" and song "Track" give "Morning - Track". The song_info
        // action is sent on every poll, so the notification is refreshed even when the song
        // repeats.
        songName = nowPlaying.getProgramName() + " - " + nowPlaying.getSongName();
        artistUrl = nowPlaying.getImage();
        sendRadioAction("radio.action.song_info");

        // Starting from "" means the first non-empty song always counts as a change, and a
        // repeated name is skipped until a different one arrives.
        if (!lastSongName.equals(nowPlaying.getSongName())) {
            Log.d("MainActivity", "getLive: " + nowPlaying.getSongName());

            RadioPlayer radioPlayer = RadioPlayer.getInstance(getApplicationContext());
            if (radioPlayer != null) {
                radioPlayer.setNowPlaying(nowPlaying);
            }

            lastSongName = nowPlaying.getSongName();
            EventBus.getDefault().post(new SongEvent(nowPlaying));

            // Fragments are found by the tags showFragment gave them, which are their titles.
            // Because showFragment replaces the one content frame, normally only one of them is
            // attached. With the about screen shown, none match, and only the log line runs.
            FragmentManager fm = getSupportFragmentManager();
            LiveFragment liveFragment = (LiveFragment) fm.findFragmentByTag(getString(R.string.app_name));

            TopFragment topFragment = (TopFragment) fm.findFragmentByTag(getString(R.string.top));
            FrequencyFragment frequencyFragment = (FrequencyFragment) fm.findFragmentByTag(getString(R.string.frequency));
            StreamFragment streamFragment = (StreamFragment) fm.findFragmentByTag(getString(R.string.stream));

            if (liveFragment != null) {
                liveFragment.updateLiveFragment(nowPlaying);
            } else if (topFragment != null) {
                topFragment.updateNowPlaying(nowPlaying);
            } else if (frequencyFragment != null) {
                frequencyFragment.updateNowPlaying(nowPlaying);
            } else if (streamFragment != null) {
                streamFragment.updateNowPlaying(nowPlaying);
            } else {
                Log.d("MainActivity", "getLive : no fragment");
            }
        } else {
            Log.d("MainActivity", "getLive : no change");
        }
    }

    // --- Helpers ---
    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // --- Sleep / Countdown ---
    private void startCountdown() {
        // The receiver is registered before the service starts, so the first tick broadcast is not
        // lost.
        registerReceiver(countdownReceiver, new IntentFilter("com.oe.slowturk.countdown_br"));
        startService(new Intent(this, BroadcastService.class));
    }

    private void handleCountdownIntent(Intent intent) {
        if (intent.getExtras() == null) return;

        // For example, 125,000 ms gives 2 minutes, and 125 − 120 = 5 seconds. An intent that has
        // extras but no countdown value reads as 0 and shows zero time.
        long millisUntilFinished = intent.getLongExtra("countdown", 0);
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        remainingTimeText.setText(String.format(getString(R.string.remaining_time), minutes, seconds));
        // The formatted text is saved so restoreSleepState can show it again when the popup
        // reopens or the activity is recreated.
        PreferenceHelper.putString(preferences, "sleepRemainingTime", remainingTimeText.getText().toString());
        // When the timer ends, the UI and preferences are reset, but the receiver is left
        // registered.
        if (intent.getBooleanExtra("countdown_finish", false)) {
            resetSleep();
        }
    }

    protected void setupSleepListeners() {
        sleepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    Log.d("MainActivity", "sleepIsNotChecked");
                    // resetSleep runs only when a timer was actually active, which includes when
                    // code unchecks the switch. The countdown service is stopped too, or it would
                    // still stop playback when the cancelled time runs out.
                    if (PreferenceHelper.getBoolean(preferences, "sleep_mode", false)) {
                        Log.d("MainActivity", "sleepIsActive");
                        resetSleep();
                        stopService(new Intent(MainActivity.this, BroadcastService.class));
                    }
                    // While the switch is off it is not clickable, so a tap cannot turn it on.
                    // Only the apply button turns it on, through setChecked(true), which makes it
                    // clickable again so the user can turn it off.
                    sleepSwitch.setClickable(false);
                    // unregisterReceiver throws IllegalArgumentException when the receiver is not
                    // registered, such as when the switch goes off with no timer running, so the
                    // exception is swallowed.
                    try {
                        unregisterReceiver(countdownReceiver);
                    } catch (Exception ignored) {
                    }
                } else {
                    Log.d("MainActivity", "sleepIsChecked");
                    sleepSwitch.setClickable(true);
                }
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the parents are told not to intercept, so the drawer does not
                // take a horizontal drag away from the slider; ACTION_UP hands control back. The
                // event is still passed to the seek bar's own onTouchEvent before it is consumed,
                // so dragging works.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This runs for changes made in code as well as by the user, because fromUser is
                // ignored; restoreSleepState relies on that to redraw the label.
                onSleepProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Each fragment item replaces the content, hides the popup and, through showFragment, closes
     * the drawer. The sleep item leaves the drawer open and shows the popup over it. Any other id
     * does nothing. The live screen uses app_name as its tag and title.
     */
    public void selectNavigationItem(int menuItemId) {
        switch (menuItemId) {
            case R.id.nav_frequency:
                showFragment(new FrequencyFragment(), getString(R.string.frequency));
                setSleepPopupVisible(false);
                break;
            case R.id.nav_live:
                showFragment(new LiveFragment(), getString(R.string.app_name));
                setSleepPopupVisible(false);
                break;
            case R.id.nav_about:
                showFragment(new AboutFragment(), getString(R.string.about));
                setSleepPopupVisible(false);
                break;
            case R.id.nav_stream:
                showFragment(new StreamFragment(), getString(R.string.stream));
                setSleepPopupVisible(false);
                break;
            case R.id.nav_top:
                showFragment(new TopFragment(), getString(R.string.top));
                setSleepPopupVisible(false);
                break;
            case R.id.nav_sleep_mode:
                setSleepPopupVisible(true);
                Log.d("MainActivity", "sleepModePressed");
                break;
        }
    }

    /**
     * The intent always carries the current artistUrl and songName, which may be null before the
     * first fetch. On API 26 and up, a service started with startForegroundService must call
     * startForeground shortly after it starts.
     */
    public void sendRadioAction(String action) {
        Intent intent = new Intent(this, RadioNotificationService.class);
        intent.setAction(action);
        intent.putExtra("artisturl", artistUrl);
        intent.putExtra("songname", songName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    protected void restoreSleepState() {
        // Restore sleep state from SharedPreferences
        if (PreferenceHelper.getBoolean(preferences, "sleep_mode", false)) {
            Log.d("MainActivity", "sleepActive");
            // Sleep is active

            sleepSwitch.setChecked(true);

            registerReceiver(countdownReceiver, new IntentFilter("com.oe.slowturk.countdown_br"));
            // 10 is the default when no progress was saved, and it matches the value resetSleep
            // writes.
            int progress = PreferenceHelper.getInt(preferences, "progress", 10);
            // SeekBar notifies its listener only when the value changes, so stepping to progress +
            // 1 and back forces onSleepProgressChanged to redraw the label even if the bar already
            // holds the saved value. For example, a saved 25 goes to 26 and then 25, leaving "25
            // dk". The apply and done buttons are set afterwards because that callback always
            // shows apply.
            seekBar.setProgress(progress + 1);
            seekBar.setProgress(progress);
            applyButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            remainingTimeText.setText(PreferenceHelper.getString(preferences, "sleepRemainingTime", ""));
        } else {
            Log.d("MainActivity", "initSleep");
            sleepSwitch.setChecked(false);
            // The same trick applies to the default of 10: either a real change or a one-step bump
            // and return makes sure the label is redrawn.
            if (seekBar.getProgress() != 10) {
                seekBar.setProgress(10);
            } else {
                seekBar.setProgress(seekBar.getProgress() + 1);
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
        }
    }

    /**
     * Volume keys change only the live fragment's volume; on other screens nothing here reacts.
     */
    private void adjustLiveVolume(boolean up) {
        FragmentManager fm = getSupportFragmentManager();
        LiveFragment liveFragment = (LiveFragment) fm.findFragmentByTag(getString(R.string.app_name));
        if (liveFragment != null) {
            liveFragment.adjustVolume(up);
        }
    }

    /**
     * If the live fragment is not attached, nothing happens.
     */
    private void updateLivePlayButton() {
        // If the live fragment exists, update its play button
        if (getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(getString(R.string.app_name)) != null) {
            LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.app_name));
            liveFragment.updatePlayButton();
        }

    }

    private void updateLiveSleepButton() {
        // If the live fragment exists, update its sleep button
        if(getSupportFragmentManager() != null && getSupportFragmentManager().findFragmentByTag(getString(R.string.app_name)) != null) {
            LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.app_name));
            liveFragment.updateSleepButton();
        }


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN steps the volume, and a held key sends repeated ACTION_DOWN events, so
        // holding it keeps stepping. The event still goes on to the default handling afterwards.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    adjustLiveVolume(true);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    adjustLiveVolume(false);
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @SuppressLint("SetTextI18n")
    protected void initViews() {
        // Preferences are loaded first because restoreSleepState reads them, and it can run as
        // soon as the seek bar is laid out.
        preferences = getSharedPreferences("shared_pref", MODE_PRIVATE);
        // get bottom menu bar
        bottomNavigation = findViewById(R.id.navigation_drawer_bottom);

        // Some layouts may lack the bottom navigation, and this check also guards the icons and
        // text found inside it.
        if (bottomNavigation != null) {
            bottomNavigation.setVisibility(View.VISIBLE);

            findViewById(R.id.ic_facebook).setOnClickListener(this);
            findViewById(R.id.ic_twitter).setOnClickListener(this);
            findViewById(R.id.ic_instagram).setOnClickListener(this);
            findViewById(R.id.ic_snapchat).setOnClickListener(this);

            bottomNavigation.setItemIconTintList(null);
            TextView slowturk = findViewById(R.id.slowturk_txt);
            slowturk.setOnClickListener(this);
            slowturk.setText(getString(R.string.slowturk_2022) + " (v 2.1.75)");
        }

        /* Initializing Toolbar and setting it as the actionbar */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /* Initializing Drawer Layout and ActionBarToggle */
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer's open or closed state;
        // syncState sets its first look.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Navigation Drawer
        NavigationView drawer = findViewById(R.id.navigation_drawer);
        drawer.setItemIconTintList(null);
        drawer.setNavigationItemSelectedListener(this);

        thumbText = findViewById(R.id.thumb_txt);
        timerImage = findViewById(R.id.timer);

        sleepPopup = findViewById(R.id.sleep_popup);
        seekBar = findViewById(R.id.seek_bar);
        // The padding is in pixels, not dp.
        seekBar.setPadding(40, 0, 40, 0);
        remainingTimeText = findViewById(R.id.remaining_time_txt);
        doneButton = findViewById(R.id.done_btn);
        doneButton.setOnClickListener(this);
        applyButton = findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(this);
        sleepSwitch = findViewById(R.id.switch_btn);
        LinearLayout sleepPopupContent = findViewById(R.id.sleep_popup_content);
        // Giving the content its own click listener stops taps inside the popup from reaching the
        // outer frame, where a click closes the popup.
        sleepPopupContent.setOnClickListener(this);
        FrameLayout sleepPopupFrame = findViewById(R.id.sleep_popup);
        sleepPopupFrame.setOnClickListener(this);

        // restoreSleepState runs after every layout pass because onSleepProgressChanged places the
        // label using the thumb's bounds, which are only valid once the bar has been laid out.
        seekBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                restoreSleepState();
            }
        });
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        selectNavigationItem(menuItem.getItemId());
        // Returning true shows the chosen item as selected in the drawer.
        return true;
    }

    public void openSleepMenu() {
        Log.d("Debug", "openMenuWithSleep");
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
        setSleepPopupVisible(true);
    }

    /**
     * This runs when the countdown reports that it has finished, or when the switch is turned off
     * while a timer is active. It does not stop the countdown service itself. setProgress(10)
     * fires onSleepProgressChanged, and the saved values go back to the same defaults that
     * restoreSleepState uses.
     */
    protected void resetSleep() {
        Log.d("MainActivity", "resetSleep");
        applyButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        seekBar.setProgress(10);
        remainingTimeText.setText("");
        PreferenceHelper.putBoolean(preferences, "sleep_mode", false);
        PreferenceHelper.putString(preferences, "sleepRemainingTime", "");
        PreferenceHelper.putInt(preferences, "progress", 10);
        // If the live fragment exists, reset its sleep and play buttons
        updateLiveSleepButton();
        updateLivePlayButton();
    }

    /**
     * The title doubles as the fragment tag, which is what processNowPlaying, adjustLiveVolume and
     * the live-button helpers look up. With a null fragment, the title is still set and the drawer
     * still closes. commit() applies the change asynchronously.
     */
    protected void showFragment(Fragment fragment, String title) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment, title);
            ft.commit();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    protected void setSleepPopupVisible(boolean visible) {
        // Hiding the popup does not cancel a running timer.
        sleepPopup.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            restoreSleepState();
        }
    }

    /**
     * Any change shows apply again, so a moved slider needs apply once more before it counts. The
     * label's x is 30 plus the thumb's center plus the timer icon's width; for example, a center
     * of 200 px and a 48 px icon give 278 px.
     */
    protected void onSleepProgressChanged(int progress) {
        applyButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        Log.d("MainActivity", "setSleepProgress" + progress + " dk");
        thumbText.setText(progress + " dk");
        int offset = 30 + seekBar.getThumb().getBounds().centerX() + timerImage.getWidth();
        thumbText.setX(offset);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_facebook:
                openFacebook();
                break;
            case R.id.ic_twitter:
                openTwitter();
                break;
            case R.id.ic_instagram:
                openInstagram();
                break;
            case R.id.ic_snapchat:
                openSnapchat();
                break;
            case R.id.slowturk_txt:
                openUrl("https://www.radio-station.example");
                break;
            case R.id.done_btn:
                Log.d("MainActivity", "btnDonePressed");
                break;
            case R.id.apply_btn:
                Log.d("MainActivity", "btnApplyPressed");
                applyButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                // The saved progress is what restoreSleepState puts back later. setChecked(true)
                // makes the switch clickable before the countdown starts.
                PreferenceHelper.putBoolean(preferences, "sleep_mode", true);
                PreferenceHelper.putInt(preferences, "progress", seekBar.getProgress());
                sleepSwitch.setChecked(true);
                startCountdown();

                updateLiveSleepButton();
                break;
            // Tapping the dimmed area around the popup content closes it.
            case R.id.sleep_popup:
                Log.d("MainActivity", "onClickSleepPopup");
                setSleepPopupVisible(false);
                break;
            case R.id.sleep_popup_content:
                Log.d("MainActivity", "onClickSleepPopupContent");
                // Ignore
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource flag decides whether the screen is locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main2);
        instance = this;
        SdkInitializer.initialize(getApplicationContext());
        // The first program poll comes 10 seconds from now.
        handler.postDelayed(liveUpdater, 10000);

        // initViews must run first, because setupSleepListeners attaches listeners to the switch
        // and seek bar it finds.
        initViews();
        setupSleepListeners();
        fetchAppConfig();

        // The live fragment is shown on launch with the app_name tag, which is the tag the later
        // lookups use.
        Fragment fragment = new LiveFragment().newInstance(autoStart);
        showFragment(fragment, getString(R.string.app_name));
    }

    @Override
    protected void onDestroy() {
        // Polling stops before the activity goes away, so liveUpdater is not left rescheduling
        // itself.
        handler.removeCallbacks(liveUpdater);
        // The countdown receiver, registered while a sleep timer runs, goes with the activity.
        try {
            unregisterReceiver(countdownReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
        // On API 26 and up, closing the activity stops playback and ends the process; a
        // recreation for a configuration change, such as a rotation, does neither. Nothing placed
        // after killProcess would run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isChangingConfigurations()) {
            sendRadioAction(RadioActions.STOP);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each time the activity leaves the foreground, the start action is sent with the current
        // song extras.
        sendRadioAction("radio.action.start");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events reach this activity only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    protected void openSnapchat() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/exampleradio")));
    }

    protected void openFacebook() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = "fb://page/100000000000";
        intent.setData(Uri.parse(facebookUrl));
        // When no installed app handles the page URI, the same intent is pointed at the web page
        // and then started.
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps.size() == 0) {
            String url = "https://www.facebook.com/exampleradio";
            intent.setData(Uri.parse(url));
        }
        startActivity(intent);
    }

    protected void openInstagram() {
        Uri uri = Uri.parse("http://instagram.com/_u/exampleradio");
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Limiting the intent to one package means startActivity throws ActivityNotFoundException
        // when that app is missing, and the catch falls back to the browser.
        instagramIntent.setPackage("com.instagram.android");
        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleradio")));
        }
    }

    protected void openTwitter() {
        Intent i;
        try {
            // getPackageInfo throws when the package is not installed, and any exception leads to
            // the web URL; only the in-app intent gets FLAG_ACTIVITY_NEW_TASK.
            this.getPackageManager().getPackageInfo("com.twitter.android", 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=10000000"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleradio"));
        }
        startActivity(i);
    }
}
