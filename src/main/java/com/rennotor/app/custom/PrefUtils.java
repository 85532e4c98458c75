/*
 * Saves and loads app state in Android preferences. The general songs list, the favourite songs
 * list, the play list and the favourites are each stored as one object through ComplexPreferences.
 * Each of these uses its own private store name and its own value key. The notification id and the
 * ad counter are stored as plain values in the default SharedPreferences. Every method opens its
 * store again instead of caching it, and every method that writes or clears ends with commit or
 * apply. The play list written here is the one MusicPlayerActivity reads in onCreate.
 */
package com.rennotor.app.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rennotor.app.model.FavouriteList;
import com.rennotor.app.model.SongList;

public class PrefUtils {

    /**
     * Songs list
     */
    public static void setSongsList(SongList songList, Context ctx) {
        // A setter and its getter must use the same store name and key, here "songs_list_prefs"
        // with "songs_list_prefs_value", or the getter will not see what was saved.
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_list_prefs", Context.MODE_PRIVATE);
        complexPreferences.putObject("songs_list_prefs_value", songList);
        complexPreferences.commit();
    }

    public static void clearSongsList(Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_list_prefs", Context.MODE_PRIVATE);
        // clearObject is given no key, so which data is cleared depends only on the store name
        // passed above.
        complexPreferences.clearObject();
        complexPreferences.commit();
    }

    public static SongList getSongsList(Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_list_prefs", Context.MODE_PRIVATE);
        // The class argument tells getObject which type, SongList, to rebuild.
        return complexPreferences.getObject("songs_list_prefs_value", SongList.class);
    }

    /**
     * Favourite songs list
     */
    public static void setFSongsList(SongList songList, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_flist_prefs", Context.MODE_PRIVATE);
        // Favourite songs use a separate store and key, so saving them never overwrites the
        // general songs list.
        complexPreferences.putObject("songs_flist_prefs_value", songList);
        complexPreferences.commit();
    }

    public static void clearFSongsList(Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_flist_prefs", Context.MODE_PRIVATE);
        complexPreferences.clearObject();
        complexPreferences.commit();
    }

    public static SongList getFSongsList(Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_flist_prefs", Context.MODE_PRIVATE);
        return complexPreferences.getObject("songs_flist_prefs_value", SongList.class);
    }

    /**
     * Play song list
     */
    public static SongList getSongsPlayList(Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_playlist_prefs", Context.MODE_PRIVATE);
        // MusicPlayerActivity indexes the list read here with MainActivity.currentPosition.
        return complexPreferences.getObject("songs_playlist_prefs_value", SongList.class);
    }

    public static void setSongsPlayList(SongList songList, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_playlist_prefs", Context.MODE_PRIVATE);
        complexPreferences.putObject("songs_playlist_prefs_value", songList);
        complexPreferences.commit();
    }

    public static void clearSongsPlayList(Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "songs_playlist_prefs", Context.MODE_PRIVATE);
        complexPreferences.clearObject();
        complexPreferences.commit();
    }

    /**
     * device id push notification
     */
    public static void setNotificationId(String notificationId, Context ctx) {
        // The plain values are kept in the default preferences and saved with apply, which returns
        // before the write finishes, unlike the commit calls used for stored objects.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notification", notificationId);
        editor.apply();
    }

    public static String getNotificationId(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The default passed here is what callers get before setNotificationId has run.
        return preferences.getString("notification", "");
    }

    /**
     * Add favorites
     */
    public static void setFavourites(FavouriteList favourites, Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "favourite_prefs", Context.MODE_PRIVATE);
        // Favourites are stored as a FavouriteList, a type distinct from the SongList that
        // setFSongsList saves.
        complexPreferences.putObject("favourite_prefs_value", favourites);
        complexPreferences.commit();
    }

    public static FavouriteList getFavorites(Context ctx) {
        ComplexPreferences complexPreferences = ComplexPreferences.
                getComplexPreferences(ctx, "favourite_prefs", Context.MODE_PRIVATE);
        return complexPreferences.getObject("favourite_prefs_value", FavouriteList.class);
    }

    /**
     * Ad counter
     */
    public static void setAdCounter(int state, Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("advertise", state);
        editor.apply();
    }

    public static int getAdCounter(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Returns 0 until setAdCounter has stored a value.
        return preferences.getInt("advertise", 0);
    }
}
