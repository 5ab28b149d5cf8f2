package com.velralio.velralio;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options class that Glide's annotation processor would generate. GlideRequests keeps its default
 * options in this type.
 */
public final class GlideOptions extends RequestOptions {

    /**
     * Copies the given options into these. The base method returns this object (or its clone when
     * auto-clone is on), so the cast holds.
     */
    @Override
    @NonNull
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }
}
