package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;

/**
 * An action that adds or removes a whole view group, replayed by the composer from the group's
 * saved state.
 */
public abstract class ComposerAction extends UndoAction {
    protected final RVGSavedInstance saved;

    protected ComposerAction(int index, RVGSavedInstance saved) {
        super(index);
        this.saved = saved;
    }

    protected ComposerAction(Bundle bundle) {
        this(bundle.getInt("index"), (RVGSavedInstance) bundle.getParcelable("saved"));
    }

    public abstract boolean undo(RichTextComposerNative composer);

    public abstract boolean redo(RichTextComposerNative composer);

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putParcelable("saved", saved);
        return bundle;
    }
}
