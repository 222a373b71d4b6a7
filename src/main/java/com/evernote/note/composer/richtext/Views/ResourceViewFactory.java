package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ResourceViewFactory extends ViewFactory {
    public ResourceViewFactory(Context context, ViewGroup c) {
        super(context, c);
    }

    @Override
    public RichTextViewGroup createView(Context context) {
        // The helper is passed into the constructor and is also installed as the undo provider
        // below.
        ResourceViewGroup resourceViewGroup = new ResourceViewGroup(this.context, this.container, this.helper);
        View root = resourceViewGroup.resourceView;
        root.setOnKeyListener(this.keyListener);
        root.setOnClickListener(this.clickListener);
        root.setOnFocusChangeListener(this.focusChangeListener);
        root.setOnLongClickListener(this.longClickListener);
        // Tagging the root view lets code holding only the view recover its group.
        root.setTag(resourceViewGroup);
        resourceViewGroup.listener = this.composerListener;
        ViewFactory parent = this.parentFactory;
        resourceViewGroup.defaultFactory = this;
        resourceViewGroup.nextFactory = parent;
        resourceViewGroup.setUndoProvider(this.helper);
        return resourceViewGroup;
    }

    @Override
    public RichTextViewGroup restoreView(Context context, RVGSavedInstance savedGroup, int index) {
        RichTextViewGroup group = createView(context);
        group.setViewGroupId(savedGroup.mViewGroupId);
        ResourceViewGroup resourceViewGroup = (ResourceViewGroup) group;
        ViewFactory parent = this.parentFactory;
        resourceViewGroup.defaultFactory = this;
        resourceViewGroup.nextFactory = parent;
        // Throws ClassCastException if the saved state belongs to another kind of view group.
        ResourceViewGroup.ResRVGSavedInstance savedResGroup = (ResourceViewGroup.ResRVGSavedInstance) savedGroup;
        resourceViewGroup.setAttachment(savedResGroup.mAttachment, false);
        resourceViewGroup.setAttributes(savedResGroup.mAttributes, savedResGroup.mParentAttributes);
        // A negative index appends at the end; any other value inserts at that child position.
        if (index < 0) {
            this.container.addView(resourceViewGroup.resourceView);
        } else {
            this.container.addView(resourceViewGroup.resourceView, index);
        }
        return resourceViewGroup;
    }

    // Restores the view group without adding its view to the container
    public ResourceViewGroup restoreResourceView(Context context, RVGSavedInstance savedGroup) {
        // Same steps as restoreView minus the addView call, so the caller must attach resourceView
        // itself before it can appear.
        RichTextViewGroup group = createView(context);
        group.setViewGroupId(savedGroup.mViewGroupId);
        ResourceViewGroup resourceViewGroup = (ResourceViewGroup) group;
        ViewFactory parent = this.parentFactory;
        resourceViewGroup.defaultFactory = this;
        resourceViewGroup.nextFactory = parent;
        ResourceViewGroup.ResRVGSavedInstance savedResGroup = (ResourceViewGroup.ResRVGSavedInstance) savedGroup;
        resourceViewGroup.setAttachment(savedResGroup.mAttachment, false);
        // Both the block's own attributes and the parent attributes come from the saved state.
        resourceViewGroup.setAttributes(savedResGroup.mAttributes, savedResGroup.mParentAttributes);
        return resourceViewGroup;
    }
}
