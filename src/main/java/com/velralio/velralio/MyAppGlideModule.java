/*
 * Marks the app's Glide module so Glide generates the GlideApp entry point used elsewhere.
 */
package com.velralio.velralio;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule public final class MyAppGlideModule extends AppGlideModule {
}
