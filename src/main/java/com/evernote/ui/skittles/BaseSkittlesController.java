package com.evernote.ui.skittles;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;

/**
 * Quick-create buttons that an activity with several panes attaches to one of its fragments at a
 * time.
 */
public class BaseSkittlesController extends SkittlesManager {
    @Nullable
    private EvernoteFragment attachedFragment;
    @Nullable
    private ViewGroup attachedContainer;

    @Nullable
    public EvernoteFragment getAttachedFragment() {
        return attachedFragment;
    }

    /** Attaches to the right pane's fragment when there is one in a multi-pane layout, else to the main one. */
    public boolean attach(Activity activity, boolean multiPane, @Nullable EvernoteFragment rightFragment,
                          @Nullable EvernoteFragment mainFragment, @Nullable ViewGroup rightContainer,
                          @Nullable ViewGroup mainContainer) {
        if (multiPane && rightFragment != null) {
            return attachToContainer(activity, rightContainer, rightFragment);
        }
        return attachToContainer(activity, mainContainer, mainFragment);
    }

    protected boolean attachToContainer(Activity activity, @Nullable ViewGroup container, @Nullable EvernoteFragment fragment) {
        resetState();
        if (container == null || fragment == null) {
            return false;
        }
        attachedFragment = fragment;
        attachedContainer = container;
        attach(activity, container);
        return true;
    }

    /** Takes the buttons out of the container they were attached to. */
    public void resetState() {
        if (attachedContainer != null && getCreateNoteView() != null) {
            attachedContainer.removeView(getCreateNoteView());
        }
        attachedContainer = null;
        attachedFragment = null;
    }

    @Nullable
    public View getMainSkittleView() {
        return getCreateNoteView();
    }

    public void updateVisibility(boolean visible, boolean animate) {
        if (visible) {
            slideIn();
        } else {
            slideOut();
        }
    }
}
