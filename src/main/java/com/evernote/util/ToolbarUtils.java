package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import app.context.EvernoteBroadcasts;
import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.ui.ActionBarInterface;
import com.obnevio.lightnote.R;
import com.obnevio.main.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A helper class to perform operations related to toolbars.
 */
public class ToolbarUtils {


  protected static final AppLogger log = AppLogger.forClass(ToolbarUtils.class);
  public static final int DEFAULT_FLAGS = 0;

  /**
   * Read once when the class loads; later changes to the feature flag are not seen.
   */
  public static final boolean featureEnabled =Global.features().isFeatureEnabled();



  /**
   * Default elevation in pixels.
   */
  public static final int defaultElevation;

  public static final float actionBarTitleTextSize;
  public static final float actionBarTitleSmallTextSize;

  /*
   * Action bar height used when the theme does not define one.
   */
  public static final int actionBarDefaultHeight;

  static {
    // All values below are resolved once from the application context at class load. They do not
    // follow later configuration changes, and the app context must already be available on first
    // use of this class.
    Context context = Evernote.getAppContext();
    Resources resources = context.getResources();
    // getDimension returns pixels as a float, and the cast truncates: 10.5px becomes 10.
    defaultElevation = (int) resources.getDimension(R.dimen.default_elevation);

    actionBarTitleTextSize = resources.getDimension(R.dimen.action_bar_title_text_size);
    actionBarTitleSmallTextSize = resources.getDimension(R.dimen.action_bar_title_small_text_size);
    actionBarDefaultHeight = (int) resources.getDimension(androidx.appcompat.R.dimen.abc_action_bar_default_height_material);
  }

  private ToolbarUtils() {
	  
  }

  /**
   * Converts the given massive {@link Menu} into a nice conveniently sized {@link List}.
   *
   * @param menu The actual menu to convert.
   *
   * @return A {@link List} containing all of the individual {@link MenuItem}s.
   */
  public static List<MenuItem> getMenuItems(@Nullable Menu menu) {
    // A null menu gives an immutable empty list, so callers must not add to the result.
    if(null == menu) {
      return Collections.emptyList();
    }

    List<MenuItem> menuItemList = new ArrayList<>(menu.size());
    for(int i = 0; i < menu.size(); i++) {
      menuItemList.add(menu.getItem(i));
    }
    return menuItemList;
  }
  
  public static int getActionBarSize(final Context context) {
    final TypedValue value = new TypedValue();
    // resolveRefs true follows theme references to the final value. The dimension is converted to
    // whole pixels for the current display metrics. The default height is used only when the theme
    // lacks actionBarSize.
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
      return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    } else {
      return actionBarDefaultHeight;
    }
  }

  /**
   * Finds and returns the first {@link ImageButton} child of the toolbar.
   */
  public static View findImageButton(Toolbar header) {
    // Only direct children are searched. A null toolbar, or one with no ImageButton child, gives
    // null.
    if (header != null) {
      for (int i = 0; i < header.getChildCount(); i++) {
        View child = header.getChildAt(i);
        if (child instanceof ImageButton) {
          return child;
        }
      }
    }

    return null;
  }

  /**
   * Hides every item of the given menu.
   *
   * @param menu The {@link Menu} with the items to be hidden.
   */
  public static void hideMenuItems(@Nullable Menu menu) {
    if(null == menu) {
      return;
    }

    // Only top-level items are hidden; items inside submenus keep their visibility.
    for(int i = 0; i < menu.size(); i++) {
      MenuItem menuItem = menu.getItem(i);

      menuItem.setVisible(false);
    }
  }

  /**
   * Sets the given {@link Toolbar} title to the given {@link String}.
   *
   * @param activity The current {@link Activity}.
   * @param toolbar The backing type
   * @param titleRes An {@code int} placeholder for the desired replacement for the current title.
   * @param onClickListener Optional {@link android.view.View.OnClickListener} to use to listen for {@link Toolbar} navigation clicks.
   */
  public static void setToolbarTitleRes(@NonNull Activity activity, @NonNull Toolbar toolbar, @StringRes int titleRes, @Nullable View.OnClickListener onClickListener) {
    setToolbarTitle(activity, toolbar, activity.getString(titleRes), onClickListener);
  }

  /**
   * Sets the given {@link Toolbar} title to the given {@link String}.
   *
   * @param activity The current {@link Activity}.
   * @param toolbar The backing type
   * @param title The replacement for the current title.
   * @param onClickListener Optional {@link android.view.View.OnClickListener} to use to listen for {@link Toolbar} navigation clicks.
   */
  public static void setToolbarTitle(@NonNull Activity activity, @NonNull Toolbar toolbar, @NonNull CharSequence title, @Nullable View.OnClickListener onClickListener) {
    // A new title view is inflated and added on every call, so calling this twice on one toolbar
    // adds two titles.
    TextView titleTextView = (TextView) View.inflate(activity, R.layout.ab_title, null);
    // The text color is always white, whatever the theme.
    titleTextView.setTextColor(activity.getResources().getColor(R.color.white));
    titleTextView.setText(title);

    toolbar.addView(titleTextView);

    // Without a listener, the navigation icon and click handling are left as they were.
    if(onClickListener != null) {
      toolbar.setNavigationIcon(R.drawable.ic_back_green);
      toolbar.setNavigationOnClickListener(onClickListener);
    }
  }

  /**
   * Applies or removes the toolbar shadow depending on what the hosting {@link android.app.Activity} asks for.
   *
   * @param activity
   * @param actionBarInterface  {@link ActionBarInterface} that provides the toolbar and the shadow setting.
   */
  public static void refreshToolbarShadow(Activity activity, ActionBarInterface actionBarInterface) {
    Toolbar toolbar = actionBarInterface.getToolbar();
    View toolbarShadowParent = toolbar;
    if (toolbarShadowParent == null) {
      log.logWarn("refreshToolbarShadow(): Received null mHeader", null);
      return;
    }
    // When the toolbar sits directly in a FrameLayout, the shadow is applied to that parent
    // instead of the toolbar.
    if (toolbar.getParent() instanceof FrameLayout) {
      // Use the enclosing FrameLayout when there is one
      toolbarShadowParent = (View) toolbar.getParent();
    }

    ViewUtil.applyToolbarShadow(activity, toolbarShadowParent, actionBarInterface.shouldToolbarCastShadow());
  }

  public static void setSystemBarColors(Activity activity, int color) {
    if(activity == null) {
      return;
    }
    // For MainActivity in landscape on a tablet or large screen, the system bar colors are left
    // untouched.
    if (activity instanceof MainActivity) {
      final boolean isTablet = DeviceUtils.isTablet() || DeviceUtils.isLargeScreen();
      boolean isTabletLandscape = isTablet && EvernoteBroadcasts.isLandscape(activity);

      if (isTabletLandscape) {
        return;
      }
    }

    Window window = activity.getWindow();
    // The status bar color only takes effect when the window draws system bar backgrounds and the
    // status bar is not translucent.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // The navigation bar is always black, whatever color is passed.
    window.setNavigationBarColor(Color.BLACK);
    window.setStatusBarColor(color);

    // For these near-white colors the light status bar flag gives dark icons.
    // setSystemUiVisibility replaces the whole flag set, so other decor view flags are dropped.
    if (color == Color.WHITE || color == Color.parseColor("#fcfcfc") || color == Color.parseColor("#fafafc") || color == Color.parseColor("#f7fafa")) {
      window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    } else {
      View decorView = window.getDecorView();
      decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
  }
}
