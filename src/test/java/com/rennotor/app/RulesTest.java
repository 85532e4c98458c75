/*
 * Checks three app rules after AppRun.setUp: the song lists kept through PrefUtils stay apart,
 * GetServiceCall hands either the response body or the failure to the callbacks an anonymous
 * subclass overrides, and MusicPlayerActivity's time helpers count whole seconds.
 */
package com.rennotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.rennotor.app.custom.AppConstants;
import com.rennotor.app.custom.GetServiceCall;
import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.model.SongList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
    }

    @Test
    public void storedListsAreKeptApartAndAClearedOneReadsAsNothing() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Nothing has been stored in this test yet, so the browse list reads as null.
        assertNull(PrefUtils.getSongsList(context));
        SongList songs = new SongList();
        songs.songArrayList = new ArrayList<>();
        songs.lastProductId = 1;
        PrefUtils.setSongsList(songs, context);
        // The same object goes into the browse and play lists, so clearing the play list must
        // leave the browse copy; the featured list, never set, reads as null too.
        PrefUtils.setSongsPlayList(songs, context);
        PrefUtils.clearSongsPlayList(context);
        assertNull(PrefUtils.getSongsPlayList(context));
        assertNull(PrefUtils.getFSongsList(context));
        assertEquals(1, PrefUtils.getSongsList(context).lastProductId);
    }

    @Test
    public void aServiceCallHandsOnTheBodyOrTheFailure() throws Exception {
        // Slot 0 takes the radio call's outcome and slot 1 the unknown endpoint's, so the calls
        // may finish in either order before idleUntil's condition holds.
        final String[] result = new String[2];
        new GetServiceCall(AppConstants.ONLINE_RADIO, GetServiceCall.TYPE_JSONOBJECT) {
            public void response(String response) { result[0] = response; }
            public void error(VolleyError error) { result[0] = "error"; }
        }.call();
        new GetServiceCall(AppConstants.BASE_URL + "no_such_api.php", GetServiceCall.TYPE_JSONOBJECT) {
            public void response(String response) { result[1] = response; }
            // A 404 reaches the error callback with its networkResponse, and the MusicApi handler
            // answers any name it doesn't know with 404.
            public void error(VolleyError error) { result[1] = "error " + error.networkResponse.statusCode; }
        }.call();
        AppRun.idleUntil(() -> result[0] != null && result[1] != null);
        // MusicApi serializes each station with name first, so the body opens with the first
        // station; the body doubles as the failure message.
        assertTrue(result[0], result[0].startsWith("{\"radioArrayList\":[{\"name\":\"Lagos Talk FM\""));
        assertEquals("error 404", result[1]);
    }

    @Test
    public void playerTimesAndProgressAreWholeSeconds() {
        // Built with new rather than through Robolectric, so only its plain helper methods are
        // used.
        MusicPlayerActivity player = new MusicPlayerActivity();
        assertEquals("1:05", player.milliSecondsToTimer(65_000));
        // 3,725,000 ms is 1 h 2 min 5 s; only seconds are padded to two digits.
        assertEquals("1:2:05", player.milliSecondsToTimer(3_725_000));
        assertEquals(50, player.getProgressPercentage(90_500, 180_000));
        // 25 percent of 200,500 ms would be 50,125, so 50,000 shows the duration is cut to 200
        // whole seconds first.
        assertEquals(50_000, player.progressToTimer(25, 200_500));
    }
}
