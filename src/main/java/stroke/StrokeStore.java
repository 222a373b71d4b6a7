/*
 * Keeps all stroke points in one packed int buffer, plus an array of StrokeInfo records. Each
 * record marks its stroke's slice of that buffer with endIndex exclusive, together with a bounding
 * box and style. addStroke opens a record on a stroke's first point, widens the box per point and
 * closes the record after the loop. The getters read finished strokes by index and return fallback
 * values at or past the stroke count. Both arrays grow by fixed steps and keep their contents.
 */
package stroke;

import java.util.Objects;

public final class StrokeStore {
    private int pointCount = 0;
    private int strokeCount = 0;
    private boolean strokeOpen = false;
    /**
     * The point buffer grows by this many ints and the stroke array by STROKES_INC slots each time
     * one fills.
     */
    private static final int POINTS_INC = 16384;
    private static final int STROKES_INC = 1024;
    private int[] points = new int[POINTS_INC];
    private StrokeInfo[] strokes = new StrokeInfo[STROKES_INC];

    /**
     * Returns the new stroke's index. With no points no record is opened, so it returns the
     * previous last index, or -1 when the store is empty.
     */
    public final synchronized int addStroke(int[] packedPoints, int kind, int size, int color, int unused, int width) {
        int nextCount;
        short cury;
        for (int packed : packedPoints) {
            // x sits in the low 16 bits, y in the high 16 bits
            short curx = (short) (packed & 65535);
            // Example: packed = (200 << 16) | 100 = 13107300 gives x = 100 and y = 200. The short
            // casts sign-extend, so low bits of 65535 give x = -1.
            cury = (short) (packed >> 16);
            synchronized (this) {
                // Growing before the write keeps points[pointCount] in range; a full buffer of
                // 16384 ints becomes 32768.
                if (this.pointCount >= this.points.length) {
                    int[] newPoints = new int[(this.points.length + POINTS_INC)];
                    System.arraycopy(this.points, 0, newPoints, 0, this.points.length);
                    this.points = newPoints;
                }
                // The first point opens a record at the current point count with a one-point box
                // and default style; the style is replaced after the loop.
                if (!this.strokeOpen) {
                    StrokeInfo info = new StrokeInfo();
                    info.startIndex = this.pointCount;
                    info.minX = curx;
                    info.maxX = curx;
                    info.minY = cury;
                    info.maxY = cury;
                    info.color = 255;
                    info.size = 1;
                    info.kind = 0;
                    info.width = 2;
                    this.strokes[this.strokeCount] = info;
                    this.strokeOpen = true;
                }
                // Re-packs the decoded shorts in the same x-low, y-high layout as the input.
                this.points[this.pointCount] = (((short) cury) << 16) | (((short) curx) & 65535);
                StrokeInfo info = this.strokes[this.strokeCount];
                this.pointCount += 1;
                info.endIndex = this.pointCount;
                if (info.minX > curx) {
                    info.minX = curx;
                }
                if (info.maxX < curx) {
                    info.maxX = curx;
                }
                if (info.minY > cury) {
                    info.minY = cury;
                }
                if (info.maxY < cury) {
                    info.maxY = cury;
                }
            }
        }
        // The caller's style is applied only when the loop opened a record, and the color keeps
        // only its low 24 bits.
        if (this.strokeOpen)
            this.strokes[this.strokeCount].kind = kind;
        if (this.strokeOpen)
            this.strokes[this.strokeCount].size = size;
        if (this.strokeOpen)
            this.strokes[this.strokeCount].color = 16777215 & color;
        if (this.strokeOpen)
            this.strokes[this.strokeCount].width = width;
        synchronized (this) {
            if (this.strokeOpen) {
                nextCount = this.strokeCount + 1;
                // Grows one step early so strokes[strokeCount] exists for the next stroke: at
                // strokeCount 1023, nextCount 1024 reaches the length and the array becomes 2048.
                if (nextCount >= this.strokes.length) {
                    StrokeInfo[] newStrokes = new StrokeInfo[(this.strokes.length + STROKES_INC)];
                    System.arraycopy(this.strokes, 0, newStrokes, 0, this.strokes.length);
                    this.strokes = newStrokes;
                }
                this.strokes[this.strokeCount].endIndex = this.pointCount;
                this.strokeCount++;
                this.strokeOpen = false;
            }
        }
        return this.strokeCount - 1;
    }

