/*
 * Schedules and cancels a repeating alarm that broadcasts to ChangeReceiver, and enables or
 * disables VelraLioBootReceiver alongside it. The constructor builds the shared PendingIntent and
 * enables the boot receiver. onAutoChange reads the interval from shared preferences and schedules
 * the alarm. offAutoChange cancels that same PendingIntent and disables the receiver again.
 */
package com.velralio.velralio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

public class AutoChange
{
    private Context ctx;
    private PendingIntent pIntent;
    private AlarmManager alarm;

    public AutoChange(Context context)
    {
        ctx = context;
        final Intent autoChange = new Intent(ctx, ChangeReceiver.class);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even when it is in the
        // stopped state.
        autoChange.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The same intent and request code 0 give an equal PendingIntent on every construction, so
        // cancel in offAutoChange matches an alarm set by another instance.
        pIntent = PendingIntent.getBroadcast(ctx, 0, autoChange, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        ComponentName receiver = new ComponentName(ctx, VelraLioBootReceiver.class);
        PackageManager pm = ctx.getPackageManager();
        // Simply creating an AutoChange enables the boot receiver, before any alarm is scheduled.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void onAutoChange()
    {
        // The interval is stored as a string of milliseconds and defaults to one hour; a
        // non-numeric value makes parseLong throw NumberFormatException.
        String time = GlobalContext.GetSharedPreferences().getString("auto_switch_time", Long.toString(AlarmManager.INTERVAL_HOUR));

        // The first broadcast comes one full interval from now. ELAPSED_REALTIME does not wake the
        // device, and setting an alarm again with an equal PendingIntent replaces the earlier one.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + Long.parseLong(time),
                Long.parseLong(time), pIntent);
    }

    public void offAutoChange()
    {
        alarm.cancel(pIntent);

        ComponentName receiver = new ComponentName(ctx, VelraLioBootReceiver.class);
        PackageManager pm = ctx.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

}
