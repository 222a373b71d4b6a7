/*
 * Shows the wallet screen: the balance held by the shared WalletManager and the newest orders,
 * with ways into tips, security settings, recharge and the full history. onCreate wires the views,
 * registers this screen as a balance listener and asks the manager to refresh; onDestroy
 * unregisters it. loadOrders posts a JSON request for ten orders, and its callbacks fill the
 * adapter, toggle the error and empty-state groups and rebuild the list spacing. The parsed reply
 * is kept in orderReply so the footer or the in-list entrance can pass it to the history screen as
 * its first page.
 */
package com.obnevio.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.BootstrapUtil;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;
import com.obnevio.wallet.request.reply.model.Order;
import app.network.timeout.ErrorLogger;
import app.http.callback.ResponseCallback;
import app.gate.UserAgentInterceptor;
import request.PostRequest;

import java.util.List;
import java.util.Objects;

/**
 * Acts as the click listener for every tappable view and as the wallet manager's listener, so both
 * roles work on the views held in the fields below.
 */
public class WalletActivity extends EvernoteFragmentActivity implements View.OnClickListener, WalletManager.WalletListener {

  public static final int DEFAULT_VALUE = 0;

  private Group emptyStateGroup;
  private Group netErrorGroup;
  private WalletManager walletManager;
  private TextView entranceText;
  private View footerView;
  /**
   * Last reply parsed by loadOrders; null until the first success. The adapter's entrance row
   * reads it through the activity when tapped.
   */
  ListOrdersReply orderReply;
  private int itemSpacing;
  private int itemSpacingTop;
  RecyclerView recyclerView;
  /**
   * Nothing in this file assigns it; loadOrders only reads it as the pixel length the order rows
   * are compared with.
   */
  int scrollOffset;
  private WalletItemAdapter adapter;
  /**
   * Decoration added by the last successful load, kept so the next load can remove it before
   * adding its own.
   */
  private RecyclerView.ItemDecoration orderDecoration;

