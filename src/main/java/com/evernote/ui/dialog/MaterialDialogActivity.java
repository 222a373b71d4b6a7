/*
 * Base for card-style dialog activities. The layout is inflated once, by whichever of onCreate or
 * a text setter runs first. The setters fill title, message and button views by id and make them
 * visible. dismissDialog is reached from DismissClickListener, the back key or a touch outside the
 * dialog container; it marks the subclass's card type as DISMISSED in CardManager and then
 * finishes. A null card type only finishes. reinflateLayout forces a fresh setContentView.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.log.AppLogger;

import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;

public abstract class MaterialDialogActivity extends LockableActivity implements TouchInterceptor {

    protected static final AppLogger logger = AppLogger.forClass(MaterialDialogActivity.class);


    protected InterceptableRelativeLayout baseLayout = null;
    protected ViewGroup container = null;

    protected ScrollView scrollView = null;

    /**
     * Card type whose state is set on dismissal; null skips the CardManager update.
     */
    public abstract Cards.CardType getResult();

    public class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissDialog();
        }
    }

    protected int getLayoutId() {
        return R.layout.material_dialog_layout;
    }

    protected void dismissDialog() {
        Cards.CardType result = getResult();
        if (result != null) {
            CardManager.getInstance().setState(result, Cards.State.DISMISSED);
        }
        finish();
    }

    protected void inflateLayout() {
        // baseLayout doubles as the "already inflated" flag, so repeat calls do nothing.
        if (baseLayout != null) {
            return;
        }
        setContentView(getLayoutId());
        baseLayout = (InterceptableRelativeLayout) findViewById(R.id.base_layout);
        baseLayout.setTouchInterceptor(this);
        container = (ViewGroup) findViewById(R.id.date_picker_dialog);
        scrollView = findViewById(R.id.scroll_view);
    }

    protected void reinflateLayout() {
        // Clearing the flag makes inflateLayout run setContentView again and look up all views
        // anew, including scrollView.
        baseLayout = null;
        container = null;
        inflateLayout();
    }


    protected TextView setTitleRes(int messageResId) {
        return (TextView) setViewText(R.id.title, getString(messageResId));
    }


    protected TextView setMessageRes(int messageResId) {
        return setMessage(getString(messageResId));
    }

    protected TextView setMessage(CharSequence message) {
        return (TextView) setViewText(R.id.message, message);
    }

    /**
     * Links in the text respond to taps only when LinkMovementMethod is installed.
     */
    protected TextView setLinkableMessage(CharSequence message, boolean enableLinks) {
        TextView textView = (TextView) setViewText(R.id.message, message);
        if (enableLinks) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return textView;
    }

    /**
     * messageString is a string resource for the link text. When both the message and the link
     * text are non-empty, TextHighlightUtil styles the link text inside the message with the two
     * spans; otherwise the message is shown plain.
     */
    public TextView setMessageWithLink(String message, int messageString, TextStyleSpan linkTextStyleSpan, TextStyleSpan highLightTestSpan) {
        String linkText = getString(messageString);
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(linkText)) {
            CharSequence styledText = TextHighlightUtil.highlightSpans(message, linkText, linkTextStyleSpan, highLightTestSpan);
            return (TextView) setViewText(R.id.message, styledText);
        } else {
            return (TextView) setViewText(R.id.message, message);
        }
    }

    protected void setNegativeButtonRes(int buttonTextResId, View.OnClickListener listener) {
        setViewText(R.id.negative_button, getString(buttonTextResId));
        // setViewText has already ensured the layout exists, so this lookup finds the button.
        findViewById(R.id.negative_button).setOnClickListener(listener);
    }


    /**
     * m1 is in dp and applied to all four sides, for example 16 becomes dpToPx(16) pixels on each
     * side; scrollView must exist in the layout.
     */
    protected void setScrollPadding(int m1) {
        int m1InPixels = NetworkUtils.dpToPx(m1);
        scrollView.setPadding(m1InPixels, m1InPixels, m1InPixels, m1InPixels);
    }

    protected void setPositiveButtonRes(int buttonTextResId, View.OnClickListener listener) {
        setViewText(R.id.positive_button, getString(buttonTextResId));
        findViewById(R.id.positive_button).setOnClickListener(listener);
    }

    protected void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setViewText(R.id.positive_button, text);
        findViewById(R.id.positive_button).setOnClickListener(listener);
    }

    /**
     * Inflates first if needed, so any setter works whichever runs first. The view is cast to
     * TextView and made visible even if the layout starts it hidden.
     */
    protected View setViewText(int viewId, CharSequence message) {
        inflateLayout();

        View titleTextView = findViewById(viewId);
        ((TextView) titleTextView).setText(message);
        titleTextView.setVisibility(View.VISIBLE);
        return titleTextView;
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        Rect inBounds = new Rect();
        container.getGlobalVisibleRect(inBounds);
        // Unlike CustomDialogActivity, an outside touch goes through dismissDialog, so the card
        // state is updated too.
        boolean onDialog = inBounds.contains((int) ev.getX(), (int) ev.getY());
        if (!onDialog) {
            dismissDialog();  //touch outside of dialog
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is treated as a dismissal, so the card state is updated before finishing.
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout();
    }
}
