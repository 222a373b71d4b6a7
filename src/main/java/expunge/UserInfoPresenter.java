/*
 * Drives the last expunge screen. It runs the account expunge call on an io thread and reports the
 * outcome in a dialog on the main thread. It also shows which "weixin" and "apple" accounts are
 * linked, using nicknames cached in the account preferences or, when none is cached, querying the
 * bind status and caching the answer.
 */
package expunge;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.fragment.VerifyUserInfoFragment;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.wxapi.WechatLoginHelper;

import contract.UserInfoVerifyPresenter;
import contract.UserInfoView;

import io.reactivex.internal.functions.Functions;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.operators.single.SingleCreate;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import results.BindStatusResult;

import io.reactivex.schedulers.Schedulers;

public class UserInfoPresenter implements UserInfoVerifyPresenter {
    /**
     * Account taken at construction and used only for the cached link nicknames; expungeUser looks
     * up the current account again.
     */
    private Account account = Global.accountManager().getAccount();
    private Gson gson = new Gson();
    private UserInfoView view;

    public UserInfoPresenter(Context context, UserInfoView view) {
        this.view = view;
    }

    public void expungeUser() {
        // Exceptions thrown while the chain is built land in the catch, which shows the auth-issue
        // message with the same dialog id as a failed expunge.
        try {
            final com.evernote.client.Account account = Global.accountManager().getAccount();
            // The confirm text is read from the view inside subscribe, so it is the text present
            // when the io work starts. onErrorReturnItem turns any failure of the call into FALSE,
            // so a failed call still ends in the failure dialog.
            RxJavaPlugins.onAssembly(new SingleCreate(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    emitter.onSuccess(EvernoteService.getSessionForAccount(account).getUserStoreClient().expungeUser(account.getAuthToken(), ((VerifyUserInfoFragment) UserInfoPresenter.this.view).getConfirmText()));
                }
            })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(Boolean.FALSE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) throws Exception {
                    UserInfoView userInfoView = UserInfoPresenter.this.view;
                    // True gives the success message with dialog id 7; false gives the failure
                    // message with id 8.
                    int messageId = true == success.booleanValue() ? R.string.expunge_user_success : R.string.expunge_user_failed;
                    int dialogId = success.booleanValue() ? 7 : 8;
                    ((VerifyUserInfoFragment) userInfoView).betterShowDialog(dialogId, messageId);
                }
            }, Functions.ERROR_CONSUMER);
        } catch (Exception e) {
            ((VerifyUserInfoFragment) this.view).betterShowDialog(8, R.string.expunge_user_auth_issue);
        }
    }

    private void linkThirdParty(String token, final String platform) {
        try {
            // A failed query becomes an empty JSON object, so it is parsed and its nickname saved
            // like any reply rather than reaching the error consumer.
            WechatLoginHelper.checkBindStatusForPlatform(token, platform).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(new JSONObject()).subscribe(new Consumer<JSONObject>() {
                @Override
                public void accept(JSONObject json) throws Exception {
                    String linkedName = null;
                    if (json != null) {
                        BindStatusResult bindStatusResult = UserInfoPresenter.this.gson.fromJson(json.toString(), BindStatusResult.class);
                        linkedName = bindStatusResult.getNickname();
                    }
                    // save is true, so the fetched name, even null, is written to the preference
                    // cache.
                    UserInfoPresenter.this.showLinkState(linkedName, platform, true);
                }
            }, Functions.ERROR_CONSUMER);
        } catch (Exception e) {
            e.printStackTrace();
            // If starting the query throws, the platform is shown as unlinked and null is cached.
            showLinkState(null, platform, true);
        }
    }

    public void refreshLinkStatus(String token) {
        // A non-empty cached name is shown without saving again; an empty one triggers a network
        // query.
        String linkedName = this.account.getPreferenceHelper().userWechatNickname.get();
        if (TextUtils.isEmpty(linkedName)) {
            linkThirdParty(token, "weixin");
        } else {
            showLinkState(linkedName, "weixin", false);
        }
        // The two platforms are handled independently, so both queries may be in flight at once.
        linkedName = this.account.getPreferenceHelper().userAppleidNickname.get();
        if (TextUtils.isEmpty(linkedName)) {
            linkThirdParty(token, "apple");
        } else {
            showLinkState(linkedName, "apple", false);
        }
    }

    /**
     * Only "apple" reaches the apple label and preference; any other platform string updates the
     * weixin ones.
     */
    private void showLinkState(String name, String platform, boolean save) {
        if (TextUtils.equals(platform, "apple")) {
            ((VerifyUserInfoFragment) this.view).showAppleLinkName(name);
            if (save) {
                this.account.getPreferenceHelper().userAppleidNickname.set(name);
                return;
            }
            return;
        }
        ((VerifyUserInfoFragment) this.view).showWechatLinkName(name);
        if (save) {
            this.account.getPreferenceHelper().userWechatNickname.set(name);
        }
    }
}
