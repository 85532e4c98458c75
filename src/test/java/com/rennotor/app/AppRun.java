package com.rennotor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennotor.app.fragments.BrowseMusicFragment;
import com.rennotor.app.fragments.FeaturedSongsListFragment;
import com.rennotor.app.notification.ForegroundService;
import com.rennotor.stub.MusicApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the host does for a run of the app here: the music API stand-in on this machine, media
 * that the player can open, a fresh process's statics, and the service started on request.
 */
final class AppRun {
    private static ServiceController<ForegroundService> service;

    static void setUp() throws Exception {
        MusicApi.start();
        MusicApi.failNext(0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
        BrowseMusicFragment.isFragmentLoaded = false;
        FeaturedSongsListFragment.isFragmentLoaded = false;
        ForegroundService.mediaPlayer = null;
        MainActivity.currentPosition = 0;
        service = null;
    }

    /** Volley and AsyncTask answer on their own threads and post to the main looper: pump it. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    /** Starts the app as its launcher does and waits for the first song rows. */
    static MainActivity startMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = page(activity, BrowseMusicFragment.class).getView().findViewById(R.id.listWinners);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return activity;
    }

    static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type);
    }

    /** The row view at a position of a RecyclerView, scrolled into view. */
    static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scrolls to the end, and back to the top and down again while a page fails, until the list
     * stops growing at the expected size.
     */
    static void scrollToEnd(RecyclerView list, int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (list.getAdapter().getItemCount() < expected && System.currentTimeMillis() < end) {
            row(list, 0);
            row(list, list.getAdapter().getItemCount() / 2);
            row(list, list.getAdapter().getItemCount() - 2);
        }
        assertEquals(expected, list.getAdapter().getItemCount());
    }

    /** Hands the intents sent with startService to one running ForegroundService, as Android does. */
    static ForegroundService runServices() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(ForegroundService.class).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service == null ? null : service.get();
    }
}
