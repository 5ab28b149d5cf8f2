package com.velralio.velralio;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Entry point that Glide's annotation processor would generate for MyAppGlideModule. Glide builds
 * its request managers through GeneratedAppGlideModuleImpl, so every manager is a GlideRequests
 * and the casts below hold.
 */
public final class GlideApp {

    private GlideApp() {
    }

    /**
     * The requests follow the activity's lifecycle.
     */
    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    /**
     * The requests follow the fragment's lifecycle and stop when it stops.
     */
    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
