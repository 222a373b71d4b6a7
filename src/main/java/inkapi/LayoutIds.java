package inkapi;

import com.obnevio.lightnote.R;

/**
 * Layouts of the ink control's own activity.
 */
public final class LayoutIds {
    public static final int MAIN = R.layout.ink_main;

    private LayoutIds() {
    }
}
