package inkapi;

import com.obnevio.lightnote.R;

/**
 * Menus of the ink control's own activity.
 */
public final class MenuIds {
    public static final int MAIN = R.menu.ink_main;

    private MenuIds() {
    }
}
