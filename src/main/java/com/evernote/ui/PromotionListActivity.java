/*
 * Shows promotions that a background PromotionFetchRunnable loads after onCreate starts it. The
 * main-thread handler answers any message by showing the static promotions list, or an empty list
 * when the message is 2 or the list is still null. showPromotions makes one label per promotion
 * and opens that promotion's URL in WebActivity when its row is tapped.
 */
package com.evernote.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

import app.api.PromotionBanner;

/**
 * The account's promotions: fetched off the main thread, listed by their labels; a tap opens the
 * promotion's page. Message 1 or 3 shows the list, 2 that there is none.
 */
public class PromotionListActivity extends LockableActivity {
    /**
     * Static, so it is not tied to one activity instance; the handler treats null as no
     * promotions.
     */
    static List<PromotionBanner> promotions;

    /**
     * The Handler is bound to the main looper, so showPromotions always runs on the UI thread
     * whichever thread sends the message.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        showPromotions(message.what != 2 && promotions != null ? promotions : new ArrayList<>());
        return true;
    });

    private ListView list;
    private TextView empty;

    @Override
    protected int getLayoutId() {
        return R.layout.promotion_list_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        findViewById(R.id.close).setOnClickListener(new PromotionCloseClickListener(this));
        new Thread(new PromotionFetchRunnable(this)).start();
    }

    void showPromotions(final List<PromotionBanner> shown) {
        List<String> labels = new ArrayList<>();
        for (PromotionBanner promotion : shown) {
            // Falls back to the URL when the event label is empty, so every promotion still gets a
            // visible row.
            labels.add(TextUtils.isEmpty(promotion.getEventLabel()) ? promotion.getUrl() : promotion.getEventLabel());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        // The click reads the same list by position as the labels were built from, so a row always
        // opens its own promotion.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(WebActivity.createUrlIntent(this, Uri.parse(shown.get(position).getUrl()))));
        // The empty view shows only when there are no promotions.
        empty.setVisibility(shown.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }
}
