package editor;

import undo.UndoAction;

/**
 * A part of the editor's content that replays the undo actions recorded on it.
 */
public interface EditorElement {
    boolean doUndoAction(UndoAction action);

    boolean doRedoAction(UndoAction action);
}
