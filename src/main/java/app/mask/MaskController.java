package app.mask;

/**
 * A dimming mask over part of a screen, shown while something else (a menu, a tip) has the focus.
 */
public interface MaskController {
    /** A screen that shows or hides its mask when told. */
    interface Listener {
        void setMaskVisibility(boolean visible);
    }
}
