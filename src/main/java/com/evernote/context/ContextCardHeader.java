/*
 * A RelativeLayout subclass used as the header of the context cards; it only passes the three
 * standard view constructors through and adds no drawing, state or behavior of its own.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.log.AppLogger;

public class ContextCardHeader extends RelativeLayout {

  private static final AppLogger LOG = new AppLogger(ContextCardFactory.class.getSimpleName(), null);

  public ContextCardHeader(Context context) {
    super(context);
  }

  public ContextCardHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextCardHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

}
