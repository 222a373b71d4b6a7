/*
 * Represents a horizontal rule as one entry in the rich-text editor's column of views. The rule
 * graphic sits inside a NavigationLayout, and that layout is the root view placed in the parent
 * container. The rule holds no text, so formatting and styling calls do nothing. Delete and
 * replace pass focus to a neighbouring or newly created group: they call release() on it and
 * return it inside a ChangeResult. Neighbours are found by child index, and each child's tag is
 * cast to its RichTextViewGroup.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.ComposerBridge;
import com.evernote.note.composer.richtext.SpanFormatter;
import com.obnevio.lightnote.R;

import editing.EditSession;

public class HorizontalRuleViewGroup extends AbstractEditTextViewGroup {

    protected View rootLayout;
    private View navigationView;
    private View ruleView;

    /**
     * The NavigationLayout gets this group and the bridge so its above view can report clicks. The
     * rule layout is inflated with parent only to build layout params, since attachToRoot is
     * false. It is then added into the navigation's view_container, and the navigation becomes the
     * root view.
     */
    public HorizontalRuleViewGroup(Context context, ViewGroup parent, ComposerBridge undoProvider) {
        super(context, parent);
        this.parent = parent;
        this.undoProvider = undoProvider;
        NavigationLayout nav = new NavigationLayout(context);
        navigationView = nav.getAboveView();
        nav.callback = this.undoProvider;
        nav.item = this;

        final ViewGroup layout = (ViewGroup) nav.findViewById(R.id.view_container);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ruleView = inflater.inflate(R.layout.hr_richtext_view, parent, false);
        layout.addView(ruleView);
        rootLayout = nav;
    }

    @Override
    public RichTextViewGroup createDefaultViewGroup(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public String getViewType() {
        return "HorizontalRuleViewGroup";
    }

    @Override
    public ChangeResult handleDeleteKeyPress() {
        RichTextViewGroup nextViewGroup = null;

        // When the rule is the only child there is no neighbour to take over. A new group is
        // created from nextFactory instead, and the rule is not removed here.
        if (parent.getChildCount() == 1) {
            nextViewGroup = createViewGroup(context, parent, nextFactory);
        } else {
            int thisIndex = parent.indexOfChild(rootLayout);
            parent.removeView(rootLayout);

            // After the removal, the group adjacent to the deleted rule takes over from it.
            int lastIndex = thisIndex > 0 ? thisIndex - 1 : 0;
            // For example, a rule at index 3 hands over to the child now at index 2, the one above
            // it. A rule at index 0 hands over to the child that moved up into index 0.
            nextViewGroup = (RichTextViewGroup) parent.getChildAt(lastIndex).getTag();
        }

        nextViewGroup.release();

        return new ChangeResult(true, nextViewGroup);
    }

    @Override
    public ChangeResult replaceOrInsert(ViewFactory factory) {
        RichTextViewGroup nextViewGroup = null;
        // i holds the last child index. If the rule is last, a new group is appended right after
        // it: with five children and the rule at 4, the new group goes to index 5.
        int i = parent.getChildCount() - 1;
        int thisIndex = parent.indexOfChild(rootLayout);
        if (i == thisIndex) {
            nextViewGroup = nextFactory.createView(context);
            parent.addView(nextViewGroup.getRootView(), thisIndex + 1);
        } else {
            // Otherwise the group right after the rule is reused when it has focus. If it does
            // not, a new group is inserted between the rule and it, at thisIndex + 1.
            i = thisIndex + 1;
            nextViewGroup = (RichTextViewGroup) parent.getChildAt(i).getTag();
            if (!nextViewGroup.hasFocus()) {
                nextViewGroup = nextFactory.createView(context);
                parent.addView(nextViewGroup.getRootView(), i);
            }
        }

        nextViewGroup.release();

        return new ChangeResult(true, nextViewGroup);
    }

    @Override
    public RichTextViewGroup insertView(Context context, ViewGroup parent, ViewFactory nextFactory, int insertIndex) {
        // The insertion is wrapped in a batch on the editor's session when a session exists. The
        // position always comes from the rule's own index, directly after it, whatever insertIndex
        // says.
        EditSession session = undoProvider.getEditor();

        if (session != null) {
            session.beginBatch();
        }

        int i = parent.indexOfChild(rootLayout);
        int insertIn = i + 1;
        RichTextViewGroup nextViewGroup = nextFactory.createView(context);
        parent.addView(nextViewGroup.getRootView(), insertIn);

        if (session != null) {
            session.endBatch();
        }

        return nextViewGroup;
    }

    @Override
    public synchronized void appendDebugInfo(boolean asJsonString, StringBuilder contents) {
        // Writes the same marker whether or not JSON output is requested.
        contents.append("<hr/>");
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    public void applyFormat(SpanFormatter formatter) {
    }

    @Override
    public void applyStyle(SpanFormatter formatter, int[] typeIndices) {
    }

    @Override
    public RVGSavedInstance saveState() {
        // The saved record always carries id 0 and no focus; only its view type sets it apart.
        return new HorizontalRuleRVGSavedInstance(0L, false);
    }

    @Override
    public void release() {
        super.release();
        // After the inherited release, the root's focus-change listener, if one is set, is called
        // directly with hasFocus true. It therefore runs as if the rule had gained focus, even
        // without a real focus change.
        View.OnFocusChangeListener listener = rootLayout.getOnFocusChangeListener();
        if (listener != null) {
            listener.onFocusChange(rootLayout, true);
        }
    }

    @Override
    public void setEditable(boolean visible) {
        // True shows the confirmation background around the rule; false passes resource 0, which
        // clears the background.
        if (visible) {
            ruleView.setBackgroundResource(R.drawable.editor_view_confirmation);
        } else {
            ruleView.setBackgroundResource(0);
        }
    }

    @Override
    public void setIndentLevel(int level) {
        // The level is passed straight through as a View visibility value for the navigation's
        // above view.
        navigationView.setVisibility(level);
    }

    public static class HorizontalRuleRVGSavedInstance extends RVGSavedInstance {

        public HorizontalRuleRVGSavedInstance(long viewGroupId, boolean hasFocus) {
            super(viewGroupId, hasFocus);
            mViewType = "HorizontalRuleViewGroup";
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new HorizontalRuleRVGSavedInstance(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new HorizontalRuleRVGSavedInstance[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the type, the focus flag (1 or 0), then the id. The parcel constructor
            // delegates to the superclass, whose reads must follow this same order.
            dest.writeString(mViewType);
            dest.writeInt(mHasFocus ? 1 : 0);
            dest.writeLong(mViewGroupId);
        }

        protected HorizontalRuleRVGSavedInstance(Parcel in) {
            super(in);
        }
    }
}
