package model;

/**
 * Gson model of one program slot in a day of the broadcast guide; type is set by the app to mark
 * list rows, not read from the server.
 */
public class Song {
    private String hour;
    private String programName;
    private String imageUrl;
    private int type;

    public String getHour() {
        return hour;
    }

    public String getProgramName() {
        return programName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
