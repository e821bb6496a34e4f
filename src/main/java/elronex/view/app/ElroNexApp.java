/*
 * Application subclass that starts the OneSignal push SDK and keeps a static reference to itself,
 * so code without a Context can reach the app. It lazily creates a shared analytics Tracker and
 * notification manager, and it holds the current stream URL in memory only.
 */
package elronex.view.app;

import android.app.Application;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import elronex.view.R;

public class ElroNexApp extends Application {
    private static ElroNexApp instance;
    private String streamUrl;
    private NotificationManagerCompat notificationManager;
    private Tracker tracker;

    public static ElroNexApp getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two first calls still create a single Tracker. It reads the static
     * instance, so it only works after onCreate has set it.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(instance);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public NotificationManagerCompat getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(instance);
        }
        return notificationManager;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        // The instance is assigned after OneSignal init, so getInstance returns null until this
        // line has run.
        instance = this;
    }
}
