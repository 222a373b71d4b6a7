package visibility;

import android.app.Activity;

/** Tells which activity of the app is in front, if any, and whether the app is visible. */
public interface VisibilityHolder {

    Activity getCurrentActivity();

    boolean isAppVisible();
}
