package livestroke;

/**
 * A pen sample: where and when it was taken, and its pressure.
 */
public class TimedPoint {
    public final long time;
    public final float x;
    public final float y;
    public final float pressure;

    public TimedPoint(long time, float x, float y, float pressure) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }
}
