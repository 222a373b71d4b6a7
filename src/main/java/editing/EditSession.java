/*
 * Records edits for one UndoTarget as undo and redo stacks of steps, capped in length, and saves
 * and restores them as Bundles. Single text replacements typed in a row merge into one step, and
 * nested batches collapse into one step at the outermost endBatch. Any new step clears redo.
 */
package editing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;

import content.ContentModel;
import undo.TextReplaceAction;
import undo.UndoAction;
import undo.UndoTarget;

/**
 * The native composer's undo history. Each step is the list of actions recorded between
 * {@link #beginBatch()} and {@link #endBatch()}, or a single action outside a batch; undo replays a
 * step's actions on the target in reverse. Nothing is recorded while disabled or while a step is
 * being replayed.
 */
public class EditSession implements ContentModel {
    /**
     * At 101 steps the oldest is dropped; the redo stack has no cap.
     */
    private static final int MAX_STEPS = 100;

    private final UndoTarget target;
    private final LinkedList<ArrayList<UndoAction>> undoSteps = new LinkedList<>();
    private final LinkedList<ArrayList<UndoAction>> redoSteps = new LinkedList<>();
    /**
     * Non-null only while batchDepth is above zero; nested batches share this one list.
     */
    private ArrayList<UndoAction> batch;
    private int batchDepth;
    private boolean enabled;
    private boolean replaying;
    /**
     * True while the newest undo step is a lone text replacement that the next action may merge
     * into.
     */
    private boolean typing;

    public EditSession(UndoTarget target) {
        this.target = target;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRecording() {
        return enabled && !replaying;
    }

    public void clear() {
        undoSteps.clear();
        redoSteps.clear();
        batch = null;
        batchDepth = 0;
        typing = false;
    }

    public void beginBatch() {
        if (batchDepth++ == 0) {
            batch = new ArrayList<>();
        }
    }

    public void endBatch() {
        // An endBatch at depth 0 is ignored. For begin, begin, end, end the depth runs 1, 2, 1, 0,
        // and only the last end pushes the step.
        if (batchDepth == 0 || --batchDepth > 0) {
            return;
        }
        ArrayList<UndoAction> step = batch;
        batch = null;
        // Keeps text typed after a batch from merging into the batch's last action.
        typing = false;
        // An empty batch pushes nothing, so the redo stack survives it.
        if (!step.isEmpty()) {
            push(step);
        }
    }

    /** Ends the typing step, so the next typed text undoes on its own. */
    public void flushTyping() {
        typing = false;
    }

    public void addAction(UndoAction action) {
        // Checked before the batch, so nothing is kept while disabled or replaying, even inside a
        // batch.
        if (!isRecording()) {
            return;
        }
        if (batch != null) {
            batch.add(action);
            return;
        }
        if (typing && !undoSteps.isEmpty()) {
            ArrayList<UndoAction> last = undoSteps.getLast();
            UndoAction previous = last.get(last.size() - 1);
            // merge folds the new action into the previous replacement; a merged edit still clears
            // redo, as a new step would.
            if (previous instanceof TextReplaceAction && ((TextReplaceAction) previous).merge(action)) {
                redoSteps.clear();
                return;
            }
        }
        ArrayList<UndoAction> step = new ArrayList<>();
        step.add(action);
        push(step);
        typing = action instanceof TextReplaceAction;
    }

    private void push(ArrayList<UndoAction> step) {
        undoSteps.addLast(step);
        if (undoSteps.size() > MAX_STEPS) {
            undoSteps.removeFirst();
        }
        redoSteps.clear();
    }

    public boolean canUndo() {
        return !undoSteps.isEmpty();
    }

    public boolean canRedo() {
        return !redoSteps.isEmpty();
    }

    @Override
    public boolean undo() {
        if (undoSteps.isEmpty()) {
            return false;
        }
        ArrayList<UndoAction> step = undoSteps.removeLast();
        boolean done = true;
        replaying = true;
        try {
            for (int i = step.size() - 1; i >= 0; i--) {
                // &= does not short-circuit, so every action is replayed even after one fails,
                // last recorded first, and the result is false if any failed; the step moves to
                // redo either way.
                done &= target.undo(step.get(i));
            }
        } finally {
            // Reset in finally, so a throwing target does not leave recording switched off.
            replaying = false;
            typing = false;
        }
        redoSteps.addLast(step);
        return done;
    }

    @Override
    public boolean redo() {
        if (redoSteps.isEmpty()) {
            return false;
        }
        ArrayList<UndoAction> step = redoSteps.removeLast();
        boolean done = true;
        replaying = true;
        try {
            for (UndoAction action : step) {
                done &= target.redo(action);
            }
        } finally {
            replaying = false;
            typing = false;
        }
        undoSteps.addLast(step);
        return done;
    }

    /** The history as a bundle, or null when there is none. */
    public Bundle save() {
        // Returns null, not an empty bundle, when there is nothing to keep.
        if (undoSteps.isEmpty() && redoSteps.isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("undo", toBundles(undoSteps));
        bundle.putParcelableArrayList("redo", toBundles(redoSteps));
        return bundle;
    }

    public void restore(Bundle bundle) {
        // Clears first, so the bundle replaces the history rather than adding to it, and a null
        // bundle leaves it empty.
        clear();
        if (bundle == null) {
            return;
        }
        // Steps are appended in saved order, so the newest step stays last on each stack.
        fromBundles(bundle.<Bundle>getParcelableArrayList("undo"), undoSteps);
        fromBundles(bundle.<Bundle>getParcelableArrayList("redo"), redoSteps);
    }

    private static ArrayList<Bundle> toBundles(LinkedList<ArrayList<UndoAction>> steps) {
        ArrayList<Bundle> result = new ArrayList<>();
        for (ArrayList<UndoAction> step : steps) {
            ArrayList<Bundle> actions = new ArrayList<>();
            for (UndoAction action : step) {
                actions.add(action.toBundle());
            }
            Bundle stepBundle = new Bundle();
            stepBundle.putParcelableArrayList("actions", actions);
            result.add(stepBundle);
        }
        return result;
    }

    private static void fromBundles(ArrayList<Bundle> bundles, LinkedList<ArrayList<UndoAction>> steps) {
        if (bundles == null) {
            return;
        }
        for (Bundle stepBundle : bundles) {
            ArrayList<UndoAction> step = new ArrayList<>();
            for (Bundle action : stepBundle.<Bundle>getParcelableArrayList("actions")) {
                step.add(UndoAction.fromBundle(action));
            }
            steps.add(step);
        }
    }
}
