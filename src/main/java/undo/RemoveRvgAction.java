/*
 * Reverses an added view group: undo puts the group's saved state back at its old position, and
 * redo removes whatever group is at that position again.
 */
package undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;

/** A view group removed from an index, with its content as it was then. */
public class RemoveRvgAction extends ComposerAction {
    public RemoveRvgAction(int index, RichTextViewGroup rvg) {
        super(index, rvg.saveState());
    }

    RemoveRvgAction(Bundle bundle) {
        super(bundle);
    }

    @Override
    public ActionType getType() {
        return ActionType.RemoveRvg;
    }

    @Override
    public boolean undo(RichTextComposerNative composer) {
        return composer.insertRvg(saved, index);
    }

    @Override
    public boolean redo(RichTextComposerNative composer) {
        // Redo removes by index alone, so it counts on the matching undo having put the group back
        // at the same position.
        return composer.removeRvgAt(index);
    }
}
