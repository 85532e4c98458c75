/*
 * Shows a list of online radio stations and starts playback when a row's play icon is tapped. Each
 * time setUserVisibleHint reports the fragment visible, it rebinds any list it already has and
 * fetches the station list again from AppConstants.ONLINE_RADIO through GetServiceCall, parsing
 * the JSON with Gson. A tap stops the current ForegroundService player and replaces the stored
 * PrefUtils playlist with every station as a Song. It then records the row in
 * MainActivity.currentPosition and runs MyTask, which probes the stream URL before opening
 * MusicPlayerActivity. The progressDialog and context fields are shared by the list load, the
 * adapter and MyTask.
 */
package com.rennotor.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennotor.app.MainActivity;
import com.rennotor.app.MusicPlayerActivity;
import com.rennotor.app.R;
import com.rennotor.app.custom.AppConstants;
import com.rennotor.app.custom.GetServiceCall;
import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.model.Radio;
import com.rennotor.app.model.RadioList;
import com.rennotor.app.model.Song;
import com.rennotor.app.model.SongList;
import com.rennotor.app.notification.ForegroundService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RadioFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set to true every time setUserVisibleHint reports the fragment visible; it is never reset to
     * false in this class.
     */
    public static boolean isFragmentLoaded = false;

    private String mParam1;
    private String mParam2;
    /**
     * Copied from HomeFragment.context when the fragment becomes visible, so it stays null until
     * then; the adapter and MyTask use it to start MusicPlayerActivity.
     */
    private Context context;
    private ListView lvProfiles;
    private MyAppAdapter myAppAdapter;
    private ArrayList<Radio> radioArrayList;
    private ProgressDialog progressDialog;


    public RadioFragment() {
        // Required empty public constructor
    }

    public static RadioFragment newInstance(String param1, String param2) {
        RadioFragment fragment = new RadioFragment();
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
        // No menu items are contributed here; onPrepareOptionsMenu below only hides the reload
        // item of the host menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.ic_relaod).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_radio, container, false);
        // Assigned only here, so any use of lvProfiles before onCreateView has run meets a null
        // view.
        lvProfiles = (ListView) convertView.findViewById(R.id.lvProfiles);

        return convertView;
    }

    /**
     * The pageNo argument plays no part in the request. Both the success and error callbacks
     * dismiss the dialog shown here.
     */
    private void getMusicsList(int pageNo) {
        // The dialog is built on HomeFragment.context rather than this fragment's activity.
        progressDialog = new ProgressDialog(HomeFragment.context);
        progressDialog.setMessage("Loading");
        progressDialog.show();
        new GetServiceCall(AppConstants.ONLINE_RADIO, GetServiceCall.TYPE_JSONOBJECT) {

            @Override
            public void response(String response) {
                Log.e("response", "" + response);
                progressDialog.dismiss();
                Gson gson = new GsonBuilder().create();
                RadioList radioList = gson.fromJson(response, RadioList.class);
                // Kept in a field so a later visibility change can rebind the list before the new
                // fetch returns.
                radioArrayList = radioList.radioArrayList;
                myAppAdapter = new MyAppAdapter(radioArrayList, context);
                lvProfiles.setAdapter(myAppAdapter);
            }

            @Override
            public void error(VolleyError error) {
                progressDialog.dismiss();
                error.printStackTrace();
            }
        }.call();

    }

    /**
     * Runs on every visibility change, so each swipe back to this page refetches the list and
     * shows a new loading dialog.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            context = HomeFragment.context;
            // Before the first fetch returns, radioArrayList is null, and the view may not exist
            // yet; any exception from either case is logged instead of propagated.
            try {
                myAppAdapter = new MyAppAdapter(radioArrayList, context);
                lvProfiles.setAdapter(myAppAdapter);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("error", e.getMessage() + " user visible hint called");
            }
        }

        if (isVisibleToUser) {
            isFragmentLoaded = true;
            Log.e("value of boolean", "call");
            getMusicsList(-1);
        }
    }

    public class MyAppAdapter extends BaseAdapter {

        public class ViewHolder {
            ImageView imgPlay;
            TextView txtSongTitle;
        }

        public ArrayList<Radio> radios;
        public Context context;

        private MyAppAdapter(ArrayList<Radio> radios, Context context) {
            this.radios = radios;
            this.context = context;

        }

        @Override
        public int getCount() {
            return radios.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Radio at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;


            ViewHolder viewHolder;

            // Recycled rows reuse their ViewHolder from the view tag, which saves the findViewById
            // lookups.
            if (rowView == null) {
                rowView = getActivity().getLayoutInflater().inflate(R.layout.item_radio, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.imgPlay = (ImageView) rowView.findViewById(R.id.imgPlay);
                viewHolder.txtSongTitle = (TextView) rowView.findViewById(R.id.txtSongTitle);
                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtSongTitle.setText("" + radios.get(position).name);
            // A new listener is attached on every bind, so a recycled row always plays the
            // position it currently shows.
            viewHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The player is stopped and released only if it is playing; any exception
                        // here, including a null player, is printed and playback setup continues.
                        if (ForegroundService.mediaPlayer.isPlaying()) {
                            ForegroundService.mediaPlayer.stop();
                            ForegroundService.mediaPlayer.release();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // The old playlist is cleared, then rebuilt from all stations, so the
                        // stored index lines up with the tapped row's position.
                        PrefUtils.clearSongsPlayList(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SongList sList= new SongList();
                    try {
                        sList.songArrayList = new ArrayList<Song>();

                        for (int i = 0; i < radios.size(); i++) {
                            try {
                                // Each Radio becomes a Song from its name, stream_url and
                                // image_path, in list order; an entry that throws is skipped.
                                sList.songArrayList.add(new Song(radios.get(i).name,radios.get(i).stream_url,radios.get(i).image_path));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        PrefUtils.setSongsPlayList(sList, context);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MyTask task=new MyTask();
                    Log.e("song position",""+position);
                    // sList.songArrayList holds one entry per row of radios, so index
                    // position is in range for a row that was just tapped.
                    Log.e("song name",""+sList.songArrayList.get(position).file_mp3_link);
                    // Set before the task starts because onPostExecute reads this static to build
                    // the intent.
                    MainActivity.currentPosition = position;
                    // The tapped station's stream_url, which is stored as the Song's
                    // file_mp3_link, is the URL MyTask probes.
                    task.execute(sList.songArrayList.get(position).file_mp3_link);
                }
            });
            return rowView;
        }
    }




    // checking for broken Url
    private class MyTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Replaces the shared progressDialog field, so onPostExecute dismisses this dialog
            // rather than the list-loading one.
            progressDialog =new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading song...");
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {


            Boolean b = false;
            try {
                // This static setting applies to every HttpURLConnection in the process, so a
                // redirecting stream returns its 3xx code instead of 200.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con =
                        (HttpURLConnection) new URL(params[0]).openConnection();
                // HEAD asks only for the status line and headers, not the stream body.
                con.setRequestMethod("HEAD");
                System.out.println(con.getResponseCode());
                // Only an HTTP 200 counts as reachable; a malformed URL or network failure leaves
                // b false.
                b = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
            }
            catch (Exception e) {
                e.printStackTrace();

            }

            return b;
        }
        @Override
        protected void onPostExecute(Boolean bResponse) {
            progressDialog.dismiss();

            // Both branches open MusicPlayerActivity with the same position extra, so the probe's
            // result only delays the launch until the dialog is dismissed.
            if(bResponse) {
                Intent i = new Intent(context, MusicPlayerActivity.class);
                i.putExtra("position", MainActivity.currentPosition);
                context.startActivity(i);
            }
            else
            {
                Intent i = new Intent(context, MusicPlayerActivity.class);
                i.putExtra("position", MainActivity.currentPosition);
                context.startActivity(i);
            }


        }


    }
}
