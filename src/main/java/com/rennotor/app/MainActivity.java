/*
 * Hosts the app's two top-level screens in main_content and switches between them with the two
 * bottom-bar layouts, marking the chosen one black and the other dark grey. Both click handlers
 * and the first start go through show, so the bar colour and the shown fragment always change
 * together. The options menu adds a search entry that opens SearchActivity. currentPosition is a
 * process-wide static that the playback service also reads and advances.
 */
package com.rennotor.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.rennotor.app.fragments.HomeFragment;
import com.rennotor.app.fragments.RandomSongsFragment;

/**
 * The start: shows HomeFragment or RandomSongsFragment in main_content, chosen with the bottom bar.
 * currentPosition is the play position that every list sets and the player reads.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Index into the stored play list; ForegroundService steps it and wraps it round the list's
     * ends.
     */
    public static int currentPosition;
    public static LinearLayout llHome, llSurpriseMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        llHome = (LinearLayout) findViewById(R.id.llHome);
        llSurpriseMe = (LinearLayout) findViewById(R.id.llSurpriseMe);
        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle(R.string.app_name);
                show(llHome, llSurpriseMe, HomeFragment.newInstance());
            }
        });
        llSurpriseMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(llSurpriseMe, llHome, RandomSongsFragment.newInstance("", ""));
            }
        });
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // held, and replacing it here would build a second one.
        if (savedInstanceState == null) {
            show(llHome, llSurpriseMe, HomeFragment.newInstance());
        }
    }

    private void show(LinearLayout chosen, LinearLayout other, Fragment fragment) {
        // parseColor gives full alpha, so the chosen layout ends up 0xff000000 and the other
        // 0xff2c2829.
        chosen.setBackgroundColor(Color.parseColor("#000000"));
        other.setBackgroundColor(Color.parseColor("#2c2829"));
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment, "").commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
