package render;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.InkController;

/**
 * The view behind the ink control's page view that renders the page, on a canvas or on a GL surface.
 */
public interface ContentView {
    void setController(InkController controller);

    void onRectChanged(PURectF rect);

    void requestRender();

    void onPause();

    void onResume();
}
