/*
 * Background job that picks a wallpaper, downloads it with each side capped at 4096 pixels,
 * records the download and sets it as the home or lock screen wallpaper. doWork drives the run.
 * getFonId chooses the source from the "switch_from" preference, and the API supplies the image
 * details. saveFile fetches the image only when it is not already in the save folder.
 * onPostExecute then optionally crops it and hands the path to a wallpaper task. Errors caught in
 * doWork and getFonId are recorded to Crashlytics, and the run still reports success, so
 * WorkManager does not retry it.
 */
package com.velralio.velralio.JobServices;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.Favorite;
import com.velralio.velralio.DomainModel.FonFull;
import com.velralio.velralio.GlobalContext;
import com.velralio.velralio.Repositories.DownloadsRepository;
import com.velralio.velralio.Repositories.FavoriteRepository;
import com.velralio.velralio.Tasks.SetWallpaperLockTask;
import com.velralio.velralio.Tasks.SetWallpaperTask;
import com.velralio.velralio.Utils.SavePath;
import com.velralio.velralio.Utils.WallpaperUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class ChangeWallpaperWorker extends Worker {

    private SharedPreferences prefs;
    /**
     * Upper bound in pixels for either side of the requested image.
     */
    private Integer maxSize;
    private DisplayMetrics metrics;

    public ChangeWallpaperWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        maxSize = 4096;
        prefs = GlobalContext.GetSharedPreferences();
        // Screen size from the system metrics is used by the "fix" crop in onPostExecute.
        metrics = Resources.getSystem().getDisplayMetrics();
    }

    private Boolean isWiFi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    /**
     * Sends a media-scan request so that the downloaded file shows up in the device gallery.
     */
    private void GalleryAddPic(String mCurrentPhotoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getApplicationContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Returns null when no wallpaper can be found, and doWork then ends without changing anything.
     * "favorite", the default, uses the server favorites when signed in and otherwise a random
     * locally stored favorite. "catalog" uses a random stored catalog id. Any other value takes
     * the first item of the unfiltered list.
     */
    private Integer getFonId() {
        String from = prefs.getString("switch_from", "favorite");

        if (from.equals("favorite")) {
            if (GlobalContext.IsAuth()) {
                try {
                    // Takes the first entry of the first page of favorites, not a random one.
                    return VelraLioApi.GetFavorite(GlobalContext.GetUser().id, 1, "?").get(0).id;
                }
                catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    return null;
                }
            }

            FavoriteRepository favoriteRepository = new FavoriteRepository(getApplicationContext());

            try {
                favoriteRepository.open();
                Favorite favorite = favoriteRepository.getRandom();

                if(favorite == null) {
                    return null;
                }

                return favorite.getFonId();
            }
            finally {
                // Closing in finally releases the repository even when getRandom throws or finds
                // nothing.
                favoriteRepository.close();
            }
        }

        if (from.equals("catalog")) {
            Set<String> Catalogs = prefs.getStringSet("catalog", new HashSet<>());
            List<String> list = new ArrayList<>(Catalogs);
            // Shuffling and then taking the first element picks a random catalog. An empty set
            // makes list.get(0) throw, which the catch below turns into null.
            Collections.shuffle(list);

            try {
                // Stored catalog ids must parse as integers. A non-numeric id throws here and is
                // caught like a failed request.
                return VelraLioApi.GetList(1, "?", "", Integer.parseInt(list.get(0))).get(0).id;
            }
            catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                return null;
            }
        }

        try {
            return VelraLioApi.GetList(1, "?", "", null).get(0).id;
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

    /**
     * Only HTTP 200 is accepted. Any other code throws with the response message, so this returns
     * true or throws. A download that breaks off leaves no file behind, so the next run fetches it
     * again instead of taking the partial file.
     */
    private boolean saveFile(String url, File destinationFile) throws Exception {
        // A new client is built for each download, with 30-second connect, write and read
        // timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "YandexImages")
                .build();

        try (Response response = client.newCall(request).execute()) {

            if(response.code() != 200) {
                throw new Exception(response.message());
            }

            try (BufferedSink sink = Okio.buffer(Okio.sink(destinationFile))) {
                sink.writeAll(response.body().source());
            } catch (Exception ex) {
                destinationFile.delete();
                throw ex;
            }
        }
        return true;
    }

    /**
     * Called directly from doWork on the worker thread. In "fix" mode the image is first cropped
     * to the screen size, and a null crop result stops the wallpaper change. The
     * auto_switch_on_lock preference then chooses between the lock-screen task and the home-screen
     * task.
     */
    protected void onPostExecute(String path) {
        if (path == null) {
            return;
        }

        String set_type = prefs.getString("auto_switch_set_type", "scroll");
        if (set_type.equals("fix")) {
            path = WallpaperUtils.fixCrop(getApplicationContext().getCacheDir(), path, metrics.widthPixels, metrics.heightPixels);
            if (path == null) {
                return;
            }
        }

        if (GlobalContext.GetSharedPreferences().getBoolean("auto_switch_on_lock", false)) {
            new SetWallpaperLockTask(WallpaperManager.getInstance(getApplicationContext())).execute(path);
        } else {
            new SetWallpaperTask(WallpaperManager.getInstance(getApplicationContext()), GlobalContext.GetSharedPreferences()).execute(path);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Integer fonId = getFonId();

        if (fonId == null) {
            return Result.success();
        }

        try {
            FonFull fon = VelraLioApi.Get(fonId);


            // Examples: 8192x4096 is landscape, so the width is capped and the size becomes
            // 4096x2048. 3000x6000 has its height capped, giving 2048x4096. 5000x5000 takes the
            // width branch and becomes 4096x4096. Images within the limit keep their own size.
            String nsize = fon.width+"x"+fon.height;
            // Если горизонтальная или квадратная, то фиксируем ширину
            if (fon.width > maxSize && fon.width >= fon.height) {
                nsize = maxSize+"x"+Math.round(maxSize*fon.height/fon.width);
            }
            // Фиксируем высоту
            else if (fon.height > maxSize)
            {
                nsize = Math.round(maxSize*fon.width/fon.height)+"x"+maxSize;
            }

            // The size string replaces the "-x-" placeholder in the original-image URL.
            String url = fon.img_or.replace("-x-", nsize);

            // The file name comes from the slug. An image already saved under that name is reused
            // without any network access or WiFi check.
            File destinationFile = new File(new SavePath(getApplicationContext()).GetPath(), fon.slug + (".jpg"));
            if (!destinationFile.exists()) {
                // The WiFi-only setting applies only when a download is actually needed.
                if (prefs.getBoolean("auto_switch_wifi", false) && !isWiFi()) {
                    return Result.success();
                }

                if (!saveFile(url, destinationFile)) {
                    return Result.success();
                }

                GalleryAddPic(destinationFile.getAbsolutePath());

                DownloadsRepository downloadsRepository = new DownloadsRepository(getApplicationContext());
                try {
                    downloadsRepository.open();
                    // Records the wallpaper id together with the local path of the new file.
                    downloadsRepository.create(fon.id, destinationFile.getAbsolutePath());
                } finally {
                    downloadsRepository.close();
                }
            }

            // Reached for both newly downloaded and already present files.
            onPostExecute(destinationFile.getAbsolutePath());

        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return Result.success();
    }
}
