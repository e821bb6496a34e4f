/*
 * Runs a countdown whose length comes from the stored "progress" preference. Each second it
 * broadcasts the remaining time, and at the end it stops the radio and broadcasts completion. A
 * single reused Intent carries both the tick and finish extras.
 */
package elronex.view.receivers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;

import app.radio.RadioPlayer;

public class BroadcastService extends Service {


    Intent countdownIntent;
    SharedPreferences preferences;
    CountDownTimer countDownTimer = null;

    public BroadcastService() {
        // The action is set once here, and every broadcast reuses this Intent, so its extras carry
        // over from one send to the next.
        countdownIntent = new Intent("com.oe.slowturk.countdown_br");

    }


    private void stopPlayback() {
        RadioPlayer radioPlayer = RadioPlayer.getInstance(BroadcastService.this);
        if (radioPlayer != null && radioPlayer.isPlaying()) {
            radioPlayer.stop();
        }
    }


    /**
     * Cancelling first means a repeated start restarts the timer instead of running two countdowns
     * at once.
     */
    private void startCountdown(int mins) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The minutes become milliseconds with one-second ticks: the default of 10 gives 600000
        // ms, about 600 broadcasts.
        countDownTimer = new CountDownTimer(mins * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The finish flag is reset to false on each tick because onFinish sets it to true
                // on this same Intent, and a restarted countdown would otherwise still report it
                // as finished.
                countdownIntent.putExtra("countdown_finish", false);
                countdownIntent.putExtra("countdown", millisUntilFinished);
                sendBroadcast(countdownIntent);
            }

            @Override
            public void onFinish() {
                stopPlayback();
                countdownIntent.putExtra("countdown_finish", true);
                sendBroadcast(countdownIntent);
            }
        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // requests.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops tick and finish callbacks from firing after the service is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preference is read again on every start, so the latest saved value sets the
        // duration.
        preferences = getBaseContext().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        int mins = preferences.getInt("progress", 10);
        startCountdown(mins);

        return super.onStartCommand(intent, flags, startId);
    }
}
