package com.rennotor.app.model;

import java.util.ArrayList;

/**
 * A page of songs from the music API; total is the last page number the server has, and
 * lastProductId the last page loaded so far.
 */
public class SongList {
    public ArrayList<Song> songArrayList;
    public int total;
    public int lastProductId;
}
