package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.rentavik.clinical.ui.helper.RoundsGlideApp;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module registration, which Glide's annotation processor would otherwise generate
 * for RoundsGlideApp: Glide loads this class by name when it starts. It hands out
 * RoundsRequestManager as the request manager, so Glide.with(...) can be used as a
 * RoundsRequestManager (GlideRequestHelper, ImageHelper).
 */
@SuppressWarnings("unused")
public final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final RoundsGlideApp appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new RoundsGlideApp();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle,
                                        RequestManagerTreeNode treeNode, Context context) {
                return new RoundsRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
