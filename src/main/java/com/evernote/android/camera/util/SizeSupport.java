package com.evernote.android.camera.util;

import java.util.Comparator;

/**
 * A picture or preview size that a camera supports.
 */
public class SizeSupport {

    private final int width;
    private final int height;

    public SizeSupport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Width over height, e.g. 4:3 gives 1.33. */
    public double getAspectRatio() {
        return (double) width / height;
    }

    /** Orders sizes by how far their aspect ratio is from the target's. */
    public static class AspectRatioComparator implements Comparator<SizeSupport> {
        private final double targetRatio;

        public AspectRatioComparator(double targetRatio) {
            this.targetRatio = targetRatio;
        }

        @Override
        public int compare(SizeSupport a, SizeSupport b) {
            return Double.compare(Math.abs(a.getAspectRatio() - targetRatio), Math.abs(b.getAspectRatio() - targetRatio));
        }
    }
}
