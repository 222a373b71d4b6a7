/*
 * Gives each of six selection kinds, numbered 1 to 6, the resource id of its cursor drawable from
 * the generated R class.
 */
package resources;

import com.obnevio.lightnote.R;

/**
 * The ink control's drawables: the selection cursor of each kind of selection.
 */
public final class DrawableIds {
    public static final int selectionCursorKind1 = R.drawable.ink_selection_cursor_1;
    public static final int selectionCursorKind2 = R.drawable.ink_selection_cursor_2;
    public static final int selectionCursorKind3 = R.drawable.ink_selection_cursor_3;
    public static final int selectionCursorKind4 = R.drawable.ink_selection_cursor_4;
    public static final int selectionCursorKind5 = R.drawable.ink_selection_cursor_5;
    public static final int selectionCursorKind6 = R.drawable.ink_selection_cursor_6;

    /**
     * The constructor is private because the class holds only constants, so it cannot be
     * instantiated from outside.
     */
    private DrawableIds() {
    }
}
