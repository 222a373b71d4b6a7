/*
 * Base behaviour for composer blocks built around an edit field. It merges a block into the one
 * before it when delete is pressed at the start, splits and converts blocks inside the parent
 * ViewGroup, records and replays undo, converts links on paste and cleans text on copy.
 * getViewType and getRootView come from subclasses. Blocks find their neighbours through the
 * parent's child order and through each child view's tag, which holds its RichTextViewGroup.
 * Structural edits run between beginBatch and endBatch of the EditSession from undoProvider. A
 * TextWatcher turns each recorded text change into a TextReplaceAction, which doUndoAction and
 * doRedoAction apply later.
 */
package com.evernote.note.composer.richtext.Views;

import app.text.CommonUtils;
import app.log.AppLogger;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.client.Account;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.ComposerBridge;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.SpanFormatter;
import com.evernote.note.composer.richtext.SpanUtils;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;

import space.link.LinkUtils;
import editing.EditSession;
import editor.EditorElement;
import undo.TextReplaceAction;
import undo.UndoAction;

// generic superclass for RichTextViewGroups that use an EditText field and support view operations
public abstract class AbstractEditTextViewGroup implements RichTextViewGroup, EditorElement {
    /**
     * Shared with SetClipboardRunnable, which logs through it.
     */
    protected static final AppLogger LOG = new AppLogger(AbstractEditTextViewGroup.class.getSimpleName(), null);

    protected Context context;
    protected ViewGroup parent;
    protected EvernoteEditText editText;
    protected ImageView imageView;
    /**
     * Factory that built this group. Its textWatcher is detached around setSpanText,
     * createDefaultViewGroup builds from it, and insertView compares against it to decide whether
     * this group is replaced.
     */
    protected ViewFactory defaultFactory = null;
    protected NewNoteFragment fragment;
    /**
     * Doubles as the group id: set from System.nanoTime() at construction, returned by
     * getViewGroupId, and overwritten by setViewGroupId or by a restore.
     */
    protected long createdTime;
    /**
     * Factory for the following block. insertView builds the trailing-text group with it, and
     * delete at the start of a to-do or bullet converts this group through it.
     */
    protected ViewFactory nextFactory;
    /**
     * Set by the first setSpanText call that gets spannable text, so encrypted spans get click
     * handlers only once per group.
     */
    protected boolean spansProcessed;
    /**
     * Source of the EditSession used for batching and undo recording. It must be set through
     * setUndoProvider before insertView, createViewGroup, duplicateView or a merging delete run,
     * since they read it directly.
     */
    protected ComposerBridge undoProvider;
    /**
     * Receives clicks on encrypted spans; the delete path also casts it to
     * NewNoteFragment.AttachmentHelper to remove a selected previous block.
     */
    protected RichTextComposer.SpanClickListener listener;

    public AbstractEditTextViewGroup(Context context, ViewGroup parent){

        this.context = context;
        this.parent = parent;
        // For any other context fragment stays null, and onPaste then returns false without
        // converting links.
        if (context instanceof NewNoteActivity){
            fragment = (NewNoteFragment)((NewNoteActivity) context).getMainFragment();
        }

        createdTime = System.nanoTime();
    }

    @Override
    public abstract String getViewType();

    @Override
    public boolean hasFocus() {
        // Horizontal rules are the only groups reported as not focusable; merge, split, isEmpty
        // and setSpanText all branch on this.
        return !(this instanceof HorizontalRuleViewGroup);
    }

    @Override
    public boolean isSelected() {
        // Only horizontal rules report selected, which lets a backspace from the next block delete
        // the rule in handleDeleteKeyPress.
        return (this instanceof HorizontalRuleViewGroup);
    }

    @Override
    public boolean isAttached() {
        // True only for resource groups.
        return (this instanceof ResourceViewGroup);
    }

    @Override
    public abstract View getRootView();

    @Override
    public RichTextViewGroup.ChangeResult detach(ViewFactory nextFactory) {
        return null;
    }

    @Override
    public RichTextViewGroup.ChangeResult attach(ViewFactory nextFactory) {
        return null;
    }

