/*
 * Offers static setters that write a release channel or visibility holder into a
 * ServiceLocatorImpl's fields, and a function that passes "[", the title and "] " to
 * TextJoinHelper.concatThree.
 */
package com.evernote.util;

import io.reactivex.functions.Function;
import app.provider.ReleaseChannel;
import visibility.VisibilityHolder;

public class ReleaseStateHelper implements Function {

  public static void setReleaseType(ServiceLocatorImpl instance, ReleaseChannel releaseType) {
    instance.releaseType = (releaseType);
  }

  public static void setVisibilityTracker(ServiceLocatorImpl instance, VisibilityHolder visibilityTracker) {
    instance.visibilityTracker = (visibilityTracker);
  }

  @Override
  public Object apply(Object title) throws Exception {
    // The title must be a String; any other input makes the cast throw ClassCastException.
    return app.text.TextJoinHelper.concatThree("[", (String) title, "] ");
  }


}
