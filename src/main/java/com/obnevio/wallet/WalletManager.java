/*
 * Keeps, for the whole app, the wallet balances fetched per user id and an RSA private key from
 * the account's wallet service. refreshBalance records the current user id and fetches that user's
 * balance. When the reply parses, it stores the balance under that id and notifies each listener.
 * The getters read the entry for the user who is current when they are called, and return 0, a
 * dash placeholder or UNDEFINED before that user's balance is loaded. refreshRsaKey requests a key
 * only when none is cached or the cached key has expired.
 */
package com.obnevio.wallet;

import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.wallet.request.reply.account.GetRsaPrivateKeyReply;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;
import format.OrderFormatter;
import app.http.callback.ResponseCallback;
import app.network.timeout.ErrorLogger;
import request.GetRequest;
import app.gate.UserAgentInterceptor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包余额管理类
 */

public class WalletManager {

    public static WalletManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        static WalletManager instance = new WalletManager();
    }

    private WalletManager() {
    }

    public interface WalletListener {
        /** The current user's balance was loaded or changed. */
        default void onBalanceChanged() {
        }
    }

    public interface WalletObserver {
    }

    private List<WalletListener> listeners = new ArrayList<>();
    private List<WalletObserver> observers = new ArrayList<>();
    private Map<Integer, BalanceInfo> balanceInfos = new HashMap<>();
    /**
     * Set by refreshBalance to the last user id refreshed. It stays -1 until then, and
     * getCurrencyCode returns an empty string in that state.
     */
    private int accountId = -1;
    /**
     * Always prints two decimals. For example, 1234 cents gives 12.34 and 5 cents gives 0.05.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("0.00");
    private RsaPrivateKey rsaPrivateKey;

    /**
     * A listener already present, compared with equals, is not added again, so it is notified once
     * per balance change.
     */
    public void addListener(WalletListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addObserver(WalletObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }


    public String getCurrencyCode() {
        if (accountId == -1) {
            return "";
        }
        return OrderFormatter.format(accountId);
    }

    public float getTotalBalance() {
        if (balanceInfos.get(Global.accountManager().getAccount().getUserId()) == null) {
            return 0;
        }
        // Converts cents to currency units, so 1999 cents becomes 19.99.
        return (balanceInfos.get(Global.accountManager().getAccount().getUserId()).totalBalanceInCents * 1f)/100;
    }

    public String getTotalBalanceText() {
        if (balanceInfos.get(Global.accountManager().getAccount().getUserId()) == null) {
            // This placeholder is shown until the current user's balance has been loaded.
            return "- - - -";
        }
        return moneyFormat.format((balanceInfos.get(Global.accountManager().getAccount().getUserId()).totalBalanceInCents * 1f)/100);
    }

    public String getNonITunesBalanceText() {
        if (balanceInfos.get(Global.accountManager().getAccount().getUserId()) == null) {
            return "- - - -";
        }
        return moneyFormat.format((balanceInfos.get(Global.accountManager().getAccount().getUserId()).nonITunesBalanceInCents * 1f)/100);
    }

    public BalanceInfo getBalanceInfo() {
        return balanceInfos.get(Global.accountManager().getAccount().getUserId());
    }

    /** Loads the current user's balance from the wallet service and tells the listeners. */
    public void refreshBalance() {
        // The id is captured now, so the reply is stored under the user who asked even if the
        // current account changes before the reply arrives.
        final int userId = Global.accountManager().getAccount().getUserId();
        accountId = userId;
        GetRequest request = ErrorLogger.getInstance().newGetRequest();
        request.addHeader("auth-token", Global.accountManager().getAccount().getInfo().getAuthToken());
        request.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        request.setUrl(Global.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1/balance");
        request.enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int responseStatus, String bodyString) {
                BalanceInfo info = new Gson().fromJson(bodyString, BalanceInfo.class);
                if (info != null) {
                    balanceInfos.put(userId, info);
                    // Iterates over a copy, so a listener can add or remove listeners inside
                    // onBalanceChanged without breaking the loop.
                    for (WalletListener listener : new ArrayList<>(listeners)) {
                        listener.onBalanceChanged();
                    }
                }
            }

            // A failed load keeps any balance cached earlier for that user.
            @Override
            public void onFailure(int responseStatus, String bodyString) {
            }
        });
    }

    /**
     * expireTime is compared with System.currentTimeMillis, so it is in epoch milliseconds. A call
     * made while a fetch is in flight starts another request, because the key is stored only when
     * a reply arrives.
     */
    public void refreshRsaKey() {
        // A cached key is reused until it expires
        if (rsaPrivateKey != null && System.currentTimeMillis() < rsaPrivateKey.expireTime) {
            return;
        }
        String token;
        try {
            token = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            token = "";
        }
        GetRequest request = ErrorLogger.getInstance().newGetRequest();
        request.addHeader("auth-token", token);
        request.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        request.setUrl(Global.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/rsa/key");
        request.enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int responseStatus, String bodyString) {
                GetRsaPrivateKeyReply reply = new Gson().fromJson(bodyString, GetRsaPrivateKeyReply.class);
                // If the reply carries no rsakey, the field becomes null and the next call fetches
                // again.
                rsaPrivateKey = reply.rsakey;
            }

            @Override
            public void onFailure(int responseStatus, String bodyString) {

            }
        });
    }

    /**
     * Returns UNDEFINED until the current user's balance is loaded.
     */
    public ClientType getPreviousPayClient() {
        if (balanceInfos.get(Global.accountManager().getAccount().getUserId()) != null) {
            return balanceInfos.get(Global.accountManager().getAccount().getUserId()).previousPayClient;
        } else {
            return ClientType.UNDEFINED;
        }
    }

    public void removeListener(WalletListener listener) {
        listeners.remove(listener);
    }

    public void removeObserver(WalletObserver observer) {
        observers.remove(observer);
    }

}
