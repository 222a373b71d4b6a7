/*
 * Lists the user's purchased transcription duration packets and their transcription trade history
 * on two pages of a ViewPager, each page a RecyclerView built in code. Each list pages through its
 * own server endpoint: a page token, a loading flag and an ended flag per list decide when the
 * next POST is sent and when paging stops. Scrolling to the last item of a list requests its next
 * page. Tab clicks and page swipes both go through showDurationTab or showHistoryTab, which move
 * the indicator, recolour the tab labels and show the shared empty-state group when the visible
 * list has no items.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.gate.UserAgentInterceptor;
import app.http.callback.ResponseCallback;
import app.network.timeout.ErrorLogger;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.wallet.request.reply.model.RequestType;
import com.obnevio.wallet.request.transcirption.PurchasedDurationPacketListReply;
import com.obnevio.wallet.request.transcirption.TradeListReply;
import com.obnevio.wallet.request.transcirption.TransListRequest;
import request.PostRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the purchased transcription durations and the transcription trade history in two pages.
 */
public class TranscriptionHistoryActivity extends EvernoteFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Moved between the two tabs by changing its ConstraintLayout horizontal bias.
     */
    private View indicator;
    private ViewPager pager;
    private TextView historyTab, durationTab;
    private PageListAdapter pagerAdapter;
    private Group emptyStateGroup;
    private RecyclerView purchasedList, tradeList;
    /**
     * Pixel spacing between list items, converted once from 12dp and read by the shared item
     * decoration.
     */
    private int itemMargin;
    /**
     * Set once a page comes back with an empty data list; after that, scrolling no longer requests
     * that list.
     */
    private boolean purchasedEnded, tradeEnded;
    private WalletItemAdapter purchasedAdapter, tradeAdapter;
    private LinearLayoutManager purchasedLayoutManager, tradeLayoutManager;
    /**
     * Tokens from the last reply of each list, sent with the next request; they are null until the
     * first reply, so the first request carries no token.
     */
    private String purchasedPageToken, tradePageToken;
    /**
     * Guards against overlapping requests for the same list; cleared in both the success and
     * failure callbacks.
     */
    private boolean purchasedLoading, tradeLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemMargin = DisplayUtil.dpToPx(this, 12.0F);
        purchasedList = new RecyclerView(this);
        purchasedList.setBackgroundColor(this.getResources().getColor(R.color.yxcommon_day_fffcfcfc));
        tradeList = new RecyclerView(this);
        tradeList.setBackgroundColor(this.getResources().getColor(R.color.yxcommon_day_fffcfcfc));
        purchasedLayoutManager = new LinearLayoutManager(this);
        tradeLayoutManager = new LinearLayoutManager(this);
        indicator = findViewById(R.id.indicator);
        emptyStateGroup = findViewById(R.id.empty_state_group);
        // One decoration serves both lists: the first item gets the margin above and below, every
        // later item only below, so each gap between items is one margin and the list also starts
        // one margin from the top.
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = outRect.bottom = itemMargin;
                } else {
                    outRect.bottom = itemMargin;
                }
            }
        };
        purchasedList.addItemDecoration(decoration);
        tradeList.addItemDecoration(decoration);
        purchasedAdapter = new WalletItemAdapter();
        tradeAdapter = new WalletItemAdapter();
        purchasedList.setAdapter(purchasedAdapter);
        purchasedList.setLayoutManager(purchasedLayoutManager);
        tradeList.setAdapter(tradeAdapter);
        tradeList.setLayoutManager(tradeLayoutManager);
        pager = findViewById(R.id.view_pager);
        pagerAdapter = new PageListAdapter();
        // Page order matters: index 0 is the purchased list and index 1 the trade list, matching
        // the tab clicks and DEFAULT_TAB in onPageSelected.
        pagerAdapter.views.add(purchasedList);
        pagerAdapter.views.add(tradeList);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        pager.addOnPageChangeListener(this);
        durationTab = findViewById(R.id.transcription_dur);
        durationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
                showDurationTab();
            }
        });
        historyTab = findViewById(R.id.transcription_history);
        historyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
                showHistoryTab();
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Asks for the next page when the last visible position is the adapter's last index, for
        // example position 19 with 20 items; loadPurchasedPage's loading flag drops calls made
        // while a request is still running.
        purchasedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!purchasedEnded && purchasedLayoutManager.findLastVisibleItemPosition() == purchasedAdapter.getItemCount() - 1) {
                    loadPurchasedPage();
                }
            }
        });
        tradeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!tradeEnded && tradeLayoutManager.findLastVisibleItemPosition() == tradeAdapter.getItemCount() - 1) {
                    loadTradePage();
                }
            }
        });
        // Both first pages are requested at once, so the trade list is filled even before its tab
        // is opened.
        loadPurchasedPage();
        loadTradePage();
        AnalyticsTracker.trackEvent("transcriptions_details", "page", "show", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the page listener registered in onCreate.
        pager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the duration tab; every other position is treated as the history tab.
        if (position == DEFAULT_TAB) {
            showDurationTab();
        } else {
            showHistoryTab();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showDurationTab() {
        ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) indicator.getLayoutParams());
        // A bias of 0 pins the indicator to the start side, under the duration tab.
        params.horizontalBias = 0f;
        indicator.setLayoutParams(params);
        durationTab.setTextColor(Color.parseColor("#00B548"));
        historyTab.setTextColor(Color.parseColor("#97A0B1"));
        // The empty-state group is shared by both pages, so it must be recomputed from the list
        // that has just become visible.
        if (purchasedAdapter.getItemCount() == 0) {
            emptyStateGroup.setVisibility(View.VISIBLE);
        } else {
            emptyStateGroup.setVisibility(View.GONE);
        }
        AnalyticsTracker.trackEvent("transcriptions_details", "quota", "click", null);
    }

    private void showHistoryTab() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
        params.horizontalBias = 100f;
        indicator.setLayoutParams(params);
        durationTab.setTextColor(Color.parseColor("#97A0B1"));
        historyTab.setTextColor(Color.parseColor("#00B548"));
        if (tradeAdapter.getItemCount() == 0) {
            emptyStateGroup.setVisibility(View.VISIBLE);
        } else {
            emptyStateGroup.setVisibility(View.GONE);
        }
        AnalyticsTracker.trackEvent("transcriptions_details", "history", "click", null);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transcription_history;
    }

    /**
     * Posts a JSON TransListRequest for the next 20 purchased packets and appends the reply to
     * purchasedAdapter; returns at once while an earlier request is still running.
     */
    private void loadPurchasedPage() {
        if (purchasedLoading) {
            return;
        }
        purchasedLoading = true;
        // If reading the account's auth token throws, the request is still sent with an empty auth
        // header.
        String emAuth = "";
        try {
            emAuth = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        TransListRequest request = new TransListRequest();
        request.pageSize = 20;
        request.requestType = RequestType.YX_CLIENT.ordinal();
        request.pageToken = purchasedPageToken;
        PostRequest postRequest = ErrorLogger.getInstance().post();
        postRequest.addHeader("auth", emAuth);
        postRequest.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        postRequest.setUrl(getAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/purchasedDurationPacketList");
        postRequest.setRawBody(true);
        postRequest.setStringBody(new Gson().toJson(request, TransListRequest.class));
        postRequest.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int code, String errorMessage) {
                purchasedLoading = false;
            }

            @Override
            public void onSuccess(int code, String strResp) {
                PurchasedDurationPacketListReply reply = new Gson().fromJson(strResp, PurchasedDurationPacketListReply.class);
                // A reply that does not parse, or that has no data list, changes neither the token
                // nor the ended flag, so a later scroll retries the same page.
                if (reply != null && reply.data != null) {
                    // An empty page marks the end of the list instead of adding items.
                    if (reply.data.isEmpty()) {
                        purchasedEnded = true;
                    } else {
                        purchasedAdapter.addItems(reply.data);
                        purchasedAdapter.notifyDataSetChanged();
                    }
                    // Sets the shared empty-state group from this list's count whichever page is
                    // on screen.
                    emptyStateGroup.setVisibility(purchasedAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    purchasedPageToken = reply.pageToken;
                }
                // Cleared last, so a scroll that happens while the reply is being applied cannot
                // start a second request.
                purchasedLoading = false;
            }
        });
    }

    /**
     * Same paging as loadPurchasedPage, but against the trade list endpoint, with the trade token,
     * flags and adapter.
     */
    private void loadTradePage() {
        if (tradeLoading) {
            return;
        }
        tradeLoading = true;
        String emAuth = "";
        try {
            emAuth = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        TransListRequest request = new TransListRequest();
        request.pageSize = 20;
        request.requestType = RequestType.YX_CLIENT.ordinal();
        request.pageToken = tradePageToken;
        PostRequest postRequest = ErrorLogger.getInstance().post();
        postRequest.addHeader("auth", emAuth);
        postRequest.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        postRequest.setUrl(getAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/tradeList");
        postRequest.setRawBody(true);
        postRequest.setStringBody(new Gson().toJson(request, TransListRequest.class));
        postRequest.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int code, String errorMessage) {
                tradeLoading = false;
            }

            @Override
            public void onSuccess(int code, String strResp) {
                // Parsed into TradeListReply; only its data list and pageToken are read here.
                TradeListReply reply = new Gson().fromJson(strResp, TradeListReply.class);
                if (reply != null && reply.data != null) {
                    if (reply.data.isEmpty()) {
                        tradeEnded = true;
                    } else {
                        tradeAdapter.addItems(reply.data);
                        tradeAdapter.notifyDataSetChanged();
                    }
                    emptyStateGroup.setVisibility(tradeAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    tradePageToken = reply.pageToken;
                }
                tradeLoading = false;
            }
        });
    }

    /**
     * Serves a fixed list of prebuilt views; each page object is the view itself, which
     * isViewFromObject checks by identity.
     */
    private static class PageListAdapter extends PagerAdapter {
        List<View> views = new ArrayList<>();

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the prebuilt view to the pager's container and returns that same view as the
            // page key.
            container.addView(views.get(position));
            return views.get(position);
        }

    }

    /**
     * Index of the duration page, the first one added to the pager.
     */
    public static final int DEFAULT_TAB = 0;
}
