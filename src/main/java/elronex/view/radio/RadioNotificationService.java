/*
 * Runs radio playback control and the custom player notification as a started service.
 * onStartCommand dispatches on the intent action: start builds small and big RemoteViews and
 * fetches now-playing data, whose callback fills and posts them; play toggles the shared
 * RadioPlayer; song_info rewrites the song line; stop pauses and cancels the notification; finish
 * stops the service. The builder, views and titles are static fields shared by the static helpers,
 * the async callbacks and the instance methods. removeNotification nulls the views, and the later
 * writers check for that. A call-state listener, registered in onCreate and removed in onDestroy,
 * pauses playback during calls.
 */
package elronex.view.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;

import app.api.ApiClient;
import app.bus.EventBus;
import app.events.ProgramInfoEvent;
import app.fragments.LiveFragment;
import model.NowPlaying;
import app.radio.RadioPlayer;
import app.util.CircleTransform;

import elronex.view.R;
import elronex.view.activities.MainActivity;
import elronex.view.api.ApiListener;
import elronex.view.app.ElroNexApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RadioNotificationService extends Service
{
    /**
     * Set by updateSongInfo from the static small views and cleared by removeNotification.
     */
    private RemoteViews notificationViews;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Obtained in onCreate; both listener methods skip their work while it is null.
     */
    private TelephonyManager telephonyManager;
    /**
     * The small and big views are shared by showNotification, its Glide poster callback and
     * updateSongInfo. A null value means there is no live player notification.
     */
    public static RemoteViews smallNotificationViews;
    public static RemoteViews bigNotificationViews;
    /**
     * Replaced on every showNotification call. refreshNotification and updateSongInfo build from
     * it, so showNotification must have run first.
     */
    public static NotificationCompat.Builder notificationBuilder;
    /**
     * Created lazily by startPlayback; until then pausePlayback and the call listener leave the
     * player alone.
     */
    private static RadioPlayer player;
    /**
     * Both titles come from the last successful now-playing response and are reused in both
     * layouts.
     */
    public static String radioTitle;
    public static String songTitle;
    private static boolean wasPlaying;

    /**
     * Uses the same action and extra that the play toggle in onStartCommand sends, so one receiver
     * handles both. In this class only the stop path calls it, with 0.
     */
    private void broadcastRadioStatus(int radioStatus)
    {
        Intent radioStatusIntent = new Intent("radio.action.change.button.bg");
        radioStatusIntent.putExtra("radio_status", radioStatus);
        sendBroadcast(radioStatusIntent);
    }

    /**
     * Cancels only the player notification with id 1337. The foreground notification with id 2
     * stays until stopForeground. Nulling the static views is what makes pending callbacks and
     * updateSongInfo do nothing afterwards.
     */
    private void removeNotification()
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1337);
        this.notificationViews = null;
        RadioNotificationService.bigNotificationViews = null;
        RadioNotificationService.smallNotificationViews = null;
    }

    /**
     * The varargs flag is optional: no argument or false shows the play icon, true shows the pause
     * icon. The views are attached to the built Notification through its contentView fields and
     * filled only in the async callback. Posting that same object therefore shows the mutated
     * views.
     */
    public static void showNotification(boolean... pause)
    {
        // Uses the radio_player channel, which createNotificationChannel registers on Android O
        // and later.
        notificationBuilder       = new NotificationCompat.Builder(ElroNexApp.getInstance(), "radio_player");
        Intent notificationIntent = new Intent(ElroNexApp.getInstance(), RadioNotificationService.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(ElroNexApp.getInstance(),
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        Intent notificationPendingIntent = new Intent(ElroNexApp.getInstance(), MainActivity.class);
        notificationPendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Custom broadcast actions fired by the cancel and play/pause buttons of both layouts.
        Intent killIntent = new Intent("Kill_App");
        Intent controlIntent = new Intent("Player_Controller_Play_Pause");

        PendingIntent pendingIntent = PendingIntent.getActivity(ElroNexApp.getInstance(),
                0, notificationPendingIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        // Both broadcast PendingIntents use request code 0. Their different actions keep them
        // distinct, so neither replaces the other.
        PendingIntent pendingKillIntent = PendingIntent.getBroadcast(ElroNexApp.getInstance(),
                0, killIntent,
                0
        );

        PendingIntent pendingControlIntent = PendingIntent.getBroadcast(ElroNexApp.getInstance(),
                0, controlIntent,
                0
        );

        notificationBuilder.setSmallIcon(R.drawable.ic_app_symbol);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentIntent(pendingIntent);

        final Notification notification = notificationBuilder.build();

        smallNotificationViews =
                new RemoteViews(ElroNexApp.getInstance().getPackageName(), R.layout.view_small_notification);
        notification.contentView = smallNotificationViews;

        // A one-element array lets the anonymous Glide target replace the bitmap captured from
        // this final local.
        final Bitmap[] poster = {BitmapFactory.decodeResource(ElroNexApp.getInstance().getResources(), R.drawable.default_cover)};


        // Expanded custom views exist only from API 16. Below that, this call creates no big
        // views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bigNotificationViews = new RemoteViews(ElroNexApp.getInstance().getPackageName(), R.layout.view_big_notification);
            notification.bigContentView = bigNotificationViews;
        }
        // The request is asynchronous, so filling and posting happen after showNotification
        // returns. A second call before the response arrives swaps the static builder and views
        // that the first callback will use.
        ApiClient.getClient().create(ApiListener.class).getProgramInfo(new Callback <NowPlaying>()
        {
            @Override
            public void success(NowPlaying nowPlaying, Response response)
            {
                // A null body, or a stop that removed the notification meanwhile, leaves it
                // unposted; nothing is shown until a later call succeeds.
                if (nowPlaying == null || smallNotificationViews == null)
                {
                    return;
                }

                // Other subscribers get the now-playing data as soon as it arrives, before the
                // notification is touched.
                EventBus.getDefault().post(new ProgramInfoEvent(nowPlaying));

                radioTitle = nowPlaying.getRadioTitle();
                songTitle = nowPlaying.getSongTitle();

                // The allowed characters keep URL separators and existing percent escapes as they
                // are and encode everything else. For example, "/img/a b.jpg" becomes
                // "/img/a%20b.jpg".
                String url = Uri.encode(nowPlaying.getImageUrl(), "@#&=*+-_.,:!?()/~\'%");
                CustomTarget <Bitmap> target = new CustomTarget <Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap bitmap,
                                                Transition <? super Bitmap> transition)
                    {
                        // Runs after the notify at the end of success, so the poster arrives
                        // through refreshNotification with a fresh build from the builder; not
                        // once a stop has removed the notification.
                        if (bigNotificationViews == null)
                        {
                            return;
                        }
                        // Stores the loaded bitmap, puts it into both layouts and reposts through
                        // the builder. This covers later builds as well as the current
                        // notification.
                        poster[0] = bitmap;
                        bigNotificationViews.setImageViewBitmap(R.id.iv_notification_poster, poster[0]);
                        notificationBuilder.setCustomBigContentView(bigNotificationViews);
                        smallNotificationViews.setImageViewBitmap(R.id.iv_notification_poster, poster[0]);
                        notificationBuilder.setCustomContentView(smallNotificationViews);
                        refreshNotification();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder)
                    {

                    }
                };
                // Glide loads asynchronously, so the text and buttons below are posted first and
                // the poster follows through onResourceReady.
                Glide.with(ElroNexApp.getInstance()).asBitmap().load(url).into(target);

                // An empty array gives false. For example, showNotification() shows ic_play and
                // showNotification(true) shows ic_pause.
                boolean showPause = pause.length > 0 && pause[0];
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    if (showPause)
                    {
                        bigNotificationViews.setImageViewResource(R.id.iv_notification_controller_pause_play, R.drawable.ic_pause);
                    }
                    else
                    {
                        bigNotificationViews.setImageViewResource(R.id.iv_notification_controller_pause_play, R.drawable.ic_play);
                    }
                    bigNotificationViews.setTextViewText(R.id.tv_notification_radio_title, radioTitle);
                    bigNotificationViews.setTextViewText(R.id.tv_notification_artist_song_title, songTitle);
                    // Both layouts get the same kill and play/pause PendingIntents, so the buttons
                    // behave alike whether or not the notification is expanded.
                    bigNotificationViews.setOnClickPendingIntent(R.id.iv_notification_cancel, pendingKillIntent);
                    bigNotificationViews.setOnClickPendingIntent(R.id.iv_notification_controller_pause_play, pendingControlIntent);

                    notificationBuilder.setCustomBigContentView(bigNotificationViews);
                }
                if (showPause)
                {
                    smallNotificationViews.setImageViewResource(R.id.iv_notification_controller_pause_play, R.drawable.ic_pause);
                }
                else
                {
                    smallNotificationViews.setImageViewResource(R.id.iv_notification_controller_pause_play, R.drawable.ic_play);
                }

                smallNotificationViews.setTextViewText(R.id.tv_notification_radio_title, radioTitle);
                // Concatenation turns a null title into the text "null". For example, radio "A"
                // with song "B" shows "A - B".
                smallNotificationViews.setTextViewText(R.id.title_txt, radioTitle + " - " + songTitle);
                smallNotificationViews.setOnClickPendingIntent(R.id.iv_notification_cancel, pendingKillIntent);
                smallNotificationViews.setOnClickPendingIntent(R.id.iv_notification_controller_pause_play, pendingControlIntent);

                // Setting the custom views on the builder matters for later builds by
                // refreshNotification and updateSongInfo. This post uses the Notification built
                // earlier.
                notificationBuilder.setCustomContentView(smallNotificationViews);
                NotificationManager nManager = (NotificationManager) ElroNexApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the fixed id 1337, so each post replaces the previous player notification
                // instead of adding one.
                nManager.notify(1337, notification);

            }

            @Override
            public void failure(RetrofitError error)
            {
                // Only logs, so this call posts no notification.
                error.printStackTrace();
            }
        });
    }

    public static void setWasPlaying(boolean wasPlaying)
    {
        RadioNotificationService.wasPlaying = wasPlaying;
    }

    /**
     * Rebuilds from the shared builder and reposts under 1337, replacing the current player
     * notification. It throws if showNotification has never set the builder.
     */
    public static void refreshNotification()
    {
        NotificationManagerCompat nManager  = ElroNexApp.getInstance().getNotificationManager();
        nManager.notify(1337, notificationBuilder.build());
    }


    /**
     * <p>
     * Player'ı başlatır ve oynatma butonunu günceller.
     * </p>
     *
     * @see RadioNotificationService#pausePlayback()
     */
    public static void startPlayback()
    {
        // Fetches the RadioPlayer instance once and reuses it on later calls.
        if (player == null)
        {
            player = RadioPlayer.getInstance(ElroNexApp.getInstance());
        }
        player.play();

        // The button is a static reference on LiveFragment and is updated only while it is set.
        if (LiveFragment.playButton != null)
        {
            LiveFragment.playButton.setImageResource(R.drawable.play_btn);
        }
    }

    /**
     * Set only when a call rings during playback, and cleared once playback has resumed at idle.
     */
    private boolean resumeAfterCall = false;

    PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            // Ringing records whether playback was running and then pauses in every case.
            if (state == TelephonyManager.CALL_STATE_RINGING)
            {
                if (player != null && player.isPlaying())
                {
                    resumeAfterCall = true;
                }
                pausePlayback();
            }
            else if (state == TelephonyManager.CALL_STATE_IDLE)
            {
                // Traced: ringing while playing sets the flag, off-hook pauses again, and idle
                // restarts. A call started without ringing leaves the flag false, so playback
                // stays paused.
                if (resumeAfterCall)
                {
                    resumeAfterCall = false;
                    startPlayback();
                }
            }
            else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
            {
                pausePlayback();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Must run after onCreate has fetched telephonyManager; the same listener object is later
     * passed with LISTEN_NONE to stop updates.
     */
    private void registerPhoneListener()
    {
        if (telephonyManager != null)
        {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Needed from Android O on, where a started service must go to the foreground with a
     * channel-backed notification, and the player notification needs a channel that shows it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel()
    {
        // The IMPORTANCE_NONE channel carries only the background notification below. The
        // IMPORTANCE_LOW radio_player channel is the one showNotification builds on.
        NotificationChannel channel = new NotificationChannel(
                "com.example.simpleapp", "My Background Service",
                NotificationManager.IMPORTANCE_NONE
        );
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        manager.createNotificationChannel(new NotificationChannel(
                "radio_player", "Radyo", NotificationManager.IMPORTANCE_LOW));

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.example.simpleapp");
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_app_symbol)
                .setContentTitle("Uygulama arka planda çalışıyor")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Id 2 differs from the player's 1337, so removeNotification leaves this notification in
        // place. Only stopForeground(true) in stopRadioService removes it.
        startForeground(2, notification);
    }

    /** <p>
     * Player'ı durdurur ve oynatma butonunu günceller.
     * </p>
     *
     * @see RadioNotificationService#startPlayback()
     */
    public static void pausePlayback()
    {
        // Calls stop, not a pause. With no player yet, only the button icon changes.
        if (player != null)
        {
            player.stop();
        }
        if (LiveFragment.playButton != null)
        {
            LiveFragment.playButton.setImageResource(R.drawable.pause_btn);
        }
    }

    private void unregisterPhoneListener()
    {
        // Any exception from unregistering is logged, so onDestroy still completes.
        try
        {
            if (telephonyManager != null)
            {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the song line into the small views that showNotification built, starts loading the
     * round artist icon into them and posts the notification carrying them; Picasso posts it again
     * once the icon arrives. Before showNotification has run, or after removeNotification, there
     * are no views and it does nothing.
     */
    public void updateSongInfo(String songBar, String iconUrl)
    {
        // Reading the static views on each call means a removeNotification in between yields null
        // and skips the update.
        notificationViews = smallNotificationViews;
        if (notificationViews != null)
        {
            notificationViews.setTextViewText(R.id.title_txt, songBar);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This Notification is handed to Picasso, which reposts it under 1337 once the round
            // icon is loaded into icon_img.
            notification = notificationBuilder.setCustomContentView(notificationViews).build();
            Picasso.with(getBaseContext())
                    .load(iconUrl)
                    .transform(new CircleTransform())
                    .into(notificationViews,
                            R.id.icon_img,
                            1337,
                            notification);

            // Posts at once with the new text, before the icon has loaded.
            notificationManager.notify(1337, notificationBuilder.build());
        }
    }

    /**
     * <p>
     * İçerisinde çalışlığı ve barındığı servisi sonlandırır ve onDestory
     * metodunu tetikleyerek, servisi bitirmek için gerekken metotları tetikler.
     * </p>
     */
    public void stopRadioService()
    {
        // Removes the foreground notification with id 2 before the service is stopped.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched before registerPhoneListener, which needs it.
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // On Android O and later the channels must exist, and the service goes to the foreground
        // from onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel();
        }
        registerPhoneListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPhoneListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing action does nothing. START_NOT_STICKY asks the system not to
        // recreate the service after it is killed.
        if (intent == null || intent.getAction() == null)
        {
            return START_NOT_STICKY;
        }

        // Actions that match no case fall through to the return without effect.
        switch (intent.getAction())
        {
            case "radio.action.song_info":
                String songName = intent.getStringExtra("songname");
                String iconUrl = intent.getStringExtra("artisturl");
                updateSongInfo(songName, iconUrl);
                break;

            case "radio.action.play":
                Intent playIntent = new Intent("radio.action.change.button.bg");

                // radio_status: 0 durduruldu, 1 çalıyor
                if (player != null && player.isPlaying())
                {
                    pausePlayback();
                    playIntent.putExtra("radio_status", 0);
                }
                else
                {
                    startPlayback();
                    playIntent.putExtra("radio_status", 1);
                }
                sendBroadcast(playIntent);
                break;

            // Stop pauses, cancels the player notification and reports status 0, but the service
            // keeps running.
            case "radio.action.stop":
                pausePlayback();
                removeNotification();
                broadcastRadioStatus(0);
                break;

            case "radio.action.start":
                // Picks the initial icon from the live player state: playing shows pause,
                // otherwise play.
                if (RadioPlayer.getInstance(ElroNexApp.getInstance()).isPlaying())
                {
                    showNotification(true);
                }
                else
                {
                    showNotification(false);
                }
                break;

            case "finish":
                // Goes through stopRadioService so that the foreground notification is removed
                // along with the service.
                stopRadioService();
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cancels only the player notification; playback and the foreground notification are left
        // as they are.
        removeNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only controlled through started intents.
        return null;
    }
}
