/*
 * Copies the share's target URL to the clipboard and confirms with a toast; it is always available
 * and needs no setup.
 */
package share;

import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

public class LinkShareHandler extends ShareHandler {
    String link;

    @Override
    protected void storeInfo(ShareInfo shareInfo) {
        link = shareInfo.targetUrl;
    }

    @Override
    protected void launch() {
        // The success toast appears only when the copy reports true; a failed copy stays silent.
        if (NetworkUtils.copyToClipboard(activity, link)) {
            ToastUtils.showToast(R.string.profile_get_link_success);
        }
    }

    @Override
    protected void prepare() {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected void initialize() {
    }
}
