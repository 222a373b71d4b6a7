package tags;

import android.database.Cursor;

/**
 * A page of tags as TagUtil reads it: the kind of list, the cursor of its rows, their count and
 * whether names sort as the HTML5 list does.
 */
public class TagList {
    private final int type;
    private int count;
    private Cursor cursor;
    private boolean sortByNameHtml5;

    public TagList(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setSortByNameHtml5(boolean sortByNameHtml5) {
        this.sortByNameHtml5 = sortByNameHtml5;
    }
}
