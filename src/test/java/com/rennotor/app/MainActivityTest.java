/*
 * Checks, under Robolectric, the main screen's bottom bar, its four home tabs and the options menu
 * against the music API that AppRun starts. Each test begins from AppRun.setUp and a launched
 * MainActivity whose first Songs rows have loaded, then drives clicks and pager moves and waits on
 * the main looper for lists that fill asynchronously.
 */
package com.rennotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.rennotor.app.fragments.BrowseMusicFragment;
import com.rennotor.app.fragments.FeaturedSongsListFragment;
import com.rennotor.app.fragments.HomeFragment;
import com.rennotor.app.fragments.RadioFragment;
import com.rennotor.app.fragments.RandomSongsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        // Resets static state, such as loaded flags and the shared player, that would otherwise
        // carry over between tests in one JVM.
        AppRun.setUp();
    }

    private static int color(View view) {
        // A background set with setBackgroundColor is a ColorDrawable, so its colour compares as
        // an ARGB int.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Test
    public void startShowsHomeWithFourTabsThatEachFill() throws Exception {
        MainActivity activity = AppRun.startMain();
        assertTrue(shown(activity) instanceof HomeFragment);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // parseColor gives full alpha, so #000000 reads back as 0xff000000 and #2c2829 as
        // 0xff2c2829.
        assertEquals(0xff000000, color(MainActivity.llHome));
        assertEquals(0xff2c2829, color(MainActivity.llSurpriseMe));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // HomeFragment's offscreen limit of 3 creates all four pages up front, but each still
        // fills asynchronously, so the test waits instead of asserting at once.
        pager.setCurrentItem(1);
        final RecyclerView featured = AppRun.page(activity, FeaturedSongsListFragment.class).getView().findViewById(R.id.listWinners);
        // The Featured tab is expected to hold 20 rows and the Radio tab 4 stations.
        AppRun.idleUntil(() -> featured.getAdapter() != null && featured.getAdapter().getItemCount() == 20);
        pager.setCurrentItem(3);
        final ListView radio = AppRun.page(activity, RadioFragment.class).getView().findViewById(R.id.lvProfiles);
        AppRun.idleUntil(() -> radio.getAdapter() != null && radio.getAdapter().getCount() == 4);
        pager.setCurrentItem(2);
        assertTrue(AppRun.page(activity, com.rennotor.app.fragments.ManagePlayListFragment.class).getView().isShown());
    }

    @Test
    public void surpriseMeAndFabOpenRandomSongsAndHomeGoesBack() throws Exception {
        MainActivity activity = AppRun.startMain();
        MainActivity.llSurpriseMe.performClick();
        // Fragment transactions commit asynchronously, so the looper is idled before main_content
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof RandomSongsFragment);
        // The Surprise me handler sets no title itself, yet this title is expected once the random
        // screen shows.
        assertEquals("Random 20 Songs", activity.getTitle().toString());
        assertEquals(0xff000000, color(MainActivity.llSurpriseMe));
        assertEquals(0xff2c2829, color(MainActivity.llHome));

        MainActivity.llHome.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(0xff000000, color(MainActivity.llHome));

        // The floating button on the Songs page leads to the same random screen and marks Surprise
        // me as chosen.
        AppRun.page(activity, BrowseMusicFragment.class).getView().findViewById(R.id.fab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof RandomSongsFragment);
        assertEquals(0xff000000, color(MainActivity.llSurpriseMe));
    }

    /** The menu as the action bar builds it again for the page shown. */
    private static boolean reloadShown(MainActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // onPreparePanel lets the shown fragments adjust the menu, as the action bar does before
        // showing it.
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(R.id.ic_relaod).isVisible();
    }

    @Test
    public void menuOpensSearchAndReloadShowsOnlyOnSongsAndFetchesTheFirstPageAgain() throws Exception {
        MainActivity activity = AppRun.startMain();
        assertTrue(reloadShown(activity));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // On the Featured tab the reload item is expected to be hidden.
        assertFalse(reloadShown(activity));
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);

        shadowOf(activity).clickMenuItem(R.id.action_search);
        // The search item is handled by MainActivity itself and starts SearchActivity.
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        final RecyclerView list = AppRun.page(activity, BrowseMusicFragment.class).getView().findViewById(R.id.listWinners);
        // The old adapter is kept to tell a rebuilt list from the one first loaded.
        RecyclerView.Adapter before = list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.ic_relaod);
        // Reload must swap in a new adapter of 21 rows and leave the stored song list with
        // lastProductId -1.
        AppRun.idleUntil(() -> list.getAdapter() != before && list.getAdapter().getItemCount() == 21
                && com.rennotor.app.custom.PrefUtils.getSongsList(activity).lastProductId == -1);
    }
}
