/*
 * Plays the stored play list in a foreground service, driven by intents whose actions share one
 * prefix: startforeground plays the song at MainActivity.currentPosition, play toggles pause, next
 * and prev step the position. Each play builds a fresh MediaPlayer in a static field that other
 * code reads, prepares it asynchronously, starts it once prepared, and moves on by one when a song
 * ends. The UPDATESEEKBAR broadcast after a start or a toggle tells listening screens to refresh.
 */
package com.rennotor.app.notification;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.rennotor.app.MainActivity;
import com.rennotor.app.MusicPlayerActivity;
import com.rennotor.app.R;
import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.model.Song;

import java.io.IOException;
import java.util.List;

/**
 * Plays the stored play list from MainActivity.currentPosition in one static MediaPlayer, in the
 * foreground with a notification naming the song. After every change it broadcasts UPDATESEEKBAR.
 */
public class ForegroundService extends Service {
    private static final String ACTION = "com.nkdroid.alertdialog.action.";
    private static final int NOTIFICATION_ID = 101;
    public static MediaPlayer mediaPlayer;

    public static int getMediaDuration() {
        // Needs a prepared mediaPlayer; before the first play the field is null.
        return mediaPlayer.getDuration();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? "" : intent.getAction();
        // The list is read from storage on every command, so a play list saved before the next
        // intent takes effect at once.
        List<Song> songs = PrefUtils.getSongsPlayList(this).songArrayList;
        if ((ACTION + "startforeground").equals(action)) {
            play(songs);
        } else if ((ACTION + "play").equals(action)) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            sendBroadcast(new Intent("UPDATESEEKBAR"));
        } else if ((ACTION + "next").equals(action)) {
            move(songs, 1);
        } else if ((ACTION + "prev").equals(action)) {
            move(songs, -1);
        }
        // If the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    /** Steps MainActivity.currentPosition within the list, round its ends, and plays that song. */
    private void move(List<Song> songs, int step) {
        // Adding size before the modulo keeps the result in range going back: with 4 songs, prev
        // from 0 gives (0 - 1 + 4) % 4 = 3, and next from 3 gives (3 + 1 + 4) % 4 = 0.
        MainActivity.currentPosition = (MainActivity.currentPosition + step + songs.size()) % songs.size();
        play(songs);
    }

    private void play(final List<Song> songs) {
        Song song = songs.get(MainActivity.currentPosition);
        if (mediaPlayer != null) {
            // The old player is released before it is replaced, so the previous song stops.
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                sendBroadcast(new Intent("UPDATESEEKBAR"));
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                move(songs, 1);
            }
        });
        try {
            mediaPlayer.setDataSource(song.file_mp3_link);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, MusicPlayerActivity.class), PendingIntent.FLAG_IMMUTABLE);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.play)
                .setContentTitle(song.fileName)
                .setContentText(song.artistName)
                .setContentIntent(open)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
