package com.evernote.client;

import com.evernote.provider.ProviderQuery;

import java.util.ArrayList;
import java.util.List;

import converter.CursorConverter;
import revoke.RevokeResult;

/**
 * Splits linked notebooks whose share ended: a business notebook of a business the account still
 * belongs to stays reachable and only leaves the user's list; every other one is revoked.
 */
public final class RevokeHelper {
    private RevokeHelper() {
    }

    public static RevokeResult computeRevokes(Account account, List<String> linkedNotebookGuids) {
        List<String> revoked = new ArrayList<>();
        List<String> notInMyList = new ArrayList<>();
        for (String guid : linkedNotebookGuids) {
            Integer businessId = ProviderQuery.from("remote_notebooks")
                    .select("business_id")
                    .whereEquals("guid", guid)
                    .where("business_id IS NOT NULL")
                    .execute(account, CursorConverter.INTEGER)
                    .first();
            if (businessId != null && businessId > 0 && account.getInfo().isUserBusinessId(businessId)) {
                notInMyList.add(guid);
            } else {
                revoked.add(guid);
            }
        }
        return new RevokeResult(revoked, notInMyList);
    }
}
