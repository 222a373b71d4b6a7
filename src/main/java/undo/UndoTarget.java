package undo;

/**
 * What an edit session replays its actions on.
 */
public interface UndoTarget {
    boolean undo(UndoAction action);

    boolean redo(UndoAction action);
}
