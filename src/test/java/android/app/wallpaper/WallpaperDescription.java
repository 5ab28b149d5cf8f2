package android.app.wallpaper;

/**
 * Placeholder for an API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * methods; SDK 35's android-all lacks it, and WallpaperManager then fails to load under Robolectric.
 */
public final class WallpaperDescription {
}
