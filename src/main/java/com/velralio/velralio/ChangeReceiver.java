package com.velralio.velralio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.velralio.velralio.JobServices.ChangeWallpaperWorker;

/**
 * Fired by the AutoChange alarm. The change itself runs in ChangeWallpaperWorker, since a
 * receiver may not wait for a download.
 */
public class ChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OneTimeWorkRequest changeTask = new OneTimeWorkRequest.Builder(ChangeWallpaperWorker.class)
                .build();

        // With KEEP, an alarm that fires while the previous change still runs is dropped.
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniqueWork("change-wallpaper", ExistingWorkPolicy.KEEP, changeTask);
    }
}
