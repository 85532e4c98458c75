/*
 * Starts MainActivity against the MusicApi server, prints the title, the tab labels and the title
 * and artist of each browse row laid out on screen, and saves a PNG of the whole window.
 */
package com.rennotor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennotor.app.fragments.BrowseMusicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app: `mvn -q test -Dtest=StartApp` (not named *Test, so a plain `mvn test` skips it).
 * Runs the music API stand-in, opens MainActivity, prints the home screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.setUp();
        MainActivity activity = AppRun.startMain();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder("APP STARTED: " + activity.getTitle() + "\nTabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) shown.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        RecyclerView list = AppRun.page(activity, BrowseMusicFragment.class).getView().findViewById(R.id.listWinners);
        // getChildCount covers only rows laid out on screen, while the count printed at the end
        // comes from the adapter and includes every loaded row and the footer.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.txtSongTitle);
            TextView artist = (TextView) row.findViewById(R.id.txtArtistName);
            // Rows without a song title view are skipped; the artist is read only when a title
            // exists.
            if (title != null) shown.append("\n  ").append(title.getText()).append(" / ").append(artist.getText());
        }
        View decor = activity.getWindow().getDecorView();
        // The window must already be laid out, since createBitmap throws on a zero width or
        // height; native graphics mode makes draw give real pixels.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/start.png");
        // target/screenshots may not exist yet, so it is made before the stream opens.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println(shown + "\nRows in the list, footer included: " + list.getAdapter().getItemCount()
                + "\nScreenshot: " + out.getAbsolutePath());
    }
}
