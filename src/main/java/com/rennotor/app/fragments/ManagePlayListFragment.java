/*
 * Shows the user's saved favourite songs as a list in which each row can be shared, played,
 * downloaded or added to and removed from the favourites. Each time the fragment becomes visible,
 * it reads the favourites from PrefUtils and hands that same list object to MyAppAdapter, so edits
 * made with a row's favourite button change both the stored favourites and the rows shown. Playing
 * a row first saves the whole shown list as the play list. MyTask then checks the song URL with a
 * HEAD request before MusicPlayerActivity opens. Downloads go through the system DownloadManager,
 * and downloadReceiver reports when the most recently started one finishes. The context comes from
 * HomeFragment.context, so that field must be set before this fragment's view is created.
 */
package com.rennotor.app.fragments;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rennotor.app.MainActivity;
import com.rennotor.app.MusicPlayerActivity;
import com.rennotor.app.R;
import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.model.FavouriteList;
import com.rennotor.app.model.Song;
import com.rennotor.app.model.SongList;
import com.rennotor.app.notification.ForegroundService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ManagePlayListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    int lastProductId = -1;
    /**
     * Overwritten by getView with the position of the row most recently drawn, which is not
     * necessarily the row the user touched.
     */
    int myPosition;
    private Context context;
    /**
     * Loaded in setUserVisibleHint and read and changed by getView and the favourite button, so it
     * must be loaded before the list is drawn.
     */
    private ArrayList<Song> favouriteList;
    /**
     * Once the fragment is visible, this refers to the same list object as favouriteList.
     */
    private ArrayList<Song> songsList;
    private String mParam1;
    private String mParam2;
    private InterstitialAd mInterstitialAd;
    private MyAppAdapter myAppAdapter;
    private ListView listWinners;
    private DownloadManager downloadManager; //To download music
    /**
     * Shared by every row. getView overwrites it for each row drawn, so the download handler
     * rebuilds it from its own position before using it.
     */
    private String title;
    /**
     * Id of the last download enqueued. Each new download replaces it, so only that download gets
     * a completion toast.
     */
    private long Music_DownloadId;
    /**
     * Tracks whether downloadReceiver is registered, so setUserVisibleHint does not register it a
     * second time.
     */
    private boolean isReceiverRegistered = false;

    private FavouriteList songListClass;


    public ManagePlayListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle so they survive the fragment being recreated.
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static ManagePlayListFragment newInstance(String param1, String param2) {
        ManagePlayListFragment fragment = new ManagePlayListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Needed for onPrepareOptionsMenu to be called, which is where the reload item is hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View convertView;

        convertView = inflater.inflate(R.layout.fragment_manage_play_list, container, false);

        // Uses the context held statically by HomeFragment; every later call in this fragment that
        // needs a context uses this one.
        context = HomeFragment.context;

        listWinners = (ListView) convertView.findViewById(R.id.listWinners);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered here and unregistered in onDestroyView, so the receiver is tied to the
        // lifetime of the view.
        context.registerReceiver(downloadReceiver, filter);
        isReceiverRegistered = true;
        return convertView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in onCreateView. Clearing the flag lets setUserVisibleHint
        // register the receiver again when the page is next shown.
        context.unregisterReceiver(downloadReceiver);
        isReceiverRegistered = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the page is shown, so the list is rebuilt from storage each time the user
        // returns to it and picks up favourites changed elsewhere.
        if (isVisibleToUser) {
            try {
                // Any failure while reading the stored favourites leaves an empty list, so the
                // adapter and the favourite buttons still have a list to work with.
                favouriteList = PrefUtils.getFavorites(context).songArrayList;
            } catch (Exception e) {
                favouriteList = new ArrayList<>();

            }


            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registers only after onDestroyView has unregistered the receiver, which avoids a
            // duplicate registration.
            if (!isReceiverRegistered) {
                context.registerReceiver(downloadReceiver, filter);
                isReceiverRegistered = true;
            }



            try {
                Log.e("favouriteList", "" + favouriteList.size());
                // Assigns the favourites list itself rather than a copy, so adapter rows and
                // favouriteList always hold the same items.
                songsList = favouriteList;
                myAppAdapter = new MyAppAdapter(songsList, context);
                // A fresh adapter is made on every visibility change. Any exception in this block
                // is logged, and whatever adapter was set before stays in place.
                listWinners.setAdapter(myAppAdapter);
                myAppAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("error", "yes");

            }
        }

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host menu's reload action while this fragment is shown. The item must exist in
        // that menu for this call to succeed.
        MenuItem reload = menu.findItem(R.id.ic_relaod);
        reload.setVisible(false);
    }


    /**
     * Enqueues a download of uri with DownloadManager and returns the id it assigns, which the
     * caller keeps to match the completion broadcast. file_mp3_link here holds the cleaned song
     * title, not a link: it becomes the download title and, with .mp3 appended, the file name in a
     * public external storage folder.
     */
    private long DownloadData(Uri uri, View v, String file_mp3_link) {
        long downloadReference;

        // Create request for android download manager
        downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        //Setting title of request
        request.setTitle(file_mp3_link);

        //Setting description of request
        request.setDescription("9ja Melody");

        //Save the downloaded file in a public external storage directory
        request.setDestinationInExternalPublicDir("9JA MELODY", file_mp3_link + ".mp3");

        //Enqueue download and save into referenceId
        downloadReference = downloadManager.enqueue(request);
        return downloadReference;
    }


    /**
     * Receives download completion broadcasts and filters them by id, so only the download this
     * list last started is announced.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            //check if the broadcast message is for our enqueued download
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // An intent without the id extra gives -1. Only a match with the last stored id shows
            // the toast, so earlier downloads that finish later stay silent.
            if (referenceId == Music_DownloadId) {
                Toast toast = Toast.makeText(context,
                        "Music Download Complete", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();

            }

        }
    };


    /**
     * True when there is an active network that is connected or still connecting; false when the
     * device has no active network.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Draws one row per song in songs, which is the same list object as favouriteList, and wires
     * the row's four buttons.
     */
    public class MyAppAdapter extends BaseAdapter {

        public ArrayList<Song> songs;
        public Context context;

        private MyAppAdapter(ArrayList<Song> songs, Context context) {
            this.songs = songs;
            this.context = context;


        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Song; callers must index songs themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids shift when a song is removed and the rows after
            // it move up.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            myPosition = position;
            View rowView = convertView;
            final ViewHolder viewHolder;

            // Inflates and caches child views only for a new row. A recycled row reuses the
            // ViewHolder stored in its tag, so findViewById runs once per row view.
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                rowView = inflater.inflate(R.layout.item_song, null);
                // configure view holder
                viewHolder = new ViewHolder();
                viewHolder.txtSongTitle = (TextView) rowView.findViewById(R.id.txtSongTitle);
                viewHolder.imgShare = (ImageView) rowView.findViewById(R.id.imgShare);
                viewHolder.imgPlay = (ImageView) rowView.findViewById(R.id.imgPlay);
                viewHolder.imgDownload = (ImageView) rowView.findViewById(R.id.imgDownload);
                viewHolder.imgFavourite = (ImageView) rowView.findViewById(R.id.imgFavourite);
                viewHolder.txtArtistName = (TextView) rowView.findViewById(R.id.txtArtistName);
                viewHolder.txtSize = (TextView) rowView.findViewById(R.id.txtSize);
                viewHolder.txtDuration = (TextView) rowView.findViewById(R.id.txtDuration);


                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // For example, "AUDIO: Song" becomes "Song". "VIDEO + AUDIO: Song" first loses "AUDIO:
            // ", then "VIDEO + ", which also leaves "Song". Any colon still present is dropped
            // last, so "Intro: Part" becomes "Intro Part".
            title = (songs.get(position).fileName);
            //Strip media-type prefixes from the file name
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
            title = title.replace(":", "");


            // Rendered as HTML so that entities stored in the name, such as &amp;, show as
            // characters.
            viewHolder.txtSongTitle.setText(Html.fromHtml(title));

            // An empty artist name shows Unknown instead of a blank line.
            if (songs.get(position).artistName.length() > 0) {

                viewHolder.txtArtistName.setText(Html.fromHtml(songs.get(position).artistName));

            } else {
                viewHolder.txtArtistName.setText("Unknown");

            }

            // Reset first because a recycled row keeps the icon of the song it showed before. The
            // loop then sets the minus icon and the flag when the id is found in favouriteList.
            viewHolder.imgFavourite.setImageResource(R.drawable.ic_add_song);
            songs.get(position).isFavourite = false;
            for (int i = 0; i < favouriteList.size(); i++) {
                if (favouriteList.get(i).id == songs.get(position).id) {
                    viewHolder.imgFavourite.setImageResource(R.drawable.ic_minus);
                    songs.get(position).isFavourite = true;
                }
            }


            final ViewHolder holder = viewHolder;
            // Shares the displayed title, together with a store page address built from this app's
            // package name, through the system chooser.
            viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {

                    //Action share for sharing
                    String shareBody = "Download  " + holder.txtSongTitle.getText() + "\n \n" +
                            " https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share using"));


                }
            });

            //handling actions for play button in application

            final int selectedPos = position;
            viewHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Stops and releases the service's player only if it is playing. An
                        // exception, for example from a null player, is printed and playback still
                        // goes ahead.
                        if (ForegroundService.mediaPlayer.isPlaying()) {
                            ForegroundService.mediaPlayer.stop();
                            ForegroundService.mediaPlayer.release();
                        }
                        //Stop music on Service level
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        PrefUtils.clearSongsPlayList(context);
                        //Clear data from shared preference and set all data in new preference
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SongList sList = new SongList();   //Create instance of songList class and prepare list
                    try {
                        // The whole shown list becomes the play list, and the chosen song is
                        // identified by its position in it.
                        sList.songArrayList = songs;
                        PrefUtils.setSongsPlayList(sList, context); //Save the whole list as the play list
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // MyTask checks the URL off the main thread and opens the player only if the
                    // server answers. currentPosition is set first because onPostExecute reads it.
                    MyTask task = new MyTask();
                    MainActivity.currentPosition = position; //Set current position of playing service
                    task.execute(sList.songArrayList.get(selectedPos).file_mp3_link);
                }
            });

            //handling actions for favourite button in application

            viewHolder.imgFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag was set while the row was drawn, so it decides whether this click
                    // removes the song or adds it.
                    if (songs.get(position).isFavourite) {//if song is up in favourite

                        // Removes entries whose id matches this song. The updated list is then
                        // saved and the rows redrawn below.
                        for (int i = 0; i < favouriteList.size(); i++) {
                            if (favouriteList.get(i).id == songs.get(position).id) {
                                favouriteList.remove(favouriteList.get(i));                //Remove a single value
                            }
                        }

                        Toast.makeText(context, "Song removed from playlist", Toast.LENGTH_LONG).show();

                    } else {
                        favouriteList.add(songs.get(position));
                        //Add value to favourite

                        Toast.makeText(context, "Song added to playlist", Toast.LENGTH_LONG).show();
                    }


                    //Save the updated favourite list
                    FavouriteList favourite = new FavouriteList();
                    favourite.songArrayList = favouriteList;
                    // Persists the list so that the next load in setUserVisibleHint sees the
                    // change.
                    PrefUtils.setFavourites(favourite, context);

                    Log.e("favourite list", "" + favouriteList.size());
                    Log.e("favourite list", "" + favouriteList);

                    // Because songs is the favourites list itself, a removed song also
                    // disappears from the adapter, and this redraw drops its row.
                    notifyDataSetChanged();
                }
            });

            viewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rebuilt from this row's own position because the shared title field holds
                    // whichever row getView drew last.
                    title = (songs.get(position).fileName);
                    //Strip media-type prefixes from the file name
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
                    title = title.replace(":", "");

                    // Converted from HTML to plain text so that entities do not end up in the
                    // downloaded file's name.
                    title = String.valueOf(Html.fromHtml(title));

                    Uri music_uri = Uri.parse(songs.get(position).file_mp3_link);


                    // Stored so that downloadReceiver can match this download's completion
                    // broadcast.
                    Music_DownloadId = DownloadData(music_uri, holder.imgDownload, title);


                }
            });

            try {

                // fileSize is read as a byte count and divided with integer arithmetic, so 5242880
                // shows 5 MB and 1048575 shows 0 MB. A value that cannot be parsed also shows 0
                // MB.
                viewHolder.txtSize.setText(Integer
                        .parseInt(songs.get(position).fileSize) / 1024 / 1024
                        + " MB");   //Set file size

            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.txtSize.setText("0 MB");

            }

            viewHolder.txtDuration.setText(songs.get(position).songDuration);


            return rowView;
        }


        /**
         * Holds a row's child views so recycled rows skip the lookups.
         */
        public class ViewHolder {

            ImageView imgShare, imgPlay, imgDownload, imgFavourite;
            TextView txtSongTitle, txtArtistName, txtSize, txtDuration;


        }


    }


    /**
     * Checks, off the main thread, whether a song URL answers with HTTP 200, then on the main
     * thread either opens the player or shows an error dialog.
     */
    private class MyTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean bResponse = false;

            try {
                // This setting is static and applies to every later HttpURLConnection in the
                // process. Because redirects are not followed, a redirect reply counts as failure,
                // since only 200 passes.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(params[0]).openConnection();
                // HEAD asks for headers only, so the check does not download the song itself.
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());

                bResponse = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (Exception e) {
                // Any network or URL error leaves the result false, which leads to the error
                // dialog.
                e.printStackTrace();
            }


            return bResponse;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {

            if (result) {


                Intent i = new Intent(context, MusicPlayerActivity.class);
                // Passes the position set by the play click, which indexes the play list saved
                // just before the task started.
                i.putExtra("position", MainActivity.currentPosition);

                //Position of list to be played

                context.startActivity(i);
            } else {


                // Tells the user the song could not be reached; OK only closes the dialog.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("No song found");
                alertDialog.setMessage("Problem while fetching this song from server.... try later");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }
        }
    }

    /* Loads a full screen interstitial ad and shows it once loaded */

    private void setupInterstialAd() {
        // The ad unit id comes from resources. Only onAdLoaded is overridden, so the ad is shown
        // the moment it loads, and nothing happens if loading fails.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_banner));
        AdRequest adRequestFull = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestFull);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });
    }


}
