package bridge;

import android.webkit.JavascriptInterface;

import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.share.model.ShareInfo;
import com.google.gson.Gson;

/**
 * What an official notebook page may ask of the app, as the "officialNotebook" object of its
 * scripts: saving the note it shows with its resources, the share button and dialog, and the close
 * icon. Arguments arrive as JSON; the screen is told on its UI thread.
 */
public class JsBridge {
    private final OfficialNotebookWebActivity activity;
    private final Gson gson = new Gson();

    public JsBridge(OfficialNotebookWebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void saveNote(String noteInfo) {
        final NoteInfo note = gson.fromJson(noteInfo, NoteInfo.class);
        activity.runOnUiThread(() -> activity.saveNote(note));
    }

    @JavascriptInterface
    public void sendResources(final int count) {
        activity.runOnUiThread(() -> activity.sendResources(count));
    }

    @JavascriptInterface
    public void setNoteResource(String resource) {
        final Resource parsed = gson.fromJson(resource, Resource.class);
        activity.runOnUiThread(() -> activity.addResource(parsed));
    }

    @JavascriptInterface
    public void setShareVisible(boolean visible) {
        activity.setShareVisible(visible);
    }

    @JavascriptInterface
    public void showShareDialog(String shareInfo) {
        final ShareInfo info = gson.fromJson(shareInfo, ShareInfo.class);
        activity.runOnUiThread(() -> activity.showShareDialog(info));
    }

    @JavascriptInterface
    public void setCloseIcon() {
        activity.runOnUiThread(activity::setCloseIcon);
    }
}
