package com.evernote.note.composer.richtext.Views;

import android.graphics.Bitmap;

import com.evernote.util.ErrorReporter;

class ResourceBitmapLoader implements Runnable {
    final ResourceViewGroup owner;

    ResourceBitmapLoader(ResourceViewGroup resourceViewGroup) {
        owner = resourceViewGroup;
    }

    @Override
    public void run() {
        try {
            final Bitmap bitmap = owner.attachment.getFittedBitmap(false);
            // A null bitmap posts nothing, so the image view keeps whatever it showed before.
            if (bitmap != null) {
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Errors in either the loading or the posted step are logged and reported
                        // but not rethrown, so neither thread sees them.
                        try {
                            owner.imageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            ResourceViewGroup.LOG.logError("initWithRes :: setting bitmap failed", e);
                            ErrorReporter.report(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            ResourceViewGroup.LOG.logError("initWithRes", e);
            ErrorReporter.report(e);
        }
    }
}
