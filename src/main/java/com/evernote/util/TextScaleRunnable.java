/*
 * A deferred check, posted to a Handler, for TextHighlightUtil's single-line text scaling. If the
 * text still wraps onto more than one line, it calls setTextAndScaleToSingleLine again with the
 * same arguments and the step raised by one. Once the text fits on one line, it makes the view
 * visible.
 */
package com.evernote.util;

import android.view.View;
import android.widget.TextView;

import com.evernote.ui.widget.TextStyleSpan;

import app.log.AppLogger;

class TextScaleRunnable
        implements Runnable {
    final TextView textView;
    final String firstText;
    final String secondText;
    final TextStyleSpan secondarySpan;
    final TextStyleSpan mainSpan;
    final float scale;
    /**
     * currentStep is the attempt number: run passes currentStep + 1 onward, while maxSteps is
     * passed on unchanged.
     */
    final int currentStep;
    final int maxSteps;

    TextScaleRunnable(TextView textView, String firstText, String secondText, TextStyleSpan secondarySpan, TextStyleSpan mainSpan, float scale, int currentStep, int maxSteps) {
        this.textView = textView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.secondarySpan = secondarySpan;
        this.mainSpan = mainSpan;
        this.scale = scale;
        this.currentStep = currentStep;
        this.maxSteps = maxSteps;
    }

    @Override
    public void run() {
        TextView textView = this.textView;
        // textView is final and set only in the constructor, so this guard fires only when the
        // runnable was built with a null view. In that case it logs a warning through
        // TextHighlightUtil's logger and does nothing else.
        if (textView == null) {
            AppLogger appLogger = TextHighlightUtil.LOG;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("setTextAndScaleToSingleLineImpl - textView is null after post to Handler; aborting");
            appLogger.logWarn(stringBuilder.toString(), null);
            return;
        }
        if (textView.getLineCount() > 1) {
            TextHighlightUtil.setTextAndScaleToSingleLine(this.textView, this.firstText, this.secondText, this.secondarySpan, this.mainSpan, this.scale, this.currentStep + 1, this.maxSteps);
        } else {
            this.textView.setVisibility(View.VISIBLE);
        }
    }
}
