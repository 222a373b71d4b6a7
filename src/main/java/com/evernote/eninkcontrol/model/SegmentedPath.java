/*
 * Holds a closed polygon and answers point-in-polygon and line-crossing queries using horizontal
 * rows 10 units tall. The constructor finds the bounds and files every edge, including the closing
 * edge from the last point to the first, into each row its y range touches. containsXY then scans
 * one row with the even-odd crossing rule, and intersect scans the rows the query line spans.
 * circle, capsule and fromPoints build the point lists, and nothing changes an instance after
 * construction.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import debuglog.Logger;
import segments.SegmentBucket;

public class SegmentedPath {
    private static final int SEGMENT_BLOCK_CAPACITY = 100;
    /**
     * Height in path units of each bucket row.
     */
    private static final float SEGMENTED_ROW_HEIGHT = 10.0f;
    PURectF bounds;
    /**
     * Top of the first row: bounds.top rounded down to a multiple of 10, e.g. 23.5 gives 20.
     */
    float minBucketY;
    /**
     * One entry per row starting at minBucketY; a null entry means no edge touches that row. Edges
     * sit in a bucket as four floats x1,y1,x2,y2, read back at offsets b..b+3.
     */
    SegmentBucket[] buckets;


    private SegmentedPath(List<PUPointF> points) {
        float minX = 100000.0f;
        float minY = 100000.0f;
        float maxX = 0.0f;
        float maxY = 0.0f;
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (p.x < minX) {
                minX = p.x;
            }
            if (p.x > maxX) {
                maxX = p.x;
            }
            if (p.y < minY) {
                minY = p.y;
            }
            if (p.y > maxY) {
                maxY = p.y;
            }
        }
        this.bounds = new PURectF(minX, minY, maxX, maxY);
        this.minBucketY = ((float) Math.floor((double) (this.bounds.top / SEGMENTED_ROW_HEIGHT))) * SEGMENTED_ROW_HEIGHT;
        // Row count from the top row through the row holding bottom + 1: top 23.5, height 30 gives
        // floor(54.5 / 10) = 5, minus 2, plus 1 = 4 rows (20, 30, 40, 50).
        this.buckets = new SegmentBucket[((int) ((((((float) Math.floor((double) (((this.bounds.top + this.bounds.height()) + 1.0f) / SEGMENTED_ROW_HEIGHT))) * SEGMENTED_ROW_HEIGHT) / SEGMENTED_ROW_HEIGHT) - (this.minBucketY / SEGMENTED_ROW_HEIGHT)) + 1.0f))];
        // Starting with the last point makes the first edge the closing one, so the polygon is
        // always closed.
        PUPointF p1 = points.get(points.size() - 1);
        // One Segment is reused for every edge; addSegment receives its coordinates as floats, so
        // reuse does not disturb edges already filed.
        Segment seg = new Segment();
        for (int i2 = 0; i2 < points.size(); i2++) {
            PUPointF p2 = points.get(i2);
            // Each edge is stored with its smaller-x end first (on a tie p1 comes first);
            // containsXY relies on begin being the left end.
            if (p2.x < p1.x) {
                seg.start = p2;
                seg.end = p1;
            } else {
                seg.start = p1;
                seg.end = p2;
            }
            float minY2 = seg.start.y;
            float maxY2 = seg.end.y;
            if (!(minY2 < maxY2)) {
                float tmpY = minY2;
                minY2 = maxY2;
                maxY2 = tmpY;
            }
            // Rows spanned by the edge's y range; e.g. y from 23 to 41 with minBucketY 20 gives
            // indices 0 to 2.
            float firstSegmentBucketOffset = ((float) Math.floor((double) (minY2 / SEGMENTED_ROW_HEIGHT))) * SEGMENTED_ROW_HEIGHT;
            int firstSegmentBucketIndex = (int) ((firstSegmentBucketOffset - this.minBucketY) / SEGMENTED_ROW_HEIGHT);
            int lastSegmentBucketOffset = (int) (Math.floor((double) (maxY2 / SEGMENTED_ROW_HEIGHT)) * 10.0d);
            int lastSegmentBucketIndex = (int) ((lastSegmentBucketOffset - this.minBucketY) / SEGMENTED_ROW_HEIGHT);
            // Clamps the row range to the array so a rounding overshoot cannot index past either
            // end.
            if (firstSegmentBucketIndex < 0) {
                Logger.debug("SegmentedPath constructor: firstSegmentBucketIndex < 0;  minY=" + minY2 + " firstSegmentBucketOffset=" + firstSegmentBucketOffset + " firstSegmentBucketIndex=" + firstSegmentBucketIndex);
                firstSegmentBucketIndex = 0;
            }
            if (lastSegmentBucketIndex >= this.buckets.length) {
                Logger.debug("SegmentedPath constructor: lastSegmentBucketIndex >= _segmentBuckets.length;  maxY=" + maxY2 + " _lowestVerticalOffset=" + lastSegmentBucketOffset + " lastSegmentBucketOffset=" + lastSegmentBucketOffset);
                lastSegmentBucketIndex = this.buckets.length - 1;
            }
            // The edge is copied into every row it spans, so an edge crossing three rows appears
            // three times.
            while (firstSegmentBucketIndex <= lastSegmentBucketIndex) {
                if (this.buckets[firstSegmentBucketIndex] == null) {
                    this.buckets[firstSegmentBucketIndex] = new SegmentBucket(SEGMENT_BLOCK_CAPACITY, SEGMENT_BLOCK_CAPACITY);
                }
                this.buckets[firstSegmentBucketIndex].addSegment(seg.start.x, seg.start.y, seg.end.x, seg.end.y);
                firstSegmentBucketIndex++;
            }
            p1 = p2;
        }
    }


    /**
     * Approximates a circle with ceil(radius) vertices spaced 2π/radius apart, e.g. radius 8 gives
     * 8 vertices 45° apart.
     */
    public static SegmentedPath circle(float cX, float cY, float radius) {
        List<PUPointF> pts = new ArrayList<>();
        int subA = 0;
        double subX = (double) radius;
        double subY = 0.0d;
        double angle = 6.283185307179586d / ((double) radius);
        double xShift = Math.cos(angle);
        double yShift = Math.sin(angle);
        while (((double) subA) < ((double) radius)) {
            pts.add(new PUPointF(((float) subX) + cX, ((float) subY) + cY));
            double oldSubX = subX;
            // Each vertex is the previous one rotated by the fixed angle, so sin and cos are
            // computed once rather than per vertex.
            subX = (subX * xShift) - (subY * yShift);
            subY = (oldSubX * yShift) + (subY * xShift);
            subA++;
        }
        return new SegmentedPath(pts);
    }


    /**
     * Builds a shape with a flat end of width 2·startRadius at the start and a half circle of
     * endRadius around the end; lines shorter than 0.5 return null.
     */
    public static SegmentedPath capsule(float startX, float startY, float startRadius, float endX, float endY, float endRadius) {
        List<PUPointF> pts = new ArrayList<>();
        float lineLength = (float) Math.sqrt((double) (((endX - startX) * (endX - startX)) + ((endY - startY) * (endY - startY))));
        if (((double) lineLength) < 0.5d) {
            return null;
        }
        // Unit vector perpendicular to the line, (-dy, dx) / length.
        float perpendicularX = (startY - endY) / lineLength;
        float perpendicularY = (endX - startX) / lineLength;
        // About one slice per 2 units of endRadius, at least one; 180 / circleSlices is integer
        // division, so endRadius 14 gives 7 slices of 25° covering 175°, and the point opposite
        // the arc start is added after the loop.
        int circleSlices = Math.max((int) (endRadius / 2.0f), 1);
        float degreesPerSlice = (float) (180 / circleSlices);
        pts.add(new PUPointF(startX - (startRadius * perpendicularX), startY - (startRadius * perpendicularY)));
        pts.add(new PUPointF(startX + (startRadius * perpendicularX), startY + (startRadius * perpendicularY)));
        Matrix m = new Matrix();
        m.preRotate(-degreesPerSlice, endX, endY);
        // The arc starts on the same side as the second start point, so the list runs start-left,
        // start-right, around the end and back, forming one closed outline.
        float[] pt = {endX + (endRadius * perpendicularX), endY + (endRadius * perpendicularY)};
        for (int i = 0; i < circleSlices; i++) {
            pts.add(new PUPointF(pt[0], pt[1]));
            // mapPoints rotates pt in place about the end center, giving the next arc point.
            m.mapPoints(pt);
        }
        pts.add(new PUPointF(endX - (endRadius * perpendicularX), endY - (endRadius * perpendicularY)));
        return new SegmentedPath(pts);
    }


    public static SegmentedPath fromPoints(List<PUPointF> points) {
        // Fewer than two points form no edge, so null is returned.
        if (points == null || points.size() < 2) {
            return null;
        }
        return new SegmentedPath(points);
    }


    public boolean containsXY(float x, float y) {
        // RectF.contains excludes the right and bottom edges, so points on them test as outside.
        if (!this.bounds.contains(x, y)) {
            return false;
        }
        int rowIndex = (int) (((((float) Math.floor((double) (y / SEGMENTED_ROW_HEIGHT))) * SEGMENTED_ROW_HEIGHT) - this.minBucketY) / SEGMENTED_ROW_HEIGHT);
        // A null row holds no edges, so the point lies outside.
        if (rowIndex < 0 || rowIndex >= this.buckets.length || this.buckets[rowIndex] == null) {
            return false;
        }
        SegmentBucket cur = this.buckets[rowIndex];
        boolean rIn = false;
        int k = cur.size();
        int b = 0;
        // Even-odd rule with a ray toward +x: an edge toggles rIn when it crosses the row's y to
        // the right of x. Each y range is half-open, so a vertex shared by two edges counts once
        // and horizontal edges never toggle; for the square (0,0)-(10,10), point (5,5) toggles
        // only on the x = 10 edge and is inside.
        while (b < k) {
            float beginX = cur.get(b);
            float beginY = cur.get(b + 1);
            float endX = cur.get(b + 2);
            float endY = cur.get(b + 3);
            if (beginY < endY) {
                if (y >= beginY && y < endY) {
                    if (x < beginX) {
                        rIn = !rIn;
                    } else if (x <= endX && x < ((((y - beginY) / (endY - beginY)) * (endX - beginX)) + beginX)) {
                        rIn = !rIn;
                    }
                }
            } else if (y >= endY && y < beginY) {
                if (x < beginX) {
                    rIn = !rIn;
                } else if (x <= endX && x < ((((y - beginY) / (endY - beginY)) * (endX - beginX)) + beginX)) {
                    rIn = !rIn;
                }
            }
            b += 4;
        }
        return rIn;
    }


    public boolean containsPoint(PointF point) {
        return containsXY(point.x, point.y);
    }


    /**
     * Finds where segment aPt1-aPt2 crosses the path's edges and writes each crossing's position
     * along it as a fraction of its length, 0 at aPt1 and 1 at aPt2, sorted ascending; returns how
     * many were written.
     */
    public int intersect(PUPointF aPt1, PUPointF aPt2, double[] fractOfLenResults) {
        if (Math.min(aPt1.y, aPt2.y) > this.bounds.bottom || Math.max(aPt1.y, aPt2.y) < this.bounds.top) {
            return 0;
        }
        // Clamping y to the bounds keeps both row indices inside the array.
        int endBucketY = bucketIndex(Math.min(Math.max(aPt1.y, aPt2.y), this.bounds.bottom));
        int i = bucketIndex(Math.max(Math.min(aPt1.y, aPt2.y), this.bounds.top));
        List<CrossPoint> cps = new ArrayList<>();
        PUPointF cp = new PUPointF();
        int i2 = i;
        while (i2 <= endBucketY) {
            SegmentBucket cur = this.buckets[i2];
            if (cur != null) {
                int segCount = cur.size();
                for (int b = 0; b < segCount; b += 4) {
                    float segX1 = cur.get(b);
                    float segY1 = cur.get(b + 1);
                    float segX2 = cur.get(b + 2);
                    float segY2 = cur.get(b + 3);
                    // With the bounds check on, only true crossings of both segments count.
                    if (PUPointF.intersectSegments((double) aPt1.x, (double) aPt1.y, (double) aPt2.x, (double) aPt2.y, (double) segX1, (double) segY1, (double) segX2, (double) segY2, cp, true)) {
                        CrossPoint ncp = new CrossPoint(cp, segX1, segY1, segX2, segY2);
                        boolean skipCp = false;
                        Iterator it = cps.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            CrossPoint check = (CrossPoint) it.next();
                            // Drops repeats: the same edge seen in another row, or the crossing at
                            // a vertex shared by two adjacent edges, found within 1e-4.
                            if (check.isSameSegment(ncp) || check.isWithin(ncp, 1.0E-4f)) {
                                skipCp = true;
                                break;
                            }
                        }
                        if (!skipCp) {
                            cps.add(ncp);
                        }
                    }
                }
            }
            i2++;
        }
        int rCount = 0;
        if (fractOfLenResults != null && cps.size() > 0) {
            // Removes two crossings at a time from the middle of the found order until they fit,
            // so the count keeps its odd or even parity; e.g. 5 crossings into 2 slots go 5, 3, 1.
            while (cps.size() > fractOfLenResults.length) {
                int index = cps.size() / 2;
                cps.remove(index);
                cps.remove(cps.size() / 2);
            }
            int rCount2 = 0;
            // The fraction uses x unless the segment is vertical, then y; e.g. (0,0) to (10,0)
            // crossed at x 4 gives 0.4.
            if (aPt1.x != aPt2.x) {
                Iterator it2 = cps.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    fractOfLenResults[rCount2] = (double) Math.abs((((CrossPoint) it2.next()).x - aPt1.x) / (aPt2.x - aPt1.x));
                    rCount2++;
                    if (rCount2 == fractOfLenResults.length) {
                        break;
                    }
                }
            } else {
                Iterator it3 = cps.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    fractOfLenResults[rCount2] = (double) Math.abs((((CrossPoint) it3.next()).y - aPt1.y) / (aPt2.y - aPt1.y));
                    rCount2++;
                    if (rCount2 == fractOfLenResults.length) {
                        break;
                    }
                }
            }
            rCount = rCount2;
            Arrays.sort(fractOfLenResults, 0, rCount);
            for (int i3 = 0; i3 < rCount; i3++) {
            }
        }
        // With no crossings the first slot is set to 0 while 0 is returned.
        if (fractOfLenResults != null && rCount == 0) {
            fractOfLenResults[0] = 0.0d;
        }
        return rCount;
    }


    /**
     * Row index relative to minBucketY, e.g. minBucketY 20 and y 37.2 give 1; y outside the bounds
     * can give an index off either end, so callers clamp or check it.
     */
    int bucketIndex(float y) {
        return (int) (((((float) Math.floor((double) (y / SEGMENTED_ROW_HEIGHT))) * SEGMENTED_ROW_HEIGHT) - this.minBucketY) / SEGMENTED_ROW_HEIGHT);
    }

    /**
     * Holds the edge being filed by the constructor, with start being the smaller-x end.
     */
    class Segment {
        PUPointF end;
        PUPointF start;

        Segment() {
        }
    }

    /**
     * A crossing point together with the edge it lies on, so intersect can drop repeats of the
     * same edge.
     */
    class CrossPoint extends PUPointF {
        float segX1;
        float segX2;
        float segY1;
        float segY2;
        boolean snapped = false;
        boolean snappedToStart = false;

        public CrossPoint(PUPointF pt, float segX1, float segY1, float segX2, float segY2) {
            this.x = pt.x;
            this.y = pt.y;
            this.segX1 = segX1;
            this.segY1 = segY1;
            this.segX2 = segX2;
            this.segY2 = segY2;
            // Manhattan distance to each end of the edge; within 0.0002 the crossing counts as at
            // a vertex, with snappedToStart true only when the start is strictly nearer.
            float distToStart = Math.abs(segX1 - this.x) + Math.abs(segY1 - this.y);
            float distToEnd = Math.abs(segX2 - this.x) + Math.abs(segY2 - this.y);
            if (Math.min(distToStart, distToEnd) < 0.0002) {
                this.snapped = true;
                boolean z = true;
                if (distToStart >= distToEnd) {
                    z = false;
                }
                this.snappedToStart = z;
            }
        }


        /**
         * Exact float comparison is enough because each copy of an edge across rows keeps the same
         * coordinates.
         */
        public boolean isSameSegment(CrossPoint other) {
            return this.segX1 == other.segX1 && this.segY1 == other.segY1 && this.segX2 == other.segX2 && this.segY2 == other.segY2;
        }
    }
}
