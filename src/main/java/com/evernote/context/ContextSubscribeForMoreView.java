/*
 * Prepares a subscriber sign-in prompt: prepareForShowing finds its two text views, hides both for
 * China accounts, and otherwise sets a locale-specific explanation, attaches the given click
 * listener to the sign-in text and shows both views. It must be called after the layout is
 * inflated.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.AppLogger;

import com.evernote.util.LocaleUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

public class ContextSubscribeForMoreView extends LinearLayout {

  private static final AppLogger LOG = new AppLogger("ContextSubscribeForMoreView", null);

  public ContextSubscribeForMoreView(Context context) {
    super(context);
  }

  public ContextSubscribeForMoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextSubscribeForMoreView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private TextView mSignInTextView;
  private TextView mExplanationTextView;

  /**
   * Child views are looked up on every call; the listener is attached only on the non-China path,
   * so China accounts get no click handling.
   */
  public void prepareForShowing(View.OnClickListener clickListenerToSet) {
    mSignInTextView = (TextView) findViewById(R.id.sign_in_as_subscriber_text_view);
    mExplanationTextView = (TextView) findViewById(R.id.sign_in_explanation_text_view);

    boolean isYXBJUser = ViewUtil.getAccount(this, getContext()).getInfo().isChinaAccount();
    // For China accounts the view logs an error and stays blank instead of showing a sign-in
    // prompt.
    if (isYXBJUser) {

      // YXBJ USER - hide the sign in text view and explanation
      LOG.logError("prepareForShowing - this view SHOULD NOT be used by YXBJ customers", null);

      mSignInTextView.setVisibility(GONE);
      mExplanationTextView.setVisibility(GONE);

    } else {

      // 1) set text of explanation
      if (LocaleUtil.isJapanese()) {
        mExplanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits_jp));
      } else {
        mExplanationTextView.setText(getResources().getString(R.string.context_sign_in_subscriber_benefits));
      }

      // 2) set click listener
      mSignInTextView.setOnClickListener(clickListenerToSet);

      // 3) set view as visible
      mSignInTextView.setVisibility(VISIBLE);
      mExplanationTextView.setVisibility(VISIBLE);
    }
  }
}
