package model;

import java.util.List;

/**
 * Gson model of the weekly broadcast guide, one Stream per day in the order of the day buttons.
 */
public class StreamGuide {
    private List<Stream> streams;

    public List<Stream> getStreams() {
        return streams;
    }
}
