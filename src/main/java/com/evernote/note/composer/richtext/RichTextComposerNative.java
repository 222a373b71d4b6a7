/*
 * Hosts a note body as a vertical run of child views in container, each tagged with a
 * RichTextViewGroup (rvg): plain text, to-do, bullet or numbered item, resource, horizontal rule
 * or table. setRichText parses markup on a background thread with parseRichText into saved
 * instances, and restoreRvgs then turns those into views on the handler. writeEnml and getEnml
 * walk the children in order to serialise them back. One set of key, focus, click, selection and
 * text listeners is given to every view factory, so events from any rvg come back here and end in
 * updateRvgUi, which refreshes the format bar and the to-do count. The addView and removeView
 * overrides record add and remove actions by child index in the EditSession; suppressUpdates is
 * raised around the composer's own multi-step changes so that updateRvgUi ignores their
 * intermediate states.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.help.HelpPreferences;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.Views.BulletViewFactory;
import com.evernote.note.composer.richtext.Views.BulletViewGroup;
import com.evernote.note.composer.richtext.Views.EditTextViewFactory;
import com.evernote.note.composer.richtext.Views.EditTextViewGroup;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewFactory;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.NumBulletViewFactory;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewFactory;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroupFactory;
import com.evernote.note.composer.richtext.Views.ToDoViewFactory;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;
import com.evernote.note.composer.richtext.Views.ViewFactory;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import callback.AttachmentSaveCallback;
import app.editor.Editor;
import app.log.AppLogger;
import app.draft.NoteIntent;
import undo.AddRvgAction;
import undo.ComposerAction;
import editing.EditSession;
import undo.RemoveRvgAction;
import undo.TextReplaceAction;
import undo.UndoAction;
import undo.UndoTarget;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Implements UndoTarget so the EditSession made in the constructor can call undo and redo back on
 * this composer, which then find the target rvg by its child index.
 */
public class RichTextComposerNative extends RichTextComposer<NativeEditorNoteFragment> implements UndoTarget {
    protected static final AppLogger logger = AppLogger.forClass(RichTextComposerNative.class);

    /**
     * Only tags that are keys here reach the rest of parseRichText's tag handler; any other tag
     * returns at once. ul and ol map to null because they only open or close a list level, and the
     * item type then comes from the list stack.
     */
    protected static final Map<String, String> tagToViewGroup = new HashMap<>();

    // Tags that close the pending text block when they open; all others close it when they end.
    protected static final Map<String, String> blockTagToViewGroup;

    static {
        tagToViewGroup.put("div", "EditTextViewGroup");
        tagToViewGroup.put("p", "EditTextViewGroup");
        tagToViewGroup.put("li", "BulletViewGroup");
        tagToViewGroup.put("ul", null);
        tagToViewGroup.put("ol", null);
        tagToViewGroup.put("hr", "HorizontalRuleViewGroup");
        tagToViewGroup.put("en-todo", "ToDoViewGroup");
        tagToViewGroup.put("en-media", "ResourceViewGroup");
        tagToViewGroup.put("table", "TableViewGroup");
        // Besides deciding when text is flushed, this map is looked up with the innermost entry of
        // listTagStack, which only ever holds ul or ol, to choose the item type for a div, p or li
        // opened inside a list.
        blockTagToViewGroup = new HashMap<>();
        blockTagToViewGroup.put("ul", "BulletViewGroup");
        blockTagToViewGroup.put("ol", "NumBulletViewGroup");
        blockTagToViewGroup.put("en-todo", "NumBulletViewGroup");
        blockTagToViewGroup.put("en-media", "ResourceViewGroup");
        blockTagToViewGroup.put("hr", "HorizontalRuleViewGroup");
    }

    /**
     * Scratch buffer reused for escaping one attribute value at a time in parseTable; it is made
     * on the first table and emptied before each attribute.
     */
    private StringBuilder attributeBuilder;

    /**
     * Fallback that opens a waiting ink editor when the scroll listener never sees the exact
     * pendingInkScrollY offset. It does nothing once the fragment has left its activity, when no
     * launch is waiting, or while an ink editor already holds rvgs. The wait is cleared before ink
     * starts so the scroll listener cannot launch a second one.
     */
    protected Runnable scrollSafeguardRunnable = new Runnable() {
        @Override
        public void run() {
            if (!RichTextComposerNative.this.fragment.isAttachedToActivity()) {
                return;
            }
            if (RichTextComposerNative.this.pendingInkScrollY != 0 && RichTextComposerNative.this.underInkRvgs == null) {
                if (focussedRvg instanceof ResourceViewGroup) {
                    RichTextComposerNative.this.pendingInkScrollY = 0;
                    logger.logDebug("launching ink from scroll safeguard", null);
                    RichTextComposerNative.this.startInkEditor((ResourceViewGroup) focussedRvg);
                }
            }
        }
    };

