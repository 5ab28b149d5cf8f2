// Stand-in for AppMetrica analytics (io.appmetrica.analytics:analytics): events are written to the
// log instead of being sent to the analytics servers.
package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppMetrica {

    public static void activate(Context context, AppMetricaConfig config) {
        Log.i("AppMetrica", "activated");
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String name) {
        Log.i("AppMetrica", name);
    }

    public static void reportEvent(String name, String json) {
        Log.i("AppMetrica", name + " " + json);
    }
}
