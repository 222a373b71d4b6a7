/*
 * Adds geometry helpers to PointF for use by the path and rect types: line intersection with an
 * optional segment bounds test, linear interpolation, distance, a tolerance comparison and
 * in-place matrix mapping. equals and hashCode compare x and y by value, but equals also demands
 * the exact same class, so a PUPointF never equals a plain PointF.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Locale;

public class PUPointF extends PointF {

	private static final String TAG = "PUPointF";

	public PUPointF() {
		super();
	}

	public PUPointF(float x, float y) {
		super(x, y);
	}

	public PUPointF(PointF aPoint) {
		super(aPoint.x, aPoint.y);
	}

	/**
	 * Intersects the lines (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4), storing the crossing point in aDst.
	 * With aCheckBounds the crossing point must lie on both segments.
	 */
	static boolean intersectSegments(double x1, double y1, double x2,
			double y2, double x3, double y3, double x4, double y4,
			PUPointF aDst, boolean aCheckBounds) {

		// Cross product of the two line directions; near zero the lines are parallel or collinear
		// and have no single crossing, so false is returned and aDst is left untouched.
		double denominator = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

		if ((denominator < 0.0001) && (denominator > -0.0001)) {
			return false;
		}

		double det1 = x1 * y2 - y1 * x2;
		double det2 = x3 * y4 - y3 * x4;
		// Determinant form of the line crossing: for (0,0)-(2,2) and (0,2)-(2,0), denominator is
		// -8, det1 is 0, det2 is -4, giving (1,1).
		double crossX = ((x3 - x4) * det1 - (x1 - x2) * det2) / denominator;
		double crossY = (det1 * (y3 - y4) - (y1 - y2) * det2) / denominator;

		// aDst is written before the bounds test, so it holds the line crossing even when false is
		// returned below.
		aDst.x = (float) crossX;
		aDst.y = (float) crossY;

		if (!aCheckBounds) {
			return true;
		}

		// The point lies on both lines, so being inside both segments' bounding boxes, with a
		// small tolerance for touching ends, means it lies on both segments.
		return (crossX >= Math.min(x1, x2) - .00001)
				&& (crossX <= Math.max(x1, x2) + .00001)
				&& (crossY >= Math.min(y1, y2) - .00001)
				&& (crossY <= Math.max(y1, y2) + .00001)
				&& (crossX >= Math.min(x3, x4) - .00001)
				&& (crossX <= Math.max(x3, x4) + .00001)
				&& (crossY >= Math.min(y3, y4) - .00001)
				&& (crossY <= Math.max(y3, y4) + .00001);
	}

	public static PUPointF interpolate(float startX, float startY,
			float endX, float endY, double percent) {
		// percent 0 gives the start and 1 the end; e.g. (0,0) to (10,4) at 0.25 gives (2.5,1).
		return new PUPointF(startX + (float) ((endX - startX) * percent),
				startY + (float) ((endY - startY) * percent));
	}

	public double distanceTo(PUPointF pOther) {
		return Math.hypot(this.x - pOther.x, this.y - pOther.y);
	}

	/**
	 * The argument must be a PointF or null; null gives false, otherwise both coordinates must be
	 * within delta inclusive.
	 */
	public boolean isWithin(Object pointF, float delta) {
		PointF p2 = (PointF) pointF;
		boolean rResult = false;
		if (p2 != null) {
			rResult = (x >= (p2.x - delta) && (x <= (p2.x + delta)));
			if (rResult) {
				rResult = (y >= (p2.y - delta)) && (y <= (p2.y + delta));
			}
		}
		return rResult;
	}

	public boolean mapPoints(Matrix matrix, float[] dst) {
		// dst is scratch space of exactly two floats; on any bad argument false is returned and
		// the point is unchanged.
		boolean rResult = (matrix != null) && (dst != null) && (dst.length == 2);
		if (rResult) {
			dst[0] = x;
			dst[1] = y;
			matrix.mapPoints(dst);
			x = dst[0];
			y = dst[1];
		}
		return rResult;
	}

	public PUPointF lerpTo(float endX, float endY, double percent) {
		return PUPointF.interpolate(x, y, endX, endY, percent);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if ((o == null) || (getClass() != o.getClass())) return false;

		PointF pointF = (PointF) o;

		if (x != pointF.x) return false;
		return (y == pointF.y);
	}

	public PUPointF lerpToPoint(PointF end, double percent) {
		return PUPointF.interpolate(x, y, end.x, end.y, percent);
	}

	@Override
	public int hashCode() {
		// Both +0.0f and -0.0f compare equal to +0.0f and hash to 0, keeping hashCode consistent
		// with equals.
		int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
                result = (31 * result) + (y != +0.0f ? Float.floatToIntBits(y) : 0);
		return result;
	}

	@Override
	public String toString() {
		// Locale.US keeps '.' as the decimal separator whatever the device locale.
		return String.format(Locale.US, "{%f,%f}", x, y);
	}
}
