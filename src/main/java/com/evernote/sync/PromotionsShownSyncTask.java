package com.evernote.sync;

import app.promotion.PromotionManager;

import com.evernote.client.Account;
import com.evernote.util.Global;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A report of promotions shown that failed, to be sent again for its account. */
public class PromotionsShownSyncTask implements SyncQueue.Task {
    private final JSONObject json;

    public PromotionsShownSyncTask(JSONObject json) {
        this.json = json;
    }

    /** Puts the promotion ids and the account's user id into json. */
    public static JSONObject constructJSON(JSONObject json, List<String> promoIds, Account account) {
        try {
            json.put("promoIds", new JSONArray(promoIds));
            json.put("userId", account.getUserId());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** Sends the report again; done once the service took it or the account is gone. */
    @Override
    public boolean run() {
        Account account = Global.accountManager().getAccount(json.optInt("userId"));
        JSONArray ids = json.optJSONArray("promoIds");
        if (account == null || ids == null) {
            return true;
        }
        List<String> promoIds = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            promoIds.add(ids.optString(i));
        }
        return PromotionManager.promotionsShownSynchronous(account, promoIds) != null;
    }
}
