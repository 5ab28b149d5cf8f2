/*
 * Background job that posts a notification about one wallpaper, taking "fonID" and "typeID" from
 * its input data. typeID picks the title from the notification_types array. The wallpaper details
 * and large image are then fetched, and the text is filled from the author name and the image
 * size. Tapping the notification opens WallpaperActivity with a one-item list built from this
 * wallpaper. Fetch errors are recorded to Crashlytics and end the run as success without a
 * notification.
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
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velralio.velralio.Client.VelraLioApi;
import com.velralio.velralio.DomainModel.FonFull;
import com.velralio.velralio.R;
import com.velralio.velralio.Utils.Quads;
import com.velralio.velralio.WallpaperActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.appmetrica.analytics.AppMetrica;

import java.util.ArrayList;
import java.util.UUID;

public class NotificationFonWorker extends Worker {

    public NotificationFonWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public void onStopped() {}

    @NonNull
    @Override
    public Result doWork() {
        int fonID, typeID;
        // Both ids default to 0 when the key is absent.
        fonID = getInputData().getInt("fonID", 0);
        typeID = getInputData().getInt("typeID", 0);
        String[] notificationTypes = getApplicationContext().getResources().getStringArray(R.array.notification_types);

        // Indices at or past the array length end the run. With a three-entry array, for example,
        // typeID 3 posts nothing.
        if (typeID >= notificationTypes.length)
        {
            return Result.success();
        }

        FonFull fon;
        Bitmap bitmap;

        try {
            fon = VelraLioApi.Get(fonID);
            // The big image serves as both the notification picture and the image passed to the
            // activity.
            bitmap = BaseJobService.getBitmap(fon.img_big);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return Result.success();
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getApplicationContext().getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notificationTypes[typeID])
                .setContentText(String.format(getApplicationContext().getString(R.string.notification_wallpaper), fon.created_by.username, fon.width, fon.height))
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(getApplicationContext(), WallpaperActivity.class);
        ArrayList<Quads> fons = new ArrayList<>();
        // The single Quads entry is built from the id, the big image URL, the first color with a
        // "#" prefix, and nsize, so the wallpaper needs at least one color.
        fons.add(new Quads(fon.id, fon.img_big, "#" + fon.colors.get(0).color, fon.nsize));
        // Each notification carries a fresh random bag_hash.
        resultIntent.putExtra("bag_hash", UUID.randomUUID().toString());
        resultIntent.putExtra("items", fons);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        androidx.core.app.TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(WallpaperActivity.class);
        stackBuilder.addNextIntent(resultIntent);

        // With FLAG_UPDATE_CURRENT, a later wallpaper notification refreshes the extras of a
        // matching pending intent, so a tap opens the newest wallpaper.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = new NotificationChannel(
                getApplicationContext().getString(R.string.default_notification_channel_id),
                getApplicationContext().getString(R.string.default_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);

        mNotifyMgr.createNotificationChannel(notificationChannel);
        // Posting with id 0 replaces any notification this worker or NotificationCollectionWorker
        // has already shown.
        mNotifyMgr.notify(0, mBuilder.build());

        AppMetrica.reportEvent("NotificationFonSend");

        return Result.success();
    }
}
