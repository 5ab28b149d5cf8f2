// Stands in for the site's image storage: a JPEG of the asked size in the colour of the wallpaper, avatar,
// catalog or collection (a left-to-right shade of that colour).
package com.velralio.stub;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class Images {
    static final int MAX = 8192;

    /** The last few images, as ranged downloads ask for the same one several times. */
    private static final Map<String, byte[]> cache = new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 8;
        }
    };

    static byte[] jpeg(String hex, int w, int h) throws IOException {
        String key = hex + ":" + w + "x" + h;
        synchronized (cache) {
            if (cache.containsKey(key)) return cache.get(key);
        }
        int rgb = Integer.parseInt(hex.replace("#", ""), 16);
        // One row is drawn and every row of the raster reads it (scanline stride 0), so the pixels of
        // even an 8192x8192 image take a few KB.
        byte[] row = new byte[w * 3];
        for (int x = 0; x < w; x++) {
            double k = 1 - 0.35 * x / Math.max(1, w - 1);
            row[3 * x] = (byte) ((rgb >> 16 & 255) * k);
            row[3 * x + 1] = (byte) ((rgb >> 8 & 255) * k);
            row[3 * x + 2] = (byte) ((rgb & 255) * k);
        }
        WritableRaster raster = Raster.createWritableRaster(new ComponentSampleModel(DataBuffer.TYPE_BYTE, w, h, 3, 0,
                new int[]{0, 1, 2}), new DataBufferByte(row, row.length), null);
        ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
                Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        BufferedImage image = new BufferedImage(cm, raster, false, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        byte[] bytes = out.toByteArray();
        synchronized (cache) {
            cache.put(key, bytes);
        }
        return bytes;
    }
}