    @Override
    public RichTextViewGroup.ChangeResult handleDeleteKeyPress() {
        // a read-only span inside the selection, or not starting at the cursor, blocks the deletion
        final EvernoteEditText editText = getEditText();
        int pos = editText.getSelectionStart();
        int sel = editText.getSelectionEnd();
        Editable text = editText.getText();
        // Example: a collapsed cursor at 5 inside a single read-only span covering 3..8 finds a
        // span starting at 3, so the key is swallowed; with the cursor at exactly 3 the delete
        // goes on.
        EvernoteReadOnlySpan[] spans = text.getSpans(pos, sel, EvernoteReadOnlySpan.class);
        if ((spans != null) && (spans.length > 0)) {
            if ((pos == sel)) {
                int start = text.getSpanStart(spans[0]);
                if (start != pos) {
                    return new RichTextViewGroup.ChangeResult(true, this);
                }
            }
            else {
                return new RichTextViewGroup.ChangeResult(true, this);
            }
        }
        // Only a collapsed cursor at offset 0 reaches the merge and conversion logic; any other
        // position returns null.
        if ((pos == 0) && (pos == sel)) {
            final int index = parent.indexOfChild(getRootView());
            if ((index == 0) && ("EditTextViewGroup".equals(getViewType()))) {
                // we can't delete the first item
                return null;
            }
            RichTextViewGroup prev = null;
            if (index > 0) {
                try {
                    // Each block's root view carries its RichTextViewGroup as tag; a missing tag
                    // or a failed cast is logged and leaves prev null.
                    prev = (RichTextViewGroup) parent.getChildAt(index - 1).getTag();
                } catch (Exception e) {
                    LOG.logError("handleDeleteKeyPress()", e);
                }
            }
            boolean isText = ("EditTextViewGroup".equals(getViewType()));
            if ((prev != null) && (prev.hasFocus()) && isText) {
                // remove this view group and append its text to the previous one
                EditSession editSession = undoProvider.getEditor();
                if(editSession != null) {
                    editSession.beginBatch();
                }

                parent.removeView(getRootView());

                // Focus moves to prev before its text grows, and prevLen is read before appendText
                // so the cursor lands at the join point. Example: prev holds "abc" and this holds
                // "def", so after the merge prev reads "abcdef" with the cursor at 3.
                prev.release();
                if (prev.hasFocus()) {
                    EvernoteEditText prevEditText = prev.getEditText();
                    Editable prevText = null;
                    int prevLen = -1;

                    if (prevEditText != null) {
                        prevText = prevEditText.getText();
                        prevLen = prevText.length();
                    }

                    if (hasFocus()) {
                        final Spannable textToMove = this.editText.getText();
                        if (textToMove.length() > 0) {
                            // appendText ignores whitespace-only text, so a blank group simply
                            // disappears.
                            prev.appendText(textToMove);
                        }
                    }
                    if (prevEditText != null) {
                        if (prevLen < 0) {
                            prevLen = prevText.length();
                        }
                        prevEditText.setSelection(prevLen, prevLen);
                    }

                }

                if(editSession != null) {
                    editSession.endBatch();
                }
            }
            else {
                // A to-do or bullet item with the cursor at its start is replaced in place by a
                // group from nextFactory, keeping its text; that new group is what the code below
                // focuses and returns.
                if (!isText && ((this instanceof ToDoViewGroup) || (this instanceof BulletViewGroup))) {
                    prev = createViewGroup(context, parent, nextFactory);
                }
                else {
                    // A selected prev, which is a horizontal rule, is deleted instead of merging,
                    // and this block keeps its text.
                    if(prev != null && prev.isSelected()) {
                        NewNoteFragment.AttachmentHelper attachmentHelper  = (NewNoteFragment.AttachmentHelper)listener;
                        attachmentHelper.deleteViewGroup(prev);
                        return new RichTextViewGroup.ChangeResult(true, prev);
                    }

                    if (prev == null) {
                        return null;
                    }

                    // A blank non-text block is removed; one with content stays, and only the
                    // focus moves back to prev.
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        parent.removeView(getRootView());
                    }
                    prev.release();
                    return new RichTextViewGroup.ChangeResult(false, prev);
                }
            }

            // Reached after a merge or a list conversion; prev is then the surviving or new group,
            // and it gets focus.
            prev.release();
            return new RichTextViewGroup.ChangeResult(true, prev);
        }
        return null;
    }

    @Override
    public RichTextViewGroup.ChangeResult replaceOrInsert(ViewFactory newFactory) {
        RichTextViewGroup newGroup;

        // A whitespace-only block is converted in place to newFactory's type. Otherwise a group
        // from defaultFactory is inserted, split off at the cursor by insertView, and newFactory
        // is not used.
        final Editable e = getEditText().getText();
        final String noteStr = e.toString();
        final String trimNoteStr = noteStr.trim();
        boolean isEmpty = TextUtils.isEmpty(trimNoteStr);
        if (isEmpty) {
            newGroup = createViewGroup(context, parent, newFactory);
        }
        else {
            newGroup = createDefaultViewGroup(context, parent);
        }
        return new RichTextViewGroup.ChangeResult(true, newGroup);
    }

    @Override
    public void setEditable(boolean isEditable) {
    }

    @Override
    public void setIndentLevel(int indent) {

    }

    /**
     * Works on a copy of in. It deletes read-only content inside encrypted and image spans, drops
     * decrypted highlighting and read-only marks, and rewrites in-app view links as web links.
     * When any of these applied, the copy goes to the clipboard 1000 ms later through
     * SetClipboardRunnable. The result is always false, and failures are only logged.
     */
    protected boolean sanitizeForCopy(SpannableStringBuilder in)
    {
        boolean replaceClip = false;
        try
        {
            final Account account = fragment.getAccount();

            final SpannableStringBuilder out = new SpannableStringBuilder(in);
            int start;
            int end;

            // Inside each encrypted span the read-only ranges are deleted from the copy, which
            // removes their characters and not just the marks.
            final EvernoteEncryptedTextSpan[] encryptedSpans = out.getSpans(0, out.length(), EvernoteEncryptedTextSpan.class);
            if ((encryptedSpans != null) && (encryptedSpans.length > 0)) {
                replaceClip = true;
                for (EvernoteEncryptedTextSpan encryptedSpan : encryptedSpans) {
                    start = out.getSpanStart(encryptedSpan);
                    end = out.getSpanEnd(encryptedSpan);
                    final EvernoteReadOnlySpan[] nestedReadOnlySpans = out.getSpans(start, end, EvernoteReadOnlySpan.class);
                    if ((nestedReadOnlySpans != null) && (nestedReadOnlySpans.length > 0)) {
                        for (EvernoteReadOnlySpan nestedReadOnlySpan : nestedReadOnlySpans) {
                            int roStart = out.getSpanStart(nestedReadOnlySpan);
                            int roEnd = out.getSpanEnd(nestedReadOnlySpan);
                            out.replace(roStart, roEnd, "");
                        }
                    }
                }
            }

            final EvernoteDecryptedTextSpan[] decryptedSpans = out.getSpans(0, out.length(), EvernoteDecryptedTextSpan.class);
            if((decryptedSpans != null) && (decryptedSpans.length > 0)) {
                replaceClip = true;
                for (EvernoteDecryptedTextSpan decryptedSpan : decryptedSpans) {
                    start = out.getSpanStart(decryptedSpan);
                    end = out.getSpanEnd(decryptedSpan);
                    // Decrypted text keeps its characters but loses its background highlight, its
                    // read-only marks and the decrypted span itself.
                    BackgroundColorSpan[] bcs = out.getSpans(start, end, BackgroundColorSpan.class);
                    if (bcs != null) {
                        for(BackgroundColorSpan bs : bcs) {
                            out.removeSpan(bs);
                        }
                    }
                    final EvernoteReadOnlySpan[] nestedReadOnlySpans = out.getSpans(start, end, EvernoteReadOnlySpan.class);
                    if ((nestedReadOnlySpans != null) && (nestedReadOnlySpans.length > 0)) {
                        for (EvernoteReadOnlySpan nestedReadOnlySpan : nestedReadOnlySpans) {
                            out.removeSpan(nestedReadOnlySpan);
                        }
                    }
                    out.removeSpan(decryptedSpan);
                }
            }

            final EvernoteImageSpan[] imageSpans = out.getSpans(0, out.length(), EvernoteImageSpan.class);
            if ((imageSpans != null) && (imageSpans.length > 0)) {
                replaceClip = true;
                // strip the read-only content of all image spans
                for (EvernoteImageSpan imageSpan : imageSpans) {
                    start = out.getSpanStart(imageSpan);
                    end = out.getSpanEnd(imageSpan);
                    final EvernoteReadOnlySpan[] nestedReadOnlySpans = out.getSpans(start, end, EvernoteReadOnlySpan.class);
                    if ((nestedReadOnlySpans != null) && (nestedReadOnlySpans.length > 0)) {
                        for (EvernoteReadOnlySpan nestedReadOnlySpan : nestedReadOnlySpans) {
                            int roStart = out.getSpanStart(nestedReadOnlySpan);
                            int roEnd = out.getSpanEnd(nestedReadOnlySpan);
                            out.replace(roStart, roEnd, "");
                        }
                    }
                }
            }

            final URLSpan[] urlSpans = out.getSpans(0, out.length(), URLSpan.class);
            if ((urlSpans != null) && (urlSpans.length > 0)) {
                for (URLSpan urlSpan : urlSpans) {
                    String url = urlSpan.getURL();
                    // Only links with the view-link prefix tested here are rewritten, and only
                    // when LinkUtils.toWebLink gives a non-null result. The span is removed before
                    // its text is replaced, so the copy holds the web link as plain text.
                    if ((url != null) && (url.startsWith("evernote:///view"))) {
                        final String resolvedUrl = LinkUtils.toWebLink(account, url);
                        if (resolvedUrl != null) {
                            replaceClip = true;
                            start = out.getSpanStart(urlSpan);
                            end = out.getSpanEnd(urlSpan);
                            out.removeSpan(urlSpan);
                            out.replace(start, end, resolvedUrl);
                        }
                    }
                }
            }

            if (replaceClip) {
                // The clipboard is written 1000 ms later from the view's message queue, not inside
                // the copy callback.
                editText.postDelayed(new SetClipboardRunnable(this, out), 1000);
            }
        }
        catch(Throwable e)
        {
            LOG.logError("copy",e);
        }

        return false;
    }


    /**
     * Besides storing the provider, this adds a TextWatcher to editText, but only if the field
     * already exists at the time of the call.
     */
    public void setUndoProvider(ComposerBridge undoProvider) {
        this.undoProvider = undoProvider;
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {

                private Spannable removedText = null;
                private int selectionEndBefore;
                private int selectionEndAfter;
                private Spannable insertedText;

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Reset first, so a change made while the session isn't recording produces no
                    // action in onTextChanged.
                    removedText = null;

                    EditSession editSession = AbstractEditTextViewGroup.this.undoProvider.getEditor();
                    if (editSession != null && editSession.isRecording()) {
                        // Captures the removed slice before it disappears; the cast relies on the
                        // text being spannable. Example: typing "x" at offset 5 with nothing
                        // selected gives start 5 and count 0, an empty but non-null slice.
                        removedText = (Spannable) s.subSequence(start, start + count);
                        selectionEndBefore = Selection.getSelectionEnd(s);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    insertedText = null;

                    EditSession editSession = AbstractEditTextViewGroup.this.undoProvider.getEditor();
                    if (removedText != null && editSession != null && editSession.isRecording()) {
                        // Continuing the example, start 5 and count 1 give the inserted slice "x".
                        // The action also stores this group's index among the parent's children,
                        // both selection ends and start.
                        insertedText = (Spannable) s.subSequence(start, start + count);
                        selectionEndAfter = Selection.getSelectionEnd(s);
                        int viewGroupIndex = parent.indexOfChild(getRootView());

                        boolean allowSpansToContinue = true;
                        // allowSpansToContinue is false only when the inserted text ends in a
                        // newline.
                        if ((insertedText.length() > 0) && (insertedText.charAt(insertedText.length() - 1) == '\n')) {
                            allowSpansToContinue = false;
                        }
                        TextReplaceAction action = new TextReplaceAction(AbstractEditTextViewGroup.this,
                                                                         viewGroupIndex, removedText, insertedText, selectionEndBefore,
                                                                         selectionEndAfter, start, allowSpansToContinue
                        );
                        editSession.addAction(action);
                    }
                }
            });
        }
    }

    public RichTextViewGroup createDefaultViewGroup(Context context,  ViewGroup parent) {
        // Focusable groups split at the cursor; the others split at 0.
        return insertView(context, parent, defaultFactory, hasFocus() ? editText.getSelectionStart() : 0);
    }

    @Override
    public RichTextViewGroup insertView(Context context, ViewGroup parent,  ViewFactory factory, int offset) {

        // Splits this block's text at offset. The tail after offset moves into the new group, or
        // into a following nextFactory group, and all of it runs in one edit batch.
        EditSession editSession = undoProvider.getEditor();
        if(editSession != null) {
            editSession.beginBatch();
        }

        CharSequence after = null;
        Spannable s = null;
        InputFilter[] inputFilters = null;

        boolean isFirstChar = false;
        if(hasFocus()) {
            s = editText.getText();
            int len = s.length();
            // -1 is taken as the start of the text.
            if(offset == -1) {
                offset = 0;
            }
            if(len > 0 && offset < len) {
                // A newline right at offset is left out of the tail. Example: "abc\ndef" at offset
                // 3 gives the tail "def" and sets isFirstChar.
                if(s.charAt(offset) == '\n') {
                    isFirstChar = true;
                }

                after = s.subSequence(isFirstChar ? offset+1 : offset, len);

                // A newline just before offset moves the delete point onto it. Example: "abc\ndef"
                // at offset 4 gives the tail "def" and a delete starting at offset 3.
                boolean deletingPreviousChar = (offset > 0) &&
                        !isFirstChar &&
                        s.charAt(offset-1) == '\n';
                offset = deletingPreviousChar ? offset-1 : offset;
                // check for a readonly span
                boolean doDelete = SpanUtils.hasReadOnlySpan((Spannable)after, 0, after.length());
                // When the tail holds read-only content, the field's filters are swapped for
                // OVERRIDE_FILTERS during the delete and put back in finally, even if the delete
                // throws.
                if(doDelete) {
                    inputFilters = editText.getFilters();
                    editText.setFilters(EvernoteEditText.OVERRIDE_FILTERS);
                }
                try {
                    s = SpanUtils.deleteTextFromSpan(s, offset);
                }
                finally {
                    if(doDelete && inputFilters != null) {
                        editText.setFilters(inputFilters);
                    }
                }
            }
            else {
                // An offset at or past the end leaves an empty tail and the text untouched.
                after = "";
            }
        }

        int index = parent.indexOfChild(getRootView());
        // This group is replaced only when a different factory is used, no leading newline was
        // split off and no text is left (s is null for non-focusable groups). Otherwise the new
        // group goes right after it.
        boolean removeOldView = (factory != defaultFactory) && !isFirstChar && ((s == null) || (s.length() == 0));

        if (removeOldView) {
            parent.removeView(getRootView());
        }
        else {
            ++index;
        }

        RichTextViewGroup rvg = factory.createView(context);
        parent.addView(rvg.getRootView(), index);
        // A focusable new group takes the tail. A non-focusable one, such as a rule, is followed
        // by a nextFactory group holding the tail, if there is any.
        if (rvg.hasFocus()) {
            rvg.setSpanText(after);
            rvg.release();
        }
        else {
            if ((after != null) && (after.length() > 0)) {
                RichTextViewGroup rvg2 = nextFactory.createView(context);
                parent.addView(rvg2.getRootView(), index+1);
                rvg2.setSpanText(after);
            }
            rvg.release();
        }

        // update numbering if needed
        if(rvg instanceof NumBulletViewGroup) {
            // Inserting a numbered bullet runs renumberAll over the whole parent.
            NumBulletViewGroup.renumberAll(parent);
        }

        if(editSession != null) {
            editSession.endBatch();
        }

        return rvg;
    }

    @Override
    public RichTextViewGroup createViewGroup(Context context, ViewGroup parent, ViewFactory factory) {
        // The index is read before the removal, so the replacement takes the same slot. Text is
        // copied over only when both the old and the new group are focusable.
        int index = parent.indexOfChild(getRootView());

        EditSession editSession = undoProvider.getEditor();


        if(editSession != null) {
            editSession.beginBatch();
        }

        RichTextViewGroup rvg = factory.createView(context);
        parent.removeView(getRootView());
        parent.addView(rvg.getRootView(), index);
        // Focus goes to the new group before its text is set.
        rvg.release();
        if (hasFocus() && rvg.hasFocus()) {
            rvg.setSpanText(editText.getText());
        }

        if(editSession != null) {
            editSession.endBatch();
        }

        return rvg;
    }

    @Override
    public RichTextViewGroup duplicateView(Context context, ViewGroup parent, ViewFactory factory) {
        // undoProvider may fill either slot with an existing group. The first filled slot wins and
        // no view is built; otherwise a fresh group is appended at the end of parent. This group
        // is removed in every case, and endBatch runs in finally on each return path.
        RichTextViewGroup[] resourceViews = new RichTextViewGroup[2];
        undoProvider.setResourceViews(this, resourceViews);

        EditSession editSession = undoProvider.getEditor();

        if(editSession != null) {
            editSession.beginBatch();
        }

        try {

            parent.removeView(getRootView());
            if (resourceViews[0] != null) {
                return resourceViews[0];
            }
            else if (resourceViews[1] != null) {
                return resourceViews[1];
            }
            RichTextViewGroup rvg = factory.createView(context);
            parent.addView(rvg.getRootView());

            return rvg;
        }
        finally {
            if(editSession != null) {
                editSession.endBatch();
            }
        }

    }

    @Override
    public boolean doRedoAction(UndoAction action) {
        boolean result = false;
        if (editText != null) {
            if (action.getType() == UndoAction.ActionType.TextReplace) {
                // Only text replacements are replayed, and focus returns here when the redo
                // succeeds.
                result = ((TextReplaceAction)action).redo(editText.getEditableText());
                if (result) {
                    release();
                }
            }
        }
        return result;
    }

    @Override
    public void setSpanText(CharSequence s) {
        // Null or empty input changes nothing.
        if ((s == null) || (s.length() == 0)) {
            return;
        }
        else if (!spansProcessed && (s instanceof Spannable)) {
            // Done only for the first spannable input: each encrypted span gets a ClickableSpan
            // over the same range of the incoming text.
            spansProcessed = true;
            Spannable text = (Spannable) s;
            final EvernoteEncryptedTextSpan[] encryptedSpans = text.getSpans(0, s.length(), EvernoteEncryptedTextSpan.class);
            if ((encryptedSpans != null) && (encryptedSpans.length > 0)) {
                for (final EvernoteEncryptedTextSpan encryptedSpan : encryptedSpans) {
                    int encryptedSpanStart = text.getSpanStart(encryptedSpan);
                    int encryptedSpanEnd = text.getSpanEnd(encryptedSpan);
                    text.setSpan(new ClickableSpan() {
                                      @Override
                                      public void onClick(View widget) {
                                          try {
                                              if(listener != null) {
                                                  // Bounds are read from the field's current text at
                                                  // click time, because edits may have moved the span
                                                  // since it was set.
                                                  final Editable text = getEditText().getText();
                                                  final int spanStart = text.getSpanStart(encryptedSpan);
                                                  final int spanEnd = text.getSpanEnd(encryptedSpan);
                                                  listener.onSpanClicked(AbstractEditTextViewGroup.this, encryptedSpan, spanStart, spanEnd);
                                              }
                                          }
                                          catch(Throwable e)
                                          {
                                              LOG.logError("onClick",e);
                                          }
                                      }
                                  }, encryptedSpanStart, encryptedSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
        }

        int alias = SpanUtils.DEFAULT_HIGHLIGHT_COLOR;
        if (!TextUtils.isEmpty(s)) {
            // One trailing newline is dropped, so "abc\n" is set as "abc".
            Character c = s.charAt(s.length() - 1);
            if (c == '\n') {
                s = s.subSequence(0, s.length() - 1);
            }
        }

        if (s != null && (s.length() > 0)) {
            int count = s.length();
            boolean isOnlySpaces = true;
            // Only ' ' counts as blank here, and text with tabs or other characters is still set.
            // Example: "  \n" becomes "  " and leaves the field as it was.
            for (int i = 0; i < count; ++i) {
                char charAt = s.charAt(i);
                if (charAt != ' ') {
                    isOnlySpaces = false;
                    break;
                }
            }
            if (isOnlySpaces) {
                return;
            }

            EvernoteEditText editText = getEditText();
            // The factory's watcher is detached during setText so that loading the text doesn't
            // fire it, then it is reattached.
            TextWatcher watcher = defaultFactory.textWatcher;
            if (watcher != null) {
                editText.removeTextChangedListener(watcher);
            }
            editText.setText(s);
            if (watcher != null) {
                editText.addTextChangedListener(watcher);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // Non-focusable groups always count as empty; text groups count as empty when only
        // whitespace remains.
        if (hasFocus()) {
            return TextUtils.isEmpty(getEditText().getText().toString().trim());
        }
        return true;
    }

    @Override
    public ViewFactory getFactory() {
        return defaultFactory;
    }

    @Override
    public void setViewGroupId(long id) {
        // Replaces the nanoTime-based id given at construction.
        this.createdTime = id;
    }

    /**
     * Installs the clipboard hooks. Copy and cut run sanitizeForCopy on their builder and return
     * false, and a paste that contains a link is converted in the background.
     */
    protected void setupPasteHandling(boolean isPlainText) {
        if (editText != null) {
            editText.setPasteAsPlainText(isPlainText);
            editText.setClipboardListener(new EvernoteEditText.ClipboardListener(){
                @Override
                public boolean onCopy(SpannableStringBuilder spannableStringBuilder, EvernoteEditText editText) {
                    sanitizeForCopy(spannableStringBuilder);
                    return false;
                }

                @Override
                public boolean onCut(SpannableStringBuilder spannableStringBuilder, EvernoteEditText editText) {
                    sanitizeForCopy(spannableStringBuilder);
                    return false;
                }

                @Override
                public boolean onPaste(CharSequence clipText, EvernoteEditText editText, int insertPos, int paragraphEndPos) {
                    try {
                        // Without a fragment, or without a link in the clip, false is returned and
                        // nothing is converted.
                        if (fragment== null) {
                            return false;
                        }
                        if (!LinkUtils.containsLink(clipText)) {
                            LOG.logDebug("clipboard does not contain link",null);
                            return false;
                        }

                        // The Editable is captured here and edited later in onResult, at the
                        // positions given with this paste.
                        final Editable t = editText.getText();
                        EvernoteLinkConversionAsyncTask ecs = new EvernoteLinkConversionAsyncTask(fragment.getAccount(), context, new AsyncCallback(){
                            @Override
                            public void onCancelled() {
                                if(fragment.isAttachedToActivity()) fragment.removeProgressDialog();
                            }

                            @Override
                            public void onResult(Exception e, Object result) {
                                SpannableStringBuilder out = (SpannableStringBuilder)result;
                                try {
                                    // A result that arrives after the fragment has left its
                                    // activity is dropped, and so is the dialog handling.
                                    if(fragment.isAttachedToActivity()) {
                                        fragment.removeProgressDialog();
                                        if (e != null) {
                                            LOG.logError("exception",e);
                                            return;
                                        }
                                        if (out != null) {
                                            // The space is added only when the pasted range
                                            // reaches the end of the text or a newline and the
                                            // converted text ends at a URL span.
                                            if (paragraphEndPos == t.length() || (t.charAt(paragraphEndPos) == '\n')) {
                                                Object[] urlSpans = out.getSpans(out.length(),out.length(),URLSpan.class);
                                                boolean moreOnSelectedNoteBooks = (urlSpans != null) && (urlSpans.length > 0);
                                                if(moreOnSelectedNoteBooks) {
                                                    // separate a trailing link from the following text
                                                    out.append(' ');
                                                }
                                            }
                                            // Everything from insertPos to paragraphEndPos is
                                            // replaced by the converted text.
                                            t.replace(insertPos, paragraphEndPos, out);
                                            LOG.logDebug("text paste complete", null);
                                        }
                                        else {
                                            LOG.logDebug("text paste data null", null);
                                        }
                                    }
                                }
                                catch(Exception ex) {
                                    LOG.logError("result",ex);
                                }
                            }
                        });

                        ecs.convert(clipText);
                        fragment.showProgressDialog3(3386);
                        // Returns true once the conversion has started and the progress dialog is
                        // shown; a thrown exception is logged and gives false.
                        return true;
                    }
                    catch(Exception e)
                    {
                        LOG.logError("",e);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void release() {
        // Moves focus to this group's root view; merge, split, undo and redo call it to hand focus
        // to a block.
        View rootView = getRootView();
        if (rootView != null) {
            rootView.requestFocus();
        }
    }

    @Override
    public long getViewGroupId() {
        return createdTime;
    }

    // pads an empty field with a space and applies the given styles to its first character
    @Override
    public void applyStyle(SpanFormatter formatter, int[] styles) {
        // An empty styles array, or a field holding non-blank text, leaves everything untouched.
        if (styles.length != 0) {
            EvernoteEditText editText = getEditText();
            Editable text = editText.getText();
            if (text != null && text.toString().trim().length() > 0) {
                return;
            }
            int length = editText.getText().length();
            Spannable current = editText.getText();
            int currentLength = current.length();
            if (currentLength != 0 && length != currentLength) {
                currentLength--;
                if (current.charAt(currentLength) != ' ') {
                    editText.append(" ");
                    editText.setSelection(length);
                }
            }
            else {
                // Example: an empty field becomes " " with the cursor at 0, and each style is then
                // applied over 0..1.
                editText.append(" ");
                editText.setSelection(length);
            }
            for (int style : styles) {
                formatter.applyFormat(style, text, 0, 1);
            }
        }
    }

    @Override
    public void applyFormat(SpanFormatter formatter) {
        EvernoteEditText editText = getEditText();
        int selectionEnd = editText.getSelectionEnd();
        int selectionStart = editText.getSelectionStart();
        // The formatter reads the current selection to update its state; no text is changed here.
        formatter.updateFormatState(editText.getText(), selectionStart, selectionEnd);
    }

    @Override
    public boolean doUndoAction(UndoAction action) {
        if (editText != null && action.getType() == UndoAction.ActionType.TextReplace) {
            Editable editable = editText.getEditableText();
            // Text and selection are snapshotted so that a throwing undo can be rolled back.
            SpannableString backup = new SpannableString(editable);
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            try {
                if (((TextReplaceAction) action).undo(editable)) {
                    release();
                    return true;
                }
            }
            catch (Throwable e) {
                // restore the text as it was before the failed undo
                editText.setText(backup);
                editText.setSelection(selectionStart, selectionEnd);
                release();
                LOG.logError("doUndoAction(): Exception while replace text ", e);
            }
        }
        // Reached when the action isn't a text replacement, the field is null, or the undo
        // returned false or threw.
        LOG.logError(CommonUtils.newStringBuilder("doUndoAction(): rejected action:").append(action.toString()).toString(), null);
        return false;
    }

    @Override
    public void setStyle(ToolbarManager toolbar) {
        EditText editText = getEditText();
        int selectionEnd = editText.getSelectionEnd();
        // The toolbar sees a selection only when start and end differ.
        toolbar.setHasSelection(editText.getSelectionStart() != selectionEnd);
    }

    @Override
    public EvernoteEditText getEditText() {
        return editText;
    }

    @Override
    public void appendText(Spannable spannable) {
        EvernoteEditText editText = getEditText();
        // Whitespace-only text or a missing field is ignored. The cursor ends at the join point:
        // appending "def" to "abc" leaves it at 3.
        if (!TextUtils.isEmpty(spannable.toString().trim()) && editText != null) {
            int length = editText.getText().length();
            editText.append(spannable);
            editText.setSelection(length);
        }
    }
}
