/*
 * Chained request building for the app: a builder collects a model through load, options such as
 * centerCrop and dontAnimate, and a placeholder or error drawable, each step returning the same
 * builder type. The grid and collection adapters end such chains with into on an image view.
 */
package com.velralio.velralio;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request builder that Glide's annotation processor would generate. The overrides only narrow the
 * return type: each base method returns this builder (or its clone, which keeps the class), so the
 * casts are valid and chains stay typed.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package can make one; transcodeClass is the type the
     * finished request produces and stays fixed through the chain.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // resourceId is the drawable shown while the image loads.
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        // resourceId is the drawable shown when the load fails.
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> centerCrop() {
        // Scales the image to fill the view and trims what overflows, which suits the square grid
        // tiles and collection covers.
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        // No crossfade, so a recycled grid cell swaps thumbnails at once.
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable String string) {
        // Kept beside load(Object) so String arguments, such as image URLs, resolve to this
        // overload.
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        // A copy that carries the same model and options, so one request can be varied without
        // changing the original.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
