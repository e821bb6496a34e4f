package model;

/**
 * Gson model of one entry of the top list; type is set by the app to mark list rows, not read from
 * the server.
 */
public class TopItem {
    private int number;
    private String songName;
    private String artistName;
    private String imageUrl;
    private int type;

    public int getNumber() {
        return number;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtistName() {
        return artistName;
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
