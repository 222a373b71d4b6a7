package animation;

import android.view.animation.Interpolator;

/**
 * Eases along the cubic Bezier curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2),
 * as CSS cubic-bezier() timing functions do.
 */
public class CubicBezierInterpolator implements Interpolator {
    private final float x1, y1, x2, y2;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f || input >= 1f) {
            return Math.max(0f, Math.min(1f, input));
        }
        // Finds the curve parameter whose x is the input by bisection, then returns its y.
        float lo = 0f, hi = 1f, t = input;
        for (int i = 0; i < 30; i++) {
            t = (lo + hi) / 2;
            if (bezier(t, x1, x2) < input) {
                lo = t;
            } else {
                hi = t;
            }
        }
        return bezier(t, y1, y2);
    }
}
