package model;

import elronex.view.app.ElroNexApp;

/**
 * Gson model of the app configuration the server sends at start-up.
 */
public class AppConfig {
    private String streamUrl;

    /**
     * Hands the configured stream URL to the application, where getStreamUrl() returns it.
     */
    public void processConfig() {
        ElroNexApp.getInstance().setStreamUrl(streamUrl);
    }
}
