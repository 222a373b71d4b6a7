/*
 * Glide request listener that only logs whether a drawer promotion icon loaded; its constructor
 * keeps neither argument.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class PromotionIconRequestListener implements RequestListener {

    PromotionIconRequestListener(HomeDrawerFragment.HomeDrawerAdapter.PromotionViewHolder holder, HomeDrawerFragment.HomeDrawerAdapter adapter) {
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        HomeDrawerFragment.LOG.logDebug("PROMOTION iconURL failed", null);
        // Returning false lets Glide carry on with its default handling, such as showing an error
        // placeholder.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
            boolean isFirstResource) {
        Drawable d = (Drawable) resource;
        HomeDrawerFragment.LOG.logDebug("PROMOTION iconURL success", null);
        // Returning false here lets Glide set the loaded drawable on the target as usual; the
        // local cast is not used further.
        return false;
    }
}
