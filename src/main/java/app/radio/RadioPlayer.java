/*
 * Plays one live audio stream through a single lazily created instance, coordinating with system
 * audio focus and with command broadcasts from other music players. play builds a MediaPlayer and
 * prepares it in the background. When preparation finishes, a first focus grant pauses other
 * players and registers a receiver before playback starts. Focus changes and those broadcasts call
 * back into play and stop, so mediaPlayer, playing and hasAudioFocus are shared state that every
 * path reads and writes. stop releases the player and abandons focus, so the next play builds a
 * fresh player.
 */
package app.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;

import model.NowPlaying;

public class RadioPlayer {
    /**
     * These action strings are used both to command other players and to filter their broadcasts.
     * They are static, so the constructor's swap for older platforms changes them for every use.
     */
    private static String commandAction = "com.sec.android.app.music.musicservicecommand";
    private static String pauseAction = "com.sec.android.app.music.musicservicecommand.pause";

    private static String playAction = "com.sec.android.app.music.musicservicecommand.play";
    private static RadioPlayer instance;
    private Context context;
    /**
     * While this is true, requestAudioFocus skips the system call and reports success.
     */
    private boolean hasAudioFocus = false;
    /**
     * Set only after start in onPrepared, so a player that is still preparing counts as not
     * playing.
     */
    private boolean playing = false;
    private MediaPlayer mediaPlayer;
    private BroadcastReceiver commandReceiver;
    /**
     * Gain resumes through play, which does nothing while a player exists. Both kinds of loss
     * release the player, so resuming after a transient loss rebuilds the stream. Other changes,
     * such as ducking, are ignored.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    play();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    stop();
                    break;
            }
        }
    };
    private NowPlaying nowPlaying;
    /**
     * Set after the first successful registration and never cleared here, so the filter is
     * registered at most once.
     */
    private boolean receiverRegistered = false;

    private RadioPlayer(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            commandAction = "com.android.music.musicservicecommand";
            pauseAction = "com.android.music.musicservicecommand.pause";
            playAction = "com.android.music.musicservicecommand.play";
        }
        this.context = context;
    }

    /**
     * The flag is cleared only when the system grants the abandon; otherwise later requests keep
     * reporting focus as held.
     */
    private void abandonAudioFocus() {
        if (((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE))
                .abandonAudioFocus(focusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = false;
        }
    }

    private void pauseOtherPlayers() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The pause command is broadcast only when some app is actually playing music.
        if (!audioManager.isMusicActive()) {
            return;
        }
        Intent i = new Intent(commandAction);
        i.putExtra("command", "pause");
        context.sendBroadcast(i);
    }

    /**
     * Not synchronized. The first caller's context is kept, and contexts passed later are ignored.
     */
    public static RadioPlayer getInstance(Context context) {
        if (RadioPlayer.instance == null) {
            RadioPlayer.instance = new RadioPlayer(context);
        }
        return RadioPlayer.instance;
    }

    /**
     * Returns true if focus was already held or is newly granted for the music stream. A refusal
     * leaves the flag false, so the next call asks again.
     */
    private boolean requestAudioFocus() {
        if (!hasAudioFocus) {
            AudioManager am = (AudioManager) this.context
                    .getSystemService(Context.AUDIO_SERVICE);
            int result = am.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            }
        }
        return hasAudioFocus;
    }

    private void registerCommandReceiver() {
        commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String cmd = intent.getStringExtra("command");
                // Other players pausing resumes the radio; other players starting stops it
                if (pauseAction.equals(action)
                        || (commandAction.equals(action) && "pause"
                        .equals(cmd))) {
                    play();
                }
                if (playAction.equals(action)
                        || (commandAction.equals(action) && "play".equals(cmd))) {
                    stop();
                }
            }
        };
        try {
            if (!receiverRegistered) {
                IntentFilter iFilter = new IntentFilter();
                iFilter.addAction(commandAction);
                iFilter.addAction(pauseAction);
                iFilter.addAction(playAction);
                context.registerReceiver(commandReceiver, iFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NowPlaying getNowPlaying() {
        return nowPlaying;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        // Only one player exists at a time, so calling play while one is preparing or playing does
        // nothing.
        if (!playing && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(context,
                        Uri.parse("https://stream.example/live"));

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts even if focus is refused; in that case other players are
                        // not paused and no receiver is registered.
                        if (!hasAudioFocus
                                && requestAudioFocus()) {
                            pauseOtherPlayers();
                            registerCommandReceiver();
                        }
                        mediaPlayer.start();
                        playing = true;
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // A player in error can only be released; the next play call starts a
                        // new one.
                        playing = false;
                        // Because playing is cleared first, stop skips MediaPlayer.stop but still
                        // releases the player and abandons focus.
                        stop();
                        return true;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // After a setDataSource failure the field is cleared so the next play call can
                // build a new player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void setNowPlaying(NowPlaying nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    /**
     * Stops and releases the player, also one that is still preparing or that started without
     * focus, so its prepared callback never starts it.
     */
    public void stop() {
        // With no player, stop does nothing, so repeated calls from focus loss, broadcasts or
        // errors have no effect.
        if (mediaPlayer != null) {
            // MediaPlayer.stop runs only on a started player; one that is still preparing is just
            // released.
            if (playing) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
            // Focus is given up even if playback never started.
            abandonAudioFocus();
        }
    }
}
