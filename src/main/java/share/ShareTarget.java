/*
 * Per-target resources for sharing: a label string, an icon drawable, and the message that
 * ShareHandler.share() toasts when the handler is unavailable.
 */
package share;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnevio.lightnote.R;

// 分享目标的属性
public enum ShareTarget {
    WECHAT(R.string.share_to_wechat, R.drawable.share_to_wechat_selector, R.string.wechat_not_installed_official_notebook),
    MOMENTS(R.string.share_to_moments, R.drawable.share_to_moments_selector, R.string.wechat_not_installed_official_notebook),
    /**
     * Reuses the WECHAT label and icon. The first three constants share one not-installed message,
     * while QQ and QZONE share another.
     */
    WECHAT_FAVORITE(R.string.share_to_wechat, R.drawable.share_to_wechat_selector, R.string.wechat_not_installed_official_notebook),
    QQ(R.string.share_to_qq, R.drawable.share_to_qq_selector, R.string.qq_not_installed),
    QZONE(R.string.share_to_qzone, R.drawable.share_to_qzone_selector, R.string.qq_not_installed),
    WEIBO(R.string.share_to_weibo, R.drawable.share_to_weibo_selector, R.string.weibo_not_installed),

    /**
     * These three carry 0 for every resource id.
     */
    SMS(0, 0, 0),
    Email(0, 0, 0),
    CopyLink(0, 0, 0),
    ;

    @StringRes
    public int desc;

    @DrawableRes
    public int drawableId;

    @StringRes
    public int notInstalled;

    ShareTarget(@StringRes int desc, @DrawableRes int drawableId, @StringRes int notInstalled) {
        this.desc = desc;
        this.drawableId = drawableId;
        this.notInstalled = notInstalled;
    }
}
