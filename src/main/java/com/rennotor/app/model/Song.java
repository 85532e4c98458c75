package com.rennotor.app.model;

/**
 * One song of the music API, or a radio station made playable. Gson fills the fields from the
 * API's JSON names.
 */
public class Song {
    public int id;
    public String fileName;
    public String artistName;
    public String file_mp3_link;
    public String albumImage;
    public String fileSize;
    public String songDuration;
    public boolean isFavourite;

    public Song() {
    }

    /**
     * A radio station as a playable entry: its name is the title, its stream the link.
     */
    public Song(String name, String stream_url, String image_path) {
        this.fileName = name;
        this.file_mp3_link = stream_url;
        this.albumImage = image_path;
        this.artistName = "";
    }
}
