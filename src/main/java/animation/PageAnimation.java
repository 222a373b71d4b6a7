package animation;

import android.os.SystemClock;

/**
 * A page animation of a type over a duration, running from its creation; fraction goes from 0 to 1.
 */
public class PageAnimation {
    public final int type;
    protected final long duration;
    protected float fraction;
    private final long startTime = SystemClock.uptimeMillis();

    public PageAnimation(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public boolean hasStarted() {
        fraction = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        return true;
    }

    public boolean hasEnded() {
        return hasStarted() && fraction >= 1f;
    }
}
