/*
 * Process-wide startup. It first fills GlobalContext with the base URL, Android ID, stored user,
 * screen size and default preferences, so later code can read them. It then sets up the file
 * downloader, activates AppMetrica with activity tracking, gives each process its own WebView data
 * directory on Android P and later, and initialises the mobile ads SDK.
 */
package com.velralio.velralio;

import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.velralio.velralio.Repositories.UserRepository;
import com.liulishuo.filedownloader.FileDownloader;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

public class VelraLioApplication extends MultiDexApplication {

    /**
     * The key passed to AppMetrica activation in onCreate.
     */
    protected String API_KEY = "YOUR_APPMETRICA_API_KEY";

    private void InitGlobalContext() {
        GlobalContext.SetBaseURL(getString(R.string.base_url));
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        GlobalContext.SetAndroidId(androidId);
        UserRepository userRepository = new UserRepository(getApplicationContext());
        GlobalContext.SetUser(userRepository.getUser());
        Resources sysResources = Resources.getSystem();
        // System display metrics give the full screen size in pixels for the orientation at
        // startup.
        DisplayMetrics metrics = sysResources.getDisplayMetrics();
        GlobalContext.SetSize(metrics.widthPixels, metrics.heightPixels);

        GlobalContext.SetSharedPreferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
    }

    @Override public void onCreate() {
        super.onCreate();

        // Runs before the SDK setup so GlobalContext is filled before any later code reads it.
        InitGlobalContext();

        FileDownloader.setup(getApplicationContext());

        AppMetricaConfig.Builder configBuilder = AppMetricaConfig.newConfigBuilder(API_KEY);
        AppMetrica.activate(getApplicationContext(), configBuilder.build());
        AppMetrica.enableActivityAutoTracking(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later, each process that uses WebView needs its own data directory,
            // so the process name becomes the suffix; any error is swallowed so startup goes on.
            String processName = getProcessName();
            try {
                WebView.setDataDirectorySuffix(processName);
            } catch (Throwable e) {
            }
        }

        // The completion callback does nothing; no step waits for the ads SDK to finish.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {

            }
        });
    }
}
