package com.rennotor.app.model;

/**
 * One online radio station.
 */
public class Radio {
    public String name;
    public String stream_url;
    public String image_path;
}
