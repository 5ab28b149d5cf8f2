/*
 * Runs the app against the API server at base_url's port, reusing one that already answers there
 * or starting ApiServer on that port. It then prints the toolbar title, the tabs with the selected
 * one marked, and the size labels of the Best grid's tiles on screen. It draws the decor view to
 * target/main-screen.png, printing the error instead of failing if drawing can't be done, and
 * stops the server only if this run started it.
 */
package com.velralio.velralio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velralio.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: runs the app under Robolectric against the API stand-in on base_url's port
 * (starting it when nothing listens there), waits for the Best tab's grid and prints the screen.
 * Surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMainScreen {

    @Test
    public void show() throws Exception {
        // The app's configured base URL supplies the host and port to probe.
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url));
        ApiServer server = null;
        // A successful connection means something is already listening, so nothing is started; a
        // refused connection throws IOException, and the server is started on that port.
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            System.out.println("API stand-in already running on " + url);
        } catch (IOException e) {
            server = ApiServer.start(url.getPort());
            System.out.println("API stand-in started on " + server.baseUrl());
        }

        // visible() attaches the window, which gives the decor view a size for the drawing below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ServerTest.waitFor("the Best grid", () -> MainScreenTest.bestGrid(activity).getAdapter().getItemCount() > 0);
        RecyclerView grid = MainScreenTest.bestGrid(activity);
        TabLayout tabs = activity.findViewById(R.id.tabs);

        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (i == tabs.getSelectedTabPosition() ? "  (selected)" : ""));
        }
        List<String> sizes = new ArrayList<>();
        // Only views attached as the grid's children are read, so the list covers tiles on screen
        // and may be shorter than the adapter's count; children without a size view are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView size = grid.getChildAt(i).findViewById(R.id.size);
            if (size != null) {
                sizes.add(size.getText().toString());
            }
        }
        System.out.println("Tiles in the Best grid: " + grid.getAdapter().getItemCount() + ", shown: " + sizes);

        // Any Throwable, errors included, is caught, so a host where native drawing fails still
        // finishes with the text output.
        try {
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/main-screen.png");
        } catch (Throwable t) {
            System.out.println("Native graphics could not draw the screen here: " + t);
        }
        // server is non-null only when this run started it, so a server that was already running
        // is left alone.
        if (server != null) {
            server.stop();
        }
    }
}
