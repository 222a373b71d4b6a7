package livestroke;

import java.util.ArrayList;
import java.util.List;

/**
 * Predicts where the pen goes next: extends the stroke along the velocity of its last two samples
 * for the prediction target in milliseconds, in steps of about 8 ms.
 */
public class StrokePredictor {
    private static final long STEP_MILLIS = 8;
    private int targetMillis;
    private TimedPoint previous;
    private TimedPoint last;

    public StrokePredictor(int targetMillis) {
        this.targetMillis = targetMillis;
    }

    public void setPredictionTarget(int targetMillis) {
        this.targetMillis = targetMillis;
    }

    public void addPoints(List<TimedPoint> points) {
        for (TimedPoint p : points) {
            previous = last;
            last = p;
        }
    }

    public List<TimedPoint> predictPoints() {
        List<TimedPoint> future = new ArrayList<>();
        if (previous == null || last == null || last.time <= previous.time) {
            return future;
        }
        float vx = (last.x - previous.x) / (last.time - previous.time);
        float vy = (last.y - previous.y) / (last.time - previous.time);
        for (long t = STEP_MILLIS; t <= targetMillis; t += STEP_MILLIS) {
            future.add(new TimedPoint(last.time + t, last.x + vx * t, last.y + vy * t, last.pressure));
        }
        return future;
    }
}
