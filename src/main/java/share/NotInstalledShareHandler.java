/*
 * Handler that always reports itself unavailable, so share() shows the target's not-installed
 * toast and never reaches storeInfo or launch.
 */
package share;

import com.evernote.share.model.ShareInfo;

/**
 * 不可用时的分享处理，会弹出 toast
 */
public class NotInstalledShareHandler extends ShareHandler {
    @Override
    protected void storeInfo(ShareInfo shareInfo) {

    }

    @Override
    protected void prepare() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void launch() {

    }
}
