// Stand-in for the class Glide's annotation processor (com.github.bumptech.glide:compiler) generates
// beside GeneratedAppGlideModuleImpl: it makes every request manager Glide hands out a GlideRequests.
// Stand-in for the request manager factory Glide's annotation processor (glide compiler 4.8)
// generates beside GeneratedAppGlideModuleImpl: every request manager is the app's GlideRequests.
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.netease.huatian.service.imageloader.GlideRequests;

final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
