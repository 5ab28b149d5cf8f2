/*
 * Process-wide holder for shared state: preferences, base URL, device id, screen size, logged-in
 * user and an in-memory cache. One instance is created eagerly behind a private constructor.
 * Static setters and getters read and write its fields, so each value is only available after
 * startup code has called its setter, and its getter returns null before then.
 */
package com.velralio.velralio;

import android.content.SharedPreferences;
import android.util.Pair;

import com.fewlaps.quitnowcache.QNCache;
import com.fewlaps.quitnowcache.QNCacheBuilder;
import com.velralio.velralio.DomainModel.AuthUser;

public class GlobalContext {

    private static final GlobalContext instance = new GlobalContext();

    private SharedPreferences sharedPreferences;
    private String baseURL;
    private String androidId;
    /**
     * Public, so screens use it directly to pass wallpaper lists between activities under a hash
     * key; the reader removes the entry after reading it.
     */
    public QNCache memoryCache = new QNCacheBuilder().createQNCache();
    /**
     * Width and height; null until SetSize is called and again after ClearSize.
     */
    private Pair<Integer, Integer> size;

    private AuthUser user;

    public static void SetSharedPreferences(SharedPreferences sharedPreferences) {
        getInstance().sharedPreferences = sharedPreferences;
    }

    public static SharedPreferences GetSharedPreferences() {
        return getInstance().sharedPreferences;
    }

    public static void SetBaseURL(String baseURL) {
        getInstance().baseURL = baseURL;
    }

    public static String GetBaseURL() {
        return getInstance().baseURL;
    }

    public static void SetAndroidId(String androidId) {
        getInstance().androidId = androidId;
    }

    public static String GetAndroidId() {
        return getInstance().androidId;
    }

    public static void SetUser(AuthUser user) {
        getInstance().user = user;
    }

    public static void SetSize(Integer width, Integer height) {
        getInstance().size = new Pair<>(width, height);
    }

    public static void ClearSize() {
        getInstance().size = null;
    }

    public static Pair<Integer, Integer> GetSize() {
        return getInstance().size;
    }

    public static AuthUser GetUser() {
        return getInstance().user;
    }

    /**
     * True whenever a user object is stored, whatever that object holds.
     */
    public static Boolean IsAuth() {
        return getInstance().user != null;
    }

    public static GlobalContext getInstance() {
        return instance;
    }

    private GlobalContext() {
    }
}
