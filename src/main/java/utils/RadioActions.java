package utils;

/**
 * Intent actions understood by RadioNotificationService.
 */
public class RadioActions {
    /** Stops playback and removes the player notification. */
    public static final String STOP = "radio.action.stop";
}
