package com.evernote.eninkcontrol.pageview;

/**
 * Records the samples of the stroke being drawn: x,y pairs and the time of the first and last.
 */
public class StrokeCapture {
    private float[] points = new float[64];
    private int size;
    private long startTime;
    private long endTime;

    public void start(float x, float y, long time) {
        size = 0;
        startTime = time;
        add(x, y, time);
    }

    public void add(float x, float y, long time) {
        if (size + 2 > points.length) {
            points = java.util.Arrays.copyOf(points, points.length * 2);
        }
        points[size++] = x;
        points[size++] = y;
        endTime = time;
    }

    /** The samples from the point at index on, to the last. */
    public StrokeSamples samplesFrom(int index) {
        return new StrokeSamples(java.util.Arrays.copyOfRange(points, Math.min(index * 2, size), size), startTime, endTime);
    }

    public static class StrokeSamples {
        public final float[] points;
        public final long startTime;
        public final long endTime;

        public StrokeSamples(float[] points, long startTime, long endTime) {
            this.points = points;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public boolean isEmpty() {
            return points.length == 0;
        }
    }
}