    public final int size() {
        return this.strokeCount;
    }

    public final int[] getPoints(int strokeIndex) {
        if (strokeIndex >= this.strokeCount) {
            // An index at or past the count yields a one-element zero array instead of null; an
            // empty slice does the same below.
            return new int[1];
        }
        int[] points;
        int length = this.strokes[strokeIndex].endIndex - this.strokes[strokeIndex].startIndex;
        if (length > 0) {
            points = new int[length];
            System.arraycopy(this.points, this.strokes[strokeIndex].startIndex, points, 0, length);
        } else {
            points = new int[1];
        }
        return points;
    }

    public final int getColor(int strokeIndex) {
        if (strokeIndex < this.strokeCount) {
            return this.strokes[strokeIndex].color;
        }
        // The fallback is negative, while stored colors are masked to non-negative 24-bit values,
        // so it never equals a stored color.
        return -16777216;
    }

    public final boolean isLocked(int strokeIndex) {
        Objects.requireNonNull(this.strokes[strokeIndex]);
        return false;
    }

    public final drawing.Bounds getStrokeBounds(int strokeIndex) {
        drawing.Bounds bounds = null;
        if (strokeIndex < this.strokeCount) {
            bounds = new drawing.Bounds(this.strokes[strokeIndex].minX, this.strokes[strokeIndex].minY, this.strokes[strokeIndex].maxX - this.strokes[strokeIndex].minX, this.strokes[strokeIndex].maxY - this.strokes[strokeIndex].minY);
            // Each side is padded by half the size plus one: size 5, minX 10 and maxX 20 give left
            // 7 and width 16.
            int w_inc = (this.strokes[strokeIndex].size >> 1) + 1;
            int h_inc = (this.strokes[strokeIndex].size >> 1) + 1;
            bounds.left -= w_inc;
            bounds.top -= h_inc;
            bounds.width += w_inc * 2;
            bounds.height += h_inc * 2;
        }
        return bounds;
    }

    public final int getStrokeWidth(int strokeIndex) {
        if (strokeIndex < this.strokeCount) {
            return this.strokes[strokeIndex].width;
        }
        return 2;
    }

    public final int getKind(int strokeIndex) {
        if (strokeIndex < this.strokeCount) {
            return this.strokes[strokeIndex].kind;
        }
        return 0;
    }

    public final int getSize(int strokeIndex) {
        if (strokeIndex < this.strokeCount) {
            return this.strokes[strokeIndex].size;
        }
        return 0;
    }

    public final drawing.Bounds getTotalBounds() {
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < this.strokeCount; i++) {
            // The total box pads by half the size only, without the +1 used per stroke, so size 5
            // widens each side by 2.
            int _size = this.strokes[i].size >> 1;
            int strokeLeft = this.strokes[i].minX - _size;
            int strokeTop = this.strokes[i].minY - _size;
            int strokeRight = this.strokes[i].maxX + _size;
            int strokeBottom = this.strokes[i].maxY + _size;
            if (strokeLeft < left) {
                left = strokeLeft;
            }
            if (strokeRight > right) {
                right = strokeRight;
            }
            if (strokeTop < top) {
                top = strokeTop;
            }
            if (strokeBottom > bottom) {
                bottom = strokeBottom;
            }
        }
        // The sentinels survive only when there are no strokes, so an empty store returns null.
        if (top == Integer.MAX_VALUE || left == Integer.MAX_VALUE || right == Integer.MIN_VALUE || bottom == Integer.MIN_VALUE) {
            return null;
        }
        return new drawing.Bounds(left, top, right - left, bottom - top);
    }
}
