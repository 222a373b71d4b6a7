/*
 * Numbered-list entry built on the bullet group, with a bullet label that reads "N.". The
 * overrides for delete, replace, insert, create, indent changes and appended text each end by
 * renumbering the whole parent container. Renumbering walks the parent's children and treats each
 * run of consecutive numbered groups as one list. Within a run each indent level counts from 1,
 * and deeper sublists restart their own count. Saved state adds the displayed number to the bullet
 * fields.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup.ChangeResult;

public class NumBulletViewGroup extends BulletViewGroup {

    public NumBulletViewGroup(Context context, ViewGroup parent) {
        super(context, parent);
        // Shows "1." until a renumber pass assigns the real position.
        setNumber(1);
    }

    /**
     * Every non-null child must carry its RichTextViewGroup as its tag. When a numbered group is
     * found, renumberFrom numbers its whole run and returns the run's last index, so the loop's
     * i++ resumes just past it.
     */
    public static void renumberAll(ViewGroup parent) {

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            if (childView == null) {
                continue;
            }
            RichTextViewGroup tvg = (RichTextViewGroup)childView.getTag();
            if ("NumBulletViewGroup".equals(tvg.getViewType())) {
                i = renumberFrom(parent, i);
            }
        }
    }

    // Numbers the run of numbered bullets starting at startIndex and returns the index where that run ends.
    private static int renumberFrom(ViewGroup parent, int startIndex) {
        // The first group's indent sets the base level, and deeper groups are numbered by a
        // recursive call as their own sublist. The run ends at the first shallower group or
        // non-numbered child, returning the index before it. Trace for levels 0,0,1,1,0: the base
        // run gives 1 and 2. Recursion from index 2 gives 1 and 2, then returns 3 on meeting level
        // 0. Index 4 continues the outer count as 3, and the loop ends and returns 5.
        int counter = 0;
        int baseIndentLevel = 0;
        int childCount = parent.getChildCount();
        int i;
        for (i = startIndex; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            if (childView == null) {
                continue;
            }
            RichTextViewGroup tvg = (RichTextViewGroup)childView.getTag();
            if ("NumBulletViewGroup".equals(tvg.getViewType())) {
                NumBulletViewGroup bvg = (NumBulletViewGroup) tvg;
                int level = bvg.indentLevel;

                if (i == startIndex) {
                    baseIndentLevel = level;
                }

                if (level > baseIndentLevel) {
                    // The recursive call returns the last index of the nested run; continue then
                    // steps to the next child, so the outer counter resumes after the sublist.
                    i = renumberFrom(parent, i);
                    continue;
                }

                if (level < baseIndentLevel) {
                    return i - 1;
                }

                counter++;
                bvg.setNumber(counter);
            } else {
                return i - 1;
            }
        }

        // Reached only when the children run out, so i equals childCount here.
        return i;
    }

    @Override
    public ChangeResult handleDeleteKeyPress() {
        ChangeResult result = super.handleDeleteKeyPress();
        // Renumbers only when the delete reports a change; a null result leaves numbering as it
        // was.
        if (result != null && result.changed) {
            renumberAll(parent);
        }

        return result;
    }

    @Override
    public ChangeResult replaceOrInsert(ViewFactory nextFactory) {
        ChangeResult result = super.replaceOrInsert(nextFactory);
        renumberAll(parent);
        return result;
    }

    @Override
    public void decreaseIndent() {
        super.decreaseIndent();
        renumberAll(parent);
    }

    @Override
    public void increaseIndent() {
        super.increaseIndent();
        renumberAll(parent);
    }

    @Override
    public void setBulletIndentLevel(int indentLevel) {
        super.setBulletIndentLevel(indentLevel);
        renumberAll(parent);
    }

    @Override
    public String getViewType() {
        return "NumBulletViewGroup";
    }

    public void setNumber(int number) {
        bulletText.setText(String.valueOf(number) + ".");
    }

    /**
     * Applies the level through the bullet superclass directly. Renumbering is skipped when
     * indentIncreased is true and done otherwise.
     */
    public void setIndentWithoutRenumber(int level, boolean indentIncreased) {
        super.setBulletIndentLevel(level);

        if (!indentIncreased) {
            renumberAll(parent);
        }
    }

    @Override
    public RichTextViewGroup insertView(Context context, ViewGroup parent, ViewFactory factory, int insertIndex) {
        RichTextViewGroup rtvg = super.insertView(context, parent, factory, insertIndex);
        // Renumbers this group's own parent field, not the parent argument.
        renumberAll(this.parent);

        return rtvg;
    }

    @Override
    public RichTextViewGroup createViewGroup(Context context, ViewGroup parent, ViewFactory nextFactory) {
        RichTextViewGroup rtvg = super.createViewGroup(context, parent, nextFactory);
        renumberAll(this.parent);

        return rtvg;
    }

    @Override
    public RVGSavedInstance saveState() {
        Spannable text = editText.getText();

        int counter = 0;
        try {
            // Recovers the number from the label: "12." is cut at the dot to "12" and parsed to
            // 12. A label without a dot, or with a non-numeric prefix, throws, and counter stays
            // 0.
            String s = bulletText.getText().toString().trim();
            counter = Integer.parseInt(s.substring(0, s.indexOf(".")));
        } catch (Exception e) {

        }

        // createdTime serves as the saved view-group id.
        return new NumBulletRVGSavedInstance(createdTime,
                rootLayout.hasFocus(),
                text.subSequence(0, text.length()),
                editText.getSelectionEnd(),
                indentLevel,
                counter);
    }

    @Override
    public void setStyle(ToolbarManager buttons) {
        super.setStyle(buttons);
        // Clears the plain bullet button's activation and activates the numbered-list control
        // instead.
        buttons.bulletButton.setActivated(false);
        buttons.activateNumberedBullet();
    }

    @Override
    public void appendText(Spannable text) {
        super.appendText(text);
        renumberAll(parent);
    }

    public static class NumBulletRVGSavedInstance extends BulletRVGSavedInstance {

        public int mCounter;

        public NumBulletRVGSavedInstance(long viewGroupId, boolean hasFocus, CharSequence text, int selectionEnd, int indentLevel, int counter) {
            super(viewGroupId, hasFocus, text, selectionEnd, indentLevel);
            mViewType = "NumBulletViewGroup";
            mCounter = counter;
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new NumBulletRVGSavedInstance(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new NumBulletRVGSavedInstance[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The counter is written after the bullet fields, and the parcel constructor reads it
            // after super(in) has read them; both orders must stay matched.
            super.writeToParcel(dest, flags);

            dest.writeInt(mCounter);
        }

        protected NumBulletRVGSavedInstance(Parcel in) {
            super(in);
            mCounter = in.readInt();
        }
    }
}
