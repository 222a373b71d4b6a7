package styling;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** Turns a view into a grey dashed line across its width. */
public final class DashedLineHelper {
    private DashedLineHelper() {
    }

    public static void style(View line) {
        if (line == null) {
            return;
        }
        float density = line.getResources().getDisplayMetrics().density;
        GradientDrawable dashes = new GradientDrawable();
        dashes.setShape(GradientDrawable.LINE);
        dashes.setStroke(Math.max(1, (int) density), 0xFF9E9E9E, 4 * density, 3 * density);
        // Dashes are only drawn in software.
        line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        line.setBackground(dashes);
    }
}
