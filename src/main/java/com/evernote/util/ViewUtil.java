package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.evernote.client.Account;
import com.evernote.ui.BetterActivity;
import com.evernote.ui.helper.NetworkUtils;

import java.util.Map;
import java.util.WeakHashMap;

import app.log.AppLogger;

/**
 * View helpers: backgrounds, tints and margins, insets and shadows, layout listeners, hit tests,
 * attaching and detaching views, and the account of the activity a view is in.
 */
public class ViewUtil {
    private static final AppLogger LOG = AppLogger.forClass(ViewUtil.class);

    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public static final int apiLevel = Build.VERSION.SDK_INT;

    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> sLayoutListeners = new WeakHashMap<>();

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The activity a context stands for, unwrapping wrappers; null for none. */
    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The account of the screen the view is on, else the current one. */
    public static Account getAccount(@Nullable View view, @Nullable Context context) {
        Activity activity = getActivity(context != null ? context : view != null ? view.getContext() : null);
        if (activity instanceof BetterActivity) {
            return ((BetterActivity) activity).getAccount();
        }
        return Global.accountManager().getAccount();
    }

    // ---- adding and removing views

    public static void removeFromParent(@Nullable View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Readies a view to be added to a new parent. */
    public static void prepare(@Nullable View view) {
        removeFromParent(view);
    }

    /** Makes the view the only child of the container, and shows the container. */
    public static void showInContainer(ViewGroup container, View view) {
        removeFromParent(view);
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    public static void attachBanner(ViewGroup container, View banner) {
        removeFromParent(banner);
        container.addView(banner);
    }

    /** Shows the view, with the animation when one is given. */
    public static void showView(View view, @Nullable Animation animation) {
        view.setVisibility(View.VISIBLE);
        if (animation != null) {
            view.startAnimation(animation);
        }
    }

    /** Sets the view's height, in pixels or as a layout constant such as MATCH_PARENT (-1). */
    public static void configureView(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    // ---- backgrounds and tints

    public static void setBackground(View view, @Nullable Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    public static void setBackgroundCompat(View view, @Nullable Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundTint(View view, @Nullable ColorStateList tint) {
        ViewCompat.setBackgroundTintList(view, tint);
    }

    public static void setButtonTint(View view, int color) {
        setBackgroundTint(view, ColorStateList.valueOf(color));
    }

    public static void tintBackground(View view, int color) {
        setButtonTint(view, color);
    }

    /** A solid background with the given corners rounded (top left, top right, bottom right, bottom left). */
    public static void setRoundedBackground(View view, int color, float radius, boolean topLeft, boolean topRight,
                                            boolean bottomRight, boolean bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float tl = topLeft ? radius : 0, tr = topRight ? radius : 0, br = bottomRight ? radius : 0, bl = bottomLeft ? radius : 0;
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        setBackground(view, drawable);
    }

    public static void setRoundedBackground(View view, int color, float radius) {
        setRoundedBackground(view, color, radius, true, true, true, true);
    }

    public static void setBackgroundWithRadius(View view, int color, float radius) {
        setRoundedBackground(view, color, radius);
    }

    public static void applyBackground(View view, int color, float radius) {
        setRoundedBackground(view, color, radius);
    }

    public static void setCardBackground(View view, int color, float radius) {
        setRoundedBackground(view, color, radius);
        ViewCompat.setElevation(view, radius);
    }

    /** Gives a list row the touch feedback of the theme. */
    public static void applyListItemStyle(@Nullable View view) {
        if (view == null) {
            return;
        }
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            view.setBackgroundResource(value.resourceId);
        }
    }

    /** The bitmap with rounded corners when asked for; else as it is. */
    public static Bitmap applyBitmapEffects(Bitmap bitmap, int cornerRadius, boolean roundCorners, boolean clip) {
        if (!roundCorners || cornerRadius <= 0) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), cornerRadius, cornerRadius, paint);
        return out;
    }

    // ---- margins, insets and shadows

    public static void setTopMargin(View view, int margin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = margin;
            view.requestLayout();
        }
    }

    public static void setBottomMargin(View view, int margin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = margin;
            view.requestLayout();
        }
    }

    /** Pads the view's top by the status bar's height, when asked to. */
    public static void applyStatusBarInset(Activity activity, View view, boolean apply) {
        if (!apply) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int inset = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + inset, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** The toolbar's parent casts a shadow, or none. */
    public static void applyToolbarShadow(Activity activity, @Nullable View toolbarParent, boolean castShadow) {
        if (toolbarParent != null) {
            ViewCompat.setElevation(toolbarParent, castShadow ? NetworkUtils.dpToPx(4f) : 0f);
        }
    }

    /** The top view over a list: raised over it when it should cast a shadow. */
    public static void setupTopView(Activity activity, View topView, boolean castShadow) {
        applyToolbarShadow(activity, topView, castShadow);
    }

    // ---- layout listeners and measures

    public static void addGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeGlobalLayoutListener(view);
        sLayoutListeners.put(view, listener);
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public static void attachLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        addGlobalLayoutListener(view, listener);
    }

    /** Removes the listener added for this view by {@link #addGlobalLayoutListener}. */
    public static void removeGlobalLayoutListener(View view) {
        ViewTreeObserver.OnGlobalLayoutListener listener = sLayoutListeners.remove(view);
        if (listener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /** The view's height, measured when it has not been laid out yet; 0 for a view not made yet. */
    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    public static void addTextWatcher(EditText field, TextWatcher watcher, @Nullable InputFilter filter) {
        if (filter != null) {
            field.setFilters(new InputFilter[]{filter});
        }
        field.addTextChangedListener(watcher);
    }

    // ---- hit tests

    /** Whether the point, in the coordinates of the view's parent, is inside the view. */
    public static boolean isPointInView(View view, int x, int y) {
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    /** Whether the point, in screen coordinates, is inside the view. */
    public static boolean isPointInsideView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
    }

    // ---- pictures and logs

    /** A picture of the view as it is drawn now. */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Logs the view tree, one view a line, indented by its depth. */
    public static void dumpHierarchy(View view, String indent) {
        LOG.logDebug(indent + view, null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dumpHierarchy(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
