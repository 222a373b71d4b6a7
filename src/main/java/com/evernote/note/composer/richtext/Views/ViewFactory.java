package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.ComposerBridge;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.widget.EvernoteEditText;

/**
 * Base class of the factories that create and restore rich text view groups and attach the shared listeners to their views.
 */
public abstract class ViewFactory {
    /**
     * The shown subclasses pass this stored context to new groups instead of the argument given to
     * createView.
     */
    protected Context context;
    /**
     * Restored views are added to this container.
     */
    protected ViewGroup container;
    /**
     * Parent view factory, handed to the view groups this factory creates
     */
    protected ViewFactory parentFactory;
    /**
     * Optional; EditTextViewFactory adds it only when it is not null.
     */
    protected TextWatcher textWatcher;
    /**
     * Listeners default to null until their setters are called, and the shown subclasses assign
     * them to views as they are, null included.
     */
    protected android.view.View.OnKeyListener keyListener;
    protected EvernoteEditText.OnSelectionChangedListener selectionListener;
    protected RichTextViewGroup.ViewGroupListener viewGroupListener;
    protected android.view.View.OnClickListener clickListener;
    protected View.OnFocusChangeListener focusChangeListener;
    protected View.OnLongClickListener longClickListener;
    protected ActionMode.Callback selectionActionCallback;
    /**
     * Given to created groups as their listener.
     */
    protected RichTextComposer.SpanClickListener composerListener;
    /**
     * Passed to groups as their undo provider and, for rule and resource groups, to the
     * constructor.
     */
    protected ComposerBridge helper;

    public ViewFactory(Context context, ViewGroup c) {
        this.context = context;
        this.container = c;
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    public abstract RichTextViewGroup createView(Context context);

    public abstract RichTextViewGroup restoreView(Context context, RVGSavedInstance savedGroup, int index);

    /**
     * Every setter except setParentFactory returns this, so configuration calls can be chained.
     */
    public ViewFactory setSelectionActionCallback(ActionMode.Callback selectionActionModeCallback) {
        this.selectionActionCallback = selectionActionModeCallback;
        return this;
    }

    /**
     * Returns void, so it cannot sit inside a setter chain.
     */
    public void setParentFactory(ViewFactory mParentFactory) {
        this.parentFactory = mParentFactory;
    }

    public ViewFactory setClickListener(android.view.View.OnClickListener mClickListener) {
        this.clickListener = mClickListener;
        return this;
    }

    public ViewFactory setFocusChangeListener(View.OnFocusChangeListener mFocusChangeListener) {
        this.focusChangeListener = mFocusChangeListener;
        return this;
    }

    public ViewFactory setKeyListener(android.view.View.OnKeyListener mKeyListener) {
        this.keyListener = mKeyListener;
        return this;
    }

    public ViewFactory setLongClickListener(View.OnLongClickListener mLongClickListener) {
        this.longClickListener = mLongClickListener;
        return this;
    }

    public ViewFactory setSelectionChangeListener(EvernoteEditText.OnSelectionChangedListener mSelectionListener) {
        this.selectionListener = mSelectionListener;
        return this;
    }

    public ViewFactory setComposerListener(RichTextComposer.SpanClickListener mListener) {
        this.composerListener = mListener;
        return this;
    }

    public ViewFactory setHelper(ComposerBridge mHelper) {
        this.helper = mHelper;
        return this;
    }

    public ViewFactory setTextWatcher(TextWatcher mTextWatcher) {
        this.textWatcher = mTextWatcher;
        return this;
    }

    public ViewFactory setViewGroupListener(RichTextViewGroup.ViewGroupListener viewGroupListener) {
        this.viewGroupListener = viewGroupListener;
        return this;
    }
}
