package app.events;

import model.NowPlaying;

/**
 * Posted when a program info request returns, carrying the current program and track.
 */
public class ProgramInfoEvent {
    private final NowPlaying nowPlaying;

    public ProgramInfoEvent(NowPlaying nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    public NowPlaying getNowPlaying() {
        return nowPlaying;
    }
}
