/*
 * Toggles radio playback when a broadcast arrives, branching on whether the player is playing. It
 * refreshes the notification before each action, passing true when pausing and false when
 * starting.
 */
package elronex.view.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.radio.RadioPlayer;

import elronex.view.radio.RadioNotificationService;

/**
 * The player is queried directly for its current state, so any number of repeated broadcasts
 * alternate pause and start correctly.
 */
public class PlayPauseReceiver extends BroadcastReceiver {
    public PlayPauseReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (RadioPlayer.getInstance(context).isPlaying()) {
            RadioNotificationService.showNotification(true);
            RadioNotificationService.pausePlayback();
        } else {
            RadioNotificationService.showNotification(false);
            RadioNotificationService.startPlayback();
        }

    }
}
