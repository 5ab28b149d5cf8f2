/*
 * Changes the device wallpaper as a background job. onStartJob captures the shared preferences and
 * screen metrics, then starts ChangeWallpaperTask. On a worker thread the task picks a wallpaper
 * id according to the "switch_from" preference, fetches its details, and downloads a size-limited
 * image unless it is already on disk. Back on the main thread it optionally crops the image to the
 * screen and hands it to the home-screen or lock-screen wallpaper task. Every path ends in
 * jobFinished, which asks for a reschedule only when no image path could be produced.
 */
package com.velralio.velralio.JobServices;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.JobParameters;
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

public class ChangeWallpaperJobService extends BaseJobService {

    /**
     * Upper bound in pixels for the longer side of the image requested from the server;
     * doInBackground scales the other side by the same ratio.
     */
    private Integer maxSize = 4096;

    /**
     * Screen size captured in onStartJob; only the "fix" crop in onPostExecute reads it.
     */
    private DisplayMetrics metrics;
    /**
     * Assigned in onStartJob before the task starts, so the background thread always sees a
     * non-null value.
     */
    private SharedPreferences prefs;
    /**
     * Kept so onStopJob can cancel the running download.
     */
    private AsyncTask changeWallpaperTask;


    /**
     * True when the Wi-Fi network reports a connection; doInBackground consults it only when the
     * Wi-Fi-only preference is on and the image still has to be downloaded.
     */
    private Boolean isWiFi(){
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnected();
    }