    // Scrolling listener for the top level scroll view.
    private StretchScrollView.OnScrollChangedListener scrollListener = new StretchScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
            // When a scroll lands exactly on pendingInkScrollY and no ink is open, the wait ends,
            // the safeguard runnable is cancelled, and ink opens on the focused resource rvg.
            if (pendingInkScrollY != 0) {
                if (pendingInkScrollY == t) {
                    if (underInkRvgs == null) {
                        pendingInkScrollY = 0;
                        handler.removeCallbacks(scrollSafeguardRunnable);
                        if (focussedRvg instanceof ResourceViewGroup) {
                            startInkEditor((ResourceViewGroup) focussedRvg);
                        }
                    }
                }
            }
            // The rest runs only for a downward scroll (t greater than oldt) while no ink is open,
            // a scroll view is known and this composer is visible. It keeps the last child from
            // being scrolled up past the scroll view's bottom edge.
            if (underInkRvgs != null || oldt >= t || scrollView == null || getVisibility() != View.VISIBLE) {
                return;
            }
            int numChildren = container.getChildCount();
            if (numChildren > 0) {
                int[] scrollViewLoc = new int[]{0, 0};
                container.getLocationOnScreen(scrollViewLoc);
                // Despite the names, scrollViewTop holds the container's top on screen and
                // composerTop the scroll view's top.
                final int scrollViewTop = scrollViewLoc[1];
                scrollView.getLocationOnScreen(scrollViewLoc);
                final int composerTop = scrollViewLoc[1];
                if (scrollViewTop < composerTop) {
                    final int composerBottom = composerTop + scrollView.getHeight();
                    final View child = container.getChildAt(numChildren - 1);
                    child.getLocationOnScreen(scrollViewLoc);
                    final int childBottom = scrollViewLoc[1] + child.getHeight();

                    // A negative value means the last child ends above the scroll view's bottom
                    // edge, so blank space shows below the note. The new offset pulls back by that
                    // gap, but never further than the point where the container top meets the
                    // scroll view top. Example: scrollY 500, container top 300 px above the view
                    // top, gap -400: the candidates are 200 and 100, max picks 200, so the
                    // container top lands on the view top.
                    int scrollDelta = childBottom - composerBottom;
                    if (scrollDelta < 0) {
                        int scrollY = scrollView.getScrollY();
                        int delta = Math.max(scrollY - (composerTop - scrollViewTop), scrollY + scrollDelta);
                        if (scrollY != delta) {
                            scrollView.setScrollY(delta);
                        }
                    }
                }
            }
        }
    };

    /**
     * Taps on the composer outside any rvg: the rvg from getOrCreateLastRvg is released and gets
     * the keyboard focus at once. Any failure is logged and reported instead of escaping the click
     * handler.
     */
    private View.OnClickListener clickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RichTextViewGroup richTextViewGroup = RichTextComposerNative.this.getOrCreateLastRvg();
                richTextViewGroup.release();
                requestFocusDelayed(richTextViewGroup.getEditText(), 0);
            } catch (Exception e) {
                logger.logError("onClick", e);
                ErrorReporter.report(e);
            }
        }
    };


    /**
     * Shared by every factory; each view's tag is its rvg. Enter and Delete let the rvg split or
     * join groups, Tab maps to the indent buttons, plain arrows schedule a bar refresh, and every
     * other key goes to handleShortcut.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key down events are handled, otherwise every key would be processed twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            final RichTextViewGroup rvg = (RichTextViewGroup) v.getTag();
            try {
                switch (keyCode) {
                    // suppressUpdates is raised so that the inserts done by replaceOrInsert do not
                    // refresh the bar halfway through. A null result means the rvg declined, and
                    // the key falls back to the EditText's default handling, so the flag must be
                    // lowered on that path too. Otherwise the returned group takes focus, the bar
                    // is refreshed once after the flag drops, and returning result.changed
                    // consumes the key only when something changed.
                    case KeyEvent.KEYCODE_ENTER: {
                        suppressUpdates = true;
                        final RichTextViewGroup.ChangeResult result = rvg.replaceOrInsert(viewRegistry.getActiveHost());
                        if (result == null) {
                            // Couldn't carry out the break up of group. Drop back
                            // to default processing.
                            suppressUpdates = false;
                            return false;
                        }
                        if (result.viewGroup != null) {
                            onRvgInserted(result.viewGroup);
                        }
                        suppressUpdates = false;
                        updateRvgUi(result.viewGroup, true);
                        return result.changed;
                    }
                    // Same pattern as Enter, but the tag is read again and may be null, in which
                    // case default handling runs. resetState also drops any parse state and
                    // waiting ink launch before the result is checked.
                    case KeyEvent.KEYCODE_DEL: {
                        suppressUpdates = true;
                        final RichTextViewGroup tagged = (RichTextViewGroup) v.getTag();
                        final RichTextViewGroup.ChangeResult result = tagged != null ? tagged.handleDeleteKeyPress() : null;
                        resetState();
                        if (result == null) {
                            //  Couldn't carry out the join. Drop back to default processing.
                            suppressUpdates = false;
                            return false;
                        }
                        if (result.viewGroup != null) {
                            onRvgInserted(result.viewGroup);
                        }

                        suppressUpdates = false;
                        updateRvgUi(result.viewGroup, true);
                        return result.changed;
                    }
                    // Shift+Tab goes to the left-indent button and Tab to the right one, through
                    // the same click listener the format bar uses; Tab is always consumed.
                    case KeyEvent.KEYCODE_TAB: {
                        if (event.isShiftPressed()) {
                            buttonClickListener.onClick(formatBar.indentLeftButton);
                        } else {
                            buttonClickListener.onClick(formatBar.indentRightButton);
                        }
                        return true;
                    }

                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // With Shift held the arrows extend a selection; they fall through to
                        // handleShortcut, which returns false for them, so the EditText moves the
                        // selection itself.
                        if (event.isShiftPressed()) {
                            break;
                        }

                        // Plain arrows move the caret, possibly into another rvg. The refresh
                        // waits 20 ms so it reads the caret after the EditText has handled the
                        // key, which is why false is returned here.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RichTextComposerNative.this.updateRvgUi(rvg, true);
                            }
                        }, 20);
                        return false;
                    default:
                        break;
                }
                return handleShortcut(event);
            } catch (Exception e) {
                // On failure the flag is lowered so later updates are not blocked, and the bar is
                // refreshed for the rvg when there is one; the key then falls to default handling.
                logger.logError("mKeyListener()::Error=", e);
                ErrorReporter.report(e);
                suppressUpdates = false;
                if (rvg == null) {
                    return false;
                }
                updateRvgUi(rvg, true);
            }

            return false;
        }
    };


    /**
     * Only a non-empty selection refreshes the bar, without the padding step; caret moves are left
     * to the arrow key and click paths.
     */
    private EvernoteEditText.OnSelectionChangedListener selectionListener = new EvernoteEditText.OnSelectionChangedListener() {
        @Override
        public void onSelectionChanged(View v, int selStart, int selEnd) {
            if (selStart != selEnd) {
                RichTextComposerNative.this.updateRvgUi(focussedRvg, false);
            }
        }
    };

    /**
     * Handed to every factory with a selection action-mode hook. It is built from formatBar during
     * field initialisation, which runs after the superclass constructor, so formatBar has to be
     * set by then.
     */
    private ActionMode.Callback actionModeCallback = new ActionModeCallback(formatBar);

    /**
     * A tap on an rvg makes it the focused one and refreshes the bar. While an ink launch waits
     * for its scroll offset, taps are ignored so the focus cannot move away from the resource ink
     * will open on.
     */
    private View.OnClickListener focusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pendingInkScrollY != 0) {
                return;
            }

            final RichTextViewGroup richTextViewGroup = (RichTextViewGroup) v.getTag();
            RichTextComposerNative.this.setFocussedRvg(richTextViewGroup);
            if (focussedRvg != null) {
                updateRvgUi(focussedRvg, false);
            }
            // Here, as throughout this class, isAttached() true is taken to mean the rvg is a
            // ResourceViewGroup, and it is cast without a type check. A tapped resource that holds
            // an attachment is passed to the watcher's onAttachmentClick.
            if (focussedRvg != null && focussedRvg.isAttached()) {
                Attachment attachment = ((ResourceViewGroup) focussedRvg).attachment;
                if (attachment != null) {
                    ((NewNoteFragment.AttachmentHelper) RichTextComposerNative.this.richTextWatcher).onAttachmentClick(attachment, false);
                }
            }
        }
    };

    /**
     * Long press on an rvg: a resource with an attachment is passed to the watcher's
     * onAttachmentLongClick and the press is consumed. For a text rvg the EditText is refocused
     * and false lets the default long press, such as starting a selection, run.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final RichTextViewGroup richTextViewGroup = (RichTextViewGroup) v.getTag();
            RichTextComposerNative.this.setFocussedRvg(richTextViewGroup);
            if (focussedRvg != null) {
                if (focussedRvg.isAttached()) {
                    if ((RichTextComposerNative.this.richTextWatcher != null) && (focussedRvg != null) && (((ResourceViewGroup) focussedRvg).attachment != null)) {
                        ((NewNoteFragment.AttachmentHelper) RichTextComposerNative.this.richTextWatcher).onAttachmentLongClick(((ResourceViewGroup) focussedRvg).attachment);
                    }
                    return true;
                } else if (focussedRvg.hasFocus()) {
                    requestFocusDelayed(focussedRvg.getEditText(), 0);
                }
            }

            return false;
        }
    };


    /**
     * Only gaining focus is handled, so focussedRvg keeps the last rvg that gained it. Focus
     * landing on resourceRvg is passed on to the text group after it, which is created when
     * missing.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                return;
            }

            final RichTextViewGroup rvg = (RichTextViewGroup) v.getTag();
            RichTextViewGroup richTextViewGroup;
            if (resourceRvg != null && rvg == resourceRvg) {
                richTextViewGroup = getEditableRvgAfter(resourceRvg);
                richTextViewGroup.release();
                requestFocusDelayed(richTextViewGroup.getEditText(), 0);
            } else {
                richTextViewGroup = rvg;
                setFocussedRvg(richTextViewGroup);
            }
            if (focussedRvg != null) {
                updateRvgUi(focussedRvg, true);
            }
        }
    };


    /**
     * Only afterTextChanged does work; the two earlier callbacks are left empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // EditAction spans are markers holding a list of spans with their start and end
            // offsets. Each marker is removed and its spans are set again with exclusive bounds at
            // the recorded offsets. Only an edit with no markers marks the note as changed.
            EditAction[] editActions = editable.getSpans(0, editable.length(), EditAction.class);
            if (editActions == null || editActions.length <= 0) {
                setChanged(false, false);
                return;
            }
            for (EditAction editAction : editActions) {
                int s = editAction.spans.size();
                editable.removeSpan(editAction);
                for (int i = 0; i < s; i++) {
                    editable.setSpan(editAction.spans.get(i), editAction.starts.get(i), editAction.ends.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    };

    /**
     * Passed to every factory as its helper and holds a reference back to this composer.
     */
    private final ComposerBridge deleteListener = new ComposerBridge(this);

    /**
     * Only the to-do factory receives this listener; any change it reports marks the note changed.
     */
    private RichTextViewGroup.ViewGroupListener changeListener = new RichTextViewGroup.ViewGroupListener() {
        @Override
        public void onViewGroupChanged(RichTextViewGroup rvg) {
            RichTextComposerNative.this.setChanged(false, false);
        }
    };

    /**
     * Final and assigned at the end of the constructor, so any addView or removeView call made
     * earlier reads null; the null checks in addView, removeView, reset and setSimpleText cover
     * that.
     */
    protected final EditSession undoManager;

    /** Set while the composer changes its own views; updateRvgUi does nothing meanwhile. */
    protected boolean suppressUpdates;
    /** The scroll position at which a waiting ink editor opens, or 0. */
    protected int pendingInkScrollY;
    /**
     * Its height follows the scroll view parent's height; adding or removing it neither records an
     * undo action nor clears the history.
     */
    protected View bottomSpacer;
    /**
     * Last height seen for the scroll view's parent; the spacer is resized only when this changes.
     */
    protected int parentHeight;
    /**
     * Child count at the last to-do recount; updateRvgUi skips the recount while the count is
     * unchanged and above one.
     */
    protected int lastChildCount;
    protected int toDoCount;
    /** A locked note counts as not empty and takes no ink. */
    protected boolean locked;
    /** The parse state of parseRichText: the block being read, the open lists and their depth. */
    protected RVGSavedInstance pendingInstance;
    /**
     * Open list tags during a parse, innermost last; only ul or ol are ever pushed.
     */
    protected final List<String> listTagStack = new ArrayList<>();
    /**
     * Incremented when a list opens and decremented when it closes, so items get indentLevel - 1.
     * Example: an li inside a ul inside an ol sits at 2 and is saved with indent 1.
     */
    protected int indentLevel;

    public RichTextComposerNative(Context context) {
        this(context, null);
    }

    /**
     * Wires the container's hierarchy listener before any child exists, gives each rvg type its
     * factory with the shared listeners, makes sure one rvg exists, and only then creates the
     * EditSession.
     */
    public RichTextComposerNative(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This is the top level vg for the ce, set the listener up before any
        // children have been added.
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Decides through setIndentLevel whether the new rvg and the rvg after it show
                // their separator. It gets View.GONE after a text rvg, or between two resources
                // that both hold attachments; otherwise it gets View.VISIBLE. Example: two images
                // added back to back give the second one GONE.
                final RichTextViewGroup rvg = (RichTextViewGroup) child.getTag();
                if (rvg == null) {
                    return;
                }
                final RichTextViewGroup[] previousAndNextViewGroups = new RichTextViewGroup[2];
                boolean previousIsResource = false;
                boolean containsResource = false;

                getNeighbours(rvg, previousAndNextViewGroups);
                if (previousAndNextViewGroups[0] != null && previousAndNextViewGroups[0] instanceof ResourceViewGroup && ((ResourceViewGroup) previousAndNextViewGroups[0]).attachment != null) {
                    previousIsResource = true;
                }
                if (rvg instanceof ResourceViewGroup && ((ResourceViewGroup) rvg).attachment != null) {
                    containsResource = true;
                }
                // The next neighbour is judged the same way, against the new rvg as its previous
                // one.
                if (previousAndNextViewGroups[0] != null && (previousAndNextViewGroups[0].hasFocus() || (previousIsResource && containsResource))) {
                    rvg.setIndentLevel(View.GONE);
                } else {
                    rvg.setIndentLevel(View.VISIBLE);
                }
                if (previousAndNextViewGroups[1] != null) {
                    if ((rvg.hasFocus() || (previousIsResource && containsResource))) {
                        previousAndNextViewGroups[1].setIndentLevel(View.GONE);
                    } else {
                        previousAndNextViewGroups[1].setIndentLevel(View.VISIBLE);
                    }
                }
                if (containsResource) {
                    if (previousIsResource) {
                        ResourceViewGroup resourceViewGroup = (ResourceViewGroup) rvg;
                    } else {
                        ResourceViewGroup resourceViewGroup = (ResourceViewGroup) rvg;
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Unlike the add path, which looks only at the new rvg and the one after, removal
                // re-evaluates every remaining rvg against its previous neighbour. Each rvg is the
                // current one in turn, so no next-neighbour step is needed.
                final RichTextViewGroup rvg = (RichTextViewGroup) child.getTag();
                final int count = container.getChildCount();
                final RichTextViewGroup[] previousAndNextViewGroups = new RichTextViewGroup[2];

                // Re-evaluates the separators of all the remaining views.
                for (int index = 0; index < count; index++) {
                    View view = container.getChildAt(index);
                    if (view != null) {
                        RichTextViewGroup current = (RichTextViewGroup) view.getTag();
                        if (current != null) {
                            boolean previousIsResource = false;
                            boolean containsResource = false;

                            // Only the previous slot is cleared between iterations, so a value
                            // from the prior child cannot carry over when getNeighbours finds
                            // nothing before the first one.
                            previousAndNextViewGroups[0] = null;
                            getNeighbours(current, previousAndNextViewGroups);
                            if (previousAndNextViewGroups[0] != null && previousAndNextViewGroups[0] instanceof ResourceViewGroup && ((ResourceViewGroup) previousAndNextViewGroups[0]).attachment != null) {
                                previousIsResource = true;
                            }

                            if (current instanceof ResourceViewGroup && ((ResourceViewGroup) current).attachment != null) {
                                containsResource = true;
                            }

                            if (previousAndNextViewGroups[0] != null && (previousAndNextViewGroups[0].hasFocus() || (previousIsResource && containsResource))) {
                                current.setIndentLevel(View.GONE);
                            } else {
                                current.setIndentLevel(View.VISIBLE);
                            }

                            if (containsResource) {
                                if (previousIsResource) {
                                    ResourceViewGroup resourceViewGroup = (ResourceViewGroup) current;
                                } else {
                                    ResourceViewGroup resourceViewGroup = (ResourceViewGroup) current;
                                }
                            }
                        }
                    }
                }
            }
        });

        setOnClickListener(clickListener2);
        // A long press on empty space fakes a tap near the bottom-right corner of the last rvg's
        // EditText, then long-presses it, so the text's own long-press handling runs there.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                try {
                    RichTextViewGroup richTextViewGroup = RichTextComposerNative.this.getOrCreateLastRvg();
                    View contentView = richTextViewGroup.getEditText();
                    RichTextComposerNative.this.simulateTap(contentView);
                    contentView.performLongClick();
                    return true;
                } catch (Exception e) {
                    logger.logError("setOnLongClickListener", e);
                    ErrorReporter.report(e);
                }

                return false;
            }
        });

        // Factories are registered under the view type names that getViewType() returns and that
        // this class compares as strings everywhere. Only the EditText factory is registered with
        // true.
        viewRegistry = new ViewRegistry();

        // Every text-bearing factory gets the same key, selection, action-mode, click, long-click,
        // focus, text-watcher and helper objects, so all their events reach this class's
        // listeners. Each factory's parent factory is the EditText one, except the table factory,
        // which is its own parent.
        ViewFactory editTextFactory = new EditTextViewFactory(this.context, container);
        editTextFactory.setKeyListener(keyListener);
        editTextFactory.setSelectionChangeListener(selectionListener);
        editTextFactory.setSelectionActionCallback(actionModeCallback);
        editTextFactory.setClickListener(focusClickListener);
        editTextFactory.setLongClickListener(longClickListener);
        editTextFactory.setFocusChangeListener(focusChangeListener);
        editTextFactory.setTextWatcher(textWatcher);
        editTextFactory.setHelper(deleteListener);
        editTextFactory.setParentFactory(editTextFactory);
        viewRegistry.register(editTextFactory, "EditTextViewGroup", true);

        ViewFactory viewFactory = new ToDoViewFactory(this.context, container);
        viewFactory.setKeyListener(keyListener);
        viewFactory.setSelectionChangeListener(selectionListener);
        viewFactory.setSelectionActionCallback(actionModeCallback);
        viewFactory.setClickListener(focusClickListener);
        viewFactory.setLongClickListener(longClickListener);
        viewFactory.setFocusChangeListener(focusChangeListener);
        viewFactory.setTextWatcher(textWatcher);
        viewFactory.setHelper(deleteListener);
        viewFactory.setViewGroupListener(changeListener);
        viewFactory.setParentFactory(editTextFactory);
        viewRegistry.register(viewFactory, "ToDoViewGroup", false);

        viewFactory = new BulletViewFactory(this.context, container);
        viewFactory.setKeyListener(keyListener);
        viewFactory.setSelectionChangeListener(selectionListener);
        viewFactory.setSelectionActionCallback(actionModeCallback);
        viewFactory.setClickListener(focusClickListener);
        viewFactory.setLongClickListener(longClickListener);
        viewFactory.setFocusChangeListener(focusChangeListener);
        viewFactory.setTextWatcher(textWatcher);
        viewFactory.setHelper(deleteListener);
        viewFactory.setParentFactory(editTextFactory);
        viewRegistry.register(viewFactory, "BulletViewGroup", false);

        viewFactory = new NumBulletViewFactory(this.context, container);
        viewFactory.setKeyListener(keyListener);
        viewFactory.setSelectionChangeListener(selectionListener);
        viewFactory.setSelectionActionCallback(actionModeCallback);
        viewFactory.setClickListener(focusClickListener);
        viewFactory.setLongClickListener(longClickListener);
        viewFactory.setFocusChangeListener(focusChangeListener);
        viewFactory.setTextWatcher(textWatcher);
        viewFactory.setHelper(deleteListener);
        viewFactory.setParentFactory(editTextFactory);
        viewRegistry.register(viewFactory, "NumBulletViewGroup", false);

        // The resource and rule factories get no selection, action-mode or text-watcher hooks, so
        // text events are never routed to them.
        viewFactory = new ResourceViewFactory(this.context, container);
        viewFactory.setKeyListener(keyListener);
        viewFactory.setClickListener(focusClickListener);
        viewFactory.setLongClickListener(longClickListener);
        viewFactory.setFocusChangeListener(focusChangeListener);
        viewFactory.setHelper(deleteListener);
        viewFactory.setParentFactory(editTextFactory);
        viewRegistry.register(viewFactory, "ResourceViewGroup", false);

        viewFactory = new HorizontalRuleViewFactory(this.context, container);
        viewFactory.setKeyListener(keyListener);
        viewFactory.setClickListener(focusClickListener);
        viewFactory.setLongClickListener(longClickListener);
        viewFactory.setFocusChangeListener(focusChangeListener);
        viewFactory.setHelper(deleteListener);
        viewFactory.setParentFactory(editTextFactory);
        viewRegistry.register(viewFactory, "HorizontalRuleViewGroup", false);

        // The table factory also receives formatBar as its selection formatter and rvgTypes as its
        // text formatter, the same objects that updateRvgUi binds when a table is focused.
        TableViewGroupFactory tableViewGroupFactory = new TableViewGroupFactory(this.context, container);
        tableViewGroupFactory.setKeyListener(keyListener);
        tableViewGroupFactory.setSelectionChangeListener(selectionListener);
        tableViewGroupFactory.setSelectionActionCallback(actionModeCallback);
        tableViewGroupFactory.setClickListener(focusClickListener);
        tableViewGroupFactory.setTextWatcher(textWatcher);
        tableViewGroupFactory.setLongClickListener(longClickListener);
        tableViewGroupFactory.setFocusChangeListener(focusChangeListener);
        tableViewGroupFactory.setHelper(deleteListener);
        tableViewGroupFactory.setParentFactory(tableViewGroupFactory);
        tableViewGroupFactory.setSelectionFormatter(formatBar);
        tableViewGroupFactory.setTextFormatter(rvgTypes);
        viewRegistry.register(tableViewGroupFactory, "TableViewGroup", false);

        // Ensure that there is at least one view added into the composer.
        if (container.getChildCount() == 0) {
            // The composer is never left with zero children. focusLastRvg and setSimpleText read
            // the last child and child 0 without checking the count. The argument given to
            // addNewRvg depends on the note type from the launching intent.
            final int noteType = NoteIntent.from(activity.getIntent()).getNoteType();
            addNewRvg(noteType == 0 || noteType == 4);
        }

        applyPadding(true);
        setTextInputEnabled(true);

        // Made last, after the first rvg exists, and enabled at once so that the user's first
        // edits are recorded.
        undoManager = new EditSession(this);
        undoManager.setEnabled(true);
    }

    /**
     * Recording is off while the superclass rebuilds the rvgs, so the restore itself cannot be
     * undone. The saved history is then loaded, or cleared when the bundle has none, before
     * recording resumes.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        undoManager.setEnabled(false);
        super.restoreState(savedInstanceState);
        if (savedInstanceState.containsKey("SI_RVG_UNDO")) {
            undoManager.restore(savedInstanceState.getBundle("SI_RVG_UNDO"));
        } else {
            undoManager.clear();
        }
        undoManager.setEnabled(true);
    }

    /**
     * The history is stored under the key restoreState reads; a null bundle leaves the key out,
     * and a later restore then clears the history.
     */
    @Override
    public void saveState(Bundle savedInstanceState) {
        super.saveState(savedInstanceState);
        final Bundle undo = undoManager.save();
        if (undo != null) {
            savedInstanceState.putBundle("SI_RVG_UNDO", undo);
        }
    }

    /**
     * Updates the format bar and the to-do count for a rvg.
     *
     * @param viewGroup Rvg to update.
     */
    protected void updateRvgUi(final RichTextViewGroup viewGroup, final boolean performTextOffset) {
        // Skipped while the composer is in the middle of its own change or has no target rvg.
        if (suppressUpdates || viewGroup == null) {
            return;
        }
        // A false hasFocus() marks an rvg without editable text. A table still binds its cell
        // format to the bar, with interaction disabled; resources and rules disable every button.
        if (!viewGroup.hasFocus()) {
            if (viewGroup instanceof TableViewGroup) {
                formatBar.resetAllButtons();
                formatBar.setInteractionDisabled(true);
                viewGroup.applyFormat(rvgTypes);
                rvgTypes.bindFormatBar(formatBar);
            }
            else {
                formatBar.disableAllButtons();
            }
        } else {
            // For a text rvg the bar shows the format at its caret and the rvg takes the bar's
            // style back; performTextOffset also reapplies the padding.
            formatBar.enableFormatButtons();
            viewGroup.applyFormat(rvgTypes);
            rvgTypes.bindFormatBar(formatBar);
            viewGroup.setStyle(formatBar);
            if (performTextOffset) {
                applyPadding(true);
            }
        }

        // Runs after the branches above, so a locked note always ends with its buttons disabled.
        refreshFormatBar();

        // Update the current count of todos in the doc.
        if (richTextWatcher != null) {
            final int initialTotal = toDoCount;

            try {
                int total = container.getChildCount();
                // Recounts when the child count differs from the last recount, or when there is at
                // most one child. Example: 5 then 5 children skips the recount; 5 then 6 recounts
                // and stores 6.
                if (total <= 1 || total != lastChildCount) {
                    lastChildCount = total;

                    total = 0;
                    for (int index = 0; index < lastChildCount; index++) {
                        RichTextViewGroup temp = (RichTextViewGroup) container.getChildAt(index).getTag();
                        if (temp != null && "ToDoViewGroup".equals(temp.getViewType())) {
                            total += 1;
                        }
                    }

                    toDoCount = total;
                }
            } catch (Exception e) {
                logger.logError("getToDoCount()::error=", e);
                ErrorReporter.report(e);
            }

            // richTextWatcher is cast to NewNoteFragment.AttachmentHelper wherever it is used, so
            // any watcher must implement it. Only the direction of the change is reported, once
            // per call. Example: a count going from 2 to 5 fires a single onToDoAdded.
            if (initialTotal != toDoCount) {
                if (toDoCount < initialTotal) {
                    ((NewNoteFragment.AttachmentHelper) richTextWatcher).onToDoRemoved();
                } else {
                    ((NewNoteFragment.AttachmentHelper) richTextWatcher).onToDoAdded();
                }
            }
        }
    }

    /**
     * Removes only the first resource rvg whose attachment equals the given one, through
     * removeRvg; any later duplicate stays.
     */
    @Override
    public void removeAttachment(Attachment attachment) {
        logger.logDebug("removeAttachment()::" + attachment.getUri(), null);
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RichTextViewGroup rvg = (RichTextViewGroup)
                    (container.getChildAt(i)).getTag();
            if (rvg != null && rvg.isAttached() && attachment.equals(((ResourceViewGroup) rvg).attachment)) {
                removeRvg(rvg);
                return;
            }
        }
    }

    /**
     * Matches by URI rather than by equals and swaps the attachment in place, so the rvg keeps its
     * position. Returns false when no resource holds the old URI.
     */
    @Override
    public boolean replaceAttachment(Attachment oldAttachment, Attachment newAttachment) {
        logger.logDebug("replaceAttachment()::" + oldAttachment.getUri() + "::newUri=" + oldAttachment.getUri(), null);
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RichTextViewGroup rvg = (RichTextViewGroup)
                    (container.getChildAt(i)).getTag();
            if (rvg != null && rvg.isAttached()) {
                ResourceViewGroup rvg2 = (ResourceViewGroup) rvg;
                if (rvg2.attachment != null && oldAttachment.getUri().equals(rvg2.attachment.getUri())) {
                    rvg2.setAttachment(newAttachment, true);
                    rvg.release();
                    setChanged(false, true);
                    refreshFormatBar();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the format-bar button handler. It makes sure an rvg is focused, then either hands a
     * selection to handleSelectedText, or applies the toggle at the caret or converts the focused
     * rvg's type. The finally block refreshes the bar on every path that reaches the try.
     */
    @Override
    protected View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Padding is reapplied 200 ms later, whichever button was pressed.
                applyTextOffsetDelayed();
                final int id = v.getId();
                if (focussedRvg == null) {
                    RichTextViewGroup viewGroup = RichTextComposerNative.this.getOrCreateLastRvg();
                    viewGroup.release();
                    RichTextComposerNative.this.setFocussedRvg(viewGroup);
                }

                // The button is toggled first, so the cases below read isActivated() as the user's
                // new choice; for example, bold active after the toggle means bold is applied.
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    textView.setActivated(!textView.isActivated());
                }
                final EvernoteEditText editText;
                final Spannable spannableText;
                final int selectionEnd;
                final int selectionStart;
                // Resources and rules have no EditText to style, so spannableText stays null: the
                // style cases return early, while the list and to-do cases still run, with
                // position 0.
                if (!focussedRvg.hasFocus() && !(focussedRvg instanceof TableViewGroup)) {
                    editText = null;
                    spannableText = null;
                    selectionEnd = 0;
                    selectionStart = 0;
                } else {
                    editText = focussedRvg.getEditText();
                    if (editText == null) {
                        return;
                    }
                    // Inside a read only span only a caret at one of its edges may be styled,
                    // otherwise the button toggle is reverted and nothing happens.
                    spannableText = editText.getText();
                    selectionEnd = editText.getSelectionEnd();
                    selectionStart = editText.getSelectionStart();
                    if (SpanUtils.hasReadOnlySpan(spannableText, selectionStart, selectionEnd)) {
                        boolean selectedExactly = false;
                        if (selectionStart == selectionEnd) {
                            EvernoteReadOnlySpan[] spans = spannableText.getSpans(selectionStart, selectionEnd, EvernoteReadOnlySpan.class);
                            if (spans != null && spans.length > 0) {
                                int endSpan = spannableText.getSpanEnd(spans[0]);
                                int startSpan = spannableText.getSpanStart(spans[0]);
                                // Example: caret at 10 and a read-only span covering 10 to 15: the
                                // span start equals the caret, so styling goes ahead. Only the
                                // first span found is checked.
                                if (endSpan == selectionEnd || startSpan == selectionStart) {
                                    selectedExactly = true;
                                }
                            }
                        }
                        if (!selectedExactly) {
                            // The toggle is undone so the button shows the real state again.
                            if (v instanceof TextView) {
                                TextView textView = (TextView) v;
                                textView.setActivated(!textView.isActivated());
                            }
                            return;
                        }
                    }

                    if (selectionStart != selectionEnd) {
                        //If text is selected use another handler
                        RichTextComposerNative.this.handleSelectedText(v, editText, selectionStart, selectionEnd, focussedRvg);
                        return;
                    }
                }

                try {
                    formatBar.onButtonClicked(v);
                    switch (id) {
                        //Buttons in ActionMode
                        case R.id.bold:
                            // At a caret the style is applied or removed over the empty range from
                            // selectionEnd to selectionEnd, so it affects text typed there next.
                            // undoManager.flushTyping() is called before the span change.
                            if (spannableText == null) {
                                return;
                            }
                            undoManager.flushTyping();
                            if (formatBar.boldButton.isActivated()) {
                                AnalyticsTracker.trackEvent("note", "note_editor_action", "bold", 0L);
                                rvgTypes.applyFormat(1, spannableText, selectionEnd, selectionEnd);
                            } else {
                                SpanUtils.removeBoldSpans(spannableText, selectionEnd, selectionEnd);
                            }
                            break;
                        case androidx.core.R.id.italic:
                            if (spannableText == null) {
                                return;
                            }
                            undoManager.flushTyping();
                            if (formatBar.italicButton.isActivated()) {
                                AnalyticsTracker.trackEvent("note", "note_editor_action", "italic", 0L);
                                rvgTypes.applyFormat(2, spannableText, selectionEnd, selectionEnd);
                            } else {
                                SpanUtils.removeItalicSpans(spannableText, selectionEnd, selectionEnd);
                            }
                            break;
                        case R.id.underline:
                            if (spannableText == null) {
                                return;
                            }
                            // Only underline raises suppressUpdates around the change; the finally
                            // block refreshes the bar afterwards.
                            suppressUpdates = true;
                            undoManager.flushTyping();
                            if (formatBar.underlineButton.isActivated()) {
                                AnalyticsTracker.trackEvent("note", "note_editor_action", "underline", 0L);
                                rvgTypes.applyFormat(3, spannableText, selectionEnd, selectionEnd);
                            } else {
                                SpanUtils.removeUnderlineSpans(spannableText, selectionEnd, selectionEnd);
                            }
                            suppressUpdates = false;
                            break;
                        // Left indent calls attach on the focused rvg and right indent calls
                        // detach. The note is marked changed whether or not a result comes back; a
                        // non-null result's group becomes the focused rvg and is refreshed.
                        case R.id.indent_left: {
                            HelpPreferences.markSeen(context, "fd_sublists");
                            AnalyticsTracker.trackEvent("note", "note_editor_action", "indent_left", 0L);
                            suppressUpdates = true;
                            RichTextViewGroup.ChangeResult result = focussedRvg.attach(viewRegistry.getActiveHost());
                            setChanged(false, false);
                            suppressUpdates = false;
                            if (result != null) {
                                RichTextComposerNative.this.setFocussedRvg(result.viewGroup);
                                RichTextComposerNative.this.updateRvgUi(focussedRvg, true);
                            }
                            break;
                        }
                        case R.id.indent_right: {
                            HelpPreferences.markSeen(context, "fd_sublists");
                            AnalyticsTracker.trackEvent("note", "note_editor_action", "indent_right", 0L);
                            suppressUpdates = true;
                            RichTextViewGroup.ChangeResult result = focussedRvg.detach(viewRegistry.getActiveHost());
                            setChanged(false, false);
                            suppressUpdates = false;
                            if (result != null) {
                                RichTextComposerNative.this.setFocussedRvg(result.viewGroup);
                                RichTextComposerNative.this.updateRvgUi(focussedRvg, true);
                            }
                            break;
                        }
                        // Turning on clears rvgTypes and inserts a numbered rvg at the start of
                        // the caret's line. Turning off converts the rvg back only if it is
                        // numbered; otherwise nothing changes.
                        case R.id.numbered_bullet: {
                            HelpPreferences.markSeen(context, "fd_markup_list");
                            RichTextViewGroup viewGroup;
                            if (formatBar.numberedBulletButton.isActivated()) {
                                AnalyticsTracker.trackEvent("note", "note_editor_action", "numbered_list", 0L);

                                suppressUpdates = true;

                                rvgTypes.clear();

                                int startPosition = 0;
                                if (editText != null) {
                                    Spannable text = editText.getText();
                                    if (text.length() > 0) {
                                        // Line start for the split: the last newline before the
                                        // caret. Example: text "ab\ncd" with the caret at 5
                                        // searches from 4 and finds 2; a caret on the first line
                                        // gives -1, which is passed unchanged, and empty text
                                        // keeps 0.
                                        startPosition = text.toString().lastIndexOf('\n', editText.getSelectionEnd() - 1);
                                    }
                                }

                                // A list item being converted keeps its indent on the new item; -1
                                // or 0 leaves the default. Both list types are cast to
                                // BulletViewGroup here, so NumBulletViewGroup has to stay a
                                // subtype of it.
                                int extraSpaces = -1;
                                if (focussedRvg != null && isListRvg(focussedRvg)) {
                                    extraSpaces = ((BulletViewGroup) focussedRvg).getIndentLevel();
                                }

                                viewGroup = focussedRvg.insertView(context,
                                        container, viewRegistry.getHost("NumBulletViewGroup"), startPosition);

                                if (extraSpaces > 0) {
                                    ((BulletViewGroup) viewGroup).setBulletIndentLevel(extraSpaces);
                                }

                                onRvgInserted(viewGroup);
                                suppressUpdates = false;
                            } else {
                                suppressUpdates = true;
                                if ("NumBulletViewGroup".equals(focussedRvg.getViewType())) {
                                    viewGroup = focussedRvg.createViewGroup(context,
                                            container, viewRegistry.getActiveHost());
                                } else {
                                    viewGroup = null;
                                }
                                suppressUpdates = false;
                            }
                            updateRvgUi(viewGroup, true);
                            // When nothing was converted, the old rvg keeps the focus.
                            setFocussedRvg(viewGroup == null ? focussedRvg : viewGroup);
                            break;
                        }
                        // Same flow as the numbered case, using the BulletViewGroup host.
                        case R.id.bullet: {
                            HelpPreferences.markSeen(context, "fd_markup_list");
                            RichTextViewGroup viewGroup;
                            if (formatBar.bulletButton.isActivated()) {
                                AnalyticsTracker.trackEvent("note", "note_editor_action", "bulleted_list", 0L);

                                suppressUpdates = true;

                                rvgTypes.clear();

                                int startPosition = 0;
                                if (editText != null) {
                                    Spannable text = editText.getText();
                                    if (text.length() > 0) {
                                        startPosition = text.toString().lastIndexOf('\n', editText.getSelectionEnd() - 1);
                                    }
                                }

                                int extraSpaces = -1;
                                if (focussedRvg != null && isListRvg(focussedRvg)) {
                                    extraSpaces = ((BulletViewGroup) focussedRvg).getIndentLevel();
                                }

                                viewGroup = focussedRvg.insertView(context,
                                        container, viewRegistry.getHost("BulletViewGroup"), startPosition);

                                if (extraSpaces > 0) {
                                    ((BulletViewGroup) viewGroup).setBulletIndentLevel(extraSpaces);
                                }

                                onRvgInserted(viewGroup);
                                suppressUpdates = false;
                            } else {
                                suppressUpdates = true;
                                if ("BulletViewGroup".equals(focussedRvg.getViewType())) {
                                    viewGroup = focussedRvg.createViewGroup(context,
                                            container, viewRegistry.getActiveHost());
                                } else {
                                    viewGroup = null;
                                }
                                suppressUpdates = false;
                            }
                            updateRvgUi(viewGroup, true);
                            setFocussedRvg(viewGroup == null ? focussedRvg : viewGroup);
                            break;
                        }
                        // The to-do is inserted at selectionStart directly, with no line-start
                        // search and no rvgTypes.clear, unlike the two list cases.
                        case androidx.appcompat.R.id.checkbox: {
                            HelpPreferences.markSeen(context, "fd_markup_list");
                            RichTextViewGroup viewGroup;
                            if (formatBar.checkboxButton.isActivated()) {
                                AnalyticsTracker.trackEvent("note", "note_editor_action", "checkbox", 0L);

                                suppressUpdates = true;
                                viewGroup = focussedRvg.insertView(context, container, viewRegistry.getHost("ToDoViewGroup"), selectionStart);
                                onRvgInserted(viewGroup);
                                suppressUpdates = false;
                            } else {
                                suppressUpdates = true;
                                if ("ToDoViewGroup".equals(focussedRvg.getViewType())) {
                                    viewGroup = focussedRvg.createViewGroup(context,
                                            container, viewRegistry.getActiveHost());
                                } else {
                                    viewGroup = null;
                                }
                                suppressUpdates = false;
                            }
                            updateRvgUi(viewGroup, true);
                            setFocussedRvg(viewGroup == null ? focussedRvg : viewGroup);
                            break;
                        }
                        // Same caret rule as bold: the style is applied or removed over the empty
                        // range at selectionEnd.
                        case R.id.highlight:
                            if (spannableText == null) {
                                return;
                            }
                            undoManager.flushTyping();
                            if (formatBar.highlightButton.isActivated()) {
                                AnalyticsTracker.trackEvent("note", "note_editor_action", "highlighter", 0L);
                                rvgTypes.applyFormat(6, spannableText, selectionEnd, selectionEnd);
                            } else {
                                SpanUtils.removeHighlightSpans(spannableText, selectionEnd, selectionEnd);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any failure lowers the suppression flag so later updates can run; the
                    // finally refresh then shows the real state.
                    logger.logError("mBtnClickListener()::Error=", e);
                    ErrorReporter.report(e);
                    suppressUpdates = false;
                } finally {
                    updateRvgUi(focussedRvg, true);
                }
            }
        };
    }

    /**
     * Depends on the container never being empty, and on the last rvg having an EditText;
     * parseRichText adds a trailing text instance whenever a note would otherwise end with another
     * type.
     */
    @Override
    public void focusLastRvg() {
        int childCount = this.container.getChildCount();
        RichTextViewGroup rvg = (RichTextViewGroup) this.container.getChildAt(childCount - 1).getTag();

        rvg.getEditText().requestFocus();
    }

    /**
     * Inserts a resource rvg at the caret, or at 0 when the focused rvg has no text, gives it an
     * empty Attachment and opens ink on it. Locked notes are left as they are. The insert and ink
     * launch happen between beginBatch and endBatch.
     */
    @Override
    protected void openInkEditor() {
        if (locked) {
            return;
        }
        if (focussedRvg == null) {
            setFocussedRvg(getOrCreateLastRvg());
        }

        int position = 0;
        if (focussedRvg.hasFocus()) {
            position = focussedRvg.getEditText().getSelectionStart();
        }

        undoManager.beginBatch();

        setFocussedRvg(focussedRvg.insertView(context, container,
                viewRegistry.getHost("ResourceViewGroup"), position));

        final ResourceViewGroup resourceRvg = (ResourceViewGroup) focussedRvg;
        try {
            // If the empty Attachment cannot be made, a toast is shown but ink still opens on the
            // new rvg.
            resourceRvg.setAttachment(new Attachment(context, null, 0, null, null, 0L, null, null), false);
        } catch (IOException e) {
            logger.logError("Failed to create Attachment", e);
            ToastUtils.showToastWithGravity(R.string.unknown_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }

        closeKeyboard();

        startInkEditor(resourceRvg);

        undoManager.endBatch();
    }

    /**
     * Removes every child and clears rvgTypes, the parse state and any waiting ink launch with
     * recording off, so none of it can be undone, then starts an empty, enabled history.
     */
    public void reset() {
        resetChanged();

        if (undoManager != null) {
            undoManager.setEnabled(false);
        }
        container.removeAllViews();
        rvgTypes.clear();
        resetState();
        if (undoManager != null) {
            undoManager.clear();
            undoManager.setEnabled(true);
        }
    }

    /**
     * Only the first resource rvg holding this attachment is handled: the bar is disabled, the
     * rvg's root view becomes focusable, the keyboard is closed and a ScrollRestoreTask is posted.
     */
    public void editInk(Attachment attachment) {
        int childCount = this.container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RichTextViewGroup tag =
                    (RichTextViewGroup) this.container.getChildAt(i).getTag();
            if (tag != null && tag.isAttached()) {
                ResourceViewGroup viewGroup = (ResourceViewGroup) tag;
                if (attachment.equals(viewGroup.attachment)) {
                    logger.logDebug("editInk()::ink", null);

                    AnalyticsTracker.trackEvent("note", "note_editor_action", "edit_ink", 0L);

                    formatBar.disableAllButtons();

                    viewGroup.getRootView().setFocusable(true);
                    viewGroup.getRootView().setFocusableInTouchMode(true);

                    closeKeyboard();

                    this.handler.post(new ScrollRestoreTask(this, viewGroup));
                    return;
                }
            }
        }
    }

    public void saveOpenInk(final RichTextComposer.ChangeListener changeListener) {
        if (Global.features().isInternalBuild()) {
            ToastUtils.showToastText("saveOpenInk() not implemented for Native Editor!!", Toast.LENGTH_LONG);
        }
        logger.logWarn("saveOpenInk() not implemented for Native Editor!!", null);
        changeListener.onChanged(false);
    }

    /**
     * Linear search in document order; the first resource whose attachment URI equals uri is
     * returned. A null uri or no match gives null.
     */
    @Override
    public Attachment findAttachmentByUri(final Uri uri) {
        if (uri != null) {
            final int childCount = this.container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RichTextViewGroup rvg = (RichTextViewGroup)
                        (this.container.getChildAt(i)).getTag();
                if (rvg != null && rvg.isAttached()) {
                    ResourceViewGroup rvg2 = (ResourceViewGroup) rvg;
                    if (rvg2.attachment != null && uri.equals(rvg2.attachment.getUri())) {
                        return rvg2.attachment;
                    }
                }
            }
        }

        return null;
    }

    public void showKeyboardOnEditableRvg() {
        requestFocusDelayed(
                getOrCreateLastRvg().getEditText(),
                200);
    }


    /**
     * Same search keyed on the attachment's mFileName, compared with equals, so the paths must
     * match exactly.
     */
    public Attachment findAttachmentByFileName(final String fullPath) {
        if (fullPath != null) {
            final int childCount = this.container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RichTextViewGroup rvg = (RichTextViewGroup)
                        (this.container.getChildAt(i)).getTag();
                if (rvg != null && rvg.isAttached()) {
                    ResourceViewGroup rvg2 = (ResourceViewGroup) rvg;
                    if (rvg2.attachment != null && fullPath.equals(rvg2.attachment.mFileName)) {
                        return rvg2.attachment;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The undo tag is not used; only a batch is opened.
     */
    @Override
    protected void beginTransition(String undoTag) {
        undoManager.beginBatch();
    }

    /**
     * Writes the header and the opening en-note element, then each child's markup in document
     * order, then the closing tag, and flushes. The method is synchronized on this composer, like
     * parseRichText and resetState.
     */
    @Override
    protected synchronized void writeEnml(BufferedWriter enmlWriter, BufferedWriter secondWriter, BufferedWriter thirdWriter) throws IOException {
        try {
            suppressUpdates = true;
            enmlWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                    + "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            // Rvgs hidden under an open ink view are kept in a container tag; the finally block
            // clears that tag, so it applies to one write only.
            ArrayList<RichTextViewGroup> underInk = (ArrayList<RichTextViewGroup>)
                    container.getTag(R.id.under_ink_id);
            StringBuilder buffer = new StringBuilder("");
            final int childCount = this.container.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View view = this.container.getChildAt(index);
                if (view == null) {
                    continue;
                }
                // One buffer is reused for each child, and its content is appended to the writer
                // after that child.
                buffer.setLength(0);

                RichTextViewGroup temp = (RichTextViewGroup) view.getTag();
                // A child without an rvg tag writes something only when it sits at inkStartIndex, where
                // it stands in for the rvgs held under the R.id.under_ink_id tag. Any other
                // untagged child adds nothing to the ENML.
                if (temp == null) {
                    // The ink placeholder writes the rvgs that it covers.
                    if (index == inkStartIndex && underInk != null) {
                        for (RichTextViewGroup rvg : underInk) {
                            rvg.appendDebugInfo(true, buffer);
                        }
                    }
                } else {
                    // Text rvgs write with true and other non-list rvgs with false. A list is
                    // written as a run by appendListItems, which returns the index after the run;
                    // the decrement offsets the loop's own increment. Example: bullets at 3, 4 and
                    // 5 return 6, index becomes 5, and the loop moves on to 6.
                    if ("EditTextViewGroup".equals(temp.getViewType())) {
                        temp.appendDebugInfo(true, buffer);
                    } else if (!"BulletViewGroup".equals(temp.getViewType())) {
                        if (!"NumBulletViewGroup".equals(temp.getViewType())) {
                            temp.appendDebugInfo(false, buffer);
                        } else {
                            // The list writer returns the index after the list.
                            index = appendListItems(index, buffer, true);
                            index = index - 1;
                        }
                    } else {
                        index = appendListItems(index, buffer, true);
                        index = index - 1;
                    }
                }
                enmlWriter.append(buffer.toString());
            }

            enmlWriter.append("</en-note>");
            enmlWriter.flush();
        } finally {
            // The flag is restored and the ink tag dropped even when a write throws.
            suppressUpdates = false;
            container.setTag(R.id.under_ink_id, null);
        }
    }

    /**
     * Look for any components in the rvg list that have an attachment
     * and add them to the return result.
     *
     * @return List of any attachments currently belonging to rvgs.
     */
    @Override
    public List<DraftResource> getDraftResources() {
        final List<DraftResource> result = new ArrayList<>();

        final int count = container.getChildCount();
        for (int index = 0; index < count; index++) {
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(index).getTag();
            if (rvg != null) {
                // Resource rvgs add their saved attachment, tables add the resources they report,
                // and other rvgs add nothing.
                if (rvg.isAttached()) {
                    Attachment a = ((ResourceViewGroup) rvg).getSavedAttachment();
                    if (a != null) {
                        result.add(a);
                    }
                } else if (rvg instanceof TableViewGroup) {
                    final List<DraftResource> list =
                            ((TableViewGroup) rvg).getResources();
                    if (list != null && list.size() > 0) {
                        result.addAll(list);
                    }
                }
            }
        }
        // Order of the result: resource rvgs in document order, each table's resources in place,
        // then draftResources last. Resources contribute getSavedAttachment, not the attachment
        // field.
        if (draftResources != null && draftResources.size() > 0) {
            result.addAll(draftResources);
        }

        return result;
    }

    /**
     * When recording, stores an AddRvgAction with the insertion index; resourceRvg and negative
     * indices are not recorded. A child that is neither an rvg nor the bottom spacer clears the
     * history, because actions refer to children by index and would no longer line up.
     */
    @Override
    public void addView(@NonNull View child, int index) {
        super.addView(child, index);
        if (undoManager != null && index >= 0 &&
                child != resourceRvg && undoManager.isRecording()) {
            boolean needsSave = true;
            Object tag = child.getTag();
            if (null != tag && (tag instanceof RichTextViewGroup)) {
                undoManager.addAction(new AddRvgAction(
                        index, (RichTextViewGroup) tag));
                needsSave = false;
            } else if (child == bottomSpacer) {
                needsSave = false;
            }
            if (needsSave) {
                undoManager.clear();
            }
        }
    }

    /**
     * Answers at once on the calling thread.
     */
    @Override
    public void fetchDraftResources(final AttachmentSaveCallback<List<DraftResource>> callback) {
        callback.accept(getDraftResources());
    }

    /**
     * Turns markup into a flat list of saved instances in document order. The converter calls
     * handleTag for each tag, and the text gathered so far is cut off into an instance whenever a
     * block boundary is reached, so each instance gets only its own text. Null or empty input
     * returns null, which setRichText treats as a failed load.
     */
    protected synchronized List<Parcelable> parseRichText(CharSequence richText, final Map<String, Attachment> attachments) throws Exception {
        if (richText == null) {
            return null;
        }
        if (richText.length() == 0) {
            return null;
        }
        // Input longer than 524228 characters is refused with an IOException, which setRichText
        // reports as a failed load.
        if (richText.length() > 524228) {
            throw new IOException();
        }
        final ArrayList<Parcelable> components = new ArrayList<>();
        // The parse state lives in fields so the anonymous handler can update it. It is reset
        // here, and the method is synchronized so that two parses cannot interleave on it.
        pendingInstance = null;
        listTagStack.clear();
        indentLevel = 0;
        Spannable spannable = (Spannable) new HtmlToSpannedConverter()
                .convert(richText.toString(), new HtmlToSpannedConverter.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable editable, Stack stack) throws SAXException {
                if (!tagToViewGroup.containsKey(tag)) {
                    return;
                }
                // Tables: the text so far is flushed into the pending instance or into a new plain
                // one, then parseTable reads the whole table, nested tables included, from the
                // same parser, and the handler returns.
                if ("table".equalsIgnoreCase(tag)) {
                    SpannableStringBuilder pendingText = new SpannableStringBuilder(editable);
                    editable.clear();
                    RVGSavedInstance pending = pendingInstance;
                    if (pending != null) {
                        ((EditTextViewGroup.EditTextRVGSavedInstance) pending).mSpanText = pendingText;
                        components.add(pending);
                        pendingInstance = null;
                    } else if (pendingText.length() > 0) {
                        components.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, pendingText, 0));
                    }
                    try {
                        parseTable(parser, components);
                        return;
                    } catch (Exception e) {
                        logger.logError("parseTable", e);
                        throw new RuntimeException(e);
                    }
                }
                boolean isBlockTag = blockTagToViewGroup.containsKey(tag);
                boolean checked = false;
                // Boundary rule: block tags flush when they open and all other tags when they
                // close. Example: for a div holding "a" followed by an hr, the div's close flushes
                // "a" into the div's pending instance, and the hr's open then finds no text.
                if (opening && isBlockTag || !opening && !isBlockTag) {
                    CharSequence text = editable.subSequence(0, editable.length());
                    // The gathered text is copied and then deleted from the editable, so the next
                    // block starts at offset 0. The start of every open element except the top one
                    // is reset to 0 to match.
                    SpanUtils.deleteTextFromSpan(editable, 0);
                    int index = stack.size();
                    if (index > 1) {
                        for (index -= 2; index >= 0; index--) {
                            HtmlToSpannedConverter.Element element = (HtmlToSpannedConverter.Element) stack.get(index);
                            if (element != null) {
                                element.start = 0;
                            }
                        }
                    }
                    // A pending instance made when its tag opened takes the text whatever its
                    // type. The cast is to the EditText saved type, so every pending type has to
                    // share that base.
                    RVGSavedInstance pending = pendingInstance;
                    if (pending != null) {
                        ((EditTextViewGroup.EditTextRVGSavedInstance) pending).mSpanText = text;
                        components.add(pending);
                        pendingInstance = null;
                    } else if (text != null && text.length() > 0) {
                        // Text without a pending instance is typed by the innermost list: ol gives
                        // a numbered item, ul a bullet, and otherwise a plain instance. List items
                        // get indentLevel - 1.
                        int last = listTagStack.size() - 1;
                        String listTag;
                        if (last >= 0) {
                            listTag = listTagStack.get(last);
                        } else {
                            listTag = null;
                        }
                        if ("ol".equals(listTag)) {
                            if (text.length() > 0) {
                                components.add(new NumBulletViewGroup.NumBulletRVGSavedInstance(0L,
                                        false, text, 0, indentLevel - 1, 0));
                            }
                        } else if ("ul".equals(listTag)) {
                            if (text.length() > 0) {
                                components.add(new BulletViewGroup.BulletRVGSavedInstance(0L,
                                        false, text, 0, indentLevel - 1));
                            }
                        } else if (text.length() > 0) {
                            components.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L,
                                    false, text, 0));
                        }
                    }
                }
                // Opening a div, p or li without a style attribute makes the pending instance its
                // text will fill; inside a list, the innermost list decides the type. A styled one
                // leaves none, so its text is typed by the rule above.
                if (opening) {
                    if (!isBlockTag) {
                        if (parser.getAttributeValue(null, "style") == null) {
                            if (!listTagStack.isEmpty()) {
                                String viewGroupName = blockTagToViewGroup.get(listTagStack.get(listTagStack.size() - 1));
                                if ("ToDoViewGroup".equals(viewGroupName)) {
                                    pendingInstance = new ToDoViewGroup.ToDoRVGSavedInstance(0L, false,
                                            null, 0, false);
                                } else if ("BulletViewGroup".equals(viewGroupName)) {
                                    pendingInstance = new BulletViewGroup.BulletRVGSavedInstance(0L, false, null, 0,
                                            indentLevel - 1);
                                } else if ("NumBulletViewGroup".equals(viewGroupName)) {
                                    pendingInstance = new NumBulletViewGroup.NumBulletRVGSavedInstance(0L, false, null, 0,
                                            indentLevel - 1, 0);
                                }
                            } else {
                                pendingInstance = new EditTextViewGroup.EditTextRVGSavedInstance(0L,
                                        false, null, 0);
                            }
                        }
                        return;
                    }
                    // The checked attribute goes through Boolean.parseBoolean, so anything other
                    // than a case-insensitive "true", including a missing attribute, gives an
                    // unchecked to-do.
                    if ("en-todo".equalsIgnoreCase(tag)) {
                        if (parser != null) {
                            try {
                                checked = Boolean.parseBoolean(parser.getAttributeValue(null, "checked"));
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                                logger.logError("handleTag()", e);
                            }
                        }
                        pendingInstance = new ToDoViewGroup.ToDoRVGSavedInstance(0L, false, null, 0, checked);
                    } else if ("en-media".equalsIgnoreCase(tag)) {
                        if (parser != null) {
                            // A resource needs a non-empty hash and type; the hash is trimmed and
                            // lowercased before the attachments lookup, and a hash with no entry
                            // gives the instance a null attachment. An enclosing div passes its
                            // attributes along, and a div with none passes a one-element array
                            // instead of null.
                            String hash = parser.getAttributeValue(null, "hash").trim().toLowerCase();
                            String type = parser.getAttributeValue(null, "type").trim();
                            if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(type)) {
                                String[] parentAttributes = null;
                                HtmlToSpannedConverter.Element parent = (HtmlToSpannedConverter.Element) stack.get(stack.size() - 2);
                                if (parent != null && "div".equalsIgnoreCase(parent.tag)) {
                                    parentAttributes = parent.attributes;
                                    if (parentAttributes == null) {
                                        parentAttributes = new String[]{""};
                                    }
                                }
                                components.add(new ResourceViewGroup.ResRVGSavedInstance(0L, false, attachments.get(hash),
                                        HtmlToSpannedConverter.readAttributes(parser), parentAttributes));
                            }
                        }
                    } else {
                        // ul and ol deepen the list and return; hr becomes a rule instance.
                        if (!"hr".equalsIgnoreCase(tag)) {
                            indentLevel++;
                            listTagStack.add(tag);
                            return;
                        }
                        components.add(new HorizontalRuleViewGroup.HorizontalRuleRVGSavedInstance(0L, false));
                    }
                } else if (!"en-todo".equalsIgnoreCase(tag) && !"en-media".equalsIgnoreCase(tag)
                        && !"hr".equalsIgnoreCase(tag) && isBlockTag) {
                    indentLevel--;
                    int last = listTagStack.size() - 1;
                    if (last >= 0) {
                        listTagStack.remove(last);
                    }
                }
            }
        });
        // After the converter finishes, the remaining text becomes the last block: it goes into
        // the pending instance if one is open, otherwise into a new plain instance when it is not
        // empty.
        RVGSavedInstance pending = this.pendingInstance;
        if (pending != null) {
            ((EditTextViewGroup.EditTextRVGSavedInstance) pending).mSpanText = spannable;
            components.add(pending);
            this.pendingInstance = null;
        } else if (spannable != null && spannable.length() > 0) {
            components.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, spannable, 0));
            this.pendingInstance = null;
        }
        // An empty result gets one empty text instance so there is always a child to type in.
        if (components.size() == 0) {
            components.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0));
        } else {
            // Make sure the note ends with a text based rvg.
            RVGSavedInstance last = (RVGSavedInstance) components.get(components.size() - 1);
            if (!(last instanceof BulletViewGroup.BulletRVGSavedInstance)
                    && !(last instanceof NumBulletViewGroup.NumBulletRVGSavedInstance)
                    && !(last instanceof EditTextViewGroup.EditTextRVGSavedInstance)
                    && !(last instanceof ToDoViewGroup.ToDoRVGSavedInstance)) {
                components.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0));
            }
        }
        return components;
    }

    /**
     * Returns the trimmed text of child 0 when it is a text rvg, and null for any other first rvg
     * or on any error, including an empty container.
     */
    public String getSampleTitle() {
        // Return the stripped text of the first view if it is directly editable.
        try {
            View view = container.getChildAt(0);
            RichTextViewGroup rvg = (RichTextViewGroup) view.getTag();
            if (rvg != null && rvg.hasFocus()) {
                return rvg.getEditText().getText().toString().trim();
            }
        } catch (Exception exp) {
            logger.logError("getSampleTitle()", exp);
            ErrorReporter.report(exp);
        }

        return null;
    }

    /**
     * Serialises the body like writeEnml but without the header, the closing tag or the ink
     * placeholder, and text rvgs write with false. The result is wrapped in a ContentFromCe.
     * Untagged children are logged and skipped.
     */
    public RichTextComposerCe.ContentFromCe getEnml() {
        StringBuilder buffer = new StringBuilder();
        suppressUpdates = true;
        int childCount = container.getChildCount();
        RichTextViewGroup temp;
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view != null) {
                temp = (RichTextViewGroup) view.getTag();
                if (temp == null) {
                    String exception = "Null RichViewGroup in getENML";
                    logger.logError(exception, null);
                } else {
                    if ("EditTextViewGroup".equals(temp.getViewType())) {
                        temp.appendDebugInfo(false, buffer);
                    } else if (!"BulletViewGroup".equals(temp.getViewType())) {
                        if (!"NumBulletViewGroup".equals(temp.getViewType())) {
                            temp.appendDebugInfo(false, buffer);
                        } else {
                            i = appendListItems(i, buffer, true);
                            i--;
                        }
                    } else {
                        i = appendListItems(i, buffer, true);
                        i--;
                    }
                }
            }
        }
        suppressUpdates = false;

        final RichTextComposerCe.ContentFromCe result = new RichTextComposerCe.ContentFromCe();
        result.enml = buffer.toString();

        return result;
    }

    /**
     * Null for an index with no child or for an untagged child.
     */
    public RichTextViewGroup getRvgAt(int index) {
        View view = container.getChildAt(index);
        if (view != null) {
            return (RichTextViewGroup) view.getTag();
        }
        return null;
    }

    /**
     * Empties the given list, then fills it in document order, skipping untagged children and
     * resourceRvg.
     */
    public void collectRvgs(List<RichTextViewGroup> rvgs) {
        rvgs.clear();
        int childCount = container.getChildCount();
        for (int index = 0; index < childCount; index++) {
            RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(index).getTag();
            if (rvg != null && rvg != resourceRvg) {
                rvgs.add(rvg);
            }
        }
    }

    /**
     * An rvg action is replayed on the child at its recorded index, but only if that child's view
     * type still matches. Composer-wide actions redo themselves against this composer. Every other
     * case returns false.
     */
    @Override
    public boolean redo(UndoAction undoAction) {
        if (undoAction.isRvgAction()) {
            View componentAtIndex = getChildAt(undoAction.getIndex());
            if (componentAtIndex == null) {
                return false;
            }
            Object tag = componentAtIndex.getTag();
            if (null != tag) {
                RichTextViewGroup rvg = (RichTextViewGroup) tag;
                // Actions refer to children by position, the type check makes sure
                // that the right object is found.
                if (rvg.getViewType().equals(undoAction.getRvgType())) {
                    return rvg.doRedoAction(undoAction);
                }
            }
        } else if (undoAction instanceof ComposerAction) {
            return ((ComposerAction) undoAction).redo(this);
        }

        return false;
    }

    @Override
    public EditSession getContentModel() {
        return undoManager;
    }

    /**
     * Ctrl or Meta shortcuts call the same button listener as the bar, so the toggle logic is
     * shared. Ctrl+S without a watcher falls through to the close case, which also finds no
     * watcher and returns false. Undo and redo are posted to the handler instead of running inside
     * the key event.
     */
    protected boolean handleShortcut(KeyEvent event) {
        if (event.isCtrlPressed() || event.isMetaPressed()) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_B:
                    buttonClickListener.onClick(formatBar.boldButton);
                    return true;
                case KeyEvent.KEYCODE_I:
                    buttonClickListener.onClick(formatBar.italicButton);
                    return true;
                case KeyEvent.KEYCODE_U:
                    if (event.isShiftPressed()) {
                        buttonClickListener.onClick(formatBar.bulletButton);
                    } else {
                        buttonClickListener.onClick(formatBar.underlineButton);
                    }
                    return true;
                case KeyEvent.KEYCODE_S:
                    if (richTextWatcher != null) {
                        ((NewNoteFragment.AttachmentHelper) richTextWatcher).onSaveShortcut();
                        return true;
                    }
                    // fall through
                case KeyEvent.KEYCODE_W:
                    if (richTextWatcher != null) {
                        ((NewNoteFragment.AttachmentHelper) richTextWatcher).onCloseShortcut();
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_O:
                    if (event.isShiftPressed()) {
                        buttonClickListener.onClick(formatBar.numberedBulletButton);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_T:
                    if (event.isShiftPressed()) {
                        buttonClickListener.onClick(formatBar.checkboxButton);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_Z:
                    if (event.isShiftPressed()) {
                        handler.post(new RedoTask(this));
                    } else {
                        handler.post(new UndoTask(this));
                    }
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Applies the clicked style button to the selected text.
     *
     * @param v    View that was clicked.
     * @param text Editable text block.
     * @param from Start of the span range
     * @param to   End of the span range.
     */
    protected void handleSelectedText(final View v, final EvernoteEditText text,
                      final int from, final int to,
                      final RichTextViewGroup richTextViewGroup) {
        try {
            int start;
            int end;
            // A selection can run backwards, with the anchor after the caret, so the bounds are
            // put in order. Example: from 12 and to 4 give 4 to 12.
            if (from > to) {
                start = to;
                end = from;
            } else {
                start = from;
                end = to;
            }

            Spannable editable = text.getText();
            // The range's content before styling is captured for the undo action; it stays null
            // for an empty range.
            Spannable selectedText = (Spannable) ((start == end) ? null : editable.subSequence(start, end));

            // Each style is added as one exclusive span over the whole range, or removed from it,
            // according to the button's toggled state.
            switch (v.getId()) {
                case R.id.bold:
                    if (formatBar.boldButton.isActivated()) {
                        AnalyticsTracker.trackEvent("note", "note_editor_action", "bold", 0L);
                        SpanUtils.setSpanIfValid(editable,
                                new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        SpanUtils.removeBoldSpans(editable, start, end);
                    }
                    break;
                case androidx.core.R.id.italic:
                    undoManager.flushTyping();
                    if (formatBar.italicButton.isActivated()) {
                        AnalyticsTracker.trackEvent("note", "note_editor_action", "italic", 0L);
                        SpanUtils.setSpanIfValid(editable,
                                new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        SpanUtils.removeItalicSpans(editable, start, end);
                    }
                    break;
                case R.id.underline:
                    if (formatBar.underlineButton.isActivated()) {
                        AnalyticsTracker.trackEvent("note", "note_editor_action", "underline", 0L);
                        SpanUtils.setSpanIfValid(editable,
                                new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        SpanUtils.removeUnderlineSpans(editable, start, end);
                    }
                    break;
                case R.id.highlight:
                    if (formatBar.highlightButton.isActivated()) {
                        AnalyticsTracker.trackEvent("note", "note_editor_action", "highlighter", 0L);
                        SpanUtils.setSpanIfValid(editable,
                                SpanUtils.createHighlightSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        SpanUtils.removeHighlightSpans(editable, start, end);
                    }
                    break;
                default:
                    // Other buttons make no change, so no undo action is recorded for them.
                    selectedText = null;
            }

            // For text rvgs the bar's selection state is refreshed and a TextReplaceAction records
            // the range's old and new content; tables apply the style to the selection themselves.
            if (!(richTextViewGroup instanceof TableViewGroup)) {
                int selectStart = text.getSelectionStart();
                int selectEnd = text.getSelectionEnd();
                formatBar.setHasSelection(selectStart != selectEnd);
                if (selectedText != null) {
                    final Spannable newText = (Spannable) editable.subSequence(start, end);
                    final EditSession undoManager = this.undoManager;
                    if (undoManager != null && undoManager.isRecording()) {
                        int index = container.indexOfChild(richTextViewGroup.getRootView());
                        // Styling does not change the text length, so both end offsets come out
                        // equal. Example: start 4 with 8 characters selected gives 12 for both.
                        int endSelectionOld = start + selectedText.length();
                        int endSelectionNew = start + (newText != null ? newText.length() : 0);
                        undoManager.addAction(
                                new TextReplaceAction(
                                        richTextViewGroup, index,
                                        selectedText, newText,
                                        endSelectionOld, endSelectionNew, start, false));
                    }
                }
            } else {
                final TableViewGroup tableViewGroup = (TableViewGroup) richTextViewGroup;
                tableViewGroup.applyStyleToSelection(text, selectedText, start, end);
            }
        } catch (Exception e) {
            logger.logError("handleSelectedText()::Error=", e);
            ErrorReporter.report(e);
            suppressUpdates = false;
            updateRvgUi(focussedRvg, true);
        } finally {
            // The note is marked changed on every path, including after a failure.
            setChanged(false, false);
        }
    }

    /**
     * Builds an rvg from saved state at index. Numbered items renumber every list in the
     * container, since the new item shifts the numbers after it. Returns whether an rvg was made.
     */
    public boolean insertRvg(RVGSavedInstance richTextSavedInstance, int index) {
        RichTextViewGroup richTextViewGroup = createRvgFromSaved(richTextSavedInstance, index);
        if (richTextViewGroup != null) {
            if (richTextViewGroup instanceof NumBulletViewGroup) {
                NumBulletViewGroup.renumberAll(container);
            }

            // Update UI.
            setChanged(false, true);
            richTextViewGroup.release();
        }

        return (richTextViewGroup != null);
    }

    /**
     * A locked note always counts as not empty. Otherwise the note is empty only when every tagged
     * child reports empty; untagged children are ignored.
     */
    @Override
    public boolean isEmpty() {
        if (locked) {
            return false;
        }

        int childCount = container.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = container.getChildAt(index);

            if (view != null) {
                RichTextViewGroup richTextViewGroup = (RichTextViewGroup) view.getTag();
                if ((richTextViewGroup != null) && !richTextViewGroup.isEmpty()) {
                    return false;
                }
            }
        }

        return true;
    }


    public boolean hasAnyToDo() {

        int r = 0;
        try {
            final int s = container.getChildCount();
            RichTextViewGroup temp;
            for (int index = 0; index < s; index++) {
                temp = (RichTextViewGroup) container.getChildAt(index).getTag();
                if (temp != null && "ToDoViewGroup".equals(temp.getViewType())) {
                    r += 1;
                }
            }
        } catch (Exception e) {
            logger.logError("hasAnyToDo()::error=", e);
            ErrorReporter.report(e);
        }

        return (r > 0);
    }


    /**
     * True only for the bullet and numbered types; to-dos do not count as lists.
     */
    protected boolean isListRvg(RichTextViewGroup richTextViewGroup) {
        final String topType = richTextViewGroup.getViewType();
        return "NumBulletViewGroup".equals(topType) || "BulletViewGroup".equals(topType);
    }


    /**
     * Ignored while the fragment is missing or not attached to its activity.
     */
    public void onLayoutChanged() {
        if ((fragment != null) && fragment.isAttachedToActivity()) {
            fragment.refreshEditorState();
            setChanged(false, false);
        }
    }

    /**
     * Parse table element and nested tables until table ends.
     *
     * @param xml      XmlPullParser created for the whole note content.
     * @param elements List of elements to be used to build RVGs later.
     */
    protected void parseTable(XmlPullParser xml, List<Parcelable> elements) throws Exception {
        // Copies the table element, from the parser's current start tag to its matching close,
        // back out as escaped markup, and adds one table instance holding it. counter tracks
        // nesting: each table open adds one and each close subtracts one. Example: table, nested
        // table, close, close gives 1, 2, 1, 0, then stop.
        final int xpList[] = new int[2]; // offsets to use with spans and texts.
        int event = xml.getEventType();
        int counter = 0;
        StringBuilder tableBuilder = new StringBuilder();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG: {
                    String tag = xml.getName().toLowerCase();
                    if ("table".equalsIgnoreCase(tag)) {
                        counter++;
                    }
                    tableBuilder.append("<").append(tag);

                    // Each attribute value is escaped into the shared attributeBuilder and written
                    // as name="value"; tag names are lowercased on output.
                    int attributeCount = xml.getAttributeCount();
                    if (attributeBuilder == null) {
                        attributeBuilder = new StringBuilder();
                    }
                    for (int counter2 = 0; counter2 < attributeCount; counter2++) {
                        String name = xml.getAttributeName(counter2);
                        String value = xml.getAttributeValue(counter2);
                        attributeBuilder.setLength(0);
                        char[] c = value.toCharArray();
                        EnmlEscaper.escape(attributeBuilder, null, 0, c.length, c);
                        tableBuilder.append(" ").append(name).append("=\"").append(attributeBuilder.toString()).append("\"");
                    }
                    tableBuilder.append(">");
                }
                break;
                case XmlPullParser.END_TAG: {
                    String tag = xml.getName().toLowerCase();
                    if ("table".equalsIgnoreCase(tag)) {
                        counter--;
                    }
                    tableBuilder.append("</").append(tag).append(">");
                }
                break;
                // Text is escaped straight from the parser's character buffer, using the start and
                // length it reports in xpList; entity references are escaped from their text.
                case XmlPullParser.TEXT: {
                    char[] c = xml.getTextCharacters(xpList);
                    EnmlEscaper.escape(tableBuilder, null, xpList[0], xpList[1], c);
                }
                break;
                case XmlPullParser.ENTITY_REF: {
                    char[] c = xml.getText().toCharArray();
                    EnmlEscaper.escape(tableBuilder, null, 0, c.length, c);
                }
                break;
                default:
                    break;
            }
            // The check runs after the copy, so the closing table tag is included, and nextToken
            // is not called after it, which leaves the parser on that end tag.
            if (counter == 0) {
                break;
            }
            event = xml.nextToken();
        }
        // The instance carries the whole table as a single string in mXml.
        TableViewGroup.TableRVGSavedInstance tableViewGroupInstance = new TableViewGroup.TableRVGSavedInstance(0, false);
        tableViewGroupInstance.mXml = tableBuilder.toString();
        elements.add(tableViewGroupInstance);
    }

    /**
     * Removes the child at position through removeView, so the removal is recorded for undo;
     * removing a numbered item renumbers the lists. Returns false when there is no child at that
     * position.
     */
    public boolean removeRvgAt(final int position) {
        View v = container.getChildAt(position);
        if (v == null) {
            // Couldn't find it, fail this.
            return false;
        }

        removeView(v);

        Object tag = v.getTag();
        // The tag is read after removal; the view still holds it, so the renumbering check works.
        if (tag != null && tag instanceof NumBulletViewGroup) {
            NumBulletViewGroup.renumberAll(container);
        }

        // Set focus to the view above.
        v = container.getChildAt(position > 0 ? position - 1 : position);
        if (v != null) {
            tag = v.getTag();
            if (tag instanceof RichTextViewGroup) {
                ((RichTextViewGroup) tag).release();
            }
        }

        setChanged(false, true);

        return true;
    }

    /**
     * Rebuilding from a saved list cannot be undone: the history is cleared and recording stays
     * off during the rebuild.
     */
    @Override
    protected void restoreRvgs(final List<Parcelable> components, final boolean customText) {
        undoManager.setEnabled(false);
        undoManager.clear();
        super.restoreRvgs(components, customText);
        undoManager.setEnabled(true);
    }

    /**
     * Opens up an ink editor for the given rvg.
     *
     * @param rvg Reference rvg providing the start point for the range.
     */
    protected void startInkEditor(final ResourceViewGroup rvg) {
        // Collects the run of adjacent resource rvgs around rvg, in document order, as the rvgs
        // the ink view covers. Example: children text, image, image (tapped), image, text give
        // inkClickIndex 2, inkStartIndex 1, and a list of the three images.
        int index;
        RichTextViewGroup richTextViewGroup;
        final List<RichTextViewGroup> inkList = new ArrayList<>();

        // Both indices start at the resource's current position; inkStartIndex then moves back to the
        // first adjacent resource. writeEnml uses inkStartIndex to write the rvgs under ink.
        inkClickIndex = index = container.indexOfChild(rvg.getRootView());
        inkStartIndex = index;

        if (inkClickIndex > 0) {
            for (index--; index >= 0; index--) {
                richTextViewGroup = (RichTextViewGroup) container.getChildAt(index).getTag();
                if (richTextViewGroup == null || !richTextViewGroup.isAttached()) {
                    break;
                }
                ResourceViewGroup rvg2 = (ResourceViewGroup) richTextViewGroup;
                inkList.add(rvg2);
                inkStartIndex = index;
            }
        }
        // The backward scan collects in reverse, so the list is flipped before the tapped rvg and
        // the ones after it are appended.
        Collections.reverse(inkList);

        inkList.add(rvg);

        int count = container.getChildCount();
        index = inkClickIndex;
        if (index < count - 1) {
            for (index++; index < count; index++) {
                richTextViewGroup = (RichTextViewGroup) container.getChildAt(index).getTag();
                if (richTextViewGroup == null || !richTextViewGroup.isAttached()) {
                    break;
                }
                ResourceViewGroup rvg2 = (ResourceViewGroup) richTextViewGroup;
                inkList.add(rvg2);
            }
        }

        // Set before the launch so the scroll listener and the safeguard see ink as open; typing
        // in the text groups is disabled while ink runs.
        underInkRvgs = inkList;
        try {
            setTextInputEnabled(false);
            startInkEditor(underInkRvgs, false);
        } catch (Exception e) {
            logger.logError("startInkEditor", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Each call queues its own padding pass 200 ms later; earlier ones are not cancelled.
     */
    protected void applyTextOffsetDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyPadding(true);
            }
        }, 200);
    }

    /**
     * The scroll view is looked up and wired only while none is known; the size listener on its
     * parent is set again on every attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollView == null) {
            scrollView = findScrollView();
            if (scrollView == null) {
                return;
            }
            scrollView.setSmoothScrollingEnabled(false);
            scrollView.setOnScrollChangedListener(scrollListener);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (scrollView != null) {
            // The scroll view's parent is cast to InterceptableRelativeLayout, so the layout has
            // to nest it that way.
            InterceptableRelativeLayout irl = (InterceptableRelativeLayout) scrollView.getParent();
            irl.setSizeChangedListener(new InterceptableRelativeLayout.SizeChangedListener() {
                @Override
                public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                    // A height drop larger than the ab_height_tablet dimension at unchanged width
                    // is ignored; other changes resize the bottom spacer to the parent's new
                    // height. Example, with that dimension at 100 px: 1800 to 1000 at the same
                    // width is ignored, and a change back to 1800 resizes the spacer.
                    if (oldWidth == width && oldHeight - height > Evernote.getAppContext().getResources().getDimension(R.dimen.ab_height_tablet)) {
                        return;
                    }
                    RichTextComposerNative richTextComposerNative = RichTextComposerNative.this;
                    if (richTextComposerNative.scrollView != null) {
                        View parent = (View) richTextComposerNative.scrollView.getParent();
                        int newHeight = parent.getHeight();
                        if (richTextComposerNative.parentHeight != newHeight) {
                            richTextComposerNative.parentHeight = newHeight;
                            if (richTextComposerNative.bottomSpacer != null) {
                                richTextComposerNative.bottomSpacer.getLayoutParams().height = richTextComposerNative.parentHeight;
                                richTextComposerNative.updateBottomSpacer(true);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Nothing happens until the Completable is subscribed, and the action then runs on the
     * subscribing thread. It inserts a resource rvg at the caret with the attachment and
     * attributes, and makes ready the text rvg after it; these steps happen between beginBatch and
     * endBatch.
     */
    @Override
    protected Completable createAttachmentTask(final Attachment attachment, final String[] attributeNames, final String[] attributeValues) {
        Action action = new Action() {
            @Override
            public void run() throws Exception {
                // A test preference adds a 3-second sleep before the insert.
                if (com.evernote.AppPrefs.Test.SLOW_ATTACHMENT.isEnabled()) {
                    SystemClock.sleep(3000);
                }

                AnalyticsTracker.trackEvent("note", "note_editor_action", "attachment", 0L);

                if (focussedRvg == null) {
                    setFocussedRvg(getOrCreateLastRvg());
                }

                int position = 0;
                if (focussedRvg.hasFocus()) {
                    position = focussedRvg.getEditText().getSelectionStart();
                }

                undoManager.beginBatch();

                setFocussedRvg(focussedRvg.insertView(context, container,
                        viewRegistry.getHost("ResourceViewGroup"), position));

                ((ResourceViewGroup) focussedRvg).setAttachment(attachment, true);
                ((ResourceViewGroup) focussedRvg).setAttributes(attributeNames, attributeValues);

                // A text rvg after the resource is found or created, so typing can go on below the
                // attachment.
                final RichTextViewGroup editorRvg = getEditableRvgAfter(focussedRvg);

                editorRvg.release();

                RichTextComposerNative.this.setChanged(false, true);
                RichTextComposerNative.this.refreshFormatBar();

                undoManager.endBatch();
            }
        };
        // Goes through RxJavaPlugins.onAssembly, so any installed assembly hook applies, as it
        // would for Completable.fromAction.
        return RxJavaPlugins.onAssembly(new CompletableFromAction(action));
    }

    /**
     * Dispatches a down and an up touch 5 px inside v's bottom-right corner, computed from its
     * screen position. Example: a 400 by 60 view at screen position 0, 100 gets both events at
     * 395, 155.
     */
    protected void simulateTap(View v) {
        final int[] xyLoc = new int[]{0, 0};

        // xyLoc (lastX,lastY)
        v.getLocationOnScreen(xyLoc);
        int lastX = xyLoc[0] + v.getWidth();
        int lastY = xyLoc[1] + v.getHeight();

        final long downTime = SystemClock.uptimeMillis();
        final long eventTime = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, lastX - 5, lastY - 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, lastX - 5, lastY - 5, 0));
    }

    /**
     * The index is read before the removal so that RemoveRvgAction keeps the rvg's old position.
     */
    @Override
    public void removeView(@NonNull View child) {
        int index = container.indexOfChild(child);
        if (undoManager != null && index >= 0 && undoManager.isRecording()) {
            Object tag = child.getTag();
            boolean needsSave = true;
            if (null != tag && tag instanceof RichTextViewGroup) {
                RichTextViewGroup rvg = (RichTextViewGroup) tag;
                // resourceRvg is not recorded, yet it does not clear the history either; only
                // children that are neither rvgs nor the bottom spacer clear it.
                if (rvg != resourceRvg) {
                    undoManager.addAction(
                            new RemoveRvgAction(index, rvg));
                }
                needsSave = false;
            } else if (child == bottomSpacer) {
                needsSave = false;
            }
            if (needsSave) {
                undoManager.clear();
            }
        }
        super.removeView(child);
    }

    /**
     * Parses the source text on a background thread and builds the rvgs from it
     * on the UI thread.
     *
     * @param sourceText        Original source text.
     * @param attachments       Attachments by hash, used for the en-media elements.
     * @param draft
     * @param bridge
     */
    @Override
    public void setRichText(final CharSequence sourceText,
                            final Map<String, Attachment> attachments,
                            final DraftMeta draft,
                            final RichTextComposer.ComposerHost bridge) {
        // Undo stays disabled from this call until the posted runnable finishes. It is then
        // cleared and re-enabled whether loading succeeded or failed. Updates stay suppressed
        // until the posted runnable starts.
        undoManager.setEnabled(false);
        suppressUpdates = true;
        try {
            // Parsing runs on a new plain thread; the views are rebuilt on the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Parcelable> components = null;
                    Exception exception = null;
                    try {
                        components = parseRichText(sourceText, attachments);
                    } catch (Exception exp) {
                        logger.logError("setRichText()", exp);
                        ErrorReporter.report(exp);
                        exception = exp;
                    }

                    final List<Parcelable> list = components;
                    final Exception e = exception;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The flag drops before restoring so updateRvgUi works again for the
                            // new rvgs.
                            suppressUpdates = false;
                            boolean failed = false;

                            try {
                                if (list != null) {
                                    // The old children are removed only after a successful parse,
                                    // so a failed parse leaves the previous content in place.
                                    container.removeAllViews();
                                    restoreRvgs(list, false);

                                    if (bridge != null) {
                                        bridge.onCleared();
                                    }

                                } else {
                                    failed = true;
                                }
                            } catch (Exception exp) {
                                logger.logError("setRichText()", exp);
                                ErrorReporter.report(exp);
                                failed = true;
                            }

                            if (failed && bridge != null) {
                                bridge.onRichTextFailed(e == null ? "na" : e.toString());
                            }

                            undoManager.clear();
                            undoManager.setEnabled(true);
                        }
                    });
                }
            }).start();
        } catch (Exception exp) {
            // Reached when the thread could not be created or started; the failure goes to the
            // bridge.
            logger.logError("setRichText()::error=", exp);
            ErrorReporter.report(exp);
            suppressUpdates = false;
            if (bridge != null) {
                bridge.onRichTextFailed(exp.toString());
            }
        }
    }

    /**
     * The registry passes the new watcher on to its factories.
     */
    @Override
    public void setRichTextWatcher(RichTextComposer.SpanClickListener watcher) {
        super.setRichTextWatcher(watcher);

        viewRegistry.notifyAll(richTextWatcher);
    }

    /**
     * Null or empty text is ignored.
     */
    @Override
    public void setSimpleText(final CharSequence simpleTextTitle) {
        if (simpleTextTitle == null || simpleTextTitle.length() == 0) {
            return;
        }
        if (undoManager != null) {
            undoManager.setEnabled(false);
        }
        suppressUpdates = true;
        // Child 0 has to be a text rvg. Its text is replaced with recording off and the caret
        // moved to the end, then a fresh history starts before the superclass handles the title.
        RichTextViewGroup rvg = (RichTextViewGroup) container.getChildAt(0).getTag();
        EvernoteEditText editText = rvg.getEditText();
        editText.setText(simpleTextTitle);
        editText.setSelection(editText.getText().length());
        suppressUpdates = false;
        if (undoManager != null) {
            undoManager.clear();
            undoManager.setEnabled(true);
        }
        super.setSimpleText(simpleTextTitle);
    }

    /**
     * Mirror of redo: an rvg action goes to the child at its index only while the view type
     * matches, and composer actions undo themselves.
     */
    @Override
    public boolean undo(UndoAction action) {
        if (action.isRvgAction()) {
            View componentAtIndex = getChildAt(action.getIndex());
            if (componentAtIndex == null) {
                return false;
            }
            Object tag = componentAtIndex.getTag();
            if (null != tag) {
                RichTextViewGroup rvg = (RichTextViewGroup) tag;
                if (rvg.getViewType().equals(action.getRvgType())) {
                    return rvg.doUndoAction(action);
                }
            }
        } else if (action instanceof ComposerAction) {
            return ((ComposerAction) action).undo(this);
        }

        return false;
    }

    protected void insertTaggedText(final String text, final String tag) {
        // noop.
    }

    @Override
    public void setInkResult(final Editor editor, final RichTextComposer.CompletionCallback completionCallback) {
    }

    @Override
    protected void applyText(final String text) {
    }

    @Override
    protected Completable createTextTask(String fileName) {
        return null;
    }

    /**
     * Padding is reapplied except when focus is set as part of a restore.
     */
    @Override
    protected void setRvgFocusState(RichTextViewGroup rvg, boolean isFromRestore) {
        updateRvgUi(rvg, !isFromRestore);
    }

    /** Focuses a view group that an edit has just made, and reports the change. */
    protected void onRvgInserted(RichTextViewGroup rvg) {
        setFocussedRvg(rvg);
        updateHints();
        setChanged(false, false);
    }

    /** The text group after rvg; one is made there when the next group takes no text. */
    protected RichTextViewGroup getEditableRvgAfter(RichTextViewGroup rvg) {
        // A new group comes from the active host and is placed directly after rvg with
        // container.addView.
        RichTextViewGroup next = getNextRvg(rvg);
        if (next == null || !next.hasFocus()) {
            next = viewRegistry.getActiveHost().createView(context);
            container.addView(next.getRootView(), indexOfRvg(rvg) + 1);
        }
        return next;
    }

    /** A locked note keeps the bar's buttons off. */
    protected void refreshFormatBar() {
        // Buttons are only ever disabled here; this method never enables them.
        if (locked) {
            formatBar.disableAllButtons();
        }
    }

    /** Lets the text groups take typing, or not while the ink editor is open. */
    protected void setTextInputEnabled(boolean enabled) {
        // Only rvgs whose hasFocus() is true are touched, since those are the ones that have an
        // EditText.
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof RichTextViewGroup && ((RichTextViewGroup) tag).hasFocus()) {
                ((RichTextViewGroup) tag).getEditText().setEnabled(enabled);
            }
        }
    }

    /** Forgets the state of an interrupted parse and of a waiting ink launch. */
    protected synchronized void resetState() {
        // Synchronized with parseRichText, so a Delete key that calls this during a background
        // parse waits instead of clearing the parse state midway.
        pendingInstance = null;
        listTagStack.clear();
        indentLevel = 0;
        pendingInkScrollY = 0;
    }

    /**
     * Does nothing unless a spacer exists and relayout is requested.
     */
    protected void updateBottomSpacer(boolean relayout) {
        if (bottomSpacer != null && relayout) {
            bottomSpacer.requestLayout();
        }
    }

    /**
     * Subscribes at once, so the insert runs on the calling thread.
     */
    @Override
    public void insertAttachment(Attachment attachment) {
        createAttachmentTask(attachment, null, null).subscribe();
    }

    /** Puts an attachment that the note already holds at the cursor, by its hash and type. */
    @Override
    protected void doInsertResource(String hash, String mime) {
        // Unlike createAttachmentTask, no Attachment is set, no undo batch is opened and no text
        // rvg is made after the resource; hash and type go in as a flat name and value array, with
        // null values.
        if (focussedRvg == null) {
            setFocussedRvg(getOrCreateLastRvg());
        }
        int position = focussedRvg.hasFocus() ? focussedRvg.getEditText().getSelectionStart() : 0;
        setFocussedRvg(focussedRvg.insertView(context, container, viewRegistry.getHost("ResourceViewGroup"), position));
        ((ResourceViewGroup) focussedRvg).setAttributes(new String[]{"hash", hash, "type", mime}, null);
        setChanged(false, true);
    }

    @Override
    public void reloadContent() {
        refreshContent();
    }

    /** Loads the attachments' pictures again and the hint of the first paragraph. */
    @Override
    public void refreshContent() {
        // Only resource rvgs refresh their layout, then the hints are updated.
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof ResourceViewGroup) {
                ((ResourceViewGroup) tag).refreshLayout();
            }
        }
        updateHints();
    }

    @Override
    public Attachment findAttachmentByHash(String hash) {
        // Case-insensitive hash match in document order; a null hash finds nothing.
        for (int i = 0; hash != null && i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof ResourceViewGroup) {
                Attachment attachment = ((ResourceViewGroup) tag).attachment;
                if (attachment != null && hash.equalsIgnoreCase(attachment.getHash())) {
                    return attachment;
                }
            }
        }
        return null;
    }

    /** The text of every text group, a line each. */
    @Override
    public String getPlainText() {
        // Only rvgs whose hasFocus() is true contribute, joined by newlines with none at the end;
        // resources, rules and tables add nothing.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof RichTextViewGroup && ((RichTextViewGroup) tag).hasFocus()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(((RichTextViewGroup) tag).getEditText().getText());
            }
        }
        return text.toString();
    }

    /** True while a restore still waits to give the focus, before text can be applied. */
    @Override
    public boolean hasPendingContent() {
        return focusPending;
    }
}
