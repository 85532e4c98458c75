/*
 * Shows a scrolling list of songs for browsing, seeded from the song list cached through PrefUtils
 * and refreshed or extended from the server through GetServiceCall. The fragment holds state
 * shared with its inner adapter: the item list, the cached SongList, the page counter
 * lastProductId and the favourites. onBindViewHolder does more than bind rows. It starts playback
 * through MyTask, toggles and saves favourites, and queues downloads that downloadReceiver
 * reports. It also fetches the next page when binding reaches two rows before the end, and saves
 * the merged list back to the cache.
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
 * Layout fields and ads aside, most of the state below is written by both the fragment callbacks
 * and the adapter's click and network callbacks, so a change to one path usually needs checking
 * against the others.
 */
public class BrowseMusicFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    public static final int ITEMS_PER_AD = 20;
    private static final String ARG_PARAM2 = "param2";
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 100;
    private String mParam1;
    private String mParam2;
    private RecyclerView listWinners;
    private Context context;
    private ArrayList<Song> favouriteList;
    /**
     * Static, so once any instance has done its first server fetch on becoming visible, later
     * instances in the same process skip that automatic fetch and rely on the cache or the reload
     * menu item.
     */
    public static boolean isFragmentLoaded = false;
    /**
     * Holds the most recently parsed or cached SongList; its total is compared with lastProductId
     * to decide whether more pages exist and what the footer says.
     */
    private SongList songListClass;
    private DownloadManager downloadManager;
    /**
     * Only the id of the latest enqueued download is kept, so only that download's completion
     * produces the toast in downloadReceiver.
     */
    private long Music_DownloadId;
    /**
     * Scratch value overwritten on every song bind and every download click; it is not tied to any
     * one row.
     */
    private String title;
    /**
     * Shared by the page fetch and MyTask; each call creates a new dialog and stores it here, and
     * the matching callback dismisses whatever this field then holds.
     */
    private ProgressDialog progressDialog;
    /**
     * The adapter keeps its own reference to the list passed in, so reassigning this field does
     * not affect an existing adapter until a new one is built and set.
     */
    private List<Object> mRecyclerViewItems;
    /**
     * Set while a next-page request is in flight so the two near-end trigger rows cannot start a
     * second request for the same page.
     */
    private boolean isServiceCalled = false;
    /**
     * Paired with onDestroyView so the download receiver is registered at most once per view and
     * registered again when a new view loads songs.
     */
    private boolean isReceiverRegistered = false;
    private InterstitialAd mInterstitialAd;

    /**
     * Packs both strings into the arguments Bundle so onCreate can read them back, including after
     * the system recreates the fragment.
     */
    public static BrowseMusicFragment newInstance(String param1, String param2) {
        BrowseMusicFragment fragment = new BrowseMusicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public BrowseMusicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Makes the reload action visible while this fragment is shown; the item itself comes from
        // the host's menu.
        menu.findItem(R.id.ic_relaod).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload shows the cached list at once, then asks for page -1, whose response replaces the
        // cache and restarts paging from -1.
        if (item.getItemId() == R.id.ic_relaod) {
            loadSongs();
            getMusicsList(-1);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context comes from HomeFragment's static field rather than from this fragment's own
        // host, and is reused for prefs, inflation, receivers and toasts.
        context = HomeFragment.context;
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_browse_music, container, false);
        NativeExpressAdView adView = (NativeExpressAdView)convertView. findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        // Loads the banner ad placed above the list in the fragment layout.
        adView.loadAd(request);

        listWinners = (RecyclerView)convertView. findViewById(R.id.listWinners);
        // use a linear layout manager
        listWinners.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        listWinners.setLayoutManager(layoutManager);

        // initialise empty list
        mRecyclerViewItems = new ArrayList<>();

        FloatingActionButton fab = (FloatingActionButton)convertView. findViewById(R.id.fab);
        // The floating button swaps the main content for RandomSongsFragment and sets the two
        // navigation layout backgrounds in MainActivity to reflect the switch.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.llSurpriseMe.setBackgroundColor(Color.parseColor("#000000"));
                MainActivity.llHome.setBackgroundColor(Color.parseColor("#2c2829"));
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_content, RandomSongsFragment.newInstance("", ""), "").commit();

            }
        });

        Log.e("browse song", "open");


        // Fills the list from the cache as soon as the view exists; the network fetch happens
        // separately in setUserVisibleHint or on reload.
        loadSongs();
        return convertView;
    }

    /**
     * Rebuilds the list and a fresh adapter from the cached SongList and restores the page counter
     * from it. If the cache is missing or unreadable, the error is logged and the previous adapter
     * stays.
     */
    public void loadSongs(){
        try {
            // Any failure reading favourites falls back to an empty list, so the favourite checks
            // during binding never see a null list.
            favouriteList = PrefUtils.getFavorites(context).songArrayList;
        }
        catch (Exception e){
            favouriteList = new ArrayList<>();
        }

        context = HomeFragment.context;
        try {
            // lastProductId is restored from the cache so paging continues after the last page
            // that was saved, rather than starting again.
            songListClass = PrefUtils.getSongsList(context);
            lastProductId = songListClass.lastProductId;
            // A new list is built here rather than cleared, so an adapter holding the old list is
            // not changed underneath.
            mRecyclerViewItems = new ArrayList<>();
            mRecyclerViewItems.addAll(songListClass.songArrayList);
            RecyclerView.Adapter adapter = new RecyclerViewAdapter(context, mRecyclerViewItems);
            listWinners.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("error", e.getMessage()+"create view called");
        }
        IntentFilter filter=new IntentFilter (DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Listens for DownloadManager completion broadcasts so downloadReceiver can report
        // finished downloads; registered once while the view lives.
        if (!isReceiverRegistered) {
            context.registerReceiver(downloadReceiver, filter);
            isReceiverRegistered = true;
        }

    }

    /**
     * Undoes the registration made in loadSongs and clears the flag, so the next view's loadSongs
     * registers the receiver again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(downloadReceiver);
        isReceiverRegistered = false;
    }

    /**
     * Fetches a page of songs with a blocking progress dialog and, on success, replaces the whole
     * list, the cache and the adapter. On error it only dismisses the dialog and logs, so the
     * current list stays.
     */
    private void getMusicsList(int pageNo){
        progressDialog = new ProgressDialog(HomeFragment.context);
        progressDialog.setMessage("Loading");
        progressDialog.show();
        // The page number is appended directly to the list URL; with -1 the URL ends in "-1".
        new GetServiceCall(AppConstants.ALL_MUSIC_LIST+pageNo, GetServiceCall.TYPE_JSONOBJECT) {
            @Override
            public void response(String response) {
                progressDialog.dismiss();
                songListClass = new GsonBuilder().create().fromJson(response, SongList.class);
                // Resets both the saved counter and the field to -1, so the next near-end bind
                // requests page 0 and then counts up from there.
                songListClass.lastProductId = lastProductId = -1;
                PrefUtils.setSongsList(songListClass, context);
                mRecyclerViewItems = new ArrayList<>();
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

    /**
     * Page counter shared by the fetch paths: set to -1 after a full refresh, incremented before
     * each next-page request, and decremented again if that request fails.
     */
    int lastProductId=-1;
    /**
     * Written on every bind with the position just bound.
     */
    int myPosition;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Favourites are reread on every visibility change, so changes saved elsewhere show up
        // when the rows next bind.
        try {
            favouriteList = PrefUtils.getFavorites(context).songArrayList;
        }
        catch (Exception e){
            favouriteList = new ArrayList<>();
        }
        // On becoming visible the list and adapter are rebuilt from the cache, the same way
        // loadSongs does it; failures are logged and the old list stays.
        if(isVisibleToUser){
            context = HomeFragment.context;
            try {
                songListClass = PrefUtils.getSongsList(context);
                Log.e("hint size", "" + songListClass.songArrayList.size());
                lastProductId= songListClass.lastProductId;
                mRecyclerViewItems = new ArrayList<>();
                mRecyclerViewItems.addAll(songListClass.songArrayList);
                RecyclerView.Adapter adapter = new RecyclerViewAdapter(context, mRecyclerViewItems);
                listWinners.setAdapter(adapter);
            }catch (Exception e){
                e.printStackTrace();
                Log.e("error", e.getMessage()+" user visible hint called");
            }
        }

        // The first time any instance becomes visible, it also fetches page -1 from the server,
        // which replaces the cache and adapter when it returns.
        if(isVisibleToUser && !isFragmentLoaded) {
            isFragmentLoaded=true;
            Log.e("value of boolean", "call");
            getMusicsList(-1);
        }

    }

    /**
     * Queues a download with the system DownloadManager. The cleaned title is used both as the
     * notification title and as the file name with ".mp3" added, in a public external folder. The
     * returned id is what downloadReceiver later matches.
     */
    private long DownloadData(Uri uri, View v, String file_mp3_link) {
        long downloadReference;
        // Create request for android download manager
        downloadManager = (DownloadManager) context.getSystemService(context.getApplicationContext().DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //Setting title of request
        request.setTitle(file_mp3_link);
        //Setting description of request
        request.setDescription("9ja Melody");
        // Save the downloaded file into a public external storage directory
        request.setDestinationInExternalPublicDir("9JA MELODY", file_mp3_link + ".mp3");
        // enqueue returns at once; completion is reported later through the
        // ACTION_DOWNLOAD_COMPLETE broadcast.
        downloadReference = downloadManager.enqueue(request);
        return downloadReference;
    }

    /**
     * Returns true when there is an active network that is connected or connecting, and false when
     * there is none or it is down.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return true;
        else
            return false;
    }

    /**
     * Builds an interstitial with the ad unit from resources and starts loading it; the listener
     * shows it as soon as loading finishes.
     */
    private void setupInterstialAd() {
        //interstitial ads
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

     /**
      * Inner (non-static) adapter, so its callbacks read and write the fragment's fields such as
      * favouriteList, lastProductId, songListClass and isServiceCalled.
      */
     class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;
        /**
         * Within the adapter and its anonymous callbacks this field hides the fragment field of
         * the same name, so next-page results are appended to this list.
         */
        public  final List<Object> mRecyclerViewItems;

        public RecyclerViewAdapter(Context context, List<Object> recyclerViewItems) {
            this.mContext = context;
            this.mRecyclerViewItems = recyclerViewItems;
        }


        /**
         * Plain holder for an ad container row; it keeps no views of its own.
         */
        public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

            NativeExpressAdViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Holds the footer's message and spinner, which onBindViewHolder sets from the paging
         * state.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            TextView footerText;
            ProgressBar progress;

            FooterViewHolder(View view) {
                super(view);
                this.footerText = (TextView) view.findViewById(R.id.footerText);
                this.progress = (ProgressBar) view.findViewById(R.id.progress);
            }
        }
        /**
         * Holds an ad view that gets a fresh ad request each time the row is bound.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            NativeExpressAdView  adView;

            HeaderViewHolder(View view) {
                super(view);
                this.adView = (NativeExpressAdView) view.findViewById(R.id.adView);
            }
        }


        /**
         * The {@link ViewHolder} for a standard menu item in the {@link RecyclerView}.
         */
        public class MenuItemViewHolder extends RecyclerView.ViewHolder {
            TextView txtSongTitle, txtArtistName, txtDuration, txtSize;
            LinearLayout llSongView;
            ImageView imgPlay, imgFavourite, imgDownload, imgShare;
            MenuItemViewHolder(View view) {
                super(view);
                imgShare = (ImageView)view.findViewById(R.id.imgShare);
                this.imgDownload = (ImageView)view.findViewById(R.id.imgDownload);
                this.imgPlay = (ImageView)view.findViewById(R.id.imgPlay);
                this.imgFavourite = (ImageView)view.findViewById(R.id.imgFavourite);
                this.llSongView = (LinearLayout)view.findViewById(R.id.llSongView);
                this.txtDuration = (TextView)view.findViewById(R.id.txtDuration);
                this.txtSize = (TextView)view.findViewById(R.id.txtSize);
                this.txtArtistName = (TextView)view.findViewById(R.id.txtArtistName);
                this.txtSongTitle = (TextView)view.findViewById(R.id.txtSongTitle);
            }
        }

        /**
         * One extra row for the footer: 20 songs give 21 rows, with positions 0 to 19 as songs and
         * position 20 as the footer.
         */
        @Override
        public int getItemCount() {
            return mRecyclerViewItems.size() + 1;
        }

        /**
         * The footer is an extra row after the last song. With N songs, all N are bound as song
         * rows and row N is the footer.
         */
        private boolean isPositionFooter(int position) {
            return position == mRecyclerViewItems.size();
        }
        /**
         * Position 0 is treated as a header here, but getItemViewType checks only for the footer.
         */
        private boolean isPositionHeader(int position) {
            return position == 0;
        }
        /**
         * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
         * onBindViewHolder.
         */
        private static final int MENU_ITEM_VIEW_TYPE = 0;
        private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
        private static final int FOOTER_VIEW_TYPE = 2;
        private static final int HEADER_VIEW_TYPE = 3;

        @Override
        public int getItemViewType(int position) {
            // The last row is the footer, every other row is a song
            int viewType;
            if(isPositionFooter(position)){
                viewType = FOOTER_VIEW_TYPE;
            }  else {
            viewType = MENU_ITEM_VIEW_TYPE;}


            return viewType;
        }

        /**
         * Inflates the layout matching the view type; any code not listed falls through to the
         * native ad container.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            switch (viewType) {
                case MENU_ITEM_VIEW_TYPE:
                    View menuItemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.item_song, viewGroup, false);
                    viewHolder = new MenuItemViewHolder(menuItemLayoutView);
                    break;
                case HEADER_VIEW_TYPE:
                    View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.header_view, listWinners, false);
                    viewHolder = new HeaderViewHolder(headerView);
                    break;
                case FOOTER_VIEW_TYPE:
                    View footerview = LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.footer_view, listWinners, false);
                    viewHolder = new FooterViewHolder(footerview);
                    break;
                default:
                    View nativeExpressLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.native_express_ad_container, viewGroup, false);
                    viewHolder = new NativeExpressAdViewHolder(nativeExpressLayoutView);
                    break;
            }
            return viewHolder;
        }
        /**
         * Binds one row by type; the song branch also wires play, favourite, share and download
         * clicks and may start the next-page request.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            myPosition =position;
            int viewType = getItemViewType(position);
            switch (viewType) {
                case MENU_ITEM_VIEW_TYPE:
                    final MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;
                    // The cast works because the song branch only runs for positions below the
                    // list size, and the list is filled only with songArrayList contents.
                    final Song menuItem = (Song) mRecyclerViewItems.get(position);
                    title = menuItem.fileName;
                    // The prefixed forms that end in ": " are stripped before the final bare ":"
                    // removal; otherwise they would no longer match. For example, "AUDIO: Name:
                    // Remix" becomes "Name: Remix" and then "Name Remix".
                    title = title.replace("AUDIO + VIDEO: ", "");
                    title = title.replace("AUDIO+VIDEO: ", "");
                    title = title.replace("AUDIO: ","");
                    title = title.replace("VIDEO+AUDIO: ", "");
                    title = title.replace("VIDEO + AUDIO: ", "");
                    title = title.replace("VIDEO + ", "");
                    title = title.replace("VIDEO+", "");
                    title = title.replace("AUDIO+", "");
                    title=title.replace("video+","");
                    title=title.replace("audio+","");
                    title = title.replace("Video + Audio: ","");
                    title = title.replace("VIDEO : ", "");
                    title = title.replace(":", "");

                    // Html.fromHtml turns markup and entities in the server strings into display
                    // text.
                    viewHolder.txtSongTitle.setText(Html.fromHtml(title));

                    // An empty artist name is shown as "Unknown".
                    if(menuItem.artistName.length()>0)
                        viewHolder.txtArtistName.setText(Html.fromHtml(menuItem.artistName));
                     else
                        viewHolder.txtArtistName.setText("Unknown");


                    if(viewHolder.txtSongTitle.getText().toString().equalsIgnoreCase("Song title here")) {
                        viewHolder.txtSongTitle.setVisibility(View.GONE);
                    }


                    // Rows are recycled, so the icon and flag are reset before the scan; without
                    // this a reused row could keep the previous song's minus icon.
                    viewHolder.imgFavourite.setImageResource(R.drawable.ic_add_song);
                    menuItem.isFavourite = false;
                    for (int i=0;i<favouriteList.size();i++){
                        if(favouriteList.get(i).id==menuItem.id) {
                            viewHolder.imgFavourite.setImageResource(R.drawable.ic_minus);
                            menuItem.isFavourite=true;
                        }
                    }


                    // Shares a plain-text message with the shown title and a store link built from
                    // this app's package name, through the system chooser.
                    viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String shareBody = "Download  "+viewHolder.txtSongTitle.getText()+"\n \n https://play.google.com/store/apps/details?id="+context.getPackageName();
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, "Share using"));
                        }
                    });
                    // Starts playback of this row. It stops and releases any shared player,
                    // replaces the saved play list with every song in the adapter, records the
                    // index in MainActivity.currentPosition, then runs MyTask to check the file
                    // URL before opening the player.
                    viewHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Any exception here, including a null player, is logged and the click
                            // continues.
                            try {
                                if (ForegroundService.mediaPlayer.isPlaying()) {
                                    ForegroundService.mediaPlayer.stop();
                                    ForegroundService.mediaPlayer.release();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                PrefUtils.clearSongsPlayList(context);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The play list is built from the same list in the same order, so the
                            // bound position indexes the same song in it.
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
                                PrefUtils.setSongsPlayList(sList, context);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // position is the parameter captured when the row was bound, and the
                            // click uses that value.
                            MyTask task = new MyTask();
                            Log.e("song position",""+position);
                            Log.e("song name",""+ (sList.songArrayList.get(position).fileName));
                            MainActivity.currentPosition = position;
                            task.execute(sList.songArrayList.get(position).file_mp3_link);
                        }
                    });
                    // Toggles the song in the favourites using the flag set during binding, saves
                    // the list, and redraws so the icons match.
                    viewHolder.imgFavourite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removal matches on id, so it also drops a stored copy of the song
                            // that is a different object from menuItem.
                            if(menuItem.isFavourite){
                                for (int i=0;i<favouriteList.size();i++){
                                    if(favouriteList.get(i).id==menuItem.id) {
                                        favouriteList.remove(favouriteList.get(i));
                                    }
                                }
                                Toast.makeText(context, "Song removed from playlist", Toast.LENGTH_LONG).show();
                            }else {
                                // Adds the row's own Song object, which is then saved with the
                                // rest through PrefUtils.
                                favouriteList.add(menuItem);
                                Toast.makeText(context, "Song added to playlist", Toast.LENGTH_LONG).show();
                            }
                            // save favourite list
                            FavouriteList favourite = new FavouriteList();
                            // The shared favouriteList itself is saved, so later binds in this
                            // fragment see the change without rereading prefs.
                            favourite.songArrayList = favouriteList;
                            PrefUtils.setFavourites(favourite, context);
                            Log.e("favourite list",""+favouriteList.size());
                            Log.e("favourite list",""+String.valueOf(favouriteList));
                            // Rebinding every row refreshes each icon and each song's isFavourite
                            // flag from the updated list.
                            notifyDataSetChanged();
                        }
                    });
                    // The title is cleaned again on click, because the shared title field holds
                    // whichever row was bound last.
                    viewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            title = menuItem.fileName;
                            title = title.replace("AUDIO + VIDEO: ", "");
                            title = title.replace("AUDIO+VIDEO: ", "");
                            title = title.replace("AUDIO: ","");
                            title = title.replace("VIDEO+AUDIO: ", "");
                            title = title.replace("VIDEO + AUDIO: ", "");
                            title = title.replace("VIDEO + ", "");
                            title = title.replace("VIDEO+", "");
                            title = title.replace("AUDIO+", "");
                            title=title.replace("video+","");
                            title=title.replace("audio+","");
                            title = title.replace("Video + Audio: ","");
                            title = title.replace("VIDEO : ", "");
                            title = title.replace(":", "");


                            // Turns HTML in the name into plain text so it can be used as a file
                            // name and notification title.
                            title  = String.valueOf(Html.fromHtml(title));
                            Uri music_uri = Uri.parse(menuItem.file_mp3_link);
                            // Storing the id here lets downloadReceiver recognise this download
                            // when it completes.
                            Music_DownloadId = DownloadData(music_uri, viewHolder.imgDownload, title);
                        }
                    });
                    // fileSize is bytes as a decimal string, shown as whole megabytes by integer
                    // division: "5242880" gives 5 MB and "1572864" gives 1 MB. Text that does not
                    // parse shows "0 MB".
                    try {
                        viewHolder.txtSize.setText((Integer.parseInt(menuItem.fileSize)/1024)/1024 + " MB");
                    }
                    catch (NumberFormatException e){
                        e.printStackTrace();
                        viewHolder.txtSize.setText("0" + " MB");
                    }
                    viewHolder.txtDuration.setText(menuItem.songDuration);

                    // A next page is requested only when no request is running and the counter has
                    // not reached the total reported by the server.
                    if(!isServiceCalled && (lastProductId != songListClass.total)) {
                        // Triggers when binding reaches either of the two rows just before the
                        // last song: with 20 songs, position 18 or 17.
                        if (position == mRecyclerViewItems.size() - 2 || position == mRecyclerViewItems.size() - 3) {
                            isServiceCalled = true;
                            // The counter is advanced before the request, so with lastProductId at
                            // -1 the URL asks for page 0.
                            lastProductId++;
                            String completeURL=AppConstants.ALL_MUSIC_LIST + lastProductId;
                            Log.e("complete URL", completeURL);
                            new GetServiceCall(completeURL, GetServiceCall.TYPE_JSONOBJECT) {
                                @Override
                                public void response(String response) {
                                    // The new page is appended to the adapter's list, so rows
                                    // already shown keep their positions.
                                    songListClass = new GsonBuilder().create().fromJson(response, SongList.class);
                                    mRecyclerViewItems.addAll(songListClass.songArrayList);
                                    SongList sList = new SongList();
                                    sList.songArrayList = new ArrayList<>();
                                    for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                                        try {
                                            sList.songArrayList.add((Song) mRecyclerViewItems.get(i));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Saving the merged list with this total and page counter lets
                                    // loadSongs later resume paging after this page.
                                    sList.total = songListClass.total;
                                    sList.lastProductId = lastProductId;
                                    PrefUtils.setSongsList(sList, context);
                                    // The flag is cleared only after the list has grown, so the
                                    // next near-end trigger falls on the new last rows.
                                    notifyDataSetChanged();
                                    isServiceCalled = false;
                                }

                                @Override
                                public void error(VolleyError error) {
                                    Log.e("error:", "" + error);
                                    // The failed page is asked for again on the next near-end bind.
                                    lastProductId--;
                                    isServiceCalled = false;
                                }
                            }.call();
                        }
                    }

                    break;
                // The footer starts as "Loading...", then one branch below replaces the text and
                // sets the spinner.
                case FOOTER_VIEW_TYPE:
                    final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    footerViewHolder.footerText.setText("Loading...");
                    if (mRecyclerViewItems.size() == 0) {
                        footerViewHolder.footerText.setText("No songs found");
                        footerViewHolder.progress.setVisibility(View.GONE);
                    }

                    // The page counter equal to the total means nothing more will be fetched;
                    // otherwise an empty list says so, and any other case shows the spinner.
                    if(lastProductId==songListClass.total){
                        footerViewHolder.footerText.setText("No more songs");
                        footerViewHolder.progress.setVisibility(View.GONE);
                    }
                    else if (mRecyclerViewItems.size() == 0) {
                        footerViewHolder.footerText.setText("No songs found");
                        footerViewHolder.progress.setVisibility(View.GONE);
                    }else {
                            footerViewHolder.footerText.setText("Loading");
                            footerViewHolder.progress.setVisibility(View.VISIBLE);
                        }

                    break;
                // Builds a fresh ad request each time a header row is bound.
                case HEADER_VIEW_TYPE:
                    final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                        AdRequest request = new AdRequest.Builder().build();
                    headerViewHolder.adView.loadAd(request);
                    break;
                default:break;
            }
        }
    }

    /**
     * Checks the chosen song's URL off the main thread before opening the player, with a progress
     * dialog shown from start to finish.
     */
    private class MyTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading song...");
            progressDialog.show();
        }

        /**
         * Sends a HEAD request for the first argument and returns true only for HTTP 200; any
         * other code or any exception gives false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean found=false;
            try {
                // This is a static switch, so it turns off redirect following for every
                // HttpURLConnection in the process. A redirect therefore gets a 3xx status here
                // and counts as not found.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(params[0]).openConnection();
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());

                if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
                    found = true;
            }
            catch (Exception e) {
                e.printStackTrace();
                found = false;

            }
            return found;
        }

        /**
         * Runs on the main thread: dismisses the dialog, then opens MusicPlayerActivity at
         * MainActivity.currentPosition or shows an error dialog.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {

            progressDialog.dismiss();
            if (aBoolean) {
                // The player is given only the index; the songs are the play list saved through
                // PrefUtils just before this task ran.
                Intent i = new Intent(context, MusicPlayerActivity.class);
                i.putExtra("position", MainActivity.currentPosition);
                context.startActivity(i);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                // Setting Dialog Title
                alertDialog.setTitle("No song found");

                // Setting Dialog Message
                alertDialog.setMessage("Problem while fetching this song from server.... try later");

                // Setting OK Button
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // Showing Alert Message
                alertDialog.show();
            }
        }
    }

    /**
     * Registered in loadSongs and removed in onDestroyView; receives every DownloadManager
     * completion broadcast, not only this fragment's.
     */
    private BroadcastReceiver downloadReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //check if the broadcast message is for our Enqueued download
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A missing id reads as -1. Only the download stored last in Music_DownloadId shows
            // the toast, so earlier ones finish silently.
            if(referenceId == Music_DownloadId) {
                Toast toast = Toast.makeText(context, "Music Download Complete", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    };
}
