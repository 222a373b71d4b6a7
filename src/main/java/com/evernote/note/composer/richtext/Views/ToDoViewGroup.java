package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.lightnote.R;

/**
 * A to-do: a check box beside one line of text, written to the note as an en-todo at the start of
 * its own div.
 */
public class ToDoViewGroup extends BaseViewGroup {

    /** The text group's saved state and whether the box was ticked. */
    public static class ToDoRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {
        /**
         * Written to the parcel as 1 or 0 after the text group's fields, and read back in that
         * same order.
         */
        public boolean mChecked;

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new ToDoRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new ToDoRVGSavedInstance[size];
            }
        };

        /**
         * Reads the superclass fields first, then the tick, mirroring writeToParcel; changing
         * either order breaks restoring.
         */
        protected ToDoRVGSavedInstance(Parcel parcel) {
            super(parcel);
            mChecked = parcel.readInt() == 1;
        }

        public ToDoRVGSavedInstance(long viewGroupId, boolean hasFocus, CharSequence spanText, int selectStart, boolean checked) {
            super(viewGroupId, hasFocus, spanText, selectStart);
            // Matches getViewType(), so a saved to-do is tagged the same way as a live one.
            this.mViewType = "ToDoViewGroup";
            this.mChecked = checked;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mChecked ? 1 : 0);
        }
    }

    protected ViewGroup rootLayout;
    protected CheckBox checkBox;
    /**
     * Set by the factory after construction; while it is null, clicks on the box are not reported.
     */
    protected RichTextViewGroup.ViewGroupListener changeListener;

    public ToDoViewGroup(Context context, ViewGroup parent) {
        super(context, parent);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching to the parent, so the root is not in the container until a
        // caller adds it, as restoreView does.
        rootLayout = (ViewGroup) inflater.inflate(R.layout.todo_richtext_view, parent, false);
        checkBox = rootLayout.findViewById(R.id.todo_checkbox);
        editText = (EvernoteEditText) rootLayout.findViewById(R.id.todo_text);
        // The click listener fires only on user clicks; setChecked during a restore sets the tick
        // without reporting a change.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeListener != null) {
                    changeListener.onViewGroupChanged(ToDoViewGroup.this);
                }
            }
        });
        setupPasteHandling(true);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void appendDebugInfo(boolean small, StringBuilder sb) {
        sb.append("<div><en-todo checked=\"").append(isChecked()).append("\"/>");
        editText.appendContent(sb);
        sb.append("</div>");
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public RVGSavedInstance saveState() {
        Spannable text = editText.getText();
        // The creation time serves as the group id. Focus is true if the root or any child, such
        // as the edit text, holds it. The selection end is stored as the start that restoreView
        // puts the cursor at.
        return new ToDoRVGSavedInstance(createdTime, rootLayout.hasFocus(), text.subSequence(0, text.length()),
                editText.getSelectionEnd(), isChecked());
    }

    @Override
    public void setStyle(ToolbarManager tm) {
        super.setStyle(tm);
        // Marks the toolbar's check-box control active once the base styling is applied.
        tm.activateCheckbox();
    }

    @Override
    public String getViewType() {
        return "ToDoViewGroup";
    }
}
