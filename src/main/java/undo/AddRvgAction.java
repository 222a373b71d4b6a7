/*
 * Records that a view group was added at a position, with the group's state saved when the action
 * is built.
 */
package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

/** A view group added at an index. */
public class AddRvgAction extends ComposerAction {
    public AddRvgAction(int index, RichTextViewGroup rvg) {
        super(index, rvg.saveState());
    }

    AddRvgAction(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ActionType getType() {
        return ActionType.AddRvg;
    }

    @Override
    public boolean undo(RichTextComposerNative composer) {
        // Undo removes by position only, so it depends on the same group still being at that
        // index; the composer's result is returned unchanged.
        return composer.removeRvgAt(index);
    }

    @Override
    public boolean redo(RichTextComposerNative composer) {
        return composer.insertRvg(saved, index);
    }
}
