/*
 * Filters candidate sizes to those whose aspect ratio is within 0.05 of a target size's ratio. It
 * works on a copy, so the caller's list is not changed. If no size passes, it returns a
 * one-element list holding the minimum under SizeSupport.AspectRatioComparator built from the
 * target ratio, so a non-empty input never yields an empty result.
 */
package com.evernote.android.camera.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AspectRatioSizeFilter {

    protected final double targetRatio;
    protected final double tolerance;

    public AspectRatioSizeFilter(SizeSupport targetSize) {
        this.targetRatio = targetSize.getAspectRatio();
        this.tolerance = 0.05d;
    }

    public List<SizeSupport> filterSizes(List<SizeSupport> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            // Returns null rather than an empty list, so callers must check for null.
            return null;
        }

        List<SizeSupport> result = new ArrayList<>(sizes);

        final Iterator<SizeSupport> iterator = result.iterator();
        while (iterator.hasNext()) {
            SizeSupport size = iterator.next();
            double ratio = size.getAspectRatio();
            // The tolerance is an absolute difference, not a relative one. With a target of 1.778,
            // a ratio of 1.75 passes (difference 0.028) but 1.6 is removed (difference 0.178).
            if (Math.abs(targetRatio - ratio) > tolerance) {
                iterator.remove();
            }
        }

        // nothing within tolerance: fall back to the size with the closest ratio
        if (result.isEmpty()) {
            result.add(Collections.min(sizes, new SizeSupport.AspectRatioComparator(targetRatio)));
        }

        return result;
    }
}
