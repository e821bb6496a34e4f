package app.events;

/**
 * Posted by a fragment to announce the screen title it shows.
 */
public class TitleChangedEvent {
    private final String title;

    public TitleChangedEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
