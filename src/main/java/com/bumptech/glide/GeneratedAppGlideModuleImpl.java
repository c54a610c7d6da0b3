package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.huatian.service.imageloader.GlideImpl;

import java.util.Collections;
import java.util.Set;

/**
 * The app module class Glide's annotation processor emits for GlideImpl (the build runs no
 * processor): Glide looks it up by this name, applies GlideImpl's options and components, and
 * takes its request managers from GeneratedRequestManagerFactory, so GlideApp gets GlideRequests.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideImpl appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new GlideImpl();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
            @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
