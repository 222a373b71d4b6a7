/*
 * Receives progress from a long-image screenshot of the CE note. onStart marks the image not ready
 * and sets the web view background color to 0. onSuccess with a bitmap marks it ready and saves it
 * with the fragment's flag and the stored content height. A null bitmap or onFailure shows a
 * failure toast and restores the fragment.
 */
package com.evernote.ui.note;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import screenshot.longshot.ScreenshotCallback;

class LongImageCallback implements ScreenshotCallback {

    final CeNoteFragment fragment;

    final int contentHeight;

    LongImageCallback(CeNoteFragment fragment, int contentHeight) {
        this.fragment = fragment;
        this.contentHeight = contentHeight;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        if (bitmap != null) {
            fragment.setLongImageReady(true);
            // longImageFlag is read from the fragment when the callback fires, not captured
            // earlier.
            fragment.saveLongImage(bitmap, fragment.longImageFlag, contentHeight);
        } else {
            ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
            // A null bitmap is handled the same way as onFailure, so both error paths end in
            // restoreAfterLongImage.
            fragment.restoreAfterLongImage(fragment.longImageFlag);
        }
    }

    @Override
    public void onStart() {
        fragment.setLongImageReady(false);
        ((RichTextComposerCe) fragment.composer).setWebViewBackgroundColor(0);
    }

    @Override
    public void onFailure(int code, String message) {
        ToastUtils.makeToast(R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
        fragment.restoreAfterLongImage(fragment.longImageFlag);
    }
}
