package app.events;

import model.NowPlaying;

/**
 * Posted when the polled song differs from the last one, carrying the new track.
 */
public class SongEvent {
    private final NowPlaying nowPlaying;

    public SongEvent(NowPlaying nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    public NowPlaying getNowPlaying() {
        return nowPlaying;
    }
}
