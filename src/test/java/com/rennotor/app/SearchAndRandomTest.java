/*
 * Drives SearchActivity and MainActivity's random songs against the MusicApi server: the helpers
 * type a keyword and send it with the search image or the keyboard's search key, and each test
 * then hands AppRun.idleUntil a row count the list must reach. The counts follow MusicApi's pages
 * of 20 plus a row after them. The random test also follows PrefUtils' ad counter across openings
 * and checks that a song played just before leaving for home still opens MusicPlayerActivity.
 */
package com.rennotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.fragments.BrowseMusicFragment;
import com.rennotor.stub.MusicApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchAndRandomTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    /**
     * Only types the keyword; the caller chooses how the search is sent.
     */
    private static SearchActivity search(String keyword) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText(keyword);
        return activity;
    }

    /**
     * Reads a TextView of the row at position, with id picking the song title or the footer text.
     */
    private static String text(RecyclerView list, int position, int id) throws InterruptedException {
        return ((TextView) AppRun.row(list, position).findViewById(id)).getText().toString();
    }

    /** Searches with the keyboard's search key, as the user does for a second keyword. */
    private static void searchAgain(SearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(keyword);
        ((EditText) activity.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void oneMatchShowsThatSongThenTheFooterAndEachKeywordPagesToItsOwnEnd() throws Exception {
        SearchActivity activity = search("rhythm");
        // MusicApi matches the lowercased keyword against title and artist, and one song holds
        // rhythm, so two rows follow: that song and the footer.
        activity.findViewById(R.id.imgSearch).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.listWinners);
        AppRun.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Rhythm & Blues 7", text(list, 0, R.id.txtSongTitle));
        assertEquals("No more songs", text(list, 1, R.id.footerText));

        // Same list, so 21 is the new keyword's first 20 songs and the row after them.
        searchAgain(activity, " - ");
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        // One page request answers 503, and scrolling must still reach 45 rows.
        MusicApi.failNext(1);
        AppRun.scrollToEnd(list, 45);

        // A third keyword must start again from its own first page rather than add to the earlier
        // results.
        searchAgain(activity, "u");
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 21);
        // Bringing row 19 into view asks for the next page; u matches 23 songs, so page 0 brings 3
        // and the footer lands at index 23.
        AppRun.row(list, 19);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 24);
        assertEquals("No more songs", text(list, 23, R.id.footerText));
    }

    @Test
    public void aSearchLeavesTheSongsTabItsOwnList() throws Exception {
        MainActivity main = AppRun.startMain();
        // The search runs while MainActivity is open and is then closed, to show its results stay
        // out of the browse tab.
        SearchActivity activity = search("rhythm");
        activity.findViewById(R.id.imgSearch).performClick();
        AppRun.idleUntil(() -> ((RecyclerView) activity.findViewById(R.id.listWinners)).getAdapter() != null);
        activity.finish();

        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Moving away and back makes the songs tab show its list again, which must still be the
        // browse feed's first page, not the rhythm result.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        RecyclerView songs = AppRun.page(main, BrowseMusicFragment.class).getView().findViewById(R.id.listWinners);
        assertEquals(21, songs.getAdapter().getItemCount());
        assertEquals("Tunde Bello - Sunshine 1", text(songs, 0, R.id.txtSongTitle));
    }

    @Test
    public void noMatchShowsNoSongsAndABlankKeywordSendsNothing() throws Exception {
        // After the main looper is idled, no dialog may have opened, which the test takes as no
        // request sent.
        SearchActivity blank = search("   ");
        blank.findViewById(R.id.imgSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        SearchActivity activity = search("no such song");
        activity.findViewById(R.id.imgSearch).performClick();
        // No song holds this phrase, so the page comes back empty and the empty view must replace
        // the list.
        AppRun.idleUntil(() -> activity.findViewById(R.id.llNoSongs).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.listWinners).getVisibility());
    }

    @Test
    public void randomSongsReloadWithTheirFabAndEveryThirdOpeningAsksForAnAd() throws Exception {
        MainActivity main = AppRun.startMain();
        MainActivity.llSurpriseMe.performClick();
        RecyclerView first = randomList(main);
        // The first opening of random songs sets the ad counter to 1.
        assertEquals(1, PrefUtils.getAdCounter(main));

        main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.fab).performClick();
        RecyclerView second = randomList(main);
        // The fab must reload by setting a new adapter rather than refilling the old one.
        assertNotSame(first.getAdapter(), second.getAdapter());
        assertEquals(2, PrefUtils.getAdCounter(main));

        // Opening search is the third opening, after which the counter is back at 0.
        search("");
        assertEquals(0, PrefUtils.getAdCounter(main));

        // Play, then leave for the home screen while the link is still being checked.
        int row = text(second, 0, R.id.txtSongTitle).contains("Shine 12") ? 1 : 0;
        // Row 1 is used when row 0 is the song titled with Shine 12, so that song is never the one
        // played.
        AppRun.row(second, row).findViewById(R.id.imgPlay).performClick();
        MainActivity.llHome.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        AppRun.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Idles the main looper so the fragment swap completes, then waits for the 20 songs
     * random_music_list.php returns, with no footer row.
     */
    private static RecyclerView randomList(MainActivity main) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.listWinners);
        AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        return list;
    }
}
