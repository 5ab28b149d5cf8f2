/*
 * Downscales and center-crops an image file to a target size and writes the result as a JPEG into
 * a cache directory. fixCrop reads only the bounds to pick a power-of-two sample size from the
 * height, decodes at that reduced size, and crops with ThumbnailUtils. It then hands the bitmap to
 * saveCropBitmap, which writes wcache.jpg by default and returns its absolute path, or null if the
 * write fails.
 */
package com.velralio.velralio.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WallpaperUtils {
    public static String saveCropBitmap(File cacheDir, Bitmap bmp) {
        return saveCropBitmap(cacheDir, bmp, "wcache.jpg");
    }

    public static String saveCropBitmap(File cacheDir, Bitmap bmp, String filename) {
        File file = new File(cacheDir, filename);

        // Any earlier file with this name is removed, so the new JPEG replaces it.
        file.delete();

        FileOutputStream out = null;

        try {
            out = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Doubles the sample size while half the height divided by it stays at or above reqHeight. For
     * example, height 4000 and reqHeight 1000 give 2 and then 4, and the loop stops because 2000/4
     * is 500, so decoding yields about 1000 rows.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight) {
        final int height = options.outHeight;

        int inSampleSize = 1;
        if (height > reqHeight) {
            final int halfHeight = height / 2;

            while ((halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static String fixCrop(File cacheDir, String path, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, height);
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        bmp = ThumbnailUtils.extractThumbnail(bmp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return saveCropBitmap(cacheDir, bmp);
    }
}
