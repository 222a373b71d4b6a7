/*
 * Wraps a target and an integer kind into a Runnable that can be posted; kind 0 calls onStart on a
 * FileDownloadCallback, and any other kind hands the target to GuidanceHelper.runDeferred.
 */
package app.http.callback;

import com.obnevio.lightnote.widget.beginnerguidance.GuidanceHelper;

// Posted action; type selects what runs on the target.
public final class DeferredCall implements Runnable {

    public final int type;
    public final Object target;

    public DeferredCall(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target is cast by kind, so a kind that does not match the target's class throws
        // ClassCastException when run.
        switch (type) {
            case 0:
                ((FileDownloadCallback) target).onStart();
                break;
            default:
                GuidanceHelper.runDeferred((GuidanceHelper) target);
                break;
        }
    }
}
