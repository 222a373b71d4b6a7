package ink;

import com.obnevio.lightnote.R;

/**
 * Images of the ink control's down button: next page, or add a page below the last.
 */
public final class Drawables {
    public static final int add_page = R.drawable.ink_add_page;
    public static final int arrow_down = R.drawable.ink_arrow_down;

    private Drawables() {
    }
}
