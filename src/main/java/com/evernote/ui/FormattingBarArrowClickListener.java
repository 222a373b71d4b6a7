/*
 * Handles taps on the formatting bar's arrow by scrolling its scroll view fully left when
 * scrollDirection is -1 or fully right when it is 1. After a scroll the arrow is disabled and
 * restoreRunnable is posted on it with a 300 ms delay. Any other direction value logs an error and
 * hides the arrow instead.
 */
package com.evernote.ui;

import android.view.View;

class FormattingBarArrowClickListener implements View.OnClickListener {
  final FormattingBar formattingBar;

  FormattingBarArrowClickListener(FormattingBar formattingBar) {
    this.formattingBar = formattingBar;
  }

  public void onClick(View v) {
    int direction;
    if (this.formattingBar.scrollDirection == -1) {
      direction = View.FOCUS_LEFT;
    } else if (this.formattingBar.scrollDirection == 1) {
      direction = View.FOCUS_RIGHT;
    } else {
      FormattingBar.LOG.logError("mArrowView clicked when the scroll view is unscrollable", null);
      this.formattingBar.arrowView.setVisibility(View.GONE);
      return;
    }
    this.formattingBar.scrollView.fullScroll(direction);
    this.formattingBar.arrowView.setEnabled(false);
    this.formattingBar.arrowView.postDelayed(this.formattingBar.restoreRunnable, 300);
  }
}
