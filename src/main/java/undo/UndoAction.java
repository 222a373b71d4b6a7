package undo;

import android.os.Bundle;

/**
 * One recorded edit of the composer. Actions find their view group by its position among the
 * composer's children, so they stay valid after the views are rebuilt.
 */
public abstract class UndoAction {
    public enum ActionType { TextReplace, AddRvg, RemoveRvg }

    protected final int index;

    protected UndoAction(int index) {
        this.index = index;
    }

    public abstract ActionType getType();

    public int getIndex() {
        return index;
    }

    /** True for actions that a view group replays on its own content. */
    public boolean isRvgAction() {
        return false;
    }

    /** The type name of the view group the action belongs to. */
    public String getRvgType() {
        return null;
    }

    /** The action's state, read back by {@link #fromBundle}. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("type", getType().name());
        bundle.putInt("index", index);
        return bundle;
    }

    public static UndoAction fromBundle(Bundle bundle) {
        switch (ActionType.valueOf(bundle.getString("type"))) {
            case TextReplace:
                return new TextReplaceAction(bundle);
            case AddRvg:
                return new AddRvgAction(bundle);
            default:
                return new RemoveRvgAction(bundle);
        }
    }

    @Override
    public String toString() {
        return getType() + "@" + index;
    }
}
