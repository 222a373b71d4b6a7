/*
 * Variant with a larger layout that has a cover area. After the base onCreate inflates the layout,
 * the cover ViewStub is inflated and its container and SVG image view are kept for the cover
 * setters. Those setters assume this inflation happened, because coverContainer and coverImage
 * stay null when the stub is missing.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.log.AppLogger;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

public abstract class MaterialLargeDialogActivity extends MaterialDialogActivity {

    protected static final AppLogger logger2 = AppLogger.forClass(MaterialLargeDialogActivity.class);


    protected ViewStub coverStub;

    protected FrameLayout coverContainer;

    protected SvgImageView coverImage;

    @Override
    protected int getLayoutId() {
        return R.layout.material_large_dialog_layout;
    }

    protected void setCoverBackground(int colorInt) {
        coverContainer.setBackgroundColor(colorInt);
        // Uses a 4 dp corner radius, converted to pixels.
        ViewUtil.setRoundedBackground(coverContainer, colorInt, NetworkUtils.dpToPxFloat(4.0F));
    }

    protected void setCoverImageResource(int resId) {
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setRawResourceId(resId);
    }

    protected void setCoverImageWidth(int widthPixels) {
        ViewGroup.LayoutParams param = coverImage.getLayoutParams();
        if (param != null) {
            param.width = widthPixels;
        } else {
            // Null layout params are logged and the width is left unchanged.
            logger2.logDebug("Unable to set dialog cover image width as layout param is null", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coverStub = (ViewStub) findViewById(R.id.dialog_cover_stub);
        if (coverStub != null) {
            coverContainer = (FrameLayout) coverStub.inflate();
            coverImage = (SvgImageView) coverContainer.findViewById(R.id.dialog_cover_image);
            ImageView coverLottie = coverContainer.findViewById(R.id.dialog_cover_image_iv);
            // A ViewStub can be inflated only once, so the reference is dropped after use.
            coverStub = null;
        }
    }
}
