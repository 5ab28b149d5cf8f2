package com.velralio.velralio;

import android.provider.Settings;

/**
 * Robolectric's stand-in device has no ANDROID_ID; a real device always has one. Robolectric picks
 * this class by its name in place of VelraLioApplication and gives the device an id first.
 */
public class TestVelraLioApplication extends VelraLioApplication {

    @Override public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
        super.onCreate();
    }
}
