package com.evernote.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

class PromotionIconRequestListener implements RequestListener {

    PromotionIconRequestListener(HomeDrawerFragment.HomeDrawerAdapter.PromotionViewHolder holder, HomeDrawerFragment.HomeDrawerAdapter adapter) {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, g2.i_2 target, boolean isFirstResource) {
        HomeDrawerFragment.LOG.log("PROMOTION iconURL failed", null);
        // Both callbacks return false, so Glide goes on with its default handling; this listener
        // only logs.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, g2.i_2 target, q1.a_2 dataSource,
            boolean isFirstResource) {
        Drawable d = (Drawable) resource;
        HomeDrawerFragment.LOG.log("PROMOTION iconURL success", null);
        return false;
    }
}
