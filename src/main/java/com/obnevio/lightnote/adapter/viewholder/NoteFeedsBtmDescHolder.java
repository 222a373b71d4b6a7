/*
 * Switches the footer row of a note list between a loading state and an end-of-list state. The
 * constructor looks up the text and spinner views once. Each showLoading call then sets the text,
 * the spinner visibility and a rotation animation, which is built on the first loading call and
 * reused afterwards.
 */
package com.obnevio.lightnote.adapter.viewholder;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.lightnote.R;

/**
 * 该类是介绍笔记列表底部加载中标识的ViewHolder
 */
public class NoteFeedsBtmDescHolder extends RecyclerView.ViewHolder {

    public TextView descView;
    public ImageView loadingSpinner;
    private ObjectAnimator loadingAnimator;
    private Integer loadingTextRes;
    private Integer noMoreTextRes;

    public NoteFeedsBtmDescHolder(@NonNull View itemView, @StringRes int loadingTextRes, @StringRes int noMoreTextRes) {
        super(itemView);
        this.loadingTextRes = loadingTextRes;
        this.noMoreTextRes = noMoreTextRes;
        this.descView = itemView.findViewById(R.id.desc);
        this.loadingSpinner = itemView.findViewById(R.id.loading_spinner);
        itemView.findViewById(R.id.divider_line);
    }

    public void showLoading(boolean flag) {
        int textRes;
        if (flag) {
            // Falls back to the shared default strings only when no resource is stored for that
            // state.
            textRes = loadingTextRes == null ? R.string.ever_hub_loading : loadingTextRes;
        } else {
            textRes = noMoreTextRes == null ? R.string.ever_hub_no_more : noMoreTextRes;
        }
        descView.setText(textRes);
        loadingSpinner.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (flag) {
            if (loadingAnimator == null) {
                // One full turn, 0 to 360 degrees, every 1000 ms, repeated until cancel is called.
                loadingAnimator = ObjectAnimator.ofFloat(loadingSpinner, View.ROTATION, 0, 360);
                loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                loadingAnimator.setDuration(1000);
            }
            loadingAnimator.start();
        } else {
            // The animator exists only after a loading call, so the end state can be shown first
            // without it.
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
            }
        }
    }
}
