package inkpages;

import android.os.Handler;
import android.os.Looper;

import com.evernote.eninkcontrol.InkControlHost;

/**
 * Runs the ink control's delayed scroll work on the main thread; pausing drops the work still pending.
 */
public class LifecycleHandler extends Handler {
    private final InkControlHost host;

    public LifecycleHandler(InkControlHost host) {
        super(Looper.getMainLooper());
        this.host = host;
    }

    public void pause() {
        removeCallbacksAndMessages(null);
    }

    public void resume() {
        host.refreshButtons();
    }
}
