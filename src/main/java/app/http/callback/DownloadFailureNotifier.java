package app.http.callback;

import okhttp3.Response;

/**
 * Posted call that the shrinker made from a lambda: type 2 reports a failed download of the
 * response to its callback.
 */
public final class DownloadFailureNotifier implements Runnable {

    public final Object target;
    public final Object arg;
    public final int type;

    public DownloadFailureNotifier(Object target, Object arg, int type) {
        this.target = target;
        this.arg = arg;
        this.type = type;
    }

    @Override
    public void run() {
        ((ResponseCallback) target).onFailure(((Response) arg).code(), "b" + "：下载文件失败");
    }
}
