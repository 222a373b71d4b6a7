/*
 * Lists the wallet's orders page by page. start() packs a reply the caller already holds into the
 * BUNDLE_KEY bundle, which onCreate lists at once before calling loadPage. loadPage posts a JSON
 * request for page pageNumber, ten orders each, to the v1 list endpoint; each success appends the
 * page, advances pageNumber and marks the last page when a page comes back null or empty.
 * isLoading and isLastPage gate loadPage, and the scroll listener calls it whenever the last row
 * is visible.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.timeout.ErrorLogger;
import app.http.callback.ResponseCallback;
import app.gate.UserAgentInterceptor;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;
import com.obnevio.wallet.request.reply.model.Order;
import request.PostRequest;

import java.util.List;
import java.util.Objects;

public class WalletOrderHistoryActivity extends EvernoteFragmentActivity {

    private WalletItemAdapter adapter;
    /**
     * Set once a page comes back null or empty; after that loadPage sends nothing more.
     */
    private boolean isLastPage;
    /**
     * True while a request is in flight, so repeated scroll events don't send overlapping
     * requests.
     */
    private boolean isLoading;
    private LinearLayoutManager layoutManager;
    /**
     * Page asked for by the next loadPage; starts at 1 and advances only on success.
     */
    private int pageNumber = 1;
    private RecyclerView recyclerView;
    private int itemSpacing;

    /**
     * onCreate reads this bundle without a null check, so the screen needs to be launched through
     * here.
     */
    public static void start(Context context, ListOrdersReply listOrdersReply) {
        Intent intent = new Intent(context, WalletOrderHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("FIRST_PAGE_ORDER_DATA", listOrdersReply);
        intent.putExtra("BUNDLE_KEY", bundle);
        context.startActivity(intent);
        AnalyticsTracker.trackEvent("wallet", "all_records", "click", null);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    private void loadPage() {
        String authToken;
        if (this.isLoading || this.isLastPage) {
            return;
        }
        this.isLoading = true;
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
          // A failed token lookup is logged and the request goes out with an empty token.
          LOGGER.error("Got Exception in doPost while building request", e);
            authToken = "";
        }
        ListOrdersRequest listOrdersRequest = new ListOrdersRequest();
        listOrdersRequest.commonParams.pageNumber = this.pageNumber;
        listOrdersRequest.commonParams.pageSize = 10;
        PostRequest postRequest = ErrorLogger.getInstance().post();
        postRequest.addHeader("auth-token", authToken);
        postRequest.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        postRequest.setUrl(getAccount().info().getServiceUrl() + "/third/wallet/orders/v1/list");
        postRequest.setRawBody(true);
        postRequest.setStringBody(new Gson().toJson(listOrdersRequest, ListOrdersRequest.class));
        postRequest.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String response) {
                // Failure only clears isLoading, so the same page is requested again on the next
                // trigger.
                WalletOrderHistoryActivity.this.isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                WalletOrderHistoryActivity.this.isLoading = false;
                WalletOrderHistoryActivity activity = WalletOrderHistoryActivity.this;
                Gson gson = new Gson();
                ListOrdersReply listOrdersReply = gson.fromJson(response, ListOrdersReply.class);
                List<Order> list = listOrdersReply.orders;
                activity.isLastPage = list == null || list.isEmpty();
                // Taken before adding so the inserted range starts after the current rows: with 10
                // rows and a page of 10, rows 10 to 19 are announced. This adapter has no
                // listener, so its row count equals its item count.
                int itemCount = WalletOrderHistoryActivity.this.adapter.getItemCount();
                int size = list != null ? list.size() : 0;
                WalletOrderHistoryActivity.this.adapter.addItems(list);
                WalletOrderHistoryActivity.this.adapter.notifyItemRangeInserted(itemCount, size);
                // Advances even for an empty final page; isLastPage stops further requests anyway.
                WalletOrderHistoryActivity.this.pageNumber++;
            }
        });
    }

  @Override
  protected int getLayoutId() {
    return R.layout.wallet_order_history;
  }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.recyclerView = (RecyclerView) findViewById(R.id.order_history_rv);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletOrderHistoryActivity.this.onBackPressed();
            }
        });
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new WalletItemAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.itemSpacing = DisplayUtil.dpToPx(this, 6.0f);
        // Every row gets 6dp above and below and 12dp at each side, since this list has no title
        // or entrance rows.
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(rect, view, recyclerView, state);
                rect.top = WalletOrderHistoryActivity.this.itemSpacing;
                rect.bottom = WalletOrderHistoryActivity.this.itemSpacing;
                rect.left = rect.right = WalletOrderHistoryActivity.this.itemSpacing * 2;
            }
        });
        Objects.requireNonNull(this.adapter);
        Objects.requireNonNull(this.adapter);
        ListOrdersReply listOrdersReply = (ListOrdersReply) getIntent().getBundleExtra("BUNDLE_KEY")
          .getParcelable("FIRST_PAGE_ORDER_DATA");
        if (listOrdersReply != null) {
          // The passed-in page is listed without a request; a null order list adds nothing.
          this.adapter.addItems(listOrdersReply.orders);
            this.adapter.notifyDataSetChanged();
        }
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the last item is visible
                if (!WalletOrderHistoryActivity.this.isLastPage &&
                  WalletOrderHistoryActivity.this.layoutManager.findLastVisibleItemPosition() ==
                      WalletOrderHistoryActivity.this.adapter.getItemCount() - 1) {
                    // With 10 rows this runs when row 9 is the last visible one; loadPage drops
                    // the call while a request is in flight.
                    WalletOrderHistoryActivity.this.loadPage();
                }
            }
        });
        // First request, sent right after the passed-in page is listed.
        loadPage();
    }

}
