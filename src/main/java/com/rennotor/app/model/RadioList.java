package com.rennotor.app.model;

import java.util.ArrayList;

/**
 * The station list of the music API.
 */
public class RadioList {
    public ArrayList<Radio> radioArrayList;
}
