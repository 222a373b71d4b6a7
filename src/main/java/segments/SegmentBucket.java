package segments;

import java.util.Arrays;

/**
 * The edges filed in one row of a segmented path, stored flat as x1, y1, x2, y2 floats; grows by
 * a block when full.
 */
public class SegmentBucket {
    private final int growBy;
    private float[] values;
    private int size;

    public SegmentBucket(int capacity, int growBy) {
        this.values = new float[capacity * 4];
        this.growBy = growBy;
    }

    public void addSegment(float x1, float y1, float x2, float y2) {
        if (size + 4 > values.length) {
            values = Arrays.copyOf(values, values.length + growBy * 4);
        }
        values[size++] = x1;
        values[size++] = y1;
        values[size++] = x2;
        values[size++] = y2;
    }

    /** The number of floats held, four an edge. */
    public int size() {
        return size;
    }

    public float get(int index) {
        return values[index];
    }
}
