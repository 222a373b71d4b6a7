/*
 * Fetches invite information for an invite id on a worker thread and passes it to a callback,
 * turning failures into toasts, claim-result reports and activity shutdown. run reads the
 * account's service URL, calls RegistrationUtil.getInviteInfo, stores the result on
 * activity.inviteInfo and then calls the callback. Thrift failures are handled on the activity's
 * handler and split by network reachability. Identifier failures and other failures are handled in
 * place, and the SKIP_CLAIM_FAILURE_HANDLING flag decides whether onFetchFailed runs.
 */
package com.evernote.ui.landing;

import android.view.Gravity;
import android.widget.Toast;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.util.RegistrationUtil;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import errors.IdentifierException;

class FetchInviteInfoThread extends Thread {
    final ClaimContactActivity activity;
    final String inviteId;
    final ClaimContactActivity.InviteInfoCallback callback;

    FetchInviteInfoThread(ClaimContactActivity activity, String inviteId, ClaimContactActivity.InviteInfoCallback callback) {
        this.activity = activity;
        this.inviteId = inviteId;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String serviceUrl = activity.getAccount().getInfo().getServiceUrl();
            activity.inviteInfo = RegistrationUtil.getInviteInfo(serviceUrl, inviteId);
            // The callback runs on this worker thread after inviteInfo is stored, so both hold the
            // same value.
            callback.onResult(activity.inviteInfo);
        } catch (com.evernote.thrift.TException exception) {
            ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", exception);
            // The thrift failure response is posted to activity.handler instead of running on this
            // worker thread.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // An unreachable network reports code 2 and finishes the activity. Any other
                    // thrift failure reports code 4 and calls onFetchFailed, which leaves the
                    // activity open.
                    if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        ToastUtils.showToastWithGravity(R.string.error_network_claim_contact, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        activity.reportClaimResult(0, 2);
                        activity.finish();
                    } else {
                        ToastUtils.showToastWithGravity(R.string.something_went_wrong, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
                        activity.reportClaimResult(0, 4);
                        activity.onFetchFailed();
                    }
                }
            });
        } catch (IdentifierException e) {
            ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", e);
            activity.reportClaimResult(0, 3);
            ToastUtils.showToastWithGravity(R.string.already_linked, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            // When the flag is set, the toast and the report still happen, but onFetchFailed is
            // skipped.
            if (!AppPrefs.Flags.SKIP_CLAIM_FAILURE_HANDLING.value()) {
                activity.onFetchFailed();
            }
        } catch (Exception e2) {
            ClaimContactActivity.LOGGER.error("fetchMessageInviteInfoAsync", e2);
            ToastUtils.showToastWithGravity(R.string.something_went_wrong, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            activity.reportClaimResult(0, 4);
            if (!AppPrefs.Flags.SKIP_CLAIM_FAILURE_HANDLING.value()) {
                activity.onFetchFailed();
            }
        }
    }
}