  /**
   * Returns as soon as the request is queued; every screen update happens later in the callbacks
   * below.
   */
  final void loadOrders() {

    String authToken;
    final ListOrdersRequest listOrdersRequest;
    // If the account lookup throws, the error is logged and the request still goes out, with an
    // empty auth-token header.
    try {
      authToken = Global.accountManager().getAccount().info().getAuthToken();
    } catch (Exception e) {
      LOGGER.error("Got Exception in doPost while building request", e);
      authToken = "";
    }
    listOrdersRequest = new ListOrdersRequest();
    // Asks for ten orders; no page number is set on this request.
    listOrdersRequest.commonParams.pageSize = 10;
    PostRequest postRequest = ErrorLogger.getInstance().post();
    postRequest.addHeader("auth-token", authToken);
    postRequest.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
    postRequest.setUrl(getAccount().info().getServiceUrl() + "/third/wallet/orders/v2/list");
    postRequest.setRawBody(true);
    // The request object is serialized with Gson and sent as the string body.
    postRequest.setStringBody(new Gson().toJson(listOrdersRequest, ListOrdersRequest.class));
    postRequest.enqueue(new ResponseCallback() {
      @Override
      public void onFailure(int statusCode, String response) {
        WalletActivity.this.betterRemoveDialog(828);
        WalletActivity.this.footerView.setEnabled(false);
        WalletActivity.this.entranceText.setTextColor(Color.GRAY);
        WalletActivity.this.adapter.setLoading(true);
        Objects.requireNonNull(WalletActivity.this.adapter);
        WalletActivity.this.adapter.notifyDataSetChanged();
        WalletActivity.this.netErrorGroup.setVisibility(View.VISIBLE);
        WalletActivity.this.footerView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onSuccess(int statusCode, String response) {
        WalletActivity.this.betterRemoveDialog(828);
        WalletActivity.this.netErrorGroup.setVisibility(View.GONE);
        WalletActivity.this.footerView.setEnabled(true);
        WalletActivity.this.entranceText.setTextColor(WalletActivity.this.getResources()
            .getColor(R.color.yxcommon_day_ff00b548));
        Gson gson = new Gson();
        // The parsed reply replaces orderReply even when its order list is null.
        WalletActivity.this.orderReply = gson.fromJson(response, ListOrdersReply.class);
        List<Order> orders = WalletActivity.this.orderReply.orders;
        // A null order list leaves the empty-state group as it was; only a non-null list decides
        // whether it shows.
        if (orders != null) {
          boolean empty = orders.isEmpty();
          WalletActivity.this.emptyStateGroup.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        int footerMargin = DisplayUtil.dpToPx(WalletActivity.this, 30.0f);
        int orderCount = orders != null ? orders.size() : 0;
        int itemHeight = DisplayUtil.dpToPx(WalletActivity.this, 78.0f);
        // True when the orders need more height than the list has room for
        boolean tooTall = true;
        // Compares scrollOffset with 30dp plus 78dp per order. If those come to 60 and 156 pixels,
        // three orders need 528: a scrollOffset of 500 makes overflows true, one of 600 makes it
        // false. With no orders only the 30dp margin counts.
        if (!(WalletActivity.this.scrollOffset < footerMargin + orderCount * itemHeight)) {
          tooTall = false;
        }
        final boolean overflows = tooTall;
        // Each load adds a new decoration, so the previous one is removed first; otherwise the
        // offsets would pile up on every reload.
        if (WalletActivity.this.orderDecoration != null) {
          WalletActivity.this.recyclerView.removeItemDecoration(WalletActivity.this.orderDecoration);
        }
        WalletActivity.this.orderDecoration =
            new RecyclerView.ItemDecoration() {
              @Override
              public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView,
                                         @NonNull RecyclerView.State state) {
                super.getItemOffsets(rect, view, recyclerView, state);
                // Position 0 is the adapter's title row, because this adapter has a listener; it
                // gets the larger top gap and no side inset.
                int position = recyclerView.getChildAdapterPosition(view);
                if (position == 0) {
                  rect.top = WalletActivity.this.itemSpacingTop;
                  rect.bottom = WalletActivity.this.itemSpacing;
                } else if (position ==
                    recyclerView.getAdapter().getItemCount() - 1) {
                  if (!overflows) {
                    rect.top = WalletActivity.this.itemSpacing;
                    rect.bottom = WalletActivity.this.itemSpacing;
                    rect.left = rect.right = WalletActivity.this.itemSpacing * 2;
                  }
                } else {
                  rect.top = WalletActivity.this.itemSpacing;
                  rect.bottom = WalletActivity.this.itemSpacing;
                  rect.left = rect.right = WalletActivity.this.itemSpacing * 2;
                }
              }
            };
        WalletActivity.this.recyclerView.addItemDecoration(WalletActivity.this.orderDecoration);
        // The footer entrance is shown only when all orders fit, and hidden when the list
        // overflows; the list then ends with its own entrance.
        WalletActivity.this.footerView.setVisibility(!overflows ? View.VISIBLE : View.GONE);
        WalletActivity.this.adapter.setEntranceShown(overflows);
        WalletActivity.this.adapter.setLoading(true);
        Objects.requireNonNull(WalletActivity.this.adapter);
        // Replaces the listed orders; a null list just clears them, because addItems skips null.
        WalletActivity.this.adapter.setItems(WalletActivity.this.orderReply.orders);
        WalletActivity.this.adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.wallet_activity;
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }

  @Override
  public void onClick(View view) {
    // Dispatches by view id; ids without a case are ignored.
    switch (view.getId()) {
      case R.id.faq:
        // Picks one of two tips-page addresses by whether the bootstrap file is absent.
        startActivity(WebActivity.createUrlIntent(this,
            Uri.parse(BootstrapUtil.isBootstrapFileAbsent()
                ? "https://static.app.example/pay/wallet/tips"
                : "https://static.stage-10.example/pay/wallet/tips")));
        break;
      case R.id.wallet_security_settings:
        startActivity(new Intent(this, WalletSecuritySettingActivity.class));
        AnalyticsTracker.trackEvent("wallet", "security_set", "click", null);
        break;
      case androidx.camera.view.R.id.back:
        onBackPressed();
        break;
      case R.id.footer_view:
        // The footer is enabled only in onSuccess, after orderReply is assigned, so a reply is
        // present when this runs.
        WalletOrderHistoryActivity.start(this, this.orderReply);
        break;
      case R.id.wallet_recharge_btn:
        // Request code 1 is what onActivityResult checks for.
        WalletRechargeActivity.startForResult(this, 1);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Acts only when recharge returns code 1 with -1, the platform's RESULT_OK: it reloads the
    // orders, then offers to open the security settings.
    if (requestCode == 1 && resultCode == -1) {
      Objects.requireNonNull(this.adapter);
      loadOrders();
      Objects.requireNonNull(WalletManager.getInstance());
      new ENAlertDialogBuilder(this).setTitle(R.string.safety_security_alert)
          .setMessage(R.string.safety_security_content)
          .setPositiveButton(R.string.safety_security_go_now,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                  BetterFragmentActivity activity = WalletActivity.this;
                  // Choosing to go now logs both the settings click and a post-recharge click.
                  activity.startActivity(new Intent(activity, WalletSecuritySettingActivity.class));
                  AnalyticsTracker.trackEvent("wallet", "security_set", "click", null);
                  AnalyticsTracker.trackEvent("recharge", "after_recharge", "click", null);
                }
              })
          .setNegativeButton(R.string.safety_security_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              dialogInterface.dismiss();
            }
          }).create().show();
      AnalyticsTracker.trackEvent("recharge", "after_recharge", "show", null);
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The manager is a shared instance; this screen adds itself here and removes itself in
    // onDestroy.
    this.walletManager = WalletManager.getInstance();
    this.walletManager.addListener(this);
    // Spacing used by the decoration built in loadOrders: 10dp above the title row, 6dp around
    // order rows.
    this.itemSpacingTop = DisplayUtil.dpToPx(this, 10.0f);
    this.itemSpacing = DisplayUtil.dpToPx(this, 6.0f);
    this.emptyStateGroup = (Group) findViewById(R.id.empty_state);
    this.netErrorGroup = (Group) findViewById(R.id.net_error_group);
    ((TextView) findViewById(R.id.balance)).setText(
        WalletManager.getInstance().getNonITunesBalanceText());
    findViewById(R.id.wallet_recharge_btn).setOnClickListener(this);
    findViewById(R.id.wallet_security_settings).setOnClickListener(this);
    findViewById(R.id.wallet_security_settings).setOnClickListener(this);
    findViewById(androidx.camera.view.R.id.back).setOnClickListener(this);
    findViewById(R.id.faq).setOnClickListener(this);
    this.footerView = findViewById(R.id.footer_view);
    this.footerView.setOnClickListener(this);
    // The footer starts disabled, with grey entrance text, until a load succeeds.
    this.footerView.setEnabled(false);
    this.entranceText = (TextView) findViewById(R.id.entrance_txt);
    this.entranceText.setTextColor(Color.GRAY);
    this.recyclerView = (RecyclerView) findViewById(R.id.order_list);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    this.adapter = new WalletItemAdapter();
    this.recyclerView.setAdapter(this.adapter);
    // Both the pre-draw listener and the item click listener are given this activity.
    this.recyclerView.getViewTreeObserver().addOnPreDrawListener(new WalletPreDrawListener(this));
    // Setting a listener switches the adapter to its home layout: a title row first and, when
    // enabled, the entrance row last.
    this.adapter.setListener(new WalletItemClickListener(this));
    this.walletManager.refreshBalance();
  }

  @Override
  public void onBalanceChanged() {
    ((TextView) findViewById(R.id.balance)).setText(this.walletManager.getNonITunesBalanceText());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering keeps the manager from calling back into a destroyed screen.
    this.walletManager.removeListener(this);
  }
}
