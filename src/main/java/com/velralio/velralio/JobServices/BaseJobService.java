package com.velralio.velralio.JobServices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers shared by the background notification work.
 */
public class BaseJobService {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Downloads and decodes the image at url. Runs synchronously, so call it off the main thread.
     * Throws when the server does not answer 200 or the body is not an image.
     */
    public static Bitmap getBitmap(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.code() != 200) {
                throw new IOException("Image request failed: " + response.code() + " " + url);
            }

            try (InputStream stream = response.body().byteStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + url);
                }
                return bitmap;
            }
        }
    }
}
