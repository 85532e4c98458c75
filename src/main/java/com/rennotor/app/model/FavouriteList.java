/*
 * Holds the favourite songs, stored and restored whole as one object.
 */
package com.rennotor.app.model;

import java.util.ArrayList;

/**
 * The favourites playlist.
 */
public class FavouriteList {
    public ArrayList<Song> songArrayList;
}
