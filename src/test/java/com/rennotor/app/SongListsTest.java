/*
 * Checks the paged lists of MainActivity's tabs against MusicApi: browsing fills pages of 20 to
 * the end, the reload item starts over, pages reach PrefUtils so a new activity shows them at
 * once, and the featured tab pages and caches apart from browse.
 */
package com.rennotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.fragments.BrowseMusicFragment;
import com.rennotor.app.fragments.FeaturedSongsListFragment;
import com.rennotor.stub.MusicApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongListsTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    private static RecyclerView list(MainActivity activity, Class<? extends android.support.v4.app.Fragment> page) {
        return AppRun.page(activity, page).getView().findViewById(R.id.listWinners);
    }

    @Test
    public void browsePagesToTheEndShowingEverySongAndAgainAfterReload() throws Exception {
        MainActivity activity = AppRun.startMain();
        final RecyclerView list = list(activity, BrowseMusicFragment.class);
        MusicApi.failNext(1);
        // 46 rows are 45 songs and the footer: pages -1, 0 and 1 bring 20, 20 and 5, and total is
        // (45 + 19) / 20 - 2 = 1. One 503 must not stop the paging.
        AppRun.scrollToEnd(list, 46);
        assertEquals("Emeka Obi - Love 45", ((TextView) AppRun.row(list, 44).findViewById(R.id.txtSongTitle)).getText().toString());
        assertEquals("No more songs", ((TextView) AppRun.row(list, 45).findViewById(R.id.footerText)).getText().toString());
        assertEquals(1, PrefUtils.getSongsList(activity).lastProductId);

        // Reload must go back to the first page of 20 songs plus one row, and paging must reach
        // all 46 rows again.
        shadowOf(activity).clickMenuItem(R.id.ic_relaod);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        AppRun.scrollToEnd(list, 46);
    }

    @Test
    public void cachedSongsOutliveARestartOfTheActivity() throws Exception {
        MainActivity first = AppRun.startMain();
        AppRun.scrollToEnd(list(first, BrowseMusicFragment.class), 46);
        first.finish();

        // Rows are counted at once, with no wait, so they must come from the stored list.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(46, list(second, BrowseMusicFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void featuredSongsFillPageAndAreCached() throws Exception {
        MainActivity activity = AppRun.startMain();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        final RecyclerView list = list(activity, FeaturedSongsListFragment.class);
        AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        String title = ((TextView) AppRun.row(list, 0).findViewById(R.id.txtSongTitle)).getText().toString();
        assertEquals("Chiamaka - Dance 2", title);
        MusicApi.failNext(1);
        AppRun.scrollToEnd(list, 25);
        // The featured cache holds 25 songs while the browse cache keeps its first 20, so the tabs
        // store apart.
        assertEquals(25, PrefUtils.getFSongsList(activity).songArrayList.size());
        assertTrue(PrefUtils.getSongsList(activity).songArrayList.size() == 20);
    }
}