    /**
     * Broadcasts a media-scanner request for the saved file so that gallery apps list the new
     * image.
     */
    private void GalleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        this.getApplicationContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Returning true tells the dispatcher that work continues asynchronously; ChangeWallpaperTask
     * must call jobFinished later.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        prefs = GlobalContext.GetSharedPreferences();
        metrics = Resources.getSystem().getDisplayMetrics();
        changeWallpaperTask = new ChangeWallpaperTask(jobParameters).execute();
        return true;
    }

    /**
     * Returning true asks the dispatcher to run the job again after it was stopped mid-way.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (changeWallpaperTask != null)
            changeWallpaperTask.cancel(true);
        return true;
    }

    /**
     * Produces the absolute path of the wallpaper file in doInBackground, or null on any failure,
     * and applies it in onPostExecute.
     */
    private class ChangeWallpaperTask extends AsyncTask<Void, Void, String>{

        private JobParameters job;

        public ChangeWallpaperTask(JobParameters job){
            this.job = job;
        }

        /**
         * Any status other than 200 throws with the server message, so it never returns false.
         * Each timeout is 30 seconds. A download that breaks off leaves no file behind.
         */
        private boolean saveFile(String url, File file) throws Exception {
            // A fresh client is built for each download, with its own connect, write and read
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
            // try-with-resources closes the response, and with it the body stream, on every exit
            // path.
            try (Response response = client.newCall(request).execute()) {
                if (response.code() == 200) {
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        // Streams the body straight into the file instead of holding the whole
                        // image in memory.
                        sink.writeAll(response.body().source());
                    } catch (Exception ex) {
                        file.delete();
                        throw ex;
                    }
                    return true;
                }
                else
                    throw new Exception(response.message());
            }
        }

        /**
         * Returns a wallpaper id from the source chosen in "switch_from", or null when nothing is
         * available or the API call fails.
         */
        private Integer getFonId(){
            // A missing preference falls back to the favorites source.
            String switchFrom = ChangeWallpaperJobService.this.prefs.getString("switch_from", "favorite");
            if (switchFrom.equals("favorite")){
                if (GlobalContext.IsAuth()){
                    try{
                        // Takes the first entry of page 1 of the signed-in user's server-side
                        // favorites; an empty page makes get(0) throw, which becomes null.
                        return VelraLioApi.GetFavorite(GlobalContext.GetUser().id, 1, "?").get(0).id;
                    }catch (Exception ex){
                        Crashlytics.logException(ex);
                        return null;
                    }
                }
                else{
                    FavoriteRepository favoriteRepository = new FavoriteRepository(getApplicationContext());
                    try{
                        favoriteRepository.open();
                        // Signed-out users draw a random favorite from the local store, and null
                        // means there are none.
                        Favorite favorite = favoriteRepository.getRandom();
                        if (favorite == null)
                            return null;
                        return favorite.getFonId();
                    }finally {
                        favoriteRepository.close();
                    }
                }
            }
            else if (switchFrom.equals("catalog")){
                Set<String> tags = ChangeWallpaperJobService.this.prefs
                        .getStringSet("catalog", new HashSet<String>());
                List<String> list = new ArrayList<>(tags);
                // Shuffling and then taking the first element picks one saved catalog tag at
                // random, which must parse as an integer.
                Collections.shuffle(list);
                try{
                    // An empty tag set makes list.get(0) throw inside the try, so the method logs
                    // it and returns null.
                    return VelraLioApi.GetList(1, "?", "", Integer.parseInt(list.get(0))).get(0).id;
                }catch (Exception ex){
                    Crashlytics.logException(ex);
                    return null;
                }
            }
            else {
                try {
                    // Any other "switch_from" value takes the first item of the unfiltered list.
                    return VelraLioApi.GetList(1, "?", "", null).get(0).id;
                }catch (Exception ex){
                    Crashlytics.logException(ex);
                    return null;
                }
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            Integer id = getFonId();
            if (id == null)
                return null;
            try {
                FonFull fon = VelraLioApi.Get(id);
                // Defaults to the full resolution, for example "1080x1920" when neither side
                // exceeds maxSize.
                String subUrl = fon.width + "x" + fon.height;
                // Scale the larger side down to maxSize, keeping the aspect ratio
                if (fon.width > maxSize && fon.width >= fon.height){
                    // Example: 8192x4096 gives 4096*4096/8192 = 2048, so the request is
                    // "4096x2048".
                    float scaledHeight = fon.height * maxSize / fon.width;
                    subUrl = maxSize + "x" + Math.round(scaledHeight);
                }else if (fon.height > maxSize){
                    // Example: 3000x6000 gives 3000*4096/6000 = 2048, so the request is
                    // "2048x4096".
                    float scaledWidth = fon.width * maxSize / fon.height;
                    subUrl = Math.round(scaledWidth) + "x" + maxSize;
                }
                // The "-x-" marker in the original-image URL is replaced by the chosen size.
                String url = fon.img_or.replace("-x-", subUrl);
                File file = new File(new SavePath(ChangeWallpaperJobService.this
                        .getApplicationContext()).GetPath(), fon.slug + ".jpg");
                // A file already saved under this slug is reused as is, with no download and no
                // Wi-Fi check.
                if(!file.exists()){
                    // With the Wi-Fi-only preference on and no Wi-Fi connection, the run yields
                    // null and onPostExecute asks for a retry.
                    if (ChangeWallpaperJobService.this.prefs.getBoolean("auto_switch_wifi", false)
                            && !isWiFi())
                        return null;
                    if(saveFile(url, file)){
                        GalleryAddPic(file.getAbsolutePath());
                        // Records the wallpaper id and file path as a download; the finally block
                        // closes the repository even if create throws.
                        DownloadsRepository repository = new DownloadsRepository(getApplicationContext());
                        try{
                            repository.open();
                            repository.create(fon.id, file.getAbsolutePath());
                        }finally {
                            repository.close();
                        }
                    }
                    else
                        return null;
                }
                // Any exception from the API, the download or the repository is logged and turns
                // into null below.
                return file.getAbsolutePath();
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (path == null){
                // No image this time, so the job is rescheduled.
                jobFinished(this.job, true);
                return;
            }
            // "scroll" is the default and uses the file as downloaded; "fix" first crops it to the
            // screen's pixel size.
            String setType = ChangeWallpaperJobService.this.prefs.getString("auto_switch_set_type", "scroll");
            if (setType.equals("fix")) {
                path = WallpaperUtils.fixCrop(path, metrics.widthPixels, metrics.heightPixels);
                if (path == null){
                    // A failed crop ends the job without a retry.
                    jobFinished(this.job, false);
                    return;
                }
            }
            // Lock-screen wallpaper needs API 24 (N) or later; on older devices, or with the
            // preference off, the home-screen task runs instead.
            if(GlobalContext.GetSharedPreferences().getBoolean("auto_switch_on_lock", false)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SetWallpaperLockTask setWallpaper = new SetWallpaperLockTask(WallpaperManager
                        .getInstance(getApplicationContext())) {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        // The job ends without a retry whatever the returned Boolean says.
                        jobFinished(ChangeWallpaperTask.this.job, false);
                    }
                };
                setWallpaper.execute(path);
            }
            else{
                SetWallpaperTask setWallpaper = new SetWallpaperTask(WallpaperManager
                        .getInstance(getApplicationContext()), GlobalContext.GetSharedPreferences()) {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        jobFinished(ChangeWallpaperTask.this.job, false);
                    }
                };
                setWallpaper.execute(path);
            }
        }
    }
}
