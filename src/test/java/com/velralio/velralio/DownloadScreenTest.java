/*
 * Exercises the downloads screen end to end. It seeds the downloads repository with three rows,
 * only two of which have files on disk, and opens the screen with the intent the main drawer
 * starts. It then checks that only wallpapers whose files exist are fetched and shown, and that
 * the row without a file is dropped. Finally it removes both tiles and checks that each removal
 * deletes the file and the repository row, and that it asks the content resolver to delete the
 * matching media entry. The empty view should then be visible.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.View;

import com.velralio.velralio.Repositories.DownloadsRepository;
import com.velralio.velralio.Utils.SavePath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

public class DownloadScreenTest extends ServerTest {

    @Test
    public void showsLocalDownloadsWithFilesAndRemoveDeletesFileRowAndMediaEntry() throws Exception {
        String dir = new SavePath(RuntimeEnvironment.getApplication()).GetPath();
        File sunset = new File(dir, "sunset-over-the-lake-101.jpg"), mecha = new File(dir, "mecha-in-the-rain-104.jpg");
        // The && stops at the first file that already exists, so a file left over from an earlier
        // run fails here before anything else runs.
        assertTrue(sunset.createNewFile() && mecha.createNewFile());
        DownloadsRepository downloads = new DownloadsRepository(RuntimeEnvironment.getApplication());
        downloads.open();
        downloads.create(101, sunset.getAbsolutePath());
        downloads.create(106, new File(dir, "tiny-cat-106.jpg").getAbsolutePath()); // its file is gone
        downloads.create(104, mecha.getAbsolutePath());
        downloads.close();

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
                FavoriteScreenTest.fromDrawer(R.id.menu_downloads)).setup().get();
        // Two tiles, not three, because the row for 106 has no file and is left out of both the
        // request and the grid.
        waitFor("the downloads", () -> FavoriteScreenTest.grid(activity).getItemCount() == 2);
        assertTrue(server.log().contains("GET /api/mobile/fon/ids/?ids=104,101"));
        assertEquals("104,101", FavoriteScreenTest.ids(activity));
        downloads.open();
        // Loading the screen has also deleted the repository row whose file was missing.
        assertNull(downloads.getById(106));

        // Robolectric's fake MediaStore keeps files under its own root only (it sets _data itself), so it
        // can hold no entry for this file; the test takes it out and reads the app's delete from the resolver.
        ShadowContentResolver.registerProviderInternal("media", null);
        // The grid shows 104 before 101, so position 0 is the mecha file.
        FavoriteScreenTest.remove(activity, 0);
        assertFalse(mecha.exists());
        assertNull(downloads.getById(104));
        // With the media provider unregistered the delete is only recorded, so the first recorded
        // statement is the app's own, matching by file path in the DATA column.
        ShadowContentResolver.DeleteStatement media = shadowOf(activity.getContentResolver()).getDeleteStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getUri());
        assertEquals(MediaStore.Images.ImageColumns.DATA + "=?", media.getWhere());
        assertArrayEquals(new String[]{mecha.getPath()}, media.getSelectionArgs());
        assertEquals("101", FavoriteScreenTest.ids(activity));

        // Only 101 is left, and it is now at position 0.
        FavoriteScreenTest.remove(activity, 0);
        assertFalse(sunset.exists());
        assertTrue(downloads.getAll().isEmpty());
        downloads.close();
        // With no rows left the screen switches to its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
    }
}
