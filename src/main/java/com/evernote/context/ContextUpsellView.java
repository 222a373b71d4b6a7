/*
 * Shows a premium upsell: prepareForDisplay loads an illustration, hides the puck and dismiss
 * texts, sets an upper-case upgrade label and picks an explanation for China accounts, Japanese
 * locale or the default. Child views are found lazily by bindViews, and both prepareForDisplay and
 * the overridden setOnClickListener bind first when needed, so either may be called first.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.util.LocaleUtil;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

import java.util.ArrayList;

public class ContextUpsellView extends LinearLayout {

  public ContextUpsellView(Context context) {
    super(context);
  }

  public ContextUpsellView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextUpsellView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private ImageView imageView;
  private TextView puckTextView;
  private TextView explanationTextView;
  private TextView goPremiumTextView;
  private TextView dismissTextView;

  private void bindViews() {
    imageView = (ImageView) findViewById(R.id.premium_context_image_view);
    puckTextView = (TextView) findViewById(R.id.premium_puck_text_view);
    explanationTextView = (TextView) findViewById(R.id.context_explanation_text_view);
    goPremiumTextView = (TextView) findViewById(R.id.go_premium_text_view);
    dismissTextView = (TextView) findViewById(R.id.dismiss_text_view);
  }

  public void prepareForDisplay(Context context) {
    // A null imageView serves as the marker that bindViews has not run yet.
    if (imageView == null) {
      bindViews();
    }

    SvgImageCache.setSvgImageToFitView(imageView, R.raw.context_illo, context);
    imageView.setVisibility(VISIBLE);
    puckTextView.setVisibility(GONE);
    dismissTextView.setVisibility(GONE);

    goPremiumTextView.setText(R.string.upgrade_to_premium);
    goPremiumTextView.setAllCaps(true);

    boolean isChineseUser = ViewUtil.getAccount(this, getContext()).getInfo().isChinaAccount();
    if (isChineseUser) {
      explanationTextView.setText(getResources().getString(R.string.context_premium_upsell_for_yxbj));
    } else {
      if (LocaleUtil.isJapanese()) {
        explanationTextView.setText(getResources().getString(R.string.context_premium_upsell_jp));
      } else {
        explanationTextView.setText(getResources().getString(R.string.context_premium_upsell));
      }
    }
  }

  /**
   * Does not bind views itself, so it must follow prepareForDisplay or setOnClickListener, or
   * dismissTextView is still null; prepareForDisplay also leaves the dismiss text hidden.
   */
  public void setDismissListener(OnClickListener onClickListener) {
    dismissTextView.setOnClickListener(onClickListener);
  }

  /**
   * Rather than making the whole layout clickable, the listener goes only to the image, the puck
   * text and the go-premium text; the container itself gets none.
   */
  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    if (imageView == null) {
      bindViews();
    }

    ArrayList<View> viewsToFlagAsDismissable = new ArrayList<View>();
    viewsToFlagAsDismissable.add(imageView);
    viewsToFlagAsDismissable.add(puckTextView);
    viewsToFlagAsDismissable.add(goPremiumTextView);

    for (View view : viewsToFlagAsDismissable) {
      view.setOnClickListener(onClickListener);
    }
  }
}
