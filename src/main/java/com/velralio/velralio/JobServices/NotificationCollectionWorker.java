/*
 * Background job that posts a high-priority notification about a collection whose id comes from
 * the input data. doWork fetches the collection and its image, then builds a big-picture
 * notification. Tapping it opens CollectionActivity, with the collection as an extra, on top of
 * its parent stack. doWork then makes sure the channel exists, posts the notification and reports
 * an analytics event. A failed fetch is recorded to Crashlytics and ends the run as success
 * without a notification.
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

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.CollectionActivity;
import com.velralio.velralio.DomainModel.Collection;
import com.velralio.velralio.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.appmetrica.analytics.AppMetrica;

public class NotificationCollectionWorker extends Worker {
    public NotificationCollectionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped() {}

    @NonNull
    @Override
    public Result doWork() {
        // A missing key gives 0, which is still sent to the API.
        Integer collectionID = getInputData().getInt("collectionID", 0);

        Collection collection;
        Bitmap bitmap;
        try {
            collection = VelraLioApi.GetCollection(collectionID);
            // The same bitmap serves as the large icon and the expanded picture.
            bitmap = BaseJobService.getBitmap(collection.img);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return Result.success();
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getApplicationContext().getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getApplicationContext().getString(R.string.notification_new_collection))
                .setContentText(collection.name)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(getApplicationContext(), CollectionActivity.class);
        // The collection travels as an intent extra, so the activity receives its data without
        // fetching it again.
        resultIntent.putExtra("collection", collection);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Adding the parent stack declared for CollectionActivity makes Back from the opened
        // screen go to its parent rather than leaving the app.
        TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(CollectionActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // FLAG_UPDATE_CURRENT lets a newer notification replace the extras of a matching pending
        // intent, so a tap opens the latest collection.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists does not reset its importance, so doing this on
        // every run keeps the channel present without overriding what the user has changed.
        NotificationChannel notificationChannel = new NotificationChannel(
                getApplicationContext().getString(R.string.default_notification_channel_id),
                getApplicationContext().getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);

        mNotifyMgr.createNotificationChannel(notificationChannel);
        // NotificationFonWorker also posts with id 0 and no tag, so a new notification from either
        // worker replaces the one currently shown.
        mNotifyMgr.notify(0, mBuilder.build());
        AppMetrica.reportEvent("NotificationCollectionSend");

        return Result.success();
    }
}
