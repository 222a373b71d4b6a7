/*
 * Prepares a splash bitmap for an ImageView inside a ConstraintLayout. Very wide images are
 * center-cropped to the screen width. The view's dimension ratio is then set from the screen or
 * the bitmap so the layout follows the image.
 */
package splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.log.AppLogger;
import app.text.CommonUtils;

import com.evernote.Evernote;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.DeviceUtils;

public final class BitmapCropper {
    protected static final AppLogger LOG = AppLogger.forClass(BitmapCropper.class);

    private BitmapCropper(){}

    public static Bitmap cropToFit(ImageView iv, Bitmap originalBitmap){
        LOG.logDebug(CommonUtils.newStringBuilder("originalBitmap width = ").append(originalBitmap.getWidth()).append(", height = ").append(originalBitmap.getHeight()).toString(), null);
        Bitmap bitmap = null;
        Bitmap resultBmp = null;
        // Integer division means this holds only when width is less than height, e.g. 1080x1920
        // gives 0; such bitmaps are used unchanged.
        if (originalBitmap.getWidth() / originalBitmap.getHeight() < 1) {
            bitmap = originalBitmap;
        }

        // 宽图按屏幕宽度居中裁剪
        if (originalBitmap.getWidth() / originalBitmap.getHeight() >= 2) {
            int screenWidth = NetworkUtils.getScreenWidth();
            int margin = 0;
            if (originalBitmap.getWidth() > screenWidth) {
                // Width at least twice the height counts as wide. E.g. 3000x1000 on a 1080-wide
                // screen gives margin 960 and a 1080-wide crop, while an image no wider than the
                // screen keeps margin 0.
                margin = (originalBitmap.getWidth() - screenWidth) / 2;
            }
            bitmap = Bitmap.createBitmap(originalBitmap, margin, 0, originalBitmap.getWidth() - 2 * margin, originalBitmap.getHeight());
        }

        // Ratios between 1 and 2, such as 1500x1000, pass both checks untouched and keep the
        // original.
        resultBmp = bitmap != null ? bitmap : originalBitmap;
        LOG.logDebug(CommonUtils.newStringBuilder("resultBmp width = ").append(resultBmp.getWidth()).append(", height = ").append(resultBmp.getHeight()).toString(), null);

        ConstraintLayout.LayoutParams layoutParams
                = (ConstraintLayout.LayoutParams) iv.getLayoutParams();
        if (layoutParams == null) {
            // With no existing params, a 0x0 size pinned to the parent's left, right and top lets
            // the dimension ratio decide the height.
            layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            layoutParams.leftToLeft = 0;
            layoutParams.rightToRight = 0;
            layoutParams.topToTop = 0;
        }

        // Large screens use 1.2 times the screen aspect, e.g. 1600x2560 gives "0.75". Other
        // devices in portrait use the bitmap's aspect, e.g. 1080x1920 gives "0.5625". In landscape
        // the existing ratio is kept.
        if (DeviceUtils.isLargeScreen()) {
            layoutParams.dimensionRatio
                    = String.valueOf((NetworkUtils.getScreenWidth() * 1.2f) / NetworkUtils.getScreenHeight());
        } else {
            int orientation = Evernote.getAppContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.dimensionRatio
                        = String.valueOf((resultBmp.getWidth() * 1f) / resultBmp.getHeight());
            }
        }
        LOG.logDebug(CommonUtils.newStringBuilder("dimensionRatio = ").append(layoutParams.dimensionRatio).toString(), null);
        iv.setLayoutParams(layoutParams);
        return resultBmp;
    }
}
