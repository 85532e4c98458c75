/*
 * Shows the player screen for one song from a stored playlist and turns its buttons into intents
 * sent to ForegroundService, each named by an action string. It also reads the service's static
 * mediaPlayer to show elapsed time and progress. onCreate loads the playlist and wires the
 * controls. If a "position" extra arrives, it starts that song; otherwise it syncs with the player
 * that is already running. A Handler reposts mUpdateTimeTask every 100 ms until removeCallbacks
 * stops it. An "UPDATESEEKBAR" broadcast makes the screen redraw the song that
 * MainActivity.currentPosition, the index shared with other screens, points to.
 */
package com.rennotor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.model.Song;
import com.rennotor.app.model.SongList;
import com.rennotor.app.notification.ForegroundService;

import java.util.ArrayList;

public class MusicPlayerActivity extends AppCompatActivity {

    private ImageView imgClose, imgAlbum, imgPlayPause, imgNext, imgPrevious;
    private TextView txtTitle, txtArtist, txtStartTime, txtEndTime;
    private SeekBar seekBar;
    private Handler mHandler;
    private ArrayList<Song> songArrayList;
    int n = 0;
    SongList songListClass;

    /**
     * The task reposts itself, so only removeCallbacks(mUpdateTimeTask) ends it, and each call
     * here starts one more chain of refreshes.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        mHandler = new Handler();
        Log.e("kestrel","called");
        // Unregistered in onDestroy. onReceive runs on the main thread, so it cannot run before
        // this method has assigned the views below.
        registerReceiver(broadcastReceiver, new IntentFilter("UPDATESEEKBAR"));
        // Reads the list saved by PrefUtils.setSongsPlayList, so a playlist must be stored before
        // this screen opens.
        songListClass = PrefUtils.getSongsPlayList(MusicPlayerActivity.this);
        songArrayList = songListClass.songArrayList;
        NativeExpressAdView adView = (NativeExpressAdView) this.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh while the user drags, so the timer does not move the thumb
                // away from their finger.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = ForegroundService.getMediaDuration();
                // Turns the 0–100 thumb position into milliseconds; see progressToTimer for a
                // worked case.
                int currentPostion = progressToTimer(seekBar.getProgress(), totalDuration);
                // forwarding or backwarding song
                ForegroundService.mediaPlayer.seekTo(currentPostion);
                // Restarts the refresh that was stopped when the drag began.
                updateProgressBar();
            }
        });
        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtEndTime = (TextView) findViewById(R.id.txtEndTime);
        txtArtist = (TextView) findViewById(R.id.txtArtist);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgAlbum = (ImageView) findViewById(R.id.imgAlbum);
        imgClose = (ImageView) findViewById(R.id.imgClose);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        imgPlayPause = (ImageView) findViewById(R.id.imgPlayPause);
        imgPrevious = (ImageView) findViewById(R.id.imgPrevious);
        Log.e("music player position", "" + getIntent().getIntExtra("position", -2));
        // -2 marks that no position was passed, meaning the screen was opened for the song already
        // loaded in the service.
        if (getIntent().getIntExtra("position", -2) != -2) {
            // The index is set first because setData and playMp3 both read it.
            MainActivity.currentPosition = getIntent().getIntExtra("position", -2);
            setData();
            playMp3();
        } else {
            try {

                imgPlayPause.setImageResource(R.drawable.pause);
                seekBar.setProgress(0);
                // The maximum of 100 matches the percentage scale that getProgressPercentage
                // returns.
                seekBar.setMax(100);
                setData();
                updateProgressBar();
                // This inner try means a failure reading isPlaying still leaves the labels and the
                // refresh chain set up above.
                try {
                    //reflect whether the player is currently playing
                    if (ForegroundService.mediaPlayer.isPlaying()) {
                        imgPlayPause.setImageResource(R.drawable.pause);
                    } else {
                        imgPlayPause.setImageResource(R.drawable.play);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the action is sent, so it shows whatever song currentPosition names
                // at this moment. A later index change appears when the UPDATESEEKBAR receiver
                // calls setData again.
                setData();
                Intent i = new Intent(MusicPlayerActivity.this, ForegroundService.class);
                // The service learns which command to run only from this action string. The intent
                // carries no extras.
                i.setAction("com.nkdroid.alertdialog.action.next");
                startService(i);
            }
        });
        imgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon shows the state that the service's play action toggles to: a playing
                // song pauses, a paused one plays.
                if (ForegroundService.mediaPlayer.isPlaying()) {
                    imgPlayPause.setImageResource(R.drawable.play);
                } else {
                    imgPlayPause.setImageResource(R.drawable.pause);
                }
                Intent i = new Intent(MusicPlayerActivity.this, ForegroundService.class);
                i.setAction("com.nkdroid.alertdialog.action.play");
                startService(i);
            }
        });
        imgPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
                Intent i = new Intent(MusicPlayerActivity.this, ForegroundService.class);
                i.setAction("com.nkdroid.alertdialog.action.prev");
                startService(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both steps are needed: without them the receiver and the 100 ms task would keep touching
        // the views of a destroyed activity.
        unregisterReceiver(broadcastReceiver);
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Shows the song at MainActivity.currentPosition. An index outside songArrayList throws here,
     * because the first get is not inside a try.
     */
    private void setData() {
        // The icon is set to pause unconditionally. Callers that know the real state overwrite it
        // afterwards.
        imgPlayPause.setImageResource(R.drawable.pause);
        String title = songArrayList.get(MainActivity.currentPosition).fileName;
        try {
            Glide.with(MusicPlayerActivity.this).load(songArrayList.get(MainActivity.currentPosition).albumImage).into(imgAlbum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order of these replacements matters. "VIDEO + AUDIO: Song" is removed whole further
        // down; if "VIDEO + " were removed earlier, "AUDIO: Song" would be left, because the
        // "AUDIO: " pass would already have run.
        title = title.replace("AUDIO + VIDEO: ", "");
        title = title.replace("AUDIO+VIDEO: ", "");
        title = title.replace("AUDIO: ", "");
        title = title.replace("VIDEO+AUDIO: ", "");
        title = title.replace("VIDEO + AUDIO: ", "");
        title = title.replace("VIDEO + ", "");
        title = title.replace("VIDEO+", "");
        title = title.replace("AUDIO+", "");
        title = title.replace("video+", "");
        title = title.replace("audio+", "");
        title = title.replace("Video + Audio: ", "");
        title = title.replace("VIDEO : ", "");
        // This removes every remaining colon, not just prefixes, so "Song: Remix" becomes "Song
        // Remix".
        title = title.replace(":", "");
        // Decodes HTML entities such as &amp;. String.valueOf then keeps only the plain text and
        // drops the spans.
        Spanned spannedTitle = Html.fromHtml(title);
        txtTitle.setText("" + String.valueOf(spannedTitle));
        try {
            // An empty artist shows "Unknown". A null artistName throws and is caught, which
            // leaves the previous artist text on screen.
            if (songArrayList.get(MainActivity.currentPosition).artistName.length() > 0) {
                txtArtist.setText(Html.fromHtml(songArrayList.get(MainActivity.currentPosition).artistName));
            } else {
                txtArtist.setText("Unknown");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the player cannot be read, both values stay 0 and the labels show "0:00".
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {

            long totalDuration = 0;
            long currentDuration = 0;
            try {

                totalDuration = ForegroundService.mediaPlayer.getDuration();
                currentDuration = ForegroundService.mediaPlayer.getCurrentPosition();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Displaying total duration
            txtEndTime.setText("" + milliSecondsToTimer(totalDuration));
            //Displaying time completed playing
            txtStartTime.setText("" + milliSecondsToTimer(currentDuration));
            // When both values are 0, the division is 0/0. That gives NaN, which intValue turns
            // into 0.
            int progress = (int) (getProgressPercentage(currentDuration, totalDuration));
            seekBar.setProgress(progress);
            // Reposting inside run keeps the 100 ms cycle going until removeCallbacks is called.
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Minutes are not zero-padded when hours are shown. For example, 3725000 ms gives 1 hour,
     * 125000 % 60000 leaves 5 seconds, and the result is "1:2:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        return finalTimerString;
    }

    /**
     * Both values are truncated to whole seconds first. For example, 61500 of 245900 ms becomes 61
     * of 245 seconds, which is 24.9 percent, returned as 24.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }


    /**
     * This is the inverse of getProgressPercentage, also in whole seconds. For example, progress
     * 50 of 245900 ms gives 245 s × 0.5 = 122.5, truncated to 122, so it returns 122000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Resyncs the whole screen when the UPDATESEEKBAR broadcast arrives: it resets the bar,
     * redraws the labels, restarts the refresh and sets the icon from the player state.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            imgPlayPause.setImageResource(R.drawable.pause);
            seekBar.setProgress(0);
            seekBar.setMax(100);
            setData();
            updateProgressBar();
            try {
                //reflect whether the player is currently playing
                if (ForegroundService.mediaPlayer.isPlaying()) {
                    imgPlayPause.setImageResource(R.drawable.pause);
                } else {
                    imgPlayPause.setImageResource(R.drawable.play);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    BroadcastReceiver broadcastReceiverPlay = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ForegroundService.mediaPlayer.isPlaying()) {
                ForegroundService.mediaPlayer.pause();
                imgPlayPause.setImageResource(R.drawable.play);
            } else {
                imgPlayPause.setImageResource(R.drawable.pause);
            }
        }
    };

    /**
     * The intent carries only the action and no song data. The link is read here just to log it.
     */
    public void playMp3() {
        String ur = "" + songArrayList.get(MainActivity.currentPosition).file_mp3_link;
        Log.e("current song link inner", ur);
        Intent i = new Intent(MusicPlayerActivity.this, ForegroundService.class);
        i.setAction("com.nkdroid.alertdialog.action.startforeground");
        startService(i);
    }

}
