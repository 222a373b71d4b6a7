/*
 * Extends RectF with a zero test, an in-place matrix transform of the two corners, corner
 * normalization and a point union that treats the all-zero rect as empty. equals and hashCode
 * compare the four edges by value and need the exact same class, as in PUPointF.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Locale;

public class PURectF extends RectF {
    public PURectF() {
    }


    public PURectF(float aLeft, float aTop, float aRight, float aBottom) {
        super(aLeft, aTop, aRight, aBottom);
    }


    public PURectF(RectF aRect) {
        super(aRect);
    }


    public boolean isZero() {
        return top == 0.0f && left == 0.0f && right == 0.0f && bottom == 0.0f;
    }


    /**
     * Only the top-left and bottom-right points are mapped, so a rotation or flip can leave left >
     * right; normalize() puts the edges back in order.
     */
    public boolean transform(Matrix matrix, float[] dst) {
        boolean rResult = (matrix != null) && (dst != null) && (dst.length == 4);
        if (rResult) {
            dst[0] = left;
            dst[1] = top;
            dst[2] = right;
            dst[3] = bottom;
            matrix.mapPoints(dst);
            left = dst[0];
            top = dst[1];
            right = dst[2];
            bottom = dst[3];
        }
        return rResult;
    }


    /**
     * Swaps edges so that left <= right and top <= bottom; e.g. {5,0,1,3} becomes {1,0,5,3}.
     */
    public void normalize() {
        float swap;
        if (left > right) {
            swap = left;
            left = right;
            right = swap;
        }
        if (top > bottom) {
            swap = top;
            top = bottom;
            bottom = swap;
        }
    }


    public void unionPoint(PUPointF aPoint) {
        union(aPoint.x, aPoint.y);
    }


    @Override public void union(float x, float y) {
        // An all-zero rect counts as empty, so the first point seeds a zero-size rect on it. For
        // (0,0) that rect would still read as empty, so a 1E-05 extent is kept instead; union(0,0)
        // then union(3,4) gives {0,0,3,4}.
        if (top == 0.0f && left == 0.0f && right == 0.0f && bottom == 0.0f) {
            if (x == 0.0f && y == 0.0f) {
                right = 1E-05f;
                bottom = 1E-05f;
            }
            else {
                set(x, y, x, y);
            }
        }
        else {
            // Each edge moves out only as far as needed to take in the point.
            if (left > x) {
                left = x;
            }
            if (right < x) {
                right = x;
            }
            if (top > y) {
                top = y;
            }
            if (bottom < y) {
                bottom = y;
            }
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        RectF rectF = (RectF) o;

        if (left != rectF.left) {
            return false;
        }
        if (top != rectF.top) {
            return false;
        }
        if (right != rectF.right) {
            return false;
        }
        return bottom == rectF.bottom;
    }


    @Override
    public int hashCode() {
        int result = (left != +0.0f ? Float.floatToIntBits(left) : 0);
        result = (31 * result) + (top != +0.0f ? Float.floatToIntBits(top) : 0);
        result = (31 * result) + (right != +0.0f ? Float.floatToIntBits(right) : 0);
        result = (31 * result) + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
        return result;
    }


    @Override
    public String toString() {
        return String.format(Locale.US, "{%f,%f,%f,%f}", left, top, right, bottom);
    }
}
