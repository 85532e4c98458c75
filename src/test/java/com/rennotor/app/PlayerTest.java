/*
 * Checks playback end to end: a play tap on a song or station row leads to MusicPlayerActivity,
 * whose start request AppRun.runServices hands to ForegroundService, and then the screen, the
 * shared player and the notification are compared. Every media source reports 180,000 ms, so times
 * and seek targets are fixed. Each test starts from a launched MainActivity whose Songs tab has
 * its first rows.
 */
package com.rennotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennotor.app.custom.PrefUtils;
import com.rennotor.app.fragments.BrowseMusicFragment;
import com.rennotor.app.fragments.RadioFragment;
import com.rennotor.app.notification.ForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity main;
    private ActivityController<MusicPlayerActivity> playerController;

    @Before
    public void setUp() throws Exception {
        AppRun.setUp();
        main = AppRun.startMain();
    }

    /** Taps play on a song row and opens the screen that the check of its link leads to. */
    private MusicPlayerActivity playSong(int position) throws Exception {
        RecyclerView list = AppRun.page(main, BrowseMusicFragment.class).getView().findViewById(R.id.listWinners);
        AppRun.row(list, position).findViewById(R.id.imgPlay).performClick();
        return openPlayer();
    }

    private MusicPlayerActivity openPlayer() throws Exception {
        // The player opens only after the row's link has been checked, which happens
        // asynchronously, so the test waits for the started activity.
        AppRun.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the very intent the app sent, so it sees whatever the app put
        // in it.
        playerController = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        // Delivers the service requests queued while the screen was created.
        AppRun.runServices();
        return playerController.get();
    }

    private static String text(MusicPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int icon(MusicPlayerActivity player) {
        // getCreatedFromResId tells which drawable resource the play/pause image was last set
        // from.
        return shadowOf(((ImageView) player.findViewById(R.id.imgPlayPause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playButtonOpensThePlayerOnThatSongInTheForeground() throws Exception {
        MusicPlayerActivity player = playSong(2);
        // Playing from the Songs tab stores its 20 loaded rows as the play list and the tapped
        // index, 2, as the position; the third row's title and artist then show.
        assertEquals(20, PrefUtils.getSongsPlayList(main).songArrayList.size());
        assertEquals(2, MainActivity.currentPosition);
        assertEquals("Kola Ade - Lagos Nights 3", text(player, R.id.txtTitle));
        assertEquals("Kola Ade", text(player, R.id.txtArtist));
        assertTrue(ForegroundService.mediaPlayer.isPlaying());
        // 180,000 ms is 3 minutes, shown as 3:00 once the duration reaches the screen.
        AppRun.idleUntil(() -> text(player, R.id.txtEndTime).equals("3:00"));

        ForegroundService service = AppRun.runServices();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("AUDIO: Kola Ade - Lagos Nights 3", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void aLinkThatDoesNotAnswerShowsNoSongFound() throws Exception {
        RecyclerView list = AppRun.page(main, BrowseMusicFragment.class).getView().findViewById(R.id.listWinners);
        // Row 11 is expected to have a link that does not answer, so a dialog shows instead of the
        // player.
        AppRun.row(list, 11).findViewById(R.id.imgPlay).performClick();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No song found", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // No player screen may start for such a row.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nextPreviousPauseAndSeekDriveTheServiceAndTheScreenFollows() throws Exception {
        MusicPlayerActivity player = playSong(5);
        // Each button press queues a service intent that runServices delivers: next takes the
        // position from 5 to 6, and the two prevs below take it from 6 to 4.
        player.findViewById(R.id.imgNext).performClick();
        AppRun.runServices();
        assertEquals(6, MainActivity.currentPosition);
        assertEquals("Rhythm & Blues 7", text(player, R.id.txtTitle));
        // A song with no artist is expected to show Unknown.
        assertEquals("Unknown", text(player, R.id.txtArtist));

        player.findViewById(R.id.imgPrevious).performClick();
        player.findViewById(R.id.imgPrevious).performClick();
        AppRun.runServices();
        assertEquals(4, MainActivity.currentPosition);
        assertEquals("Emeka Obi - Higher 5", text(player, R.id.txtTitle));

        player.findViewById(R.id.imgPlayPause).performClick();
        // The icon flips to play on the tap itself, before the service has paused, and stays so
        // after the broadcast.
        assertEquals(R.drawable.play, icon(player));
        AppRun.runServices();
        assertFalse(ForegroundService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(player));
        player.findViewById(R.id.imgPlayPause).performClick();
        assertEquals(R.drawable.pause, icon(player));
        AppRun.runServices();
        assertTrue(ForegroundService.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon(player));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        seekBar.setProgress(50);
        // onStopTrackingTouch is called by hand, as at the end of a real drag; progress 50 is
        // expected to land within a second after 90,000 ms, half of 180,000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        int position = ForegroundService.mediaPlayer.getCurrentPosition();
        assertTrue(position + " ms", position >= 90_000 && position < 91_000);
    }

    @Test
    public void reopenedWithoutPositionThePlayerShowsWhatIsPlaying() throws Exception {
        MusicPlayerActivity player = playSong(3);
        player.findViewById(R.id.imgClose).performClick();
        assertTrue(player.isFinishing());
        // Running the rest of the lifecycle lets the closed screen unregister its receiver and
        // stop refreshing.
        playerController.pause().stop().destroy();
        // The closed screen no longer listens for song changes nor refreshes its times.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("UPDATESEEKBAR"))
                .contains(player.broadcastReceiver));
        ((TextView) player.findViewById(R.id.txtEndTime)).setText("");
        // Half a second of looper time would reveal any periodic time update by refilling the
        // blanked end time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", text(player, R.id.txtEndTime));

        // Built with no intent, the player is expected to show what is already playing, index 3,
        // rather than start anything new.
        MusicPlayerActivity again = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        AppRun.runServices();
        assertEquals("Zainab - Mama 4", text(again, R.id.txtTitle));
        assertEquals(R.drawable.pause, icon(again));
        assertEquals(3, MainActivity.currentPosition);
    }

    @Test
    public void aStationPlaysAndNextMovesToTheNextStation() throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        final ListView stations = AppRun.page(main, RadioFragment.class).getView().findViewById(R.id.lvProfiles);
        AppRun.idleUntil(() -> stations.getAdapter() != null && stations.getAdapter().getCount() == 4);
        // A ListView creates its row views only on layout, so it is measured and laid out by hand
        // before a row is read.
        stations.measure(0, 0);
        stations.layout(0, 0, 480, 800);
        stations.getChildAt(1).findViewById(R.id.imgPlay).performClick();
        MusicPlayerActivity player = openPlayer();
        assertEquals("Highlife Radio", text(player, R.id.txtTitle));

        // After station 1, next plays station 2, since the play list is now the 4 stations.
        player.findViewById(R.id.imgNext).performClick();
        AppRun.runServices();
        assertEquals("Gospel Hour", text(player, R.id.txtTitle));
        assertEquals(4, PrefUtils.getSongsPlayList(RuntimeEnvironment.getApplication()).songArrayList.size());
    }
}
