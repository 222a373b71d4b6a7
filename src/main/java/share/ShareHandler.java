/*
 * Template for one share action. share() keeps the activity, runs initialize then prepare, and
 * checks isAvailable; only then does it store the share info and launch. Subclasses fill in each
 * step and may react to the activity result.
 */
package share;

import android.app.Activity;
import android.content.Intent;

import app.log.AppLogger;

import com.evernote.share.model.ShareInfo;
import com.evernote.util.ToastUtils;

// 共享逻辑
public abstract class ShareHandler {
    protected static final AppLogger LOG = AppLogger.forClass(ShareHandler.class);

    protected Activity activity;

    public void share(Activity activity, ShareTarget target, ShareInfo shareInfo) {
        this.activity = activity;
        initialize();
        prepare();
        // Checked after prepare, so setup can affect it. On failure the target's notInstalled
        // string is toasted and neither storeInfo nor launch runs.
        if (!isAvailable()) {
            ToastUtils.showToast(target.notInstalled);
            return;
        }
        storeInfo(shareInfo);
        launch();
    }

    /**
     * initialize before preparing
     */
    protected abstract void initialize();

    /**
     * prepare env
     */
    protected abstract void prepare();

    public abstract boolean isAvailable();

    /**
     * read and store the share info
     */
    protected abstract void storeInfo(ShareInfo shareInfo);

    /**
     * execute share action
     */
    protected abstract void launch();

    /**
     * handle share callback
     */
    public void onActivityResult(Intent data) {}
}
