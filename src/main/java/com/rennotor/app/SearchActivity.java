/*
 * A search screen that sends the typed keyword to a paged song-search service and lists the
 * results in a RecyclerView, with one extra footer row at the end. It loads more pages as the user
 * scrolls near the end of the list. onCreate sets up the ads, the search box and the
 * download-completion receiver. getMusicsList fetches the first page and installs a fresh
 * RecyclerViewAdapter, whose onBindViewHolder then requests later pages through the shared
 * lastProductId and isServiceCalled fields. Each song row can start playback (saving the loaded
 * list as the play queue and checking the link with MyTask), share the song, toggle a stored
 * favourite, or queue a download whose id the receiver matches.
 */
package com.rennotor.app;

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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
 * Holds the search results, the paging state and the last download id; the inner adapter, task and
 * receiver read and write these fields directly rather than receiving them as arguments.
 */
public class SearchActivity extends AppCompatActivity {
    private ImageView imgSearch;
    private Toolbar toolbar;
    private RecyclerView listWinners;
    private ProgressDialog progressDialog;
    /**
     * The most recently parsed response page; it is replaced on every page load, and its total is
     * compared with lastProductId to decide whether more pages exist.
     */
    private SongList songListClass;
    public static boolean isFragmentLoaded = false;
    /**
     * getMusicsList replaces this with a new list and hands that same instance to the adapter, so
     * songs the adapter appends during paging also appear here.
     */
    private List<Object> mRecyclerViewItems;
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 100;
    public static final int ITEMS_PER_AD = 20;
    /**
     * Scratch value shared by row binding and the download click; each use first recomputes it
     * from the song's fileName.
     */
    private String title;
    /**
     * Holds the id returned by the last DownloadManager.enqueue; a newer download overwrites it,
     * so only the latest download gets a completion toast.
     */
    private long Music_DownloadId;
    private DownloadManager downloadManager;
    private EditText etSearch;
    /**
     * Set while a next-page request is in flight, so repeated binds of the trigger row do not send
     * the same request again; cleared on both success and error.
     */
    private boolean isServiceCalled = false;
    /**
     * Page number of the last follow-up request, -1 until paging starts; the first search asks for
     * page -1, so the first follow-up asks for page 0.
     */
    int lastProductId = -1;
    private int myPosition;
    /**
     * Favourites read from preferences; rows match against it by song id, and every toggle writes
     * the whole list back.
     */
    private ArrayList<Song> favouriteList;

