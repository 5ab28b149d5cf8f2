/*
 * Tests the page's download button, which fetches the wallpaper through FileDownloader into the
 * shared Documents folder and records its path in DownloadsRepository. The helpers prepare the
 * host before a screen opens: storage permission, FileDownloader's service bound in the same
 * process and, when a test needs it, free disk space. Other helpers find a page's fragment, wait
 * for its size label, tap its button and read back a recorded path. The tests cover a full
 * download with a repeat tap, the 4096 cap on the size requested, files already on disk, and a
 * download that fails.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.velralio.velralio.DomainModel.Download;
import com.velralio.velralio.Repositories.DownloadsRepository;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.Utils.SavePath;
import com.velralio.velralio.Utils.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class WallpaperDownloadTest extends ServerTest {

    /** WallpaperActivity on these wallpapers; host's part: storage permission, FileDownloader's service bound in-process. */
    static WallpaperActivity open(int... ids) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One service per JVM: in one process it shares FileDownloader's message flow with the app's side.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            // Registering this service's binder for SeparateProcessService's component makes any
            // binding to that component return this Robolectric-built instance.
            FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        }
        ArrayList<Quads<Integer, String, String, String>> items = new ArrayList<>();
        // Only the id differs between items; the three strings are the same for each.
        for (int id : ids) items.add(new Quads<>(id, "", "#336699", ""));
        // setup takes the activity through create, start and resume, with the list passed in the
        // "items" extra.
        return Robolectric.buildActivity(WallpaperActivity.class,
                new Intent(app, WallpaperActivity.class).putExtra("items", items)).setup().get();
    }

    /** Host's part: Robolectric's disk reports no free space until told, and FileDownloader checks it. */
    static void freeSpace() {
        // Registers the Documents directory as 100000 blocks in all, with all of them free and
        // available.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), 100000, 100000, 100000);
    }

    static WallpaperFragment page(WallpaperActivity activity, int i) {
        return (WallpaperFragment) ((ViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(i);
    }

    /** Page i's size label once its wallpaper has loaded. */
    static String size(WallpaperActivity activity, int i) {
        WallpaperFragment page = page(activity, i);
        // Waits for both the fragment's view and a non-empty label, so a later tap finds the
        // button.
        waitFor("wallpaper page " + i, () -> page.getView() != null && ((TextView) page.getView().findViewById(R.id.size)).length() > 0);
        return ((TextView) page.getView().findViewById(R.id.size)).getText().toString();
    }

    static void tapDownload(WallpaperActivity activity, int i) {
        page(activity, i).getView().findViewById(R.id.download_wallpaper).performClick();
    }

    static String recorded(int fonId) {
        // Opens its own repository around a single lookup, and returns null when the wallpaper has
        // no record.
        DownloadsRepository downloads = new DownloadsRepository(RuntimeEnvironment.getApplication());
        downloads.open();
        Download download = downloads.getById(fonId);
        downloads.close();
        return download == null ? null : download.getPath();
    }

    @Test
    public void downloadSavesTheCappedImageRecordsItAndASecondTapSaysAlreadyDownloaded() throws Exception {
        WallpaperActivity activity = open(103);
        // The page has to have loaded before the tap, and free space is registered before
        // FileDownloader checks it.
        size(activity, 0);
        freeSpace();
        tapDownload(activity, 0);
        String done = activity.getString(R.string.download_complite);
        waitFor("the download", () -> done.equals(ShadowToast.getTextOfLatestToast()));

        // The request asks for the capped size in the image path.
        assertTrue(server.log().contains("GET /img/fon/103/4096x2304/red-sports-car-103.jpg"));
        File file = new File(new SavePath(activity).GetPath(), "red-sports-car-103.jpg");
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "VelraLio"),
                file.getParentFile());
        // The saved file is the full image at that size, in Documents/VelraLio, and its absolute
        // path is what the repository recorded.
        assertEquals(4096, ImageIO.read(file).getWidth());
        assertEquals(2304, ImageIO.read(file).getHeight());
        assertEquals(file.getAbsolutePath(), recorded(103));

        // The repeat tap needs no wait: the already-downloaded toast is the latest one right after
        // the click.
        tapDownload(activity, 0);
        assertEquals(activity.getString(R.string.download_already), ShadowToast.getTextOfLatestToast());
    }

    /** getRash: the longer side over 4096 becomes 4096, the other keeps the ratio; the label shows it. */
    @Test
    public void downloadSizeIsCappedAt4096OnTheLongerSide() {
        WallpaperActivity activity = open(105, 144, 124);
        // 6000 is the longer side, so it becomes 4096, and the width becomes 4500 × 4096 / 6000 =
        // 3072.
        assertTrue(size(activity, 0).startsWith("3072x4096 | "));  // 4500x6000
        // Here 7680 becomes 4096, and the width becomes 4320 × 4096 / 7680 = 2304.
        assertTrue(size(activity, 1).startsWith("2304x4096 | "));  // 4320x7680: wider than 4096, but taller
        assertTrue(size(activity, 2).startsWith("4096x4096 | "));  // at the cap
    }

    /** IsFileExists records a file already on disk or mends a record's path; a failed download toasts. */
    @Test
    public void aFileOnDiskIsRecordedAndAFailedDownloadToasts() throws Exception {
        WallpaperActivity activity = open(105, 144, 124);
        String dir = new SavePath(activity).GetPath();
        // Two empty files are put in the save folder: 105 gets no record, and 144 gets a record
        // whose path is elsewhere.
        assertTrue(new File(dir, "orange-planet-105.jpg").createNewFile());
        assertTrue(new File(dir, "silver-stream-144.jpg").createNewFile());
        DownloadsRepository downloads = new DownloadsRepository(activity);
        downloads.open();
        downloads.create(144, "/moved/silver-stream-144.jpg");
        // Waits for the third page to load before any tap.
        size(activity, 2);

        tapDownload(activity, 0);
        // A file already on disk counts as downloaded: the tap toasts and records the file's path.
        assertEquals(activity.getString(R.string.download_already), ShadowToast.getTextOfLatestToast());
        assertEquals(new File(dir, "orange-planet-105.jpg").getAbsolutePath(), recorded(105));
        tapDownload(activity, 1);
        // The existing record for 144 is mended in place, so there are still only two records.
        assertEquals(new File(dir, "silver-stream-144.jpg").getAbsolutePath(), recorded(144));
        assertEquals(2, downloads.getAll().size());
        downloads.close();

        // No free space on the disk: FileDownloader fails and the page says so.
        tapDownload(activity, 2);
        String error = activity.getString(R.string.download_error);
        waitFor("the failed download", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // This test never registers free space; no record is left for 124 and no file is written.
        assertNull(recorded(124));
        assertFalse(new File(dir, "purple-nebula-124.jpg").exists());
    }
}
