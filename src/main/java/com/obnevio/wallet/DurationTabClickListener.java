/*
 * Handles a tap on one duration option of the transcription purchase screen. It calls
 * updateItemSelection with true for this index and false for the previous one, stores the new
 * index and packet on the activity, and puts this option's duration text into the purchase button
 * label.
 */
package com.obnevio.wallet;

import android.view.View;

import com.obnevio.lightnote.R;
import com.obnevio.wallet.request.reply.model.DurationPacket;

class DurationTabClickListener implements View.OnClickListener {
    DurationTabClickListener(TranscriptionsPaymentActivity activity, int index, String string, DurationPacket packet) {
        this.activity = activity;
        this.index = index;
        this.durationString = string;
        this.packet = packet;
    }

    final TranscriptionsPaymentActivity activity;
    final int index;
    final String durationString;
    final DurationPacket packet;

    @Override
    public void onClick(View v) {
        // Tapping the option that is already selected does nothing, so it is never passed to
        // updateItemSelection with false.
        if (activity.selectedIndex == index) {
            return;
        }
        TranscriptionsPaymentActivity.updateItemSelection(activity, true, index);
        // This must run before selectedIndex is overwritten on the next line, because it reads the
        // old index.
        TranscriptionsPaymentActivity.updateItemSelection(activity, false, activity.selectedIndex);
        activity.selectedIndex = index;
        activity.purchaseButton.setText(activity.getString(R.string.confirm_purchase_transcriptions, durationString));
        activity.selectedPacket = packet;
    }
}
