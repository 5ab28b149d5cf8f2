/*
 * Shows a grid of recent wallpapers and refreshes it once a second while the screen is visible,
 * with menu items to pause and restart the refresh. A Timer drives the refresh, and each tick is
 * posted to the UI thread, since the timer task runs on a background thread. The pause flag
 * records the user's choice so onResume restarts the timer only if the user had not paused.
 */
package com.velralio.velralio;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.velralio.velralio.Builders.LastWallpaperGrid;

import io.appmetrica.analytics.AppMetrica;

import java.util.Timer;
import java.util.TimerTask;

public class OnAirActivity extends BaseActivity {
    Timer timer;
    boolean pause;
    LastWallpaperGrid wallpaperGrid;
    Menu menu;

    private void createTimer(){
        timer = new Timer();
        // No initial delay, then a refresh every 1000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wallpaperGrid.Refresh();
                    }
                });
            }
        },0,1000);

    }
    private void removeTimer(){
        // A cancelled Timer cannot be rescheduled, so createTimer always builds a new one.
        timer.cancel();
        timer.purge();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        wallpaperGrid = new LastWallpaperGrid(findViewById(R.id.grid_linear), this, GlideApp.with(this)).Build();
        AppMetrica.reportEvent("OnAirActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onair, menu);
        // Kept so each menu handler can show the opposite item.
        this.menu = menu;
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_pause:
                item.setVisible(false);
                menu.findItem(R.id.action_start).setVisible(true);
                removeTimer();
                pause=true;
                return true;
            case R.id.action_start:
                item.setVisible(false);
                menu.findItem(R.id.action_pause).setVisible(true);
                // Cancelling first keeps at most one timer running, and cancelling an already
                // cancelled Timer has no effect.
                removeTimer();
                createTimer();
                pause = false;
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops refreshes while the screen is not visible.
        removeTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts false, so the first resume starts the timer.
        if(!pause)
        createTimer();
    }
}
