package com.velralio.velralio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are lost on reboot, so the auto-change alarm is set again when the switch is on.
 * AutoChange enables and disables this receiver.
 */
public class VelraLioBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            return;

        // GlobalContext is filled by VelraLioApplication, which starts before any receiver.
        if (GlobalContext.GetSharedPreferences().getBoolean("auto_switch", false)) {
            new AutoChange(context.getApplicationContext()).onAutoChange();
        }
    }
}
