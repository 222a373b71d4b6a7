package inkpages;

import com.evernote.eninkcontrol.InkControlHost;

/**
 * The zoom tool of the page. Pinch zoom is not part of this build, so there is no gesture in
 * progress for pause to end.
 */
public class ToolController {
    private final InkControlHost host;

    public ToolController(InkControlHost host) {
        this.host = host;
    }

    public void pause() {
    }
}
