/*
 * Tests SetWallpaperActivity, an editor that shows an image file, previews filters into a cache
 * file, shares the image in effect through "Set as", and sets a crop of what the view shows as the
 * wallpaper. editor() opens it and waits until the image is displayed, drawing the first frame by
 * hand. setAs presses the third bottom button and returns the inner attach intent. wallpaper reads
 * the bitmap held for a screen, and release moves a seek bar and calls its stop-tracking callback.
 * Several tests make a write fail by creating a directory at the cache file's path.
 */
package com.velralio.velralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.velralio.velralio.Utils.SavePath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class SetWallpaperTest extends ServerTest {

    /** The editor once its image is shown. */
    static SetWallpaperActivity editor(Intent intent) {
        // The wait has two stages: first until the source image's width is known, then, after one
        // drawn frame, until the loading indicator is gone.
        SetWallpaperActivity editor = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        SubsamplingScaleImageView image = editor.findViewById(R.id.imageView);
        // getSWidth is the decoded source width and stays 0 until the file has been read.
        waitFor("the file's size", () -> image.getSWidth() > 0);
        // Host's part: Robolectric draws no frames, and the view starts its first layer in onDraw.
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
        // imageLoad becoming GONE is the sign that the image is actually on screen.
        waitFor("the image", () -> editor.findViewById(R.id.imageLoad).getVisibility() == View.GONE);
        return editor;
    }

    /** The editor on a JPEG made here. */
    static SetWallpaperActivity editorOnLocalFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local.jpg");
        // A blank 90x160 JPEG written here. defColor blue becomes the colour overlay's starting
        // colour, as the filter test checks.
        ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return editor(new Intent(RuntimeEnvironment.getApplication(), SetWallpaperActivity.class)
                .putExtra("fileName", file.getAbsolutePath()).putExtra("defColor", Color.BLUE));
    }

    /** "Set as": the chooser's inner ACTION_ATTACH_DATA intent. */
    static Intent setAs(SetWallpaperActivity editor) {
        ((ViewGroup) editor.findViewById(R.id.bottom_buttons)).getChildAt(2).performClick();
        // The chooser's EXTRA_INTENT is the ACTION_ATTACH_DATA intent; its data is the file
        // currently in effect and its type is image/jpeg.
        Intent chooser = shadowOf(editor).getNextStartedActivity(), attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_ATTACH_DATA + " image/jpeg",
                chooser.getAction() + " " + attach.getAction() + " " + attach.getType());
        return attach;
    }

    static Bitmap wallpaper(int which) {
        // Returns null for a screen that was never set, which the lock-screen checks rely on.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(which);
    }

    static void release(SeekBar bar, int progress) {
        // Changing progress in code does not call onStopTrackingTouch, so the listener's callback
        // is called directly.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void setButtonDownloadsOpensTheEditorAndSetsTheVisibleCrop() {
        WallpaperActivity page = WallpaperDownloadTest.open(102);
        WallpaperDownloadTest.size(page, 0);
        WallpaperDownloadTest.freeSpace();
        WallpaperDownloadTest.page(page, 0).getView().findViewById(R.id.set_wallpaper).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, because
        // getNextStartedActivity hands out each started intent only once.
        waitFor("the editor", () -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        // The download is stored as neon-street-102.jpg in SavePath's folder, and that path
        // reaches the editor as fileName.
        File file = new File(new SavePath(page).GetPath(), "neon-street-102.jpg");
        assertEquals(file.getAbsolutePath(), started[0].getStringExtra("fileName"));
        assertEquals(Color.parseColor("#e8a6be"), started[0].getIntExtra("defColor", 0)); // its last colour
        assertEquals(file.getAbsolutePath(), WallpaperDownloadTest.recorded(102));

        // With auto_switch on, opening the editor shows the autochange notice; its positive button
        // turns auto_switch off, and the set action stays visible.
        GlobalContext.GetSharedPreferences().edit().putBoolean("auto_switch", true).apply();
        SetWallpaperActivity editor = editor(started[0]);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.autochange_notice_message),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, so the preference change has been applied before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalContext.GetSharedPreferences().getBoolean("auto_switch", true));
        assertTrue(((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_set).isVisible());

        // With no filter applied, Set as shares the downloaded file itself as a file Uri.
        assertEquals(Uri.fromFile(file), setAs(editor).getData());

        shadowOf(editor).clickMenuItem(R.id.action_set);
        waitFor("the wallpaper", editor::isFinishing);
        assertEquals(editor.getString(R.string.set_wallpaper_suss), ShadowToast.getTextOfLatestToast());
        View image = editor.findViewById(R.id.imageView);   // what the view shows, not the file's 1080x1920
        // The home-screen bitmap has the view's width and height.
        assertEquals(image.getWidth() + "x" + image.getHeight(), wallpaper(WallpaperManager.FLAG_SYSTEM).getWidth() + "x"
                + wallpaper(WallpaperManager.FLAG_SYSTEM).getHeight());
        // set_on_lock is at its default here, and the lock screen gets a bitmap of the same width.
        assertEquals(image.getWidth(), wallpaper(WallpaperManager.FLAG_LOCK).getWidth());
    }

    /** GPUImage's filters can't render under Robolectric (no OpenGL ES): the path up to it is checked. */
    @Test
    public void filtersPreviewAndSaveCancelOrReset() throws Exception {
        SetWallpaperActivity editor = editorOnLocalFile();
        Uri original = setAs(editor).getData();
        ((ViewGroup) editor.findViewById(R.id.bottom_buttons)).getChildAt(1).performClick();
        // The bottom button at index 1 opens the filter panel.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageFilter).getVisibility());
        ViewGroup filters = editor.findViewById(R.id.imageFilterButtons);
        ViewGroup saveCancel = editor.findViewById(R.id.saveResetButton);
        // Each preview is written to buc.jpg in the cache dir, so the file appearing shows that a
        // filter has finished.
        File preview = new File(editor.getCacheDir(), "buc.jpg");

        // Colour overlay: the picker's red swatch, then the strength bar.
        filters.getChildAt(1).performClick();
        View colour = editor.findViewById(R.id.colorPicker);
        assertEquals(Color.BLUE, ((GradientDrawable) colour.getBackground()).getColor().getDefaultColor());
        colour.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View swatches = ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        waitFor("the picker", () -> swatches.getWidth() > 0);
        // The swatch view is treated as 12 columns of square cells. A touch at (half a cell, 2.5
        // cells) lands in the first column of the third row, which the assertion below shows to be
        // red.
        float cell = swatches.getWidth() / 12f;
        swatches.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell / 2, cell * 2.5f, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, ((GradientDrawable) colour.getBackground()).getColor().getDefaultColor());
        // Releasing the strength bar at 128 renders the colour overlay preview.
        release(editor.findViewById(R.id.seekBarA), 128);
        waitFor("the colour preview", preview::exists);

        // Save: the preview becomes the file in effect, shared through the FileProvider.
        saveCancel.getChildAt(1).performClick();
        // After saving, the reset button is fully opaque; 0.4, checked at the end, means there is
        // nothing to reset.
        assertEquals(1f, editor.findViewById(R.id.resetAll).getAlpha(), 0);
        Intent saved = setAs(editor);
        // After saving, Set as shares a FileProvider content Uri for buc.jpgsave.jpg in the cache
        // path, and grants the receiver read permission.
        assertEquals("content://com.velralio.velralio/cache/buc.jpgsave.jpg", saved.getData().toString());
        assertTrue((saved.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Blur and grayscale preview too; cancel drops the preview.
        for (int i : new int[]{2, 5}) {
            // buc.jpg is deleted first, so exists() reports this filter's own preview and not the
            // one before it.
            preview.delete();
            filters.getChildAt(i).performClick();
            // Blur, at index 2, renders when seekBar is released at 9; grayscale, at index 5,
            // renders as soon as it is clicked.
            if (i == 2) release(editor.findViewById(R.id.seekBar), 9);
            waitFor("preview " + i, preview::exists);
            // Cancel, at index 0, drops the preview and hides the save/cancel row.
            saveCancel.getChildAt(0).performClick();
            assertEquals(View.GONE, saveCancel.getVisibility());
        }
        // GPUImage's brightness, contrast, toon, sepia, invert and sketch: the app asks for each.
        for (int i : new int[]{3, 4, 6, 7, 8, 9}) {
            filters.getChildAt(i).performClick();
            // These filters can't render here, so the checks are limited to each button turning
            // fully opaque and, for indexes 3 and 4, the strength bar being released.
            assertEquals(1f, filters.getChildAt(i).getAlpha(), 0);
            if (i < 5) release(editor.findViewById(R.id.seekBar), 10);
        }
        // Each filter use logs a UseImageFilter event under the AppMetrica tag; the regex keeps
        // the name in front of "Transformation". The joined list must therefore follow the click
        // order: colour, blur, grayscale, then the six filters above.
        assertEquals("ColorFilter,Blur,Grayscale,BrightnessFilter,ContrastFilter,ToonFilter,SepiaFilter,InvertFilter,SketchFilter",
                ShadowLog.getLogsForTag("AppMetrica").stream().filter(l -> l.msg.startsWith("UseImageFilter"))
                        .map(l -> l.msg.replaceAll(".*\"name\":\"(\\w+)Transformation.*", "$1")).collect(Collectors.joining(",")));

        // Reset: back to the original file.
        editor.findViewById(R.id.resetAll).performClick();
        // Reset dims the button back to 0.4, and Set as shares the original Uri again.
        assertEquals(0.4f, editor.findViewById(R.id.resetAll).getAlpha(), 0);
        assertEquals(original, setAs(editor).getData());
    }

    /** A preview that can't be written leaves the image in effect as it was. */
    @Test
    public void aPreviewThatCannotBeWrittenLeavesTheImageInEffect() throws Exception {
        SetWallpaperActivity editor = editorOnLocalFile();
        Uri original = setAs(editor).getData();
        ((ViewGroup) editor.findViewById(R.id.bottom_buttons)).getChildAt(1).performClick();
        ViewGroup filters = editor.findViewById(R.id.imageFilterButtons);
        ViewGroup saveCancel = editor.findViewById(R.id.saveResetButton);
        File preview = new File(editor.getCacheDir(), "buc.jpg");

        // Creating a child inside buc.jpg makes buc.jpg a directory, so writing the preview there
        // fails.
        assertTrue(new File(preview, "taken").mkdirs());
        filters.getChildAt(5).performClick();
        // A log entry under the Crashlytics tag shows that the failed save has been reported.
        waitFor("the failed save", () -> !ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        // Saving after the failed preview keeps the original file in effect.
        saveCancel.getChildAt(1).performClick();
        assertEquals(original, setAs(editor).getData());
    }

    /** set_on_lock off sets the home screen only; a crop that can't be saved ends in a toast. */
    @Test
    public void setOnLockOffSetsHomeOnlyAndACropFailureToasts() throws Exception {
        GlobalContext.GetSharedPreferences().edit().putBoolean("set_on_lock", false).apply();
        SetWallpaperActivity editor = editorOnLocalFile();
        // The crop goes to wcache.jpg; a directory at that path makes the first attempt end in the
        // error toast, with the activity still open and no wallpaper set.
        File crop = new File(editor.getCacheDir(), "wcache.jpg");
        assertTrue(new File(crop, "taken").mkdirs());
        shadowOf(editor).clickMenuItem(R.id.action_set);
        assertEquals(editor.getString(R.string.set_wallpaper_err), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertNull(wallpaper(WallpaperManager.FLAG_SYSTEM));

        // Only the inner entry is removed, which leaves an empty wcache.jpg directory in place,
        // and the second attempt still succeeds.
        new File(crop, "taken").delete();
        shadowOf(editor).clickMenuItem(R.id.action_set);
        waitFor("the wallpaper", editor::isFinishing);
        assertEquals(editor.findViewById(R.id.imageView).getWidth(), wallpaper(WallpaperManager.FLAG_SYSTEM).getWidth());
        // With set_on_lock false, the lock screen is never given a bitmap.
        assertNull(wallpaper(WallpaperManager.FLAG_LOCK));
    }
}