    /**
     * Created only when the ad-counter branch in onCreate runs and the device is online.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The banner native ad at the top of the screen is requested again each time the activity
        // is created.
        final NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        setToolbar();
        // The stored counter goes up by one on each creation; when it reaches 3 it is reset to 0
        // and an interstitial loads if the device is online, otherwise the new value is saved.
        // Example: stored 2 becomes 3, is reset to 0 and triggers the ad, while stored 0 becomes 1
        // and is saved. If reading fails, counting starts again from 0.
        int counter = 0;
        try {
            counter = PrefUtils.getAdCounter(SearchActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        counter = counter + 1;
        Log.e("counter", "" + counter);
        if (counter == 3) {
            try {
                PrefUtils.setAdCounter(0, SearchActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean result = isInternetAvailable();
            if (result) {
                Log.e("counter", "ad calling");
                //setup add here
                setupInterstialAd();
            }
        } else {
            PrefUtils.setAdCounter(counter, SearchActivity.this);
        }
        etSearch = (EditText) findViewById(R.id.etSearch);
        // The keyboard's search action runs a first-page search and hides the keyboard, and it
        // does not check for blank text the way the search icon does. Returning true only for
        // IME_ACTION_SEARCH leaves other editor actions to their default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getMusicsList(-1);
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            etSearch.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        imgSearch = (ImageView) findViewById(R.id.imgSearch);

        listWinners = (RecyclerView) findViewById(R.id.listWinners);

        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // a full layout pass when items change.
        listWinners.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        listWinners.setLayoutManager(layoutManager);

        mRecyclerViewItems = new ArrayList<>();

        // If the stored favourites can't be read, an empty list is used so row binding and the
        // favourite toggle still work.
        try {
            favouriteList = PrefUtils.getFavorites(SearchActivity.this).songArrayList;
        } catch (Exception e) {
            favouriteList = new ArrayList<>();
        }


        // Registered once per activity instance and released in onDestroy; the receiver toasts
        // only for the download id stored last.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);

        // The icon searches only when the trimmed text is non-empty; a tap on blank text does
        // nothing.
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etSearch.getText().toString().trim().length() > 0) {
                    getMusicsList(-1);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    /**
     * The title is cleared both before and after setSupportActionBar, so the toolbar ends up with
     * an empty title once it becomes the action bar.
     */
    private void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
        }
    }

    /**
     * Shows a progress dialog, then requests the given page for the trimmed keyword with spaces
     * encoded as %20. For example, page -1 and "old songs" give SEARCH_LIST +
     * "-1&keyword=old%20songs". Characters other than spaces are sent unencoded.
     */
    private void getMusicsList(int pageNo) {
        progressDialog = new ProgressDialog(SearchActivity.this);
        progressDialog.setMessage("Loading");
        progressDialog.show();
        Log.e("request url", AppConstants.SEARCH_LIST + pageNo + "&keyword=" + etSearch.getText().toString().trim().replace(" ", "%20"));
        new GetServiceCall(AppConstants.SEARCH_LIST + pageNo + "&keyword=" + etSearch.getText().toString().trim().replace(" ", "%20"), GetServiceCall.TYPE_JSONOBJECT) {
            @Override
            public void response(String response) {
                Log.e("response", "" + response);
                progressDialog.dismiss();
                // Gson parses the whole response into a SongList. On a non-empty page, paging
                // resets to -1 and a new list and adapter replace the old ones, so results of an
                // earlier search are dropped rather than merged.
                songListClass = new GsonBuilder().create().fromJson(response, SongList.class);
                final LinearLayout llNoSongs = (LinearLayout) findViewById(R.id.llNoSongs);
                if (songListClass.songArrayList.size() > 0) {
                    llNoSongs.setVisibility(View.GONE);
                    listWinners.setVisibility(View.VISIBLE);
                    lastProductId = -1;
                    mRecyclerViewItems = new ArrayList<>();
                    mRecyclerViewItems.addAll(songListClass.songArrayList);
                    Log.e("total size...", "" + mRecyclerViewItems.size());
                    RecyclerViewAdapter adapter = new RecyclerViewAdapter(SearchActivity.this, mRecyclerViewItems);
                    listWinners.setAdapter(adapter);
                } else {
                    // On an empty result the empty-state layout is shown and the list is hidden;
                    // the previous adapter stays attached but is not visible.
                    llNoSongs.setVisibility(View.VISIBLE);
                    listWinners.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(VolleyError error) {
                // On failure only the dialog is dismissed; the list keeps whatever it showed
                // before.
                progressDialog.dismiss();
                error.printStackTrace();
            }
        }.call();
    }


    /**
     * Queues the URI with the system DownloadManager and returns the id that downloadReceiver
     * later matches. The cleaned title serves both as the download's title and as the file name
     * inside a fixed public external folder. Slashes and backslashes become underscores so the
     * title cannot add path segments; for example, "A/B" is saved as "A_B.mp3".
     */
    private long DownloadData(Uri uri, View v, String file_mp3_link) {

        long downloadReference = 0;

        // Create request for android download manager
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        //Setting title of request
        request.setTitle(file_mp3_link);

        //Setting description of request
        request.setDescription("9ja Melody");

        //Set the local destination for the downloaded file to a path
        //within the public external storage directory
        String fileName = file_mp3_link.replace('/', '_').replace('\\', '_');
        request.setDestinationInExternalPublicDir("9JA MELODY", fileName + ".mp3");

        //Enqueue download and save into referenceId
        downloadReference = downloadManager.enqueue(request);

        return downloadReference;

    }

    /**
     * Checks a song link with a HEAD request off the main thread before opening the player; its
     * dialog goes into the activity's shared progressDialog field, replacing any earlier
     * reference.
     */
    private class MyTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SearchActivity.this);
            progressDialog.setMessage("Loading song...");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b = false;
            try {
                // setFollowRedirects is static, so it turns off automatic redirects for every
                // HttpURLConnection created afterwards in the process, not just this one. A
                // redirect reply therefore counts as failure, because only an exact 200 passes.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(params[0]).openConnection();
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                b = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (Exception e) {
                // Any exception, such as a malformed URL or no network, leaves the result false,
                // which leads to the alert in onPostExecute.
                e.printStackTrace();
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // On success the player opens with MainActivity.currentPosition, which the play click
            // sets just before starting the task; the queue itself is already saved in preferences
            // by then.
            if (result) {
                Intent i = new Intent(SearchActivity.this, MusicPlayerActivity.class);
                i.putExtra("position", MainActivity.currentPosition);
                startActivity(i);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchActivity.this);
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

    /**
     * Receives every DownloadManager completion broadcast. The id extra defaults to -1 when it is
     * missing, and only the id saved in Music_DownloadId produces the toast, placed near the top
     * with fixed x and y offsets.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (referenceId == Music_DownloadId) {
                Toast toast = Toast.makeText(SearchActivity.this, "Music Download Complete", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 400);
                toast.show();
            }
        }
    };

    /**
     * Binds one song row per list item plus a single footer row. Its mRecyclerViewItems field
     * shadows the activity's field of the same name, and it is the list that paging appends to.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int MENU_ITEM_VIEW_TYPE = 0;
        private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
        private static final int FOOTER_VIEW_TYPE = 2;
        private static final int HEADER_VIEW_TYPE = 3;
        private final Context mContext = SearchActivity.this;
        public final List<Object> mRecyclerViewItems;

        public RecyclerViewAdapter(Context context, List<Object> recyclerViewItems) {
            this.mRecyclerViewItems = recyclerViewItems;
        }

        @Override
        public int getItemCount() {
            // The extra row is the footer, so an empty list still has a count of 1 and the footer
            // can show the empty-state text.
            return mRecyclerViewItems.size() + 1;
        }

        /**
         * The footer sits at index size, one past the last song.
         */
        private boolean isPositionFooter(int position) {
            return position == mRecyclerViewItems.size();
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }


        @Override
        public int getItemViewType(int position) {
            // The footer is its own row after the songs. With 20 items, rows 0 to 19 are drawn as
            // songs and row 20 as the footer.
            return isPositionFooter(position) ? FOOTER_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
        }

        // Provides reference to the views for each data item Complex data items may need more than one view per item,
        // and you provide access to all the views for a data item in a view holder
        public class MenuItemViewHolder extends RecyclerView.ViewHolder {

            ImageView imgShare, imgPlay, imgDownload, imgFavourite;
            LinearLayout llSongView;
            TextView txtDuration, txtSize, txtArtistName, txtSongTitle;

            MenuItemViewHolder(View view) {
                super(view);
                imgShare = (ImageView) view.findViewById(R.id.imgShare);
                imgPlay = (ImageView) view.findViewById(R.id.imgPlay);
                imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
                imgFavourite = (ImageView) view.findViewById(R.id.imgFavourite);
                llSongView = (LinearLayout) view.findViewById(R.id.llSongView);
                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtSize = (TextView) view.findViewById(R.id.txtSize);
                txtArtistName = (TextView) view.findViewById(R.id.txtArtistName);
                txtSongTitle = (TextView) view.findViewById(R.id.txtSongTitle);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            NativeExpressAdView adView;

            HeaderViewHolder(View itemView) {
                super(itemView);
                adView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            TextView footerText;
            ProgressBar progress;

            FooterViewHolder(View view) {
                super(view);
                footerText = (TextView) view.findViewById(R.id.footerText);
                progress = (ProgressBar) view.findViewById(R.id.progress);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Chooses the layout by view type. Footer and header rows inflate against listWinners
            // only for layout params and are not attached; song rows inflate against the given
            // parent.
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case FOOTER_VIEW_TYPE:
                    View footerview = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.footer_view, listWinners, false);

                    holder = new FooterViewHolder(footerview);
                    break;
                case HEADER_VIEW_TYPE:
                    View headerView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.header_view, listWinners, false);

                    holder = new HeaderViewHolder(headerView);
                    break;
                default:
                    View menuItemLayoutView = LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.item_song, viewGroup, false);

                    holder = new MenuItemViewHolder(menuItemLayoutView);

            }
            return holder;
        }

        // Called by RecyclerView to display the data at the specified position.
        // This method should update the contents of the ViewHolder#itemView to reflect the item at the given
        // position.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            myPosition = position;
            switch (getItemViewType(position)) {
                case FOOTER_VIEW_TYPE:
                    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                    // Later checks override earlier ones. An empty list shows "No songs found"
                    // unless lastProductId equals the latest total, in which case "No more songs"
                    // wins; a non-empty list below the total shows "Loading" with a visible
                    // spinner.
                    footerViewHolder.footerText.setText("Loading...");
                    if (mRecyclerViewItems.size() == 0) {
                        footerViewHolder.footerText.setText("No songs found");
                        footerViewHolder.progress.setVisibility(View.GONE);
                    }
                    // songListClass is always set here, because an adapter is only created after a
                    // response has been parsed.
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
                    final Song menuItem = (Song) mRecyclerViewItems.get(position);
                    // Strips a fixed set of media-type prefixes, then every colon, and renders the
                    // result as HTML. Colons go last because several prefixes contain them.
                    // Example: "AUDIO: Foo: Bar" first loses "AUDIO: " and then its remaining
                    // colon, giving "Foo Bar".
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
                    viewHolder.txtSongTitle.setText(Html.fromHtml(title));

                    // An empty artist name is shown as "Unknown"; otherwise the name is rendered
                    // as HTML.
                    if (menuItem.artistName.length() > 0) {
                        viewHolder.txtArtistName.setText(Html.fromHtml((menuItem.artistName)));
                    } else {
                        viewHolder.txtArtistName.setText("Unknown");
                    }
                    // A title equal to the placeholder text, ignoring case, hides the title view
                    // for this row.
                    if (viewHolder.txtSongTitle.getText().toString().equalsIgnoreCase("Song title here")) {
                        viewHolder.txtSongTitle.setVisibility(View.GONE);
                    }

                    // The icon is reset to the add state first, because a recycled holder keeps
                    // the previous row's icon. The loop then marks a match by id and flags the
                    // Song itself, so the click handler knows which way to toggle.
                    viewHolder.imgFavourite.setImageResource(R.drawable.ic_add_song);

                    menuItem.isFavourite = false;
                    for (int i = 0; i < favouriteList.size(); i++) {
                        if (favouriteList.get(i).id == menuItem.id) {
                            viewHolder.imgFavourite.setImageResource(R.drawable.ic_minus);
                            menuItem.isFavourite = true;
                        }
                    }

                    // Stops and releases any playing media in ForegroundService; errors such as a
                    // missing player are logged and ignored. Then it replaces the saved playlist
                    // with every loaded row and lets MyTask check the tapped song's link. The
                    // captured bind-time position indexes sList and the adapter list alike,
                    // because only songs are ever added to the list.
                    viewHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (ForegroundService.mediaPlayer.isPlaying()) {
                                    ForegroundService.mediaPlayer.stop();
                                    ForegroundService.mediaPlayer.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                PrefUtils.clearSongsPlayList(SearchActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SongList sList = new SongList();
                            try {
                                sList.songArrayList = new ArrayList<Song>();
                                for (int i = 0; i < mRecyclerViewItems.size(); i++) {
                                    try {
                                        sList.songArrayList.add((Song) mRecyclerViewItems.get(i));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                PrefUtils.setSongsPlayList(sList, SearchActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            MyTask task = new MyTask();
                            Log.e("current song link", sList.songArrayList.get(position).file_mp3_link);
                            MainActivity.currentPosition = position;
                            task.execute(sList.songArrayList.get(position).file_mp3_link);
                        }
                    });

                    viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The shared text is the row's displayed title plus a store-page
                            // address built from this app's package name, sent through a chooser.
                            String shareBody = "Download  " + viewHolder.txtSongTitle.getText() + "\n \n https://play.google.com/store/apps/details?id=" + getPackageName();
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, "Share using"));
                        }
                    });

                    viewHolder.imgFavourite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removing drops entries whose id matches this song, while adding
                            // appends the bound Song object. The whole list is then saved, and
                            // notifyDataSetChanged rebinds every row so icons and isFavourite
                            // flags follow the new state.
                            if (menuItem.isFavourite) {
                                for (int i = 0; i < favouriteList.size(); i++) {
                                    if (favouriteList.get(i).id == menuItem.id) {
                                        favouriteList.remove(favouriteList.get(i));
                                    }
                                }
                                Toast.makeText(SearchActivity.this, "Song removed from playlist", Toast.LENGTH_LONG).show();
                            } else {
                                favouriteList.add(menuItem);
                                Toast.makeText(SearchActivity.this, "Song added to playlist", Toast.LENGTH_LONG).show();
                            }
                            FavouriteList favourite = new FavouriteList();
                            favourite.songArrayList = favouriteList;
                            PrefUtils.setFavourites(favourite, SearchActivity.this);
                            Log.e("favourite list", "" + favouriteList.size());
                            Log.e("favourite list", "" + favouriteList);
                            notifyDataSetChanged();
                        }
                    });

                    viewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The download recomputes the cleaned title from fileName instead of
                            // reading the shared title field, which later binds overwrite.
                            // Html.fromHtml turns entities into plain characters for the file
                            // name.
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

                    // fileSize is parsed as a byte count and divided by 1024 twice with integer
                    // division. So "5242880" shows "5 MB" and "1048575" shows "0 MB", and a
                    // non-numeric or missing size also shows "0 MB".
                    try {
                        viewHolder.txtSize.setText((Integer.parseInt(menuItem.fileSize) / 1024) / 1024 + " MB");
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewHolder.txtSize.setText("0 MB");
                    }

                    viewHolder.txtDuration.setText(menuItem.songDuration);

                    //Load next set here
                    if (!isServiceCalled) {
                        // A follow-up page is requested only when none is in flight and
                        // lastProductId differs from the latest total. The page number is raised
                        // before the request: with 20 songs, binding row 18 moves lastProductId
                        // from -1 to 0 and asks for page 0. Once lastProductId equals total, no
                        // further pages are requested.
                        if (lastProductId != songListClass.total) {
                            Log.e("yes", "inside");
                            Log.e("position", "" + position);
                            Log.e("total size", "" + (mRecyclerViewItems.size() - 2));
                            // Binding the second-to-last song triggers the next page.
                            if (position == mRecyclerViewItems.size() - 2) {
                                isServiceCalled = true;
                                lastProductId = lastProductId + 1;
                                String completeURL = AppConstants.SEARCH_LIST + lastProductId + "&keyword=" + etSearch.getText().toString().trim().replace(" ", "%20");
                                Log.e("complete URL", completeURL);
                                new GetServiceCall(completeURL, GetServiceCall.TYPE_JSONOBJECT) {
                                    @Override
                                    public void response(String response) {
                                        // On success songListClass becomes the new page, so its
                                        // total drives the next stop check. The page's songs are
                                        // appended and rows rebound before the in-flight flag
                                        // clears.
                                        songListClass = new GsonBuilder().create().fromJson(response, SongList.class);
                                        mRecyclerViewItems.addAll(songListClass.songArrayList);
                                        notifyDataSetChanged();
                                        isServiceCalled = false;
                                    }

                                    @Override
                                    public void error(VolleyError error) {
                                        // The page number rolls back, so the next bind of the
                                        // trigger row retries the same page.
                                        Log.e("error:", "" + error);
                                        lastProductId = lastProductId - 1;
                                        isServiceCalled = false;
                                    }
                                }.call();
                            }
                        }
                    }
                    break;
                case HEADER_VIEW_TYPE:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    AdRequest request = new AdRequest.Builder().build();
                    headerViewHolder.adView.loadAd(request);
                    break;
            }
        }

    }

    /**
     * Returns true when an active network exists and is connected or connecting; with no active
     * network the result is false.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        return isConnected;
    }

    /**
     * The interstitial is shown from onAdLoaded, so it appears only once loading finishes,
     * possibly after the user has started searching. If loading fails, nothing is shown.
     */
    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(SearchActivity.this);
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
