/*
 * Shows a server-provided list of random songs, with share, play, favourite and download actions
 * on each row. onCreateView loads a banner ad, reads the saved favourites, advances a stored open
 * counter that decides when a full-screen ad is shown, starts the fetch and registers a
 * download-complete receiver, which onDestroyView unregisters. The fetch callback parses the JSON
 * into SongList and installs a new adapter. Tapping play saves the whole list as the play list,
 * records the position and runs MyTask to check the song URL before opening the player. Downloads
 * go through the system DownloadManager, and the id of the latest request is kept so the receiver
 * reacts only to that one.
 */
package com.rennotor.app.fragments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.GsonBuilder;
import com.rennotor.app.MainActivity;
import com.rennotor.app.MusicPlayerActivity;
import com.rennotor.app.R;
import com.rennotor.app.custom.AppConstants;
import com.rennotor.app.custom.GetServiceCall;
import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.model.FavouriteList;
import com.rennotor.app.model.Song;
import com.rennotor.app.model.SongList;
import com.rennotor.app.notification.ForegroundService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Built through newInstance; the adapter, MyTask and the download receiver share state through
 * this fragment's fields (favouriteList, title, progressDialog, Music_DownloadId).
 */
public class RandomSongsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final int ITEMS_PER_AD = 10;
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 100;
    /**
     * Replaced with a new list on each successful fetch; the adapter keeps its own reference to
     * the list it was built with.
     */
    private List<Object> mRecyclerViewItems;
    private RecyclerView listWinners;
    private String mParam1;
    private String mParam2;
    private SongList songListClass;
    private Context context;
    private ProgressDialog progressDialog;
    private String title;
    /**
     * Loaded once per view creation, changed in place by the favourite toggle and saved back in
     * full after each change; rows look up songs in it by id.
     */
    private ArrayList<Song> favouriteList;
    int myPosition;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds only the most recent enqueue id, so when several downloads are started only the last
     * one triggers the completion toast.
     */
    private long Music_DownloadId;
    private DownloadManager downloadManager;

    /**
     * The two strings travel in the arguments bundle so they survive re-creation and are read back
     * in onCreate.
     */
    public static RandomSongsFragment newInstance(String param1, String param2) {
        RandomSongsFragment fragment = new RandomSongsFragment();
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
        // Needed so that onPrepareOptionsMenu below gets called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host menu must contain this item, as findItem returns null when it is absent and the
        // next line would then throw.
        MenuItem item = menu.findItem(R.id.ic_relaod);
        item.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_random_songs, container, false);

        NativeExpressAdView mNativeExpressAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        mNativeExpressAdView.loadAd(request);

        context = getActivity();
        // If reading the saved favourites fails, for example when nothing has been stored yet, an
        // empty list is used so the binding loop still works.
        try {
            favouriteList = PrefUtils.getFavorites(context).songArrayList;
        } catch (Exception ex) {
            favouriteList = new ArrayList<>();
        }
        getActivity().setTitle("Random 20 Songs");
        Log.e("browse song", "open");
        // Starts at 0 if the stored value cannot be read, so that opening counts as the first.
        int iCounter = 0;
        try {
            iCounter = PrefUtils.getAdCounter(getActivity());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Show an interstitial ad on every third opening
        iCounter = iCounter + 1;
        // Example: a stored 2 becomes 3, the counter is reset to 0 and the ad is requested; a
        // stored 0 becomes 1 and is saved. The reset happens even when offline, so that third
        // opening then passes without an ad.
        Log.e("counter",""+iCounter);
        if(iCounter == 3)
        {
            try {
                PrefUtils.setAdCounter(0,getActivity());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            if (isInternetAvailable()) {
                Log.e("counter","ad calling");
                setupInterstialAd();
            }
        }
        else
        {
            PrefUtils.setAdCounter(iCounter,getActivity());
        }

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replaces this fragment with a fresh instance, which reruns onCreateView and so
                // fetches a new random list and advances the ad counter again.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content,
                                RandomSongsFragment.newInstance("", ""), "")
                        .commit();
            }
        });
        // The response callback sets an adapter on listWinners, so it depends on the assignment
        // below having happened before the callback runs.
        getMusicsList(-1);
        listWinners = (RecyclerView) rootView.findViewById(R.id.listWinners);
        listWinners.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        listWinners.setLayoutManager(layoutManager);
        mRecyclerViewItems = new ArrayList<>();
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the activity; the context field refers to the same activity, so the
        // unregister in onDestroyView matches this call and each view creation must be paired with
        // it.
        getActivity().registerReceiver(downloadReceiver, filter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(downloadReceiver);
    }

    /**
     * Shows a blocking progress dialog, then either fills the list from the parsed response or, on
     * error, only closes the dialog and leaves the list empty.
     */
    private void getMusicsList(final int pageNo) {
        progressDialog = new ProgressDialog(HomeFragment.context);
        progressDialog.setMessage("Loading");
        progressDialog.show();

        new GetServiceCall(
                AppConstants.RANDOM_SONGS,
                GetServiceCall.TYPE_JSONOBJECT) {
            @Override
            public void response(final String response) {
                progressDialog.dismiss();
                // The JSON must map onto SongList with a songArrayList; each song becomes one row
                // in server order.
                songListClass = new GsonBuilder().create().fromJson(response, SongList.class);
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(songListClass.songArrayList);
                RecyclerView.Adapter adapter = new RecyclerViewAdapter(context, mRecyclerViewItems);
                listWinners.setAdapter(adapter);
            }

            @Override
            public void error(final VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
            }
        }.call();
    }

    /**
     * Receives every download-complete broadcast in the system; the id check keeps the toast to
     * this fragment's latest request, and a missing extra yields -1.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == Music_DownloadId) {
                Toast toast = Toast.makeText(context, "Music Download Complete",
                        Toast.LENGTH_LONG);
                // Places the toast near the top, shifted 25 pixels sideways and 400 pixels down.
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    };

    /**
     * Returns the DownloadManager id of the queued request, which the caller stores for the
     * receiver. The file name comes from the cleaned title with slashes and backslashes turned
     * into underscores, for example "A/B" gives "A_B.mp3".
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

        //set the local destination for download file to a public external storage directory
        request.setDestinationInExternalPublicDir("9JA MELODY",
                file_mp3_link.replace('/', '_').replace('\\', '_') + ".mp3");
        // Enqueue download and keep its id
        downloadReference = downloadManager.enqueue(request);
        return downloadReference;
    }


    /**
     * Every element of the list is cast to Song when bound, so the list must hold only Song
     * objects.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int MENU_ITEM_VIEW_TYPE = 0;
        private static final int FOOTER_VIEW_TYPE = 2;
        private final Context mContext;
        private final List<Object> mRecyclerViewItems;

        public RecyclerViewAdapter(Context context, List<Object> recyclerViewItems) {
            this.mContext = context;
            this.mRecyclerViewItems = recyclerViewItems;
        }

        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }


        /**
         * Example: with 20 items only position 19 gives true.
         */
        private boolean isPositionFooter(int position) {
            return position == mRecyclerViewItems.size()-1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionFooter(position)){
            }
            return MENU_ITEM_VIEW_TYPE;
        }

        /**
         * Inflates item_song for the item type and for any unknown type, so an unexpected type
         * still yields a song row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case MENU_ITEM_VIEW_TYPE:
                    View menuItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false);
                    viewHolder = new MenuItemViewHolder(menuItemView);
                    break;
                case FOOTER_VIEW_TYPE:
                    View v = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.footer_view, listWinners, false);
                    viewHolder = new FooterViewHolder(v);
                    break;
                default:
                    View menuItemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false);
                    viewHolder = new MenuItemViewHolder(menuItemLayoutView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Records the last position bound, which is not necessarily the row the user taps
            // later.
            myPosition = position;
            int viewType = getItemViewType(position);
            switch (viewType){
                case MENU_ITEM_VIEW_TYPE:
                    final MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;
                    final Song menuItem = (Song) mRecyclerViewItems.get(position);
                    title = menuItem.fileName;

                    // Removes prefixes in this order, longer forms before shorter ones, and
                    // finally every colon. Example: "AUDIO: Song: Remix" becomes "Song: Remix" and
                    // then "Song Remix".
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

                    // fromHtml turns HTML entities and tags in the name into displayed text.
                    viewHolder.txtSongTitle.setText(Html.fromHtml(title));

                    // An empty artist name shows "Unknown"; the name must not be null.
                    if (menuItem.artistName.length() > 0)
                        viewHolder.txtArtistName.setText(Html.fromHtml(menuItem.artistName));
                    else
                        viewHolder.txtArtistName.setText("Unknown");

                    // Icon and flag are reset on every bind because holders are recycled, then set
                    // again if the song's id is in the favourites.
                    viewHolder.imgFavourite.setImageResource(R.drawable.ic_add_song);
                    menuItem.isFavourite = false;

                    for (int i = 0; i < favouriteList.size(); i++) {
                        if (favouriteList.get(i).id == menuItem.id) {
                            viewHolder.imgFavourite.setImageResource(R.drawable.ic_minus);
                            menuItem.isFavourite = true;
                        }
                    }

                    viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Shares the displayed title with a store page address built from this
                            // app's package name.
                            String shareBody = "Download  " + viewHolder.txtSongTitle.getText() + "\n \n https://play.google.com/store/apps/details?id=" + context.getPackageName();
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");

                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, "Share using"));
                        }
                    });
                    viewHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Stops and releases the service's shared player if it is playing; any
                            // exception, such as when no player exists, is only logged.
                            try{
                                if(ForegroundService.mediaPlayer.isPlaying())
                                {
                                    ForegroundService.mediaPlayer.stop();
                                    ForegroundService.mediaPlayer.release();
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }


                            // Replaces the saved play list with every row in current order, so the
                            // tapped position indexes the same song in it.
                            try {
                                PrefUtils.clearSongsPlayList(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SongList sList = new SongList();
                            try {
                                sList.songArrayList = new ArrayList<>();
                                for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                                    try {
                                        sList.songArrayList.add((Song) mRecyclerViewItems.get(i));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                PrefUtils.setSongsPlayList(sList, context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            MyTask task = new MyTask();
                            // Set before the task starts because onPostExecute reads it to tell
                            // the player which song to open.
                            MainActivity.currentPosition = position;
                            task.execute(sList.songArrayList.get(position).file_mp3_link);

                        }
                    });

                    viewHolder.imgFavourite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Removes every favourite with this song's id when it is already a
                            // favourite, otherwise appends it.
                            if (menuItem.isFavourite) {
                                for (int i = 0; i < favouriteList.size(); i++) {
                                    if (favouriteList.get(i).id == menuItem.id) {
                                        favouriteList.remove(favouriteList.get(i));
                                    }
                                }
                                Toast.makeText(context, "Song removed from playlist", Toast.LENGTH_LONG).show();
                            } else {
                                favouriteList.add(menuItem);
                                Toast.makeText(context, "Song added to playlist", Toast.LENGTH_LONG).show();
                            }
                            // The whole list is saved each time, then all rows are rebound so
                            // their icons show the new state.
                            final FavouriteList favourite = new FavouriteList();
                            favourite.songArrayList = favouriteList;

                            PrefUtils.setFavourites(favourite, context);
                            Log.e("favourite list", "" + favouriteList.size());
                            Log.e("favourite list", "" + String.valueOf(favouriteList));
                            notifyDataSetChanged();
                        }
                    });

                    viewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Repeats the row's title cleanup, then converts the HTML to plain
                            // text with String.valueOf so it can serve as title and file name of
                            // the download.
                            title = menuItem.fileName;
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
                            title = String.valueOf(Html.fromHtml(title));
                            Uri music_uri = Uri.parse(menuItem.file_mp3_link);
                            Music_DownloadId = DownloadData(music_uri, viewHolder.imgDownload, title);
                        }
                    });

                    try {
                        // Converts bytes to whole megabytes with integer division: "5242880" gives
                        // 5 MB, "1048575" gives 0 MB; a non-numeric or missing size shows "0 MB".
                        viewHolder.txtSize.setText( (Integer.parseInt(menuItem.fileSize) / 1024 / 1024) + " MB");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        viewHolder.txtSize.setText("0" + " MB");
                    }

                    viewHolder.txtDuration.setText(menuItem.songDuration);
                    break;

                case FOOTER_VIEW_TYPE:
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    footerViewHolder.footerText.setText("Loading...");
                    break;
            }
        }

        /**
         * Looks up the row's views once so binding can set them without searching again.
         */
        public class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imgShare, imgPlay, imgDownload, imgFavourite;
            TextView txtDuration, txtSize, txtArtistName, txtSongTitle;

            MenuItemViewHolder(View view) {
                super(view);

                imgShare = (ImageView) view.findViewById(R.id.imgShare);
                imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
                imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
                imgFavourite = (ImageView) view.findViewById(R.id.imgFavourite);

                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtSize = (TextView) view.findViewById(R.id.txtSize);
                txtArtistName = (TextView) view.findViewById(R.id.txtArtistName);
                txtSongTitle = (TextView) view.findViewById(R.id.txtSongTitle);

            }
        }

        /**
         * Holds the footer's text and progress views.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView footerText;
            ProgressBar progress;

            FooterViewHolder(View view) {
                super(view);
                footerText = (TextView) view.findViewById(R.id.footerText);
                progress = (ProgressBar) view.findViewById(R.id.progress);


            }
        }
    }



    /**
     * Runs on the UI thread before and after the background check: it shows the dialog, checks the
     * URL, then opens the player or shows an error dialog. It reuses the shared progressDialog
     * field.
     */
    private class MyTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading song...");
            progressDialog.show();
        }

        // Checks with a HEAD request that the song URL answers with 200
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // This setting is static and applies to every HttpURLConnection in the process;
                // because redirects are not followed, a redirecting URL returns 3xx and is treated
                // as unavailable.
                HttpURLConnection.setFollowRedirects(false);
                // Only the first parameter is checked, so exactly one URL is expected.
                HttpURLConnection con = (HttpURLConnection) new URL(params[0]).openConnection();
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                // The second getResponseCode call returns the code already read, without a new
                // request.
                return (con.getResponseCode() == 200);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a malformed URL or no network, counts as the song not
                // being available.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // Only the position is passed; the songs themselves were saved as the play list in
                // the play click handler.
                final Intent i = new Intent(context, MusicPlayerActivity.class);
                i.putExtra("position", MainActivity.currentPosition);
                context.startActivity(i);
            } else {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                // Setting Dialog Title
                alertDialog.setTitle("No song found");

                // Setting Dialog Message
                alertDialog.setMessage("Problem while fetching this song from server.... try later");

                // On pressing OK button
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only closes the dialog; nothing is retried.
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }
        }
    }
    /**
     * Returns true when an active network exists and is connected or connecting, and false when
     * there is no active network.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager)            context.getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        else
            return false;
    }


    /**
     * Creates the interstitial with the unit id from resources and starts loading it; the listener
     * shows the ad as soon as it has loaded, so it appears without further user action.
     */
    private void setupInterstialAd() {

        mInterstitialAd = new InterstitialAd(this.context);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_banner));

        AdRequest adRequestFull = new AdRequest.Builder()
                .build();
        // Loading runs asynchronously, so the listener set right after this call is in place
        // before onAdLoaded can fire.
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
