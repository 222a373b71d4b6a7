package inkpages;

import com.evernote.eninkcontrol.InkControlHost;

/**
 * The page engine: readies the page store so that there is always a page to draw on.
 */
public class PageController {
    private final InkControlHost host;
    private final PageStore store;

    public PageController(InkControlHost host, PageStore store) {
        this.host = host;
        this.store = store;
    }

    public void initialize() {
        if (store.getPageCount() == 0) {
            store.addPage();
        }
        host.notifyReady();
    }
}
