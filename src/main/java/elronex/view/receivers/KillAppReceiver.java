/*
 * On any broadcast, clears the notification with id 1337, then finishes the main activity and ends
 * the process.
 */
package elronex.view.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import elronex.view.activities.MainActivity;
import elronex.view.app.ElroNexApp;

public class KillAppReceiver extends BroadcastReceiver {
    public KillAppReceiver() {
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        ElroNexApp.getInstance().getNotificationManager().cancel(1337);
        Activity activity = MainActivity.instance;
        // When no activity instance is set, only the notification is cleared and the process keeps
        // running.
        if (activity != null) {
            activity.finish();
            System.exit(0);
        }
    }
}
