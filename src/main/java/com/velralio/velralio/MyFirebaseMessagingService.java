/*
 * Turns push message data into background notification work. A payload with fonID enqueues the
 * wallpaper worker with fonID and typeID. Otherwise a payload with collectionID enqueues the
 * collection worker. Each request runs only with a network connection, retries with linear backoff
 * from 10 seconds, and is enqueued as unique work with KEEP, so a message arriving while the same
 * kind is still pending is dropped. Every received message is reported to analytics.
 */
package com.velralio.velralio;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.velralio.velralio.JobServices.NotificationCollectionWorker;
import com.velralio.velralio.JobServices.NotificationFonWorker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.appmetrica.analytics.AppMetrica;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void sendData(Map<String, String> data) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Both values are parsed as integers, so a missing or non-numeric fonID or typeID throws
        // NumberFormatException here.
        Data workerData = new Data.Builder().putInt("fonID", Integer.parseInt(data.get("fonID")))
                .putInt("typeID", Integer.parseInt(data.get("typeID")))
                .build();
        OneTimeWorkRequest downloadTask =
                new OneTimeWorkRequest.Builder(NotificationFonWorker.class).setInputData(workerData)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .build();

        WorkManager workManager = WorkManager.getInstance(this.getApplicationContext());
        // KEEP leaves any queued or running notify-fon work in place and discards this request.
        workManager.enqueueUniqueWork("notify-fon", ExistingWorkPolicy.KEEP, downloadTask);
    }

    private void sendCollectionData(Map<String, String> data) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // A missing or non-numeric collectionID throws NumberFormatException here.
        Data workerData = new Data.Builder().putInt("collectionID", Integer.parseInt(data.get("collectionID"))).build();
        OneTimeWorkRequest downloadTask =
                new OneTimeWorkRequest.Builder(NotificationCollectionWorker.class).setInputData(workerData)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                        .setConstraints(constraints)
                        .build();

        WorkManager workManager = WorkManager.getInstance(this.getApplicationContext());
        workManager.enqueueUniqueWork("notify-collection", ExistingWorkPolicy.KEEP, downloadTask);
    }

    @Override public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        // fonID wins when both keys are present; a payload with neither key schedules nothing.
        if (data.size() > 0) {
            if (data.containsKey("fonID")) sendData(data);
            else if (data.containsKey("collectionID")) sendCollectionData(data);
        }

        // Reported for every message, including ones without data.
        AppMetrica.reportEvent("NotificationReceived");
    }
}
