/*
 * Shows a paged list of featured songs in a RecyclerView, with play, share, download and favourite
 * buttons on each row. The list is first drawn from a cached SongList in PrefUtils, then refreshed
 * from the featured-music endpoint the first time the fragment becomes visible. Further pages load
 * as the user scrolls near the end, and every page is written back to the cache. Favourites and
 * the play queue are also kept in PrefUtils. Downloads go through the platform DownloadManager,
 * and a broadcast receiver registered in loadSongs and removed in onDestroyView shows a toast when
 * the latest download finishes.
 */
package com.rennotor.app.fragments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.LinearLayout;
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
 * Fragment whose fields hold the paging cursor, the cached list, the favourites and the last
 * download ID, all shared between the lifecycle callbacks, the inner adapter and the async
 * callbacks.
 */
public class FeaturedSongsListFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView listWinners;
    private String mParam1;
    private String mParam2;
    private SongList songListClass;
    private ProgressDialog progressDialog;
    private List<Object> mRecyclerViewItems;
    /**
     * ID returned by the most recent DownloadData call; the receiver compares finished downloads
     * against it, so starting a second download stops the first one's toast from showing.
     */
    private long Music_DownloadId;
    private DownloadManager downloadManager;
    private Context context;
    /**
     * Guards against firing a second page request while one is still in flight; it is set before
     * the call and cleared in both the success and the error callback.
     */
    private boolean isServiceCalled = false;
    /**
     * Paging cursor, which is also the page number sent to the server; -1 means only the initial
     * request has been made, and paging stops once it equals songListClass.total.
     */
    int lastProductId = -1;
    private String title;
    private ArrayList<Song> favouriteList;
    private InterstitialAd mInterstitialAd;
    /**
     * Overwritten with the position of each row as it is bound, so it holds whichever row was
     * bound last.
     */
    int myPosition;
    /**
     * Static, so it is shared by every instance in the process: the network refresh in
     * setUserVisibleHint runs only the first time any instance becomes visible.
     */
    public static boolean isFragmentLoaded = false;
    public static final int ITEMS_PER_AD = 20;
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 100;
    public FeaturedSongsListFragment() {
    }

    /**
     * Standard factory that packs both strings into the arguments Bundle so they survive the
     * fragment being recreated; onCreate reads them back.
     */
    public static FeaturedSongsListFragment newInstance(String param1, String param2) {
        FeaturedSongsListFragment fragment = new FeaturedSongsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the no-argument constructor rather
        // than newInstance, so the params stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the reload action while this fragment is shown; findItem returns null when the
        // menu lacks that ID, and setVisible would then throw.
        MenuItem item = menu.findItem(R.id.ic_relaod);
        item.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken from HomeFragment's static field rather than from this fragment's
        // own host, and it is used for the layout manager, adapters, preferences and receiver
        // registration.
        context = HomeFragment.context;
        View convertView = inflater.inflate(R.layout.fragment_featured_songs_list, container, false);
        NativeExpressAdView adView = (NativeExpressAdView) convertView.findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .build();
        adView.loadAd(request);

        listWinners = (RecyclerView) convertView.findViewById(R.id.listWinners);
        // Lets the RecyclerView skip re-measuring itself when adapter contents change, because row
        // changes do not alter its own size.
        listWinners.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        listWinners.setLayoutManager(layoutManager);

        mRecyclerViewItems = new ArrayList<>();

        FloatingActionButton new_song = (FloatingActionButton) convertView.findViewById(R.id.fab);
        // The floating button swaps the main content area for RandomSongsFragment and recolours
        // two tabs in MainActivity to show the change.
        new_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.llSurpriseMe.setBackgroundColor(Color.parseColor("#000000"));
                MainActivity.llHome.setBackgroundColor(Color.parseColor("#2c2829"));
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content, RandomSongsFragment.newInstance("", ""), "")
                        .commit();
            }
        });
        Log.e("browse song", "open");
        loadSongs();
        return convertView;
    }


    /**
     * Draws the list from the cached SongList without any network call, then registers the
     * download-complete receiver. It is called from onCreateView, so a later onDestroyView can
     * unregister the receiver.
     */
    public void loadSongs() {
        try {
            // A missing or unreadable favourites entry falls back to an empty list, so the
            // favourite-matching loop in the adapter never sees null.
            favouriteList = PrefUtils.getFavorites(context).songArrayList;
        } catch (Exception ex) {
            favouriteList = new ArrayList<>();
        }
        context = HomeFragment.context;
        try {
            // If no cached list exists, any exception here is logged and the RecyclerView keeps no
            // adapter until a network response arrives.
            songListClass = PrefUtils.getFSongsList(context);
            // Restores the paging cursor saved with the cache, so scrolling resumes from the page
            // after the last one fetched.
            lastProductId = songListClass.lastProductId;
            mRecyclerViewItems = new ArrayList<>();
            mRecyclerViewItems.addAll(songListClass.songArrayList);
            RecyclerView.Adapter adapter = new RecyclerViewAdapter(context, mRecyclerViewItems);
            listWinners.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.getMessage() + "create view called");

        }
        IntentFilter downloadIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // This registration is paired with the unregisterReceiver call in onDestroyView, and both
        // use the same context field.
        context.registerReceiver(downloadReceiver, downloadIntentFilter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters against the same context used for registration; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        context.unregisterReceiver(downloadReceiver);
    }

    /**
     * Broadcast Receiver to tell when the download is complete
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the extra yields -1, which matches no ID returned by enqueue.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Only the download whose ID was stored last triggers the toast; completions of any
            // other download are ignored.
            if (downloadId == Music_DownloadId) {
                Toast toast = Toast.makeText(context, "Music Download Complete", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    };

    /**
     * API call for getting list of songs
     */

    private void getMusicsList(int pageNo) {

        // Builds a blocking progress dialog on HomeFragment's context. It is dismissed in both the
        // response and the error callback so it never stays on screen.
        progressDialog = new ProgressDialog(HomeFragment.context);
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The page number is appended directly to the endpoint constant; setUserVisibleHint passes
        // -1 for the first request.
        new GetServiceCall(AppConstants.FEATURED_ALL_MUSIC_LIST + pageNo, GetServiceCall.TYPE_JSONOBJECT) {
            @Override
            public void response(String response) {
                Log.e("response", "" + response);
                progressDialog.dismiss();
                // Gson maps the whole response onto SongList; this list replaces the cached one
                // rather than being appended to it.
                songListClass = new GsonBuilder().create().fromJson(response, SongList.class);
                // Resets the cursor both in the object and in the field, so the next
                // scroll-triggered request asks for page 0.
                songListClass.lastProductId = lastProductId = -1;
                // Caches this first page so the next loadSongs or setUserVisibleHint call can draw
                // it without waiting for the network.
                PrefUtils.setFSongsList(songListClass, context);
                mRecyclerViewItems = new ArrayList<>();


                // A new list and a new adapter replace the old ones outright, so the paging
                // callbacks of the old adapter add to a list that is no longer shown.
                mRecyclerViewItems.addAll(songListClass.songArrayList);
                RecyclerView.Adapter adapter = new RecyclerViewAdapter(context, mRecyclerViewItems);
                listWinners.setAdapter(adapter);
            }

            @Override
            public void error(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();

            }
        }.call();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Favourites are re-read on every visibility change, visible or not, so toggles made
            // on other screens show up when this adapter is rebuilt.
            favouriteList = PrefUtils.getFavorites(context).songArrayList;
        } catch (Exception ex) {
            favouriteList = new ArrayList<>();
        }
        // On becoming visible the list is rebuilt from the cache, just as in loadSongs, so pages
        // fetched elsewhere appear at once.
        if (isVisibleToUser) {
            context = HomeFragment.context;
            try {
                songListClass = PrefUtils.getFSongsList(context);
                Log.e("hint size", "" + songListClass.songArrayList.size());
                lastProductId = songListClass.lastProductId;
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(songListClass.songArrayList);
                for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                    Log.e("single item....", "" + mRecyclerViewItems.get(i));
                }
                RecyclerView.Adapter adapter = new RecyclerViewAdapter(context, mRecyclerViewItems);
                listWinners.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("error", e.getMessage() + " user visible hint called");

            }
        }
        // The network refresh runs once per process because the flag is static. The cached list
        // above is shown first and then replaced when the response arrives.
        if (isVisibleToUser && isFragmentLoaded == false) {
             isFragmentLoaded = true;
            Log.e("value of boolean", "call");
            getMusicsList(-1);

        }
    }


    /**
     * Recyclerview Adapter class
     */

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The list is shared with the fragment rather than copied, so the paging callback's addAll
         * on this list is what notifyDataSetChanged redraws.
         */
        public final List<Object> mRecyclerViewItems;
        private final Context mContext;
        private static final int MENU_ITEM_VIEW_TYPE = 0;
        private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
        private static final int FOOTER_VIEW_TYPE = 2;
        private static final int HEADER_VIEW_TYPE = 3;


        public RecyclerViewAdapter(Context context, List<Object> recyclerViewItems) {
            mContext = context;
            mRecyclerViewItems = recyclerViewItems;
        }

        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size();
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        /**
         * Every position is reported as a song row, so onCreateViewHolder and onBindViewHolder
         * take their song-row branches.
         */
        @Override
        public int getItemViewType(int position) {
            return MENU_ITEM_VIEW_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Footer and header views are inflated with the fragment's RecyclerView as the parent,
            // while song rows and ad containers use the parent passed in; attachToRoot is false in
            // every case, so RecyclerView attaches the views itself.
            RecyclerView.ViewHolder viewHolder = null;
            View menuItemLayoutView;
            View nativeExpressLayoutView;
            View headerLayoutView;
            View footerview;
            switch (viewType) {
                case FOOTER_VIEW_TYPE:
                    footerview = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.footer_view, listWinners, false);
                    viewHolder = new FooterViewHolder(footerview);
                    break;
                case HEADER_VIEW_TYPE:
                    headerLayoutView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.header_view, listWinners, false);
                    viewHolder = new HeaderViewHolder(headerLayoutView);
                    break;
                case MENU_ITEM_VIEW_TYPE:
                    menuItemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.item_song, viewGroup, false);
                    viewHolder = new MenuItemViewHolder(menuItemLayoutView);
                    break;
                default:
                    nativeExpressLayoutView = LayoutInflater.from(
                            viewGroup.getContext()).inflate(R.layout.native_express_ad_container,
                            viewGroup, false);
                    viewHolder = new NativeExpressAdViewHolder(nativeExpressLayoutView);
                    break;
            }
            return viewHolder;
        }

        /**
         * The {@link FooterViewHolder} class used to hold the footer view with
         * the loading text and progress bar.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            /**
             * Footer views show a status text and a spinner, and their contents are set in
             * onBindViewHolder according to paging state.
             */
            TextView footerText;
            ProgressBar progress;

            FooterViewHolder(View itemView) {
                super(itemView);

                footerText = (TextView) itemView.findViewById(R.id.footerText);
                progress = (ProgressBar) itemView.findViewById(R.id.progress);
            }
        }

        /**
         * The {@link HeaderViewHolder} class used to hold a view for displaying
         * {@link NativeExpressAdView}s in a {@link RecyclerView}.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            NativeExpressAdView adView;

            HeaderViewHolder(View itemView) {
                super(itemView);
                adView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
            }
        }

        /**
         * The {@link NativeExpressAdViewHolder} class used to hold a view for displaying
         * {@link NativeExpressAdView}s in a {@link RecyclerView}.
         */
        public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

            NativeExpressAdViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Fills a row according to its view type. For song rows it also wires the four buttons and
         * may start loading the next page, so binding rows is what drives paging.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            myPosition = position;
            int viewType = getItemViewType(position);
            switch (viewType) {
                case HEADER_VIEW_TYPE:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    AdRequest request = new AdRequest.Builder()
                            .build();
                    headerViewHolder.adView.loadAd(request);
                    break;
                case FOOTER_VIEW_TYPE:
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    footerViewHolder.footerText.setText("Loading...");

                    // An empty list shows "No songs found" and hides the spinner. The cursor
                    // checks below then set the final text, so that branch repeats this test.
                    if (mRecyclerViewItems.size() == 0) {
                        footerViewHolder.footerText.setText("No songs found");
                        footerViewHolder.progress.setVisibility(View.GONE);
                    }

                    // When the cursor equals the server's total there are no further pages, so the
                    // spinner is hidden; otherwise the footer shows "Loading" while the list has
                    // items.
                    if (lastProductId == songListClass.total) {
                        footerViewHolder.footerText.setText("No more songs");
                        footerViewHolder.progress.setVisibility(View.GONE);
                    } else {
                        if (mRecyclerViewItems.size() == 0) {
                            footerViewHolder.footerText.setText("No songs found");
                            footerViewHolder.progress.setVisibility(View.GONE);
                        } else {
                            footerViewHolder.footerText.setText("Loading");
                            footerViewHolder.progress.setVisibility(View.VISIBLE);

                        }
                    }

                    break;
                case MENU_ITEM_VIEW_TYPE:
                    final MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;
                    // The cast works because the list is filled only from songArrayList; any
                    // non-Song entry would throw ClassCastException here.
                    final Song menuItem = (Song) mRecyclerViewItems.get(position);
                    title = menuItem.fileName;
                    // Strips media-type prefixes in a fixed order, then drops every colon. For
                    // example "VIDEO + AUDIO: Tune" first loses "AUDIO: " to become "VIDEO +
                    // Tune", then loses "VIDEO + " to become "Tune".
                    title = title.replace("AUDIO + VIDEO: ", "");
                    title = title.replace("AUDIO+VIDEO: ", "");
                    title = title.replace("AUDIO: ", "");
                    title = title.replace("VIDEO+AUDIO: ", "");
                    title= title.replace("VIDEO + AUDIO: ","");
                    title= title.replace("VIDEO + ","");
                    title= title.replace("VIDEO+","");
                    title= title.replace("AUDIO+","");
                    title= title.replace("video+","");
                    title= title.replace("audio+","");
                    title = title.replace("Video + Audio: ", "");
                    title = title.replace("VIDEO : ", "");
                    title = title.replace(":", "");
                    // Song titles may carry HTML entities or tags, which Html.fromHtml renders as
                    // plain styled text.
                    viewHolder.txtSongTitle.setText(Html.fromHtml(title));

                    // An empty artist name shows "Unknown"; a null artistName would throw here.
                    if (menuItem.artistName.length() > 0) {
                        viewHolder.txtArtistName.setText(Html.fromHtml(menuItem.artistName));
                    } else {
                        viewHolder.txtArtistName.setText("Unknown");
                    }
                    // A row whose cleaned title equals the placeholder text, compared
                    // case-insensitively, hides the title view. Recycled views are never set back
                    // to visible.
                    if (viewHolder.txtSongTitle.getText().toString().equalsIgnoreCase("Song title here")) {
                        viewHolder.txtSongTitle.setVisibility(View.GONE);
                    }
                    // Resets the icon and flag before matching, because recycled holders keep the
                    // state of the song they last showed. Matching compares song IDs against the
                    // favourites list.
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
                            // The share text combines the shown title with a store link built from
                            // the app's package name.
                            String shareBody = "Download  " + viewHolder.txtSongTitle.getText() + "\n \n https://play.google.com/store/apps/details?id=" + context.getPackageName();
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, "Share using"));

                        }
                    });
                    viewHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                // Stops and releases the shared player only while it is playing;
                                // any exception, such as a null player, is printed and ignored so
                                // playback can still start.
                                if (ForegroundService.mediaPlayer.isPlaying()) {
                                    ForegroundService.mediaPlayer.stop();
                                    ForegroundService.mediaPlayer.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The previous queue is cleared before the whole visible list is
                                // saved as the new queue.
                                PrefUtils.clearSongsPlayList(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Builds the play queue from every item loaded so far in list order,
                            // so a row's position here is also its index in the queue.
                            SongList sList = new SongList();
                            try {
                                sList.songArrayList = new ArrayList<>();
                                for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                                    try {
                                        sList.songArrayList.add((Song) mRecyclerViewItems.get(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Saves the queue so the player activity can read it, with
                                // MainActivity.currentPosition marking which entry to start from.
                                PrefUtils.setSongsPlayList(sList, context);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // The link is checked on a background thread before the player opens;
                            // a row's position beyond the queue would throw here.
                            MyTask mTask=new MyTask();
                            Log.e("song position", ""+position);
                            Log.e("song name", ""+sList.songArrayList.get(position).fileName);
                            MainActivity.currentPosition=position;
                            mTask.execute(sList.songArrayList.get(position).file_mp3_link);
                        }
                    });
                    viewHolder.imgFavourite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggling uses the flag set during binding: a favourite is removed by
                            // matching ID, anything else is appended. The whole list is then saved
                            // and every row redrawn so icons update.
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
                            FavouriteList favourite = new FavouriteList();
                            favourite.songArrayList = favouriteList;
                            PrefUtils.setFavourites(favourite, context);
                            Log.e("favourite list", "" + favouriteList.size());
                            Log.e("favourite list", "" + String.valueOf(favouriteList));
                            // Redraws every row so the bind step recomputes each favourite icon
                            // from the updated list.
                            notifyDataSetChanged();
                        }
                    });
                    viewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The visible title is cleaned again with the same prefix rules as the
                            // row title and used as the download title and file name.
                            String file_mp3_link = menuItem.fileName;
                            title = file_mp3_link;
                            title = title.replace("AUDIO + VIDEO: ", "");
                            title = title.replace("AUDIO+VIDEO: ", "");
                            title = title.replace("AUDIO: ", "");
                            title = title.replace("VIDEO+AUDIO: ", "");
                            title= title.replace("VIDEO + AUDIO: ","");
                            title= title.replace("VIDEO + ","");
                            title= title.replace("VIDEO+","");
                            title= title.replace("AUDIO+","");
                            title= title.replace("video+","");
                            title= title.replace("audio+","");
                            title = title.replace("Video + Audio: ", "");
                            title = title.replace("VIDEO : ", "");
                            title = title.replace(":", "");
                            // Converting the Html.fromHtml result back to a String turns entities
                            // such as &amp; into plain characters before the name becomes a file
                            // name.
                            title =String.valueOf(Html.fromHtml(title));
                            // The download source is the song's MP3 link; only the name comes from
                            // the cleaned title.
                            Uri music_uri = Uri.parse(menuItem.file_mp3_link);
                            Music_DownloadId = DownloadData(music_uri, viewHolder.imgDownload, title);
                        }
                    });
                    try {
                        // fileSize is parsed as bytes and divided by 1024 twice with integer
                        // division, so 5242880 shows "5 MB" and 1000000 shows "0 MB". Text that is
                        // not a number also shows "0 MB".
                        viewHolder.txtSize.setText((Integer.parseInt(menuItem.fileSize)) / 1024 / 1024 + " MB");
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        viewHolder.txtSize.setText("0 MB");
                    }

                    viewHolder.txtDuration.setText(menuItem.songDuration);

                    // Load the next page when one of the last two items is bound
                    if (!isServiceCalled && lastProductId != songListClass.total) {
                        // Either of the last two rows triggers the request; in a 20-item list,
                        // binding position 18 or 19 fetches the next page.
                        if (position == mRecyclerViewItems.size() - 1 || position == mRecyclerViewItems.size() - 2) {
                            isServiceCalled = true;
                            // Advances the cursor before the request, so from -1 the first
                            // scroll-triggered call asks for page 0; the error callback winds it
                            // back.
                            lastProductId += 1;
                            final String completeURL = AppConstants.FEATURED_ALL_MUSIC_LIST + lastProductId;
                            Log.e("complete URL", completeURL);
                            new GetServiceCall(completeURL, GetServiceCall.TYPE_JSONOBJECT) {
                                @Override
                                public void response(String response) {
                                    // The response replaces songListClass, so its total becomes
                                    // the new end point for later paging checks.
                                    songListClass = new GsonBuilder().create().fromJson(response, SongList.class);
                                    // Appends to the adapter's list, which is the same list object
                                    // the fragment holds, so new rows appear after
                                    // notifyDataSetChanged.
                                    mRecyclerViewItems.addAll(songListClass.songArrayList);
                                    SongList sList = new SongList();
                                    sList.songArrayList = new ArrayList<>();
                                    // Rebuilds a cacheable SongList from every loaded item so the
                                    // cache stores all pages fetched so far, not just the newest
                                    // one.
                                    for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                                        try {
                                            sList.songArrayList.add((Song) mRecyclerViewItems.get(i));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    sList.total = songListClass.total;
                                    // Saves the advanced cursor with the cache, so a restored list
                                    // resumes paging after this page.
                                    sList.lastProductId = lastProductId;
                                    PrefUtils.setFSongsList(sList, context);
                                    // The flag is cleared only after the new rows are in place, so
                                    // binding them can trigger the next page.
                                    notifyDataSetChanged();
                                    isServiceCalled = false;
                                }

                                @Override
                                public void error(VolleyError error) {
                                    Log.e("error:", "" + error);
                                    // Undoes the increment made before the failed request, so the
                                    // same page is requested again on the next bind near the end.
                                    lastProductId -= 1;
                                    isServiceCalled = false;
                                }
                            }.call();
                        }
                    }

                    break;
                case NATIVE_EXPRESS_AD_VIEW_TYPE:
                    // fall through
                default:

                    break;
            }
        }

        /**
         * The {@link MenuItemViewHolder} class used to hold a view for displaying
         * a song item in a {@link RecyclerView}.
         */
        public class MenuItemViewHolder extends RecyclerView.ViewHolder {
            ImageView imgShare, imgDownload, imgFavourite, imgPlay;
            LinearLayout llSongView;
            TextView txtDuration, txtArtistName, txtSongTitle, txtSize;

            MenuItemViewHolder(View view) {
                super(view);
                imgShare = (ImageView) view.findViewById(R.id.imgShare);
                imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
                imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
                imgFavourite = (ImageView) view.findViewById(R.id.imgFavourite);
                llSongView = (LinearLayout) view.findViewById(R.id.llSongView);
                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtSize = (TextView) view.findViewById(R.id.txtSize);
                txtArtistName = (TextView) view.findViewById(R.id.txtArtistName);
                txtSongTitle = (TextView) view.findViewById(R.id.txtSongTitle);

            }
        }
    }


    /**
     * Download Data
     */
    private long DownloadData(Uri uri, View v, String file_mp3_link) {

        long downloadReference;

        // Create request for android download manager
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Builds a DownloadManager request for the given URI. The third argument is used as the
        // title and as the base file name.
        DownloadManager.Request request = new DownloadManager.Request(uri);

        //Setting title of request
        request.setTitle(file_mp3_link);

        //Setting description of request
        request.setDescription("9ja Melody");

        // Replaces both slash kinds with underscores so the title cannot create subdirectories;
        // "A/B" becomes "A_B.mp3".
        String fileName = file_mp3_link.replace('/', '_').replace('\\', '_');
        // Saves into a named folder under the public external storage root; the platform decides
        // whether overwriting or renaming applies on name clashes.
        request.setDestinationInExternalPublicDir("9JA MELODY", fileName + ".mp3");


        //Enqueue download and save into referenceId
        downloadReference = downloadManager.enqueue(request);

        // Returns the enqueue ID, which the caller stores so the receiver can match completion
        // broadcasts against it.
        return downloadReference;
    }

    /**
     * Reports whether an active network is connected or connecting; a null active network counts
     * as offline.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
    /**
     * Creates a full-screen ad with the unit ID from resources and shows it as soon as it finishes
     * loading.
     */
    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(context);
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_banner));
        AdRequest adRequestFull = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestFull);
        // The listener is attached after loadAd, and it shows the ad when onAdLoaded fires.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });
    }



    /**
     * Checks in the background that a song URL answers, then either opens the player or shows an
     * error dialog on the main thread.
     */
    private class MyTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;

            try {
                // This static setting turns off redirect following for every HttpURLConnection in
                // the process, so a redirecting link returns 3xx and counts as a failure.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(params[0]).openConnection();
                // A HEAD request fetches only the status line and headers, so the file itself is
                // not downloaded to check it.
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                // Only HTTP 200 counts as playable; any other status or any exception, including a
                // bad URL, gives false.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            // On success the player opens at the index stored in MainActivity.currentPosition by
            // the play click handler.
            if (result) {
                Intent i = new Intent(context, MusicPlayerActivity.class);
                i.putExtra("position", MainActivity.currentPosition);
                context.startActivity(i);
            } else {
                // On failure a dialog is shown and the queue saved before the check stays in
                // place.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                alertDialog.setTitle("No song found");

                alertDialog.setMessage("Problem while fetching this song from server.... try later");

                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        }
    }
}
