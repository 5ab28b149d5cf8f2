/*
 * Shows a high-priority notification announcing a collection, using the id passed in the job
 * extras. GetCollectionTask loads the collection and its cover bitmap on a worker thread. On the
 * main thread it builds a big-picture notification that opens CollectionActivity with a back
 * stack. It posts the notification, reports an analytics event and then finishes the job. A failed
 * load ends the job with a reschedule request and posts nothing.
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
import com.velralio.velralio.CollectionActivity;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.R;
import com.yandex.metrica.YandexMetrica;

public class NotificationCollectionJobService extends BaseJobService {

    /**
     * Kept so onStopJob can cancel the load.
     */
    private AsyncTask getCollectionTask;

    /**
     * A missing "collectionID" extra reads as 0. Returning true means the task will call
     * jobFinished later.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Integer collectionID = jobParameters.getExtras().getInt("collectionID");
        getCollectionTask = new GetCollectionTask(jobParameters,this.getApplicationContext()).execute(collectionID);
        return true;
    }

    /**
     * Returning true asks for the job to be retried after an early stop.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if (getCollectionTask != null)
            getCollectionTask.cancel(true);
        return true;
    }

    /**
     * Returns the collection paired with its cover bitmap, or null when either step fails.
     */
    private class GetCollectionTask extends AsyncTask<Integer, Void, Pair<Collection, Bitmap>>{

        private JobParameters job;
        private Context ctx;

        public GetCollectionTask(JobParameters job, Context ctx){
            this.job = job;
            this.ctx = ctx;
        }

        @Override
        protected Pair<Collection, Bitmap> doInBackground(Integer... ints) {
            try{
                // The collection must be fetched first, because its img field supplies the bitmap
                // source.
                Collection collection = VelraLioApi.GetCollection(ints[0]);
                Bitmap bitmap = getBitmap(collection.img);
                return new Pair<>(collection, bitmap);
            }catch (Exception ex){
                Crashlytics.logException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Pair<Collection, Bitmap> collectionBitmapPair) {
            if (collectionBitmapPair == null){
                // Nothing was posted, so the job is rescheduled.
                jobFinished(this.job, true);
                return;
            }

            Collection collection = collectionBitmapPair.first;
            Bitmap image = collectionBitmapPair.second;

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The channel id given here must match the channel created below for API 26 and later,
            // or the notification is not shown there.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this.ctx, getString(R.string.default_notification_channel_id))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(ctx.getString(R.string.notification_new_collection))
                            .setContentText(collection.name)
                            .setLargeIcon(image)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(image))
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setSound(defaultSoundUri)
                            .setAutoCancel(true);

            Intent resultIntent = new Intent(this.ctx, CollectionActivity.class);
            // The whole collection object travels as an extra, so CollectionActivity does not need
            // to fetch it again.
            resultIntent.putExtra("collection", collection);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.ctx);
            // Adds CollectionActivity's declared parents beneath it, so Back from the notification
            // returns to the parent screen.
            stackBuilder.addParentStack(CollectionActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a newer
            // notification overwrites the extras of an older one.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) this.ctx
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel that already exists has no effect, so this runs every time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id),
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Id 0 replaces any notification already posted with id 0, including the one
            // NotificationFonJobService posts.
            mNotificationManager.notify(0, mBuilder.build());

            YandexMetrica.reportEvent("NotificationCollectionSend");

            // Success ends the job without a reschedule.
            jobFinished(this.job, false);
        }
    }
}
