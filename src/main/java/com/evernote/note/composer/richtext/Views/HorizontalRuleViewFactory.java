package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class HorizontalRuleViewFactory extends ViewFactory {
    public HorizontalRuleViewFactory(Context context, ViewGroup c) {
        super(context, c);
    }

    @Override
    public RichTextViewGroup createView(Context context) {
        // The helper goes to the constructor and is also set as the undo provider below.
        HorizontalRuleViewGroup rule = new HorizontalRuleViewGroup(this.context, this.container, this.helper);
        View ruleLayout = rule.rootLayout;
        ruleLayout.setOnKeyListener(this.keyListener);
        ruleLayout.setOnClickListener(this.clickListener);
        ruleLayout.setOnFocusChangeListener(this.focusChangeListener);
        ruleLayout.setOnLongClickListener(this.longClickListener);
        // The tag maps the root layout back to its group for code that receives only the view.
        ruleLayout.setTag(rule);
        rule.listener = this.composerListener;
        ViewFactory parent = this.parentFactory;
        rule.defaultFactory = this;
        rule.nextFactory = parent;
        rule.setUndoProvider(this.helper);
        return rule;
    }

    @Override
    public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedGroup, int index) {
        RichTextViewGroup group = createView(context);
        group.setViewGroupId(savedGroup.mViewGroupId);
        HorizontalRuleViewGroup rule = (HorizontalRuleViewGroup) group;
        ViewFactory parent = this.parentFactory;
        rule.defaultFactory = this;
        rule.nextFactory = parent;
        // A negative index appends the rule at the end; any other value inserts it at that child
        // position.
        if (index < 0) {
            this.container.addView(rule.rootLayout);
        } else {
            this.container.addView(rule.rootLayout, index);
        }
        return rule;
    }
}
