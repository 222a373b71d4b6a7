package animation;

import android.os.SystemClock;

/**
 * A page animation of a type over a duration; fraction runs from 0 to 1 once started.
 */
public class PageAnimation {
    public final int type;
    protected final long duration;
    protected float fraction;
    private long startTime = -1;

    public PageAnimation(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    public boolean hasStarted() {
        if (startTime < 0) {
            return false;
        }
        fraction = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        return true;
    }

    public boolean hasEnded() {
        return hasStarted() && fraction >= 1f;
    }
}
