/*
 * Holds one broadcast response as Gson fills it in. It has no constructor and no setters, so
 * fields get values only through Gson's reflection, and a key the response leaves out stays null.
 * Each getter returns its field as it was received.
 */
package model;

/**
 * Gson model of the broadcast response: the program on air, the song playing and their images.
 */
public class NowPlaying {
    private String programName;
    private String programImage;
    private String songName;
    private String artist;
    private String title;
    private String image;
    private String radioTitle;
    private String songTitle;
    private String imageUrl;

    public String getProgramName() {
        return programName;
    }

    public String getProgramImage() {
        return programImage;
    }

    public String getSongName() {
        return songName;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getRadioTitle() {
        return radioTitle;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
