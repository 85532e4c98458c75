/*
 * Checks the per-row actions of the Songs tab: favourite, play from the favourites tab, download
 * and share. Each test starts from a launched MainActivity and the Songs list, taps buttons inside
 * scrolled-in rows and reads results from stored preferences, toasts, the shadowed DownloadManager
 * and started intents.
 */
package com.rennotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.fragments.BrowseMusicFragment;
import com.rennotor.app.fragments.ManagePlayListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
        main = AppRun.startMain();
        list = AppRun.page(main, BrowseMusicFragment.class).getView().findViewById(R.id.listWinners);
    }

    private static int icon(View row) {
        // Resource id the favourite image was created from; ic_minus marks a song already in the
        // favourites.
        return shadowOf(((ImageView) row.findViewById(R.id.imgFavourite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteButtonAddsAndThePlaylistTabListsAndRemovesIt() throws Exception {
        AppRun.row(list, 1).findViewById(R.id.imgFavourite).performClick();
        assertEquals("Song added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_minus, icon(AppRun.row(list, 1)));
        // Row 1 is expected to hold the song with id 2, now first in the stored favourites.
        assertEquals(2, PrefUtils.getFavorites(main).songArrayList.get(0).id);

        // A second MainActivity rebuilds the tabs, so the Playlist tab reads the favourites back
        // from storage.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) restarted.findViewById(R.id.viewPager)).setCurrentItem(2);
        ListView playlist = AppRun.page(restarted, ManagePlayListFragment.class).getView().findViewById(R.id.listWinners);
        assertEquals(1, playlist.getAdapter().getCount());
        // A ListView makes no child views until laid out, hence the manual measure and layout.
        playlist.measure(0, 0);
        playlist.layout(0, 0, 480, 800);
        View row = playlist.getChildAt(0);
        assertEquals(R.drawable.ic_minus, icon(row));
        row.findViewById(R.id.imgPlay).performClick();
        AppRun.idleUntil(() -> shadowOf(restarted).peekNextStartedActivity() != null);
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        // Playing from the favourites stores that one-song list as the play list.
        assertEquals(1, PrefUtils.getSongsPlayList(main).songArrayList.size());

        row.findViewById(R.id.imgFavourite).performClick();
        assertEquals("Song removed from playlist", ShadowToast.getTextOfLatestToast());
        // Removal is expected to shrink both the shown list and the stored favourites to 0.
        assertEquals(0, playlist.getAdapter().getCount());
        assertEquals(0, PrefUtils.getFavorites(main).songArrayList.size());
    }

    @Test
    public void downloadQueuesTheMp3UnderTheCleanedTitleAndReportsCompletion() throws Exception {
        AppRun.row(list, 2).findViewById(R.id.imgDownload).performClick();
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download tap queues exactly 1 request, read back below as id 0.
        assertEquals(1, shadowOf(manager).getRequestCount());
        long id = 0;
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().endsWith("/media/song3.mp3"));
        // The destination is URI-encoded, so it is decoded before matching the folder and the
        // title-based file name; LegacyStorageDownloadRequest lets a request target this public
        // folder.
        String destination = Uri.decode(shadowOf(request).getDestination().toString());
        assertTrue(destination, destination.endsWith("/9JA MELODY/Kola Ade - Lagos Nights 3.mp3"));

        // A completion broadcast for that id is expected to raise the completion toast.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Music Download Complete", ShadowToast.getTextOfLatestToast());

        // Each screen listens for completions once while it is there, and stops when it goes.
        shadowOf(main).clickMenuItem(R.id.ic_relaod);
        // Reloads, swaps tabs, opens Surprise me, taps the floating button of the screen shown and
        // returns Home, so screens are rebuilt or revisited and any extra registrations would pile
        // up.
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        MainActivity.llSurpriseMe.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.fab).performClick();
        MainActivity.llHome.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent completion = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // After all that, exactly 3 completion receivers are expected to be registered.
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(completion).size());
    }

    @Test
    public void shareOpensAChooserWithTheTitleAndTheStoreLink() throws Exception {
        AppRun.row(list, 0).findViewById(R.id.imgShare).performClick();
        // The share tap starts a chooser wrapping the send intent, whose text carries row 0's
        // title and the store link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download  Tunde Bello - Sunshine 1\n \n https://play.google.com/store/apps/details?id=com.rennotor.app",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
