package model;

import java.util.List;

/**
 * Gson model of one day of the broadcast guide.
 */
public class Stream {
    private List<Song> songs;

    public List<Song> getSongs() {
        return songs;
    }
}
