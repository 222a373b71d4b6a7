/*
 * Shows the details of one transcription Trade. The Trade arrives as a Parcelable under
 * "TRADE_DATA" inside the Bundle extra "BUNDLE_KEY", and the activity finishes before binding any
 * view if either is missing. Status text and color are chosen from convertStatus. In the failed
 * and converting states, quota and result show dash placeholders. In any other state, quota shows
 * the formatted convert time, and the result row waits for the first pre-draw pass, when the
 * TextView has a width. It then fits the note title into that width and makes the row open the
 * note.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.utils.DarkModeKt;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Trade;
import format.OrderFormatter;

public class TranscriptionDetailActivity extends EvernoteFragmentActivity {
    private TextView quotaText;
    private TextView resultText;
    private TextView numberText;
    private TextView startTimeText;
    private TextView statusText;
    
    @Override
    protected int getLayoutId() {
        return R.layout.transcription_detail_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY");
        if (bundle == null) {
            finish();
            return;
        }
        final Trade trade = (Trade) bundle.getParcelable("TRADE_DATA");
        if (trade == null) {
            finish();
            return;
        }

        statusText = findViewById(R.id.trans_status_desc);
        numberText = findViewById(R.id.transcriptions_number_desc);
        startTimeText = findViewById(R.id.start_time_desc);
        quotaText = findViewById(R.id.transcribe_quota_used_desc);
        resultText = findViewById(R.id.transcriptions_result_desc);

        // convertStatus is compared with ConvertStatus ordinals. A value matching none of the
        // three leaves the status empty.
        statusText.setText(trade.convertStatus == ConvertStatus.COMPLETE.ordinal() ? app.text.AppStringHelper.getAppString(R.string.transcribing_suc)
                : trade.convertStatus == ConvertStatus.CONVERTING.ordinal() ? app.text.AppStringHelper.getAppString(R.string.transcribing)
                : trade.convertStatus == ConvertStatus.CONVERT_FAILED.ordinal() ? app.text.AppStringHelper.getAppString(R.string.transcribing_failed)
                : "");
        // An unmatched status is painted white. Only the converting green changes between dark and
        // light mode.
        statusText.setTextColor(trade.convertStatus == ConvertStatus.COMPLETE.ordinal() ? Color.parseColor("#97A0B1")
                : trade.convertStatus == ConvertStatus.CONVERTING.ordinal() ? Color.parseColor(DarkModeKt.isDarkMode() ? "#ff009a3d" : "#ff00b548")
                : trade.convertStatus == ConvertStatus.CONVERT_FAILED.ordinal() ? Color.parseColor("#F76033") : Color.WHITE);
        numberText.setText(trade.tradeNumber);
        startTimeText.setText(OrderFormatter.formatTime(trade.createTime));

        // Both excluded states leave the result row without a click listener, so it cannot open a
        // note.
        if (trade.convertStatus == ConvertStatus.CONVERT_FAILED.converStatus || trade.convertStatus == ConvertStatus.CONVERTING.converStatus) {
            quotaText.setText("————");
            resultText.setText("————");
            resultText.setTextColor(Color.parseColor("#333333"));
        } else {
            // convertTime is cast to int before formatting.
            quotaText.setText(OrderFormatter.formatDuration((int) trade.convertTime));
            resultText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first makes this run only once. Returning true lets
                    // the current frame draw.
                    resultText.getViewTreeObserver().removeOnPreDrawListener(this);
                    try {
                        // Any exception from the account, title or linked-note lookup is printed.
                        // The color and click listener below are still applied.
                        String title = AppComponents.accountManager().getAccount().getUiHelper().getNoteTitle(trade.noteGuid,
                                AppComponents.accountManager().getAccount().getUiHelper().isLinkedNote(trade.noteGuid));
                        if (!TextUtils.isEmpty(title)) {
                            float viewWidth = resultText.getWidth();
                            float strWidth = resultText.getPaint().measureText(title);
                            // mul is available width over title width. For example, 300 / 600 =
                            // 0.5 on a 40-char title keeps 40*0.5-3 = 17 chars plus "..." and "
                            // >". Math.max stops short titles from producing a negative end.
                            float mul = viewWidth / strWidth;
                            if (mul > 1) {
                                resultText.setText(title.concat(" >"));
                            } else {
                                // 标题过长时按控件宽度截断
                                String newTitle = title.substring(0, Math.max(0, (int) (title.length() * mul) - 3));
                                resultText.setText(newTitle.concat("...").concat(" >"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set even when the title was empty or the lookup failed, so the row is
                    // clickable whenever the state is not failed or converting.
                    resultText.setTextColor(Color.parseColor("#2D7BFF"));
                    resultText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsTracker.trackEvent("transcriptions_details", "result", "click", null);
                            Intent intent = AppComponents.accountManager().getAccount().getUiHelper().getViewIntent(trade.noteGuid, true);
                            // A null view intent, such as for a note that no longer resolves,
                            // shows a toast instead of starting an activity.
                            if (intent == null) {
                                ToastUtils.makeToast(R.string.transcription_not_found, 1).show();
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                    return true;
                }
            });
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button follows the same path as the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
