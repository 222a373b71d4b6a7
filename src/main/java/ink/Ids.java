/*
 * Copies of the app's generated R.id values under the ink package, so ink code names its views
 * without the app's R class; controls_up_button and controls_down_button are ids apart from
 * up_button and down_button.
 */
package ink;

import com.obnevio.lightnote.R;

/**
 * View ids of the ink control and of its button bar layout.
 */
public final class Ids {
    public static final int ink_control = R.id.ink_control;
    public static final int page_view = R.id.page_view;
    public static final int render_view = R.id.render_view;
    public static final int up_button = R.id.up_button;
    public static final int down_button = R.id.down_button;
    public static final int add_page_button = R.id.add_page_button;
    public static final int button_bar = R.id.button_bar;
    public static final int controls_up_button = R.id.controls_up_button;
    public static final int controls_down_button = R.id.controls_down_button;
    public static final int fade_target = R.id.fade_target;

    private Ids() {
    }
}
