/*
 * Shows a freshly captured bitmap as an animated preview over the camera and later flies it out
 * toward a target view, while a second instance of the same class supplies a backdrop behind it.
 * The create flag splits the roles: in onViewCreated a foreground instance keeps only its
 * BitmapTransitionView and a background-only instance keeps only its background view, nulling the
 * other reference. Every method therefore checks both fields for null and acts on whichever one
 * survives. The background instance finds the foreground one by tag in onCreate and reads its
 * bitmap through getRawBitmap. showPreview fades both views in, and fadeOutToView later fades both
 * out and clears the bitmap.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.ui.BitmapTransitionView;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.pagecam.Credentials;

import app.log.AppLogger;
import logging.Logger;
import android.util.Log;

@Deprecated
public class CapturePreviewFragment extends BaseMagicFragment {

    private static final String TAG = "CapturePreviewFragment";
    /**
     * Argument key for the role flag read in onCreate; true makes the instance background-only.
     */
    private static final String BACKGROUND = "BACKGROUND";
    /**
     * Two distinct tags let both instances live in one FragmentManager; getTag picks between this
     * and TAG.
     */
    private static final String TAG_BACKGROUND = "CapturePreviewBackgroundFragment";

    /**
     * Set to null right after inflation in a background-only instance.
     */
    private BitmapTransitionView mBitmapTransitionView;
    /**
     * Set only in a background-only instance: the foreground instance found by tag, whose view
     * holds the bitmap.
     */
    private CapturePreviewFragment mPreviewFragment;
    /**
     * Null in a foreground instance; the background instance keeps it and consumes touches while
     * it is visible.
     */
    private View mBackgroundView;
    private boolean mBackgroundOnly;

    /**
     * A fly-out needs a bitmap on screen; in a background instance this checks the foreground
     * instance's bitmap.
     */
    private boolean canRunTranslateAnimation() {
        return getRawBitmap() != null;
    }

    public static CapturePreviewFragment create(boolean background) {
        Bundle args = new Bundle();
        args.putBoolean(BACKGROUND, background);

        CapturePreviewFragment fragment = new CapturePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks its own view first, then the foreground instance's view; it returns null when neither
     * exists or no first bitmap is set, for example after fadeOutToView has cleared it.
     */
    private Bitmap getRawBitmap() {
        if (mBitmapTransitionView != null) {
            return mBitmapTransitionView.getFirstBitmap();
        } else if (mPreviewFragment != null && mPreviewFragment.mBitmapTransitionView != null) {
            return mPreviewFragment.mBitmapTransitionView.getFirstBitmap();
        }
        return null;
    }

    /**
     * Builds a scale-up activity transition that starts from the second bitmap's rectangle centred
     * in the view. Example: a 1080x1920 view and an 800x500 second bitmap give a start rectangle
     * at (140, 710). Any exception, including the null view of a background-only instance, is
     * logged and yields null, so callers must handle null.
     */
    public ActivityOptionsCompat createBusinessCardAnimationOptions() {
        try {
            int bitmapWidth = mBitmapTransitionView.getSecondBitmapWidth();
            int bitmapHeight = mBitmapTransitionView.getSecondBitmapHeight();
            int x = (mBitmapTransitionView.getWidth() - bitmapWidth) / 2;
            int y = (mBitmapTransitionView.getHeight() - bitmapHeight) / 2;
            return ActivityOptionsCompat.makeScaleUpAnimation(mBitmapTransitionView, x, y, bitmapWidth, bitmapHeight);
        } catch (Exception e) {
            Logger.INSTANCE.log(Log.ERROR, null, e, null);
            return null;
        }
    }

    @UiThread
    public void fadeOutToView(@Nullable Bitmap bitmap,
            @Nullable final View view,
            Runnable startAction,
            final AnimatorCompat.EndAction endAction) {

        AppLogger.debug("fadeOutToView(), backgroundOnly %b, mBitmapTransitionView null %b, bitmap null %b, view null %b, endAction null %b",
                mBackgroundOnly, mBitmapTransitionView == null, bitmap == null, view == null, endAction == null);

        // Without a bitmap there is nothing to fly out: the bitmap is cleared, the start and end
        // actions run at once with isCancelled false, and the backdrop snaps to transparent. In a
        // background instance the view is null, so neither action runs here.
        if (!canRunTranslateAnimation()) {
            AppLogger.debug("Can't run translate animation, mBitmapTransitionView null %b", mBitmapTransitionView == null);
            if (mBitmapTransitionView != null) {
                mBitmapTransitionView.setFirstBitmap(null);
                if (startAction != null) {
                    startAction.run();
                }
                if (endAction != null) {
                    endAction.run(false);
                }
            }

            if (mBackgroundView != null) {
                mBackgroundView.setAlpha(0f);
            }

            return;
        }

        // When a new bitmap is given, it cross-fades in over 300 ms first, so the fly-out and the
        // backdrop fade wait 700 ms; with no bitmap both start immediately.
        long startDelay = 700;
        if (bitmap != null) {
            if (mBitmapTransitionView != null) {
                boolean isPostIt = mImageContainer.getLastImage(false).getImageMode() == ImageMode.POST_IT;
                mBitmapTransitionView.animateTo(bitmap, 300, isPostIt);
            }
        } else {
            startDelay = 0;
        }

        if (mBitmapTransitionView != null) {
            // Centres of the preview and the target in screen coordinates; their difference
            // becomes the translation, so both views must already be laid out.
            final int[] bitmapLocation = new int[2];
            mBitmapTransitionView.getLocationOnScreen(bitmapLocation);
            bitmapLocation[0] += mBitmapTransitionView.getWidth() / 2;
            bitmapLocation[1] += mBitmapTransitionView.getHeight() / 2;

            final int[] viewLocation = new int[2];

            float scaleX;
            float scaleY;
            float alpha;

            // No target: the preview stays in place at its current scale and only fades out.
            if (view == null) {
                viewLocation[0] = bitmapLocation[0];
                viewLocation[1] = bitmapLocation[1];

                scaleX = mBitmapTransitionView.getScaleX();
                scaleY = mBitmapTransitionView.getScaleY();
                alpha = 0f;
            } else {
                view.getLocationOnScreen(viewLocation);
                viewLocation[0] += view.getWidth() / 2;
                viewLocation[1] += view.getHeight() / 2;

                // Shrinks the second bitmap to the target's size. Example: a 400 px wide target
                // and an 800 px wide second bitmap give scaleX 0.5.
                scaleX = (float) view.getWidth() / mBitmapTransitionView.getSecondBitmapWidth();
                scaleY = (float) view.getHeight() / mBitmapTransitionView.getSecondBitmapHeight();
                alpha = 1f;
            }

            AnimatorCompat animator = AnimatorCompat.from(mBitmapTransitionView)
                    .withLayer()
                    .translationX(viewLocation[0] - bitmapLocation[0])
                    .translationY(viewLocation[1] - bitmapLocation[1])
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .alpha(alpha)
                    .setStartDelay(startDelay)
                    .setDuration(300);

            AppLogger.debug("Start translate animation");

            // Clears the bitmap once the preview is gone, which also makes later
            // canRunTranslateAnimation calls return false. It forwards to endAction only when
            // there is no target view, because with a target endAction has already run from
            // alphaEndAction and must not run twice.
            AnimatorCompat.EndAction rawBitmapNullRunnable = new AnimatorCompat.EndAction() {
                @Override
                public void run(boolean isCancelled) {
                    AppLogger.debug("set raw bitmap null, endAction null %b, view null %b", endAction == null, view == null);
                    mBitmapTransitionView.setFirstBitmap(null);
                    if (endAction != null && view == null) {
                        endAction.run(isCancelled);
                    }
                }
            };

            if (view != null) {
                // After the overshoot lands on the target, the preview stays visible for 300 ms,
                // fades over 250 ms, then clears through rawBitmapNullRunnable; endAction is
                // called as soon as this fade is scheduled, not after it finishes.
                AnimatorCompat.EndAction alphaEndAction = new AnimatorCompat.EndAction() {
                    @Override
                    public void run(boolean isCancelled) {
                        AnimatorCompat.from(mBitmapTransitionView)
                                .withLayer()
                                .alpha(0f)
                                .setDuration(250)
                                .setStartDelay(300)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .withEndAction(rawBitmapNullRunnable);

                        AppLogger.debug("start alpha animation, endAction null %b", endAction == null);
                        if (endAction != null) {
                            endAction.run(isCancelled);
                        }
                    }
                };

                animator.setInterpolator(new OvershootInterpolator(0.6f));
                animator.withEndAction(alphaEndAction);
            } else {
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.withEndAction(rawBitmapNullRunnable);
            }

            // startAction is tied to the translate animation, so it never runs from this path in a
            // background instance.
            animator.withStartAction(startAction);
        }

        // The backdrop fades with the same delay as the fly-out, so it stays visible until the
        // preview starts moving.
        if (mBackgroundView != null) {
            AnimatorCompat.from(mBackgroundView)
                    .withLayer()
                    .alpha(0f)
                    .setStartDelay(startDelay)
                    .setDuration(250)
                    .setInterpolator(new AccelerateInterpolator());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so instances should come from create.
        mBackgroundOnly = getArguments().getBoolean(BACKGROUND, false);
        if (mBackgroundOnly) {
            // Looks up the foreground instance by its tag; if that instance is not yet added,
            // mPreviewFragment stays null and getRawBitmap returns null.
            FragmentManager fm = mActivity.getSupportFragmentManager();
            mPreviewFragment = (CapturePreviewFragment) fm.findFragmentByTag(CapturePreviewFragment.getTag(false));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_capture_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mBitmapTransitionView = (BitmapTransitionView) view.findViewById(R.id.amsc_imageView_capture_preview);
        mBackgroundView = view.findViewById(R.id.amsc_background);

        // Each instance keeps exactly one of the two views and hides the other, which is how the
        // two roles are told apart later.
        if (mBackgroundOnly) {
            mBitmapTransitionView.setVisibility(View.GONE);
            mBitmapTransitionView = null;

            // Touches on the backdrop are consumed only while it has any opacity, so once it fades
            // to 0 they pass through to the views below.
            mBackgroundView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // consume touches while the background is visible
                    return mBackgroundView.getAlpha() > 0;
                }
            });
        } else {
            mBackgroundView.setVisibility(View.GONE);
            mBackgroundView = null;
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // After restoration, the backdrop is hidden when no bitmap is shown or when mState reports
        // the preview state.
        if (mBackgroundView != null) {
            if (getRawBitmap() == null || mState.isPreviewState()) {
                mBackgroundView.setAlpha(0f);
            }
        }
    }

    @UiThread
    public void showPreview(@NonNull Bitmap bitmap,
            @Nullable Credentials credentials) {
        // Shows the bitmap with rotation 0.
        showPreview(bitmap, 0, credentials);
    }

    @UiThread
    public void showPreview(@NonNull Bitmap bitmap,
            int rotation,
            @Nullable Credentials credentials) {

        // Sets the starting pose. When credentials give the rectangle the image came from, the
        // preview starts scaled and offset to cover that rectangle; otherwise it starts at 70%
        // size in place. In both cases it then animates to full size at the centre.
        if (mBitmapTransitionView != null) {
            if (credentials != null) {
                Point credentialCenter = credentials.getCenter(null);

                // Example: a 1000 px wide bitmap in a 500 px wide rectangle gives scaleX 0.5. A
                // centre of (300, 400) in a 1080x1920 view gives a translation of (-240, -560).
                int bitmapWidth = credentials.getRight() - credentials.getLeft();
                int bitmapHeight = credentials.getBottom() - credentials.getTop();

                float scaleX = (float) bitmapWidth / bitmap.getWidth();
                float scaleY = (float) bitmapHeight / bitmap.getHeight();

                float translationX = credentialCenter.x - mBitmapTransitionView.getWidth() / 2;
                float translationY = credentialCenter.y - mBitmapTransitionView.getHeight() / 2;

                mBitmapTransitionView.setScaleX(scaleX);
                mBitmapTransitionView.setScaleY(scaleY);
                mBitmapTransitionView.setTranslationX(translationX);
                mBitmapTransitionView.setTranslationY(translationY);
            } else {
                mBitmapTransitionView.setScaleX(0.7f);
                mBitmapTransitionView.setScaleY(0.7f);
                mBitmapTransitionView.setTranslationX(0f);
                mBitmapTransitionView.setTranslationY(0f);
            }

            // Alpha is zeroed before the bitmap is set, so the bitmap first appears through the
            // fade-in rather than at full opacity.
            mBitmapTransitionView.setAlpha(0f);
            mBitmapTransitionView.setFirstBitmap(bitmap, rotation);

            // OvershootInterpolator(1f) lets scale and translation pass their targets slightly
            // before settling, over 250 ms.
            AnimatorCompat.from(mBitmapTransitionView)
                    .withLayer()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationX(0f)
                    .translationY(0f)
                    .setStartDelay(0)
                    .setDuration(250)
                    .setInterpolator(new OvershootInterpolator(1f));
        }

        if (mBackgroundView != null) {
            AnimatorCompat.from(mBackgroundView)
                    .withLayer()
                    .alpha(1f)
                    .setStartDelay(0)
                    .setDuration(250)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    /**
     * Returns the tag for each role; the background instance relies on the foreground instance
     * having been added under getTag(false).
     */
    public static String getTag(boolean backgroundOnly) {
        return backgroundOnly ? TAG_BACKGROUND : TAG;
    }
}
