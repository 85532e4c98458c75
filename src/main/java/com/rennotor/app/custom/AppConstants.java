package com.rennotor.app.custom;

/**
 * Endpoints are built by concatenation. The ones ending in "page=" expect the page number appended
 * directly. The system property music.api.url, when set, replaces the server's base URL.
 */
public class AppConstants {
    public static final String BASE_URL = System.getProperty("music.api.url", "http://203.0.113.10/~demo/music_api/");
    public static final String RANDOM_SONGS = BASE_URL + "random_music_list.php";
    public static final String ALL_MUSIC_LIST = BASE_URL + "all_music_list.php?page=";
    public static final String FEATURED_ALL_MUSIC_LIST = BASE_URL + "featured_all_music_list.php?page=";
    public static final String SUBMIT_DEVICE_ID = BASE_URL + "submit_device_id.php";
    public static final String ONLINE_RADIO = BASE_URL + "online_radio.php";
    public static final String REQUEST_MUSIC = BASE_URL + "request_music.php";
    public static final String SEARCH_LIST = BASE_URL + "search_music.php?page=";
}
