package com.rennotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rennotor.app.custom.PrefUtils;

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

    private static SearchActivity search(String keyword) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText(keyword);
        return activity;
    }

    @Test
    public void aKeywordLoadsMatchingSongsAndScrollingLoadsMore() throws Exception {
        SearchActivity activity = search("Ada okoro");
        activity.findViewById(R.id.imgSearch).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.listWinners);
        AppRun.idleUntil(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Ada Okoro - Home 10", ((TextView) AppRun.row(list, 0).findViewById(R.id.txtSongTitle)).getText().toString());

        ((EditText) activity.findViewById(R.id.etSearch)).setText(" - ");
        ((EditText) activity.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        AppRun.row(list, 18);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 40);
        AppRun.row(list, 38);
        AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 44);
    }

    @Test
    public void noMatchShowsNoSongsAndABlankKeywordSendsNothing() throws Exception {
        SearchActivity blank = search("   ");
        blank.findViewById(R.id.imgSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        SearchActivity activity = search("no such song");
        activity.findViewById(R.id.imgSearch).performClick();
        AppRun.idleUntil(() -> activity.findViewById(R.id.llNoSongs).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.listWinners).getVisibility());
    }

    @Test
    public void randomSongsReloadWithTheirFabAndEveryThirdOpeningAsksForAnAd() throws Exception {
        MainActivity main = AppRun.startMain();
        MainActivity.llSurpriseMe.performClick();
        RecyclerView first = randomList(main);
        assertEquals(1, PrefUtils.getAdCounter(main));

        main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.fab).performClick();
        RecyclerView second = randomList(main);
        assertNotSame(first.getAdapter(), second.getAdapter());
        assertEquals(2, PrefUtils.getAdCounter(main));

        search("");
        assertEquals(0, PrefUtils.getAdCounter(main));
    }

    private static RecyclerView randomList(MainActivity main) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.listWinners);
        AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        return list;
    }
}
