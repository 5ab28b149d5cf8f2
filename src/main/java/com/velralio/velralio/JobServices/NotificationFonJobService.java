/*
 * Shows a high-priority notification for a single wallpaper. The job extras supply an index into
 * the notification_types string array, which becomes the title, and the wallpaper id. GetFonTask
 * loads the wallpaper details and large image on a worker thread. On the main thread it builds a
 * big-picture notification that opens WallpaperActivity with a one-item list. It posts the
 * notification, reports an analytics event and then finishes the job. A failed load ends the job
 * with a reschedule request.
 */
package com.velralio.velralio.JobServices;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.JobParameters;
import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.FonFull;
import com.velralio.velralio.R;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.WallpaperActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.UUID;

public class NotificationFonJobService extends BaseJobService {

    /**
     * Kept so onStopJob can cancel the load.
     */
    private AsyncTask getFonTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Missing extras read as 0, which selects the first title and wallpaper id 0.
        Integer typeID = jobParameters.getExtras().getInt("typeID");
        Integer fonID = jobParameters.getExtras().getInt("fonID");
        String[] notificationTypes = getResources().getStringArray(R.array.notification_types);
        // An index past the end of the titles array ends the job immediately with no work started;
        // returning false means jobFinished is never called.
        if (typeID >= notificationTypes.length)
            return false;
        // The selected title string is passed to the task because onPostExecute uses it as the
        // notification title.
        getFonTask = new GetFonTask(jobParameters,this.getApplicationContext(), notificationTypes[typeID]).execute(fonID);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks for a retry after an early stop.
        if (getFonTask != null)
            getFonTask.cancel(true);
        return true;
    }

    /**
     * Returns the wallpaper details paired with the img_big bitmap, or null when either step
     * fails.
     */
    private class GetFonTask extends AsyncTask<Integer, Void, Pair<FonFull, Bitmap>>{

        private JobParameters job;
        private Context ctx;
        private String title;

        public GetFonTask(JobParameters job, Context ctx, String title){
            this.job = job;
            this.ctx = ctx;
            this.title = title;
        }

        @Override
        protected Pair<FonFull, Bitmap> doInBackground(Integer... ints) {
            try{
                FonFull fon = VelraLioApi.Get(ints[0]);
                Bitmap bitmap = getBitmap(fon.img_big);
                return new Pair<>(fon, bitmap);
            }catch (Exception ex){
                Crashlytics.logException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Pair<FonFull, Bitmap> fonFullBitmapPair) {
            if (fonFullBitmapPair == null){
                // Nothing was posted, so the job is rescheduled.
                jobFinished(this.job, true);
                return;
            }

            FonFull fon = fonFullBitmapPair.first;
            Bitmap image = fonFullBitmapPair.second;

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this.ctx, getString(R.string.default_notification_channel_id))
                            .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(String.format(ctx.getString(R.string.notification_wallpaper),
                                fon.created_by.username, fon.width, fon.height))
                        .setLargeIcon(image)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(image))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true);

            ArrayList<Quads> fons = new ArrayList<>();
            // WallpaperActivity receives a one-item list built from the id, the big image URL, the
            // first color prefixed with "#" and nsize.
            fons.add(new Quads(fon.id, fon.img_big, "#" + fon.colors.get(0).color, fon.nsize));

            Intent resultIntent = new Intent(this.ctx, WallpaperActivity.class);
            // A fresh random UUID is generated for each notification.
            resultIntent.putExtra("bag_hash", UUID.randomUUID().toString());
            resultIntent.putExtra("items", fons);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.ctx);
            // Adds WallpaperActivity's declared parents beneath it, so Back leads to the parent
            // screen.
            stackBuilder.addParentStack(WallpaperActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT means a newer notification rewrites the
            // extras of the pending intent from an older one.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) this.ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel has to exist on API 26 and later before the notification can appear;
            // creating it again has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Id 0 is shared with NotificationCollectionJobService, so each post replaces the
            // other's notification.
            mNotificationManager.notify(0, mBuilder.build());

            YandexMetrica.reportEvent("NotificationFonSend");

            // Success ends the job without a reschedule.
            jobFinished(this.job, false);
        }
    }
}
