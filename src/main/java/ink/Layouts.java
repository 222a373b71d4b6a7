package ink;

import com.obnevio.lightnote.R;

/**
 * Layouts of the ink control.
 */
public final class Layouts {
    public static final int ink_controls = R.layout.ink_controls;

    private Layouts() {
    }
}
