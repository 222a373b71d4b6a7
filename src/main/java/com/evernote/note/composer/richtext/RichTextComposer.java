/*
 * Base Android view for a note editor that stacks rich-text view groups (rvgs) vertically; each
 * child root view carries its rvg in its tag, and the index lookups here rely on that. Subclasses
 * supply content, attachments, ink handling and the markup writer through the abstract methods.
 * This class handles focus, hints, formatting-bar state, saving and restoring rvgs through a
 * Bundle, and exporting markup to temp files. Restoring sets focusPending and later clears it and
 * notifies restoreLock; text and attachment requests made in the meantime wait on that lock for at
 * most 500 ms before running on the main thread. The ink editor is a fragment inside a frame
 * inserted at inkStartIndex, and the resource rvgs it covers are kept in underInkRvgs.
 */
package com.evernote.note.composer.richtext;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import callback.AttachmentSaveCallback;
import content.ContentModel;
import drafts.DraftSource;
import app.editor.Editor;
import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.eninkcontrol.ENInkControlFragment;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.Views.BulletViewGroup;
import com.evernote.note.composer.richtext.Views.EditTextViewGroup;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewFactory;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichTextViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.note.composer.richtext.Views.ViewFactory;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActivityHelper;
import com.evernote.util.BackgroundRunner;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.main.activity.MainActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public abstract class RichTextComposer<EditNoteFragment extends NewNoteFragment<?>> extends LinearLayout {

    protected static final AppLogger log = new AppLogger("RichTextComposer", null);

    /**
     * Hint shown in a lone empty EditTextViewGroup; the constructor takes it from an intent extra
     * or a string resource, and it is saved under SI_TEXT_HINT.
     */
    protected String hintText;
    protected String todoHintText;
    /**
     * Nearest StretchScrollView ancestor, looked up lazily by startInkEditor; while it is null,
     * scrollViewToTop does nothing and returns 0.
     */
    protected StretchScrollView scrollView;
    /**
     * The rvg that appendText and stopInputFromKeyboard act on; it is cleared when the container
     * loses focus.
     */
    protected RichTextViewGroup focussedRvg;
    protected ViewRegistry viewRegistry;
    /**
     * Resources collected from en-media tags while decrypting; the list is created on first need
     * and dropped by clearContent.
     */
    protected ArrayList<DraftResource> draftResources;
    /**
     * Set at the start of restoreRvgs and cleared near its end when the list is non-empty.
     */
    protected boolean inRestore;
    protected boolean changed;
    /**
     * Used only through a cast to NewNoteFragment.AttachmentHelper in setChanged, so a watcher of
     * another class throws there.
     */
    protected SpanClickListener richTextWatcher;
    /**
     * True from the start of restoreRvgs until focus has been placed; text and attachment requests
     * wait on restoreLock while it is set.
     */
    protected boolean focusPending;
    /**
     * Frame that hosts the ink fragment; it is created once and its id is the target of the
     * fragment transaction.
     */
    protected FrameLayout inkEditorContainer;
    /**
     * Single resource rvg reused by addResourceRvg; saveState removes it from the container first,
     * so it is never saved with the other children.
     */
    protected RichTextViewGroup resourceRvg;
    /**
     * Resource rvgs covered by the open ink editor; they are saved and restored separately from
     * the main child list.
     */
    protected List<RichTextViewGroup> underInkRvgs;
    /**
     * Maps each covered rvg's attachment uri to the rvg; it is rebuilt from scratch each time the
     * ink editor starts.
     */
    protected Map<Uri, RichTextViewGroup> inkRvgMap;
    protected boolean inkEditorOpen;

    protected final LinearLayout container = this;
    protected final ToolbarManager formatBar = new ToolbarManager(Evernote.getAppContext());
    protected final SpanFormatter rvgTypes = new SpanFormatter();
    /**
     * setChanged sets this only for a non-dirty business-note change on a business-note fragment;
     * consumeFocusRequest reads and clears it in one atomic step.
     */
    protected AtomicBoolean changedFlag = new AtomicBoolean(false);
    /**
     * Uses the main looper, so all work posted here runs on the UI thread, whatever thread posts
     * it.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected int horizontalPadding = 0;
    protected int scrollOffset = 0;
    /**
     * Child index where the ink container is inserted; at -1, restoreState does not restart the
     * ink editor.
     */
    protected int inkStartIndex = -1;
    protected int inkClickIndex = -1;
    protected List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
    protected int counter = 0;
    /**
     * Lock for the restore handshake: waiters test focusPending while holding it, and restoreRvgs
     * calls notifyAll on it once focus is placed.
     */
    protected final Object restoreLock = new Object();
    protected int paddingSide = 0;
    /**
     * Closes the editor through the fragment, but only while the fragment is still attached to an
     * activity.
     */
    protected final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (fragment != null && fragment.isAttachedToActivity()) {
                fragment.closeEditor();
            }
        }

    };

    /**
     * Built during field initialisation by the subclass's createClickListener, which therefore
     * runs before the subclass's own field initialisers and before this constructor body.
     */
    protected View.OnClickListener buttonClickListener = createClickListener();
    RVGSavedInstance pendingSavedInstance = null;
    ArrayList<String> pendingStrings = new ArrayList<String>();
    int pendingCount = 0;
    public AtomicBoolean consumed = new AtomicBoolean(true);

    protected final EvernoteFragmentActivity activity;
    protected final EditNoteFragment fragment;
    protected final Context context;
    protected int minHeight;
    protected final ActivityHelper.KeyboardHelper keyboardHelper;

    public RichTextComposer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // The hint comes from the EXTRA_TEXT_HINT extra when the context is an activity; an empty
        // or missing extra falls back to the note_content_new string.
        String textHint = null;
        if (ctx instanceof Activity) {
            Intent i = ((Activity) ctx).getIntent();
            if (i.hasExtra("EXTRA_TEXT_HINT")) {
                textHint = i.getStringExtra("EXTRA_TEXT_HINT");
            }
        }
        if (TextUtils.isEmpty(textHint)) {
            textHint = ctx != null
                ? ctx.getString(R.string.note_content_new)
                : Evernote.getAppContext().getString(R.string.note_content_new);
        }
        // No children exist yet, so updateHints returns early and the hint is only stored.
        setHint(textHint);

        // In edit mode activity stays null; otherwise a context that is not the app's fragment
        // activity class throws ClassCastException here.
        if (!isInEditMode()) {
            activity = (EvernoteFragmentActivity) ctx;
        } else {
            activity = null;
        }
        EvernoteFragment mainFragment;
        // Only these three activity types expose the main fragment. Any other context leaves
        // fragment null.
        if (ctx instanceof NewNoteActivity) {
            mainFragment = ((NewNoteActivity) ctx).getMainFragment();
        } else if (ctx instanceof TabletMainActivity) {
            mainFragment = ((TabletMainActivity) ctx).getMainFragment();
        } else if (ctx instanceof MainActivity) {
            mainFragment = ((MainActivity) ctx).getMainFragment();
        } else {
            mainFragment = null;
        }

        EditNoteFragment tmpEditFragment = null;
        if (mainFragment == null) {
            log.logWarn("RichTextComposer - context is not NewNoteActivity; cannot get the fragment", null);
        } else {
            // The cast is checked only against NewNoteFragment, the erasure of the type parameter.
            // A fragment of another class is logged and reported, and fragment stays null.
            try {
                tmpEditFragment = (EditNoteFragment) mainFragment;
            } catch (Exception e) {
                log.logWarn("RichTextComposer - exception thrown casting to EditNoteFragment: ", e);
                ErrorReporter.report(e);
            }
        }
        fragment = tmpEditFragment;

        this.context = ctx;
        this.minHeight = 0;
        this.keyboardHelper = new ActivityHelper.KeyboardHelper(this.context);

        if (!this.isClickable()) {
            this.setClickable(true);
        }

        setOrientation(VERTICAL);

        // All five transition types start disabled; setLayoutTransitionsEnabled later switches
        // only the two disappearing types on and off.
        LayoutTransition container_transition = new LayoutTransition();
        container_transition.disableTransitionType(LayoutTransition.APPEARING);
        container_transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        container_transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        container_transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        container_transition.disableTransitionType(LayoutTransition.CHANGING);

        container.setLayoutTransition(container_transition);
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean f) {
            }
        });


        // The bar's layout depends on whether the fragment is a CeNoteFragment; a null fragment
        // counts as not one.
        formatBar.bindFormattingBar(new FormattingBar(context, fragment instanceof CeNoteFragment));
        formatBar.setButtonClickListener(buttonClickListener);
        formatBar.menuCallback = new ToolbarMenuCallback(this);

        // These ids are the ones applyActiveFormats passes to applyStyle: 1 bold, 2 italic, 3
        // underline; 6 is registered with the highlight factory.
        rvgTypes.register(new BoldSpanToggle(), 1);
        rvgTypes.register(new ItalicSpanToggle(), 2);
        rvgTypes.register(new UnderlineSpanToggle(), 3);
        rvgTypes.register(new HighlightSpanFactory(), 6);
    }

    /**
     * Builds a full en-note document: the XML declaration, the doctype, an en-note root with a
     * fixed wrapping style, and one div holding the spans written by EnmlWriter. The input is
     * copied into a SpannableStringBuilder first, so plain strings work too.
     */
    public static String toEnml(CharSequence charSequence1) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        localStringBuilder.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        localStringBuilder.append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
        localStringBuilder.append("<" + "div" + ">");
        EnmlWriter.appendSpans(new SpannableStringBuilder(charSequence1), localStringBuilder);
        localStringBuilder.append("</" + "div" + ">");
        localStringBuilder.append("</en-note>");
        return localStringBuilder.toString();
    }

    /**
     * Uses the same wrapper as toEnml, but rawText is inserted as it is, without escaping, so it
     * must already be valid markup for the inside of a div.
     */
    public static String wrapInEnml(String rawText) {
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        localStringBuilder.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        localStringBuilder.append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
        localStringBuilder.append("<" + "div" + ">");
        localStringBuilder.append(rawText);
        localStringBuilder.append("</" + "div" + ">");
        localStringBuilder.append("</en-note>");
        return localStringBuilder.toString();
    }

    /**
     * Creates a view from the factory and inserts its root at pIndex, which shifts later children
     * down. It then applies the formatting-bar styles that are switched on and puts the caret at
     * 0.
     */
    private RichTextViewGroup createRvg(ViewFactory factory, int pIndex, CharSequence text) {
        RichTextViewGroup rvg;
        rvg = factory.createView(context);
        container.addView(rvg.getRootView(), pIndex);
        applyActiveFormats(rvg);
        rvg.getEditText().setSelection(0);
        return rvg;
    }

    /**
     * Resolves temp_<timestamp>.<extension> through NetworkUtils.getFile; for example, 42 and enml
     * give temp_42.enml. A null result becomes an IOException, which propagates out of exportEnml.
     */
    private File createTempFile(long timestamp, String extension) throws IOException {
        File file = NetworkUtils.getFile("temp_" + timestamp + "." + extension, false);
        if (file == null) {
            throw new IOException(extension + "File is null");
        }
        return file;
    }

    /**
     * Acts only when no descendant of the container holds focus: the bar's buttons are disabled
     * and focussedRvg is cleared. Exceptions are logged and reported, not thrown.
     */
    public void onFocusLost() {
        try {
            if (container != null && !container.hasFocus()) {
                formatBar.disableAllButtons();
                setFocussedRvg(null);
            }
        } catch (Exception e) {
            log.logError("onFocusLost", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Replaces an encrypted span with its decrypted form. The enml is converted in decrypt mode;
     * an unsupported table tag or a conversion failure shows a toast, tracks an event and returns
     * before the text is touched. Otherwise the encrypted span, its clickable spans and the
     * read-only span after it are removed, and start..end plus one more character are replaced by
     * a space followed by the decrypted text.
     */
    public void decryptSpan(final RichTextViewGroup rvg, final int start, final int end, String enml) throws Exception {
        // construct evernote decrypted text span
        Spannable decryptedContent;
        // Held in an array so the anonymous tag handler can clear the flag.
        final boolean[] valid = {true};

        HtmlToSpannedConverter converter = new HtmlToSpannedConverter();
        converter.setDecryptMode(true);
        try {
            decryptedContent = (Spannable) converter.convert(enml, new HtmlToSpannedConverter.TagHandler() {
                @Override
                public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack stack) throws SAXException {
                    // Each en-media tag adds a DraftResource whose uri is built from the
                    // fragment's account, binding state, note guid and the tag's hash, so fragment
                    // must be non-null here.
                    if ("en-media".equalsIgnoreCase(tag) && parser != null) {
                        String hash = parser.getAttributeValue(null, "hash").trim();
                        String type = parser.getAttributeValue(null, "type").trim();
                        Uri source = ProviderUris.ResourceUris.noteResourceUri(
                            fragment.getAccount().getUserId(),
                            fragment.isBoundToNote(),
                            fragment.getNoteGuid(),
                            hash);
                        DraftResource resource = new DraftResource(source, hash.getBytes(), type);
                        if (draftResources == null) {
                            draftResources = new ArrayList<DraftResource>();
                        }
                        draftResources.add(resource);
                    }
                    // An unsupported tag only marks the content invalid; conversion continues, and
                    // the flag is checked after it ends.
                    if (TableViewGroup.unsupportedTags.containsKey(tag)) {
                        valid[0] = false;
                    }
                }
            });
        } catch (Throwable t) {
            // Any throwable from the converter or the handler lands here and counts as invalid
            // content; this includes the NullPointerException from trim when a hash or type
            // attribute is absent.
            log.logError("", t);
            valid[0] = false;
            decryptedContent = null;
        }

        if (!valid[0]) {
            ToastUtils.showToastWithGravity(R.string.unsupport_cell_toast, Toast.LENGTH_LONG, Gravity.CENTER);
            AnalyticsTracker.trackEvent("internal_android", "cannot_decrypt_complex_format", "", 0L);
            return;
        }
        EvernoteEditText editText = rvg.getEditText();

        // switch content
        Editable editable = editText.getEditableText();
        // Only the first encrypted span found in start..end is replaced; if none is found, the
        // text is left unchanged.
        EvernoteEncryptedTextSpan[] encSpans = editable.getSpans(start, end, EvernoteEncryptedTextSpan.class);
        if (encSpans == null || encSpans.length == 0) {
            log.logError("we could not find the span", null);
            return;
        }
        // remove text change listener
        TextWatcher watcher = rvg.getFactory().getTextWatcher();
        if (watcher != null) {
            editText.removeTextChangedListener(watcher);
        }

        // remove the encrypted span and its clickable spans
        editable.removeSpan(encSpans[0]);
        ClickableSpan[] nameSpans = editable.getSpans(start, end, ClickableSpan.class);
        if (nameSpans != null && nameSpans.length > 0) {
            for (ClickableSpan nameSpan : nameSpans) {
                editable.removeSpan(nameSpan);
            }
        }

        // remove read only span
        EvernoteReadOnlySpan[] oldReadOnlySpans = editable.getSpans(end, end + 1, EvernoteReadOnlySpan.class);
        if (oldReadOnlySpans != null && oldReadOnlySpans.length > 0) {
            for (EvernoteReadOnlySpan oldReadOnlySpan : oldReadOnlySpans) {
                editable.removeSpan(oldReadOnlySpan);
            }
        }

        // mark size spans as part of the encrypted span
        EvernoteRelativeSizeSpan[] sizeSpans = decryptedContent.getSpans(0, decryptedContent.length(), EvernoteRelativeSizeSpan.class);
        if (sizeSpans != null && sizeSpans.length > 0) {
            for (EvernoteRelativeSizeSpan sizeSpan : sizeSpans) {
                sizeSpan.mPartOfEncryptedSpan = true;
            }
        }

        // add imagespan, decrypted span and read only span, and input string to replace
        ((SpannableStringBuilder) decryptedContent).insert(0, " ");
        editable.replace(start, end + 1, decryptedContent);
        EvernoteImageSpan new_imgSpan = new EvernoteImageSpan(R.drawable.text_encryption_indicator_unlock);
        editable.setSpan(new_imgSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        EvernoteReadOnlySpan new_readOnlySpan = new EvernoteReadOnlySpan();
        editable.setSpan(new_readOnlySpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The decrypted span keeps the encrypted text, cipher, cipher length and hint of the span
        // it replaces, so the content can be encrypted again.
        EvernoteDecryptedTextSpan decSpan = new EvernoteDecryptedTextSpan(encSpans[0].mEncryptedText, encSpans[0].mCipher,
            encSpans[0].mCipherLen, encSpans[0].mHint);
        editable.setSpan(decSpan, start + 1, start + decryptedContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        editable.setSpan(new BackgroundColorSpan(EvernoteDecryptedTextSpan.BACKGROUND_COLOR), start + 1,
            start + decryptedContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        EvernoteReadOnlySpan readOnlySpan = new EvernoteReadOnlySpan();
        editable.setSpan(readOnlySpan, start + 1, start + decryptedContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // add back text change listener
        if (watcher != null) {
            editText.addTextChangedListener(watcher);
        }
        editText.setInputType(editText.getInputType() ^ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    }

    /**
     * Reads back what saveState wrote; missing ink indices read as 0 through Bundle.getInt. The
     * main list is restored with focus restoration on. The covered rvgs are rebuilt with the
     * resource factory, and the ink editor restarts only when at least one was rebuilt and
     * inkStartIndex is not -1.
     */
    public void restoreState(Bundle bundle) {

        hintText = bundle.getString("SI_TEXT_HINT");
        inkClickIndex = bundle.getInt("SI_RVG_UNDER_INK_CLICK_RVG");
        inkStartIndex = bundle.getInt("SI_RVG_UNDER_INK_START_RVG");
        restoreRvgs(bundle.getParcelableArrayList("SI_RVG_LIST"), true);

        if (bundle.containsKey("SI_RVG_UNDER_INK_RVG_BLOCK")) {
            List<Parcelable> rvgUnderInk = bundle.getParcelableArrayList("SI_RVG_UNDER_INK_RVG_BLOCK");
            inRestore = true;
            if (rvgUnderInk != null && !rvgUnderInk.isEmpty()) {
                ResourceViewFactory resourceFactory = (ResourceViewFactory) viewRegistry.getHost("ResourceViewGroup");
                underInkRvgs = new ArrayList<RichTextViewGroup>();
                for (Parcelable parcelable : rvgUnderInk) {
                    RVGSavedInstance parcel = (RVGSavedInstance) parcelable;
                    ResourceViewGroup rvg;
                    // A view that fails to restore is logged, reported and left out of
                    // underInkRvgs.
                    try {
                        rvg = resourceFactory.restoreResourceView(context, parcel);
                        underInkRvgs.add(rvg);
                    } catch (Exception e) {
                        log.logError("createAndAddRichViewGroup()::", e);
                        ErrorReporter.report(e);
                    }
                }
                if (!underInkRvgs.isEmpty() && inkStartIndex != -1) {
                    startInkEditor(underInkRvgs, true);
                }
            }
        }
    }

    /**
     * Appends to focussedRvg when it exists and its hasFocus is true. Otherwise the last child, or
     * a new rvg after it, becomes focussed first. Returns whether an rvg received the text.
     */
    public boolean appendText(String text) {
        if (focussedRvg == null || !focussedRvg.hasFocus()) {
            setFocussedRvg(getOrCreateLastRvg());
        }

        if (focussedRvg != null) {
            focussedRvg.getEditText().append(text);
            return true;
        }
        return false;
    }

    /**
     * Writes the hint, one saved instance per child whose tag holds an rvg, the two ink indices
     * and, when present, the covered rvgs. Removing resourceRvg first keeps it out of SI_RVG_LIST.
     */
    public void saveState(Bundle bundle) {
        if (resourceRvg != null) {
            container.removeView(resourceRvg.getRootView());
        }

        bundle.putString("SI_TEXT_HINT", hintText);
        ArrayList<Parcelable> savedStates = new ArrayList<Parcelable>();
        int rvgCount = container.getChildCount();
        for (int index = 0; index < rvgCount; index++) {
            View childView = container.getChildAt(index);
            if (childView == null) {
                continue;
            }
            RichTextViewGroup rvg = (RichTextViewGroup) childView.getTag();
            if (rvg != null) {
                savedStates.add(rvg.saveState());
            }
        }

        bundle.putParcelableArrayList("SI_RVG_LIST", savedStates);
        bundle.putInt("SI_RVG_UNDER_INK_CLICK_RVG", inkClickIndex);
        bundle.putInt("SI_RVG_UNDER_INK_START_RVG", inkStartIndex);

        if (underInkRvgs != null) {
            ArrayList<Parcelable> savedRvgs = new ArrayList<Parcelable>();
            for (RichTextViewGroup rvg : underInkRvgs) {
                savedRvgs.add(rvg.saveState());
            }
            bundle.putParcelableArrayList("SI_RVG_UNDER_INK_RVG_BLOCK", savedRvgs);
        }
    }

    /**
     * Rebuilds an rvg of saved.mViewType at pIndex; an index past the child count returns null. If
     * restoreView throws, an empty view of the same type is created and added instead (addView
     * treats -1 as append), so the child keeps its place but loses its saved content.
     */
    protected RichTextViewGroup createRvgFromSaved(RVGSavedInstance saved, int pIndex) {
        RichTextViewGroup rvg = null;

        if (pIndex > container.getChildCount()) {
            return null;
        }

        try {
            rvg = viewRegistry.getHost(saved.mViewType).restoreView(context, saved, pIndex);
        } catch (Exception e) {
            log.logError("createAndAddRichViewGroup()::", e);
            ErrorReporter.report(e);
            rvg = viewRegistry.getHost(saved.mViewType).createView(context);
            container.addView(rvg.getRootView(), pIndex);
        }
        return rvg;
    }

    /**
     * Makes the rvg of the focused child the focused rvg.
     */
    protected void updateFocusedRvg() {
        // Root views hold their rvg in the tag; a tag that is not an rvg leaves focussedRvg
        // unchanged.
        View focused = this.getFocusedChild();
        if (focused != null) {
            Object tag = focused.getTag();
            if (null != tag && focussedRvg != focused && tag instanceof RichTextViewGroup) {
                RichTextViewGroup rtvg = (RichTextViewGroup) tag;
                setFocussedRvg(rtvg);
            }
        }
    }

    /**
     * Adds a new rvg at the top and focuses it.
     *
     * @param showKeyboard
     */
    protected void addNewRvg(boolean showKeyboard) {

        // The new rvg goes at index 0, above any existing children, and gets the note hint. Focus
        // and the keyboard follow after 1000 ms, only when asked for and only while the container
        // is visible.
        setFocussedRvg(createRvg(viewRegistry.getActiveHost(), 0, null));
        focussedRvg.getEditText().setHint(hintText);
        if (showKeyboard && container.getVisibility() == View.VISIBLE) {
            focussedRvg.release();
            requestFocusDelayed(focussedRvg.getEditText(), 1000);
        }
    }

    public void insertResource(String hash, String mime) {
        doInsertResource(hash, mime);
    }

    /**
     * Passes the given rvg to duplicateView with the active factory and focusses the rvg it
     * returns. When that rvg's hasFocus is true and it has text, the caret goes to the end. The
     * note is then marked changed and dirty, which flushes the watcher, and the hints are updated.
     */
    public void removeRvg(RichTextViewGroup rvg) {
        log.logDebug("removeRichViewGroup()::", null);
        if (rvg == null) {
            return;
        }

        RichTextViewGroup changedTmp = rvg;

        setFocussedRvg(changedTmp.duplicateView(context, container, viewRegistry.getActiveHost()));

        focussedRvg.release();
        if (focussedRvg.hasFocus()) {
            int end = focussedRvg.getEditText().getEditableText().length();

            if (end > 0) {
                focussedRvg.getEditText().setSelection(end);
            }
        }

        setChanged(false, true);
        updateHints();
    }

    /**
     * Empties the note: the draft's resources go with its content; subclasses empty their own
     * views.
     */
    public void clearContent() {
        draftResources = null;
    }

    /**
     * Hides the toolbar buttons and clears the changed flag that consumeChanged reports.
     */
    public void resetChanged() {
        formatBar.hideToolbarButtons();
        log.logDebug("RichTextComposer.reset() :: mIsChanged set to false", null);
        changed = false;
    }

    /**
     * Adds the listener on the main thread; a null listener is ignored.
     */
    @UiThread
    public void addChangeListener(final ChangeListener changeListener) {
        BackgroundRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                new Thread() {
                    @Override
                    public void run() {

                    }
                }.start();
                if (changeListener != null) {
                    changeListeners.add(changeListener);
                }
            }
        });
    }

    /**
     * Switches only the DISAPPEARING and CHANGE_DISAPPEARING types on the transition installed in
     * the constructor; the other types stay disabled.
     */
    public void setLayoutTransitionsEnabled(boolean enabled) {
        LayoutTransition container_transition = container.getLayoutTransition();
        if (enabled) {
            container_transition.enableTransitionType(LayoutTransition.DISAPPEARING);
            container_transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        } else {
            container_transition.disableTransitionType(LayoutTransition.DISAPPEARING);
            container_transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        }
        container.setLayoutTransition(container_transition);
    }

    /**
     * Returns the rvg of the following child, or null when current is the last child.
     */
    protected RichTextViewGroup getNextRvg(RichTextViewGroup current) {
        int index = container.indexOfChild(current.getRootView());
        if (++index < container.getChildCount()) {
            return (RichTextViewGroup) container.getChildAt(index).getTag();
        } else {
            return null;
        }
    }

    /**
     * Scrolls to the ink editor only while it is open and visible. The check is repeated inside
     * the posted runnable because the editor may close before the runnable runs.
     */
    protected void scheduleScroll(final boolean smoothScroll) {

        if (inkEditorOpen && inkEditorContainer.getVisibility() == View.VISIBLE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (inkEditorOpen && inkEditorContainer.getVisibility() == View.VISIBLE) {
                        inkEditorContainer.requestLayout();
                        scrollViewToTop(inkEditorContainer, smoothScroll);
                    }
                }
            });
        }
    }

    /**
     * Makes sure at least one child exists, then returns the last child's rvg when its hasFocus is
     * true; otherwise a new rvg from the active factory is appended after it. Example: for
     * children text and resource, where the resource's hasFocus is false, a new rvg is created at
     * index 2.
     */
    protected RichTextViewGroup getOrCreateLastRvg() {
        int i;
        RichTextViewGroup rvg;
        ensureRvgExists();
        i = container.getChildCount() - 1;
        rvg = (RichTextViewGroup) container.getChildAt(i).getTag();
        if (!rvg.hasFocus()) {
            rvg = createRvg(viewRegistry.getActiveHost(), ++i, null);
        }

        return rvg;
    }

    /**
     * Returns the result of scrollToView, or 0 when there is no scroll view, the view is not
     * visible, or the scroll throws.
     */
    public int scrollViewToTop(final View view, final boolean smoothScroll) {
        try {
            if (scrollView != null && view.getVisibility() == View.VISIBLE) {
                return scrollView.scrollToView(view, smoothScroll);
            }

        } catch (Exception e) {
            log.logError("scrollViewToTop", e);
        }

        return 0;
    }

    /**
     * An empty container gets one rvg at the top, together with a keyboard request.
     */
    protected void ensureRvgExists() {
        if (container.getChildCount() == 0) {
            addNewRvg(true);
        }
    }

    /**
     * When isDirty is true, updateChangedFlags receives false and the watcher's changes are
     * flushed. changed always becomes true. changedFlag becomes true only for a business-note
     * fragment when isBusinessNote is true and isDirty is false; for example, removeRvg passes
     * false and true, which flushes and clears changedFlag.
     */
    protected void setChanged(boolean isBusinessNote, boolean isDirty) {
        if (richTextWatcher != null) {

            ((NewNoteFragment.AttachmentHelper) richTextWatcher).updateChangedFlags(isBusinessNote, !isDirty);
            if (isDirty) {
                ((NewNoteFragment.AttachmentHelper) richTextWatcher).flushChanges();
            }
        }
        log.logDebug("RichTextComposer.setChanged() :: mIsChanged set to true", null);
        changed = true;
        this.changedFlag.set(fragment != null && fragment.isBusinessNote() && isBusinessNote && !isDirty);
    }

    /**
     * Walks up the parents to the nearest StretchScrollView. When there is none, the walk reaches
     * the window root, whose parent is not a View; the failed cast is swallowed and the result is
     * null.
     */
    protected StretchScrollView findScrollView() {
        StretchScrollView sv = null;
        try {
            View parent = (View) container.getParent();

            while (parent != null) {
                if (parent instanceof StretchScrollView) {
                    sv = (StretchScrollView) parent;
                    break;
                }
                parent = (View) parent.getParent();
            }
        } catch (Exception e) {
            // ignore
        }
        return sv;
    }

    /**
     * Opens the ink editor over the given resource rvgs. Storage is migrated and the keyboard
     * hidden first. Then the hidden ink container is prepared and each rvg is keyed by its
     * attachment uri. Finally the ink fragment is placed and the container is inserted at
     * inkStartIndex.
     */
    protected void startInkEditor(List<RichTextViewGroup> speedyList, boolean restored) {
        log.logDebug("startInkEditor", null);
        // migrate storage
        StorageMigrationJob.ensureMigrated();

        // hide keyboard
        closeKeyboard();

        ensureInkEditorContainer();
        // map resource uris to rvgs
        if (inkRvgMap == null) {
            inkRvgMap = new HashMap<Uri, RichTextViewGroup>();
        } else {
            inkRvgMap.clear();
        }

        // Every rvg in the list must be a ResourceViewGroup, or the cast throws.
        for (RichTextViewGroup rvg : speedyList) {
            ResourceViewGroup copy;
            copy = (ResourceViewGroup) rvg;

            inkRvgMap.put(copy.attachment.getUri(), rvg);
        }

        // The container is detached first because addView throws when a child already has a
        // parent.
        container.removeView(inkEditorContainer);
        if (scrollView == null) {
            scrollView = findScrollView();
        }
        beginTransition("InkEditor");
        // The fragment goes into R.id.ink_editor, the id that ensureInkEditorContainer gives to
        // inkEditorContainer.
        activity.getSupportFragmentManager()
            .beginTransaction().replace(R.id.ink_editor, new ENInkControlFragment()).commit();
        container.addView(inkEditorContainer, inkStartIndex);
        inkEditorOpen = true;
        log.logDebug("ink is open+++++++++++++++++++", null);

    }

    /**
     * Focusses the last child's rvg, or creates an rvg when the container is empty; exceptions are
     * logged and reported.
     */
    public void focusLastRvg() {
        try {
            int count;
            count = container.getChildCount();
            if (count == 0) {
                ensureRvgExists();
            } else {
                setFocussedRvg((RichTextViewGroup) container.getChildAt(count - 1).getTag());
            }

        } catch (Exception e) {
            log.logError("focusLastRVG()", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Moves typing to just above rvg. The previous child is reused, with the caret at its end,
     * when its hasFocus is true; otherwise a new rvg is inserted at rvg's own index, which pushes
     * rvg down. A first child always gets a new rvg above it, and focus follows after 200 ms.
     */
    public void startTypingAbove(RichTextViewGroup rvg) {
        log.logDebug("startTypingAbove", null);
        try {
            RichTextViewGroup addedRvg = null;
            int childIndex = container.indexOfChild(rvg.getRootView());

            if (childIndex > 0) {
                addedRvg = (RichTextViewGroup) container.getChildAt(childIndex - 1).getTag();
                if (addedRvg.hasFocus()) {
                    addedRvg.release();
                    int len = addedRvg.getEditText().getText().length();
                    addedRvg.getEditText().setSelection(len);
                } else {
                    addedRvg = null;
                }
            }

            if (addedRvg == null) {
                addedRvg = createRvg(viewRegistry.getActiveHost(), childIndex, null);
            }

            addedRvg.release();
            requestFocusDelayed(addedRvg.getEditText(), 200);

        } catch (Exception e) {
            log.logError("startTypingAbove()", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Writes a run of list children starting at listStartIndex as nested ol or ul markup and
     * returns the index of the first child it did not consume. The run ends at a child of the
     * other list type, at a non-list child, or at one indented below the starting level. A deeper
     * item recurses, and the caller resumes from the returned index.
     */
    protected int appendListItems(int listStartIndex, StringBuilder sb, boolean reset) {
        RichTextViewGroup rvg;
        boolean isListTypeUL = false;
        boolean isListTypeOL = false;
        boolean isListItemOpen = false;
        int indentStart = 0;
        int index = listStartIndex;
        int childCount = container.getChildCount();

        for (; index < childCount; index++) {
            View view = container.getChildAt(index);
            if (view == null) {
                continue;
            }
            rvg = (RichTextViewGroup) view.getTag();
            if (rvg == null) {
                continue;
            }

            // The first child fixes the list type and the base indent. reset forces the base to 0;
            // recursive calls pass false, so their base is the first item's own indent.
            if (listStartIndex == index) {
                if ("NumBulletViewGroup".equals(rvg.getViewType())) {
                    app.text.ValueTextHelper.appendThree(sb, "<", "ol", ">");
                    isListTypeOL = true;
                } else if ("BulletViewGroup".equals(rvg.getViewType())) {
                    app.text.ValueTextHelper.appendThree(sb, "<", "ul", ">");
                    isListTypeUL = true;
                }
                indentStart = reset ? 0 : ((BulletViewGroup) rvg).getIndentLevel();
            }

            if ((isListTypeOL &&     //ol list
                "NumBulletViewGroup".equals(rvg.getViewType()))
                ||
                (isListTypeUL &&   // ul list
                    "BulletViewGroup".equals(rvg.getViewType()))) {
                int indentCurrent = ((BulletViewGroup) rvg).getIndentLevel();

                String nestedListType = isListTypeOL ? "ol" : "ul";
                // Example with indents 0, 0, 1, 1, 0: the first two become items, and the third
                // recurses, writing a list of the third and fourth children inside the still open
                // second item and returning 4. The fifth then closes the second item and opens its
                // own.
                if (indentCurrent > indentStart) {
                    // A jump of more than one level adds levelDiff wrapper lists, each holding an
                    // item styled with no bullet. Example: indent 0 followed by indent 2 adds one
                    // wrapper around the nested list.
                    int levelDiff = indentCurrent - indentStart - 1;

                    // List is nested, open up necessary tags
                    for (int i = 0; i < levelDiff; i++) {
                        sb.append("<");
                        sb.append(nestedListType);
                        app.text.SqlTextHelper.appendFour(sb, ">", "<", "li",
                            " style=\"list-style-type: none;\"");
                        sb.append(">");
                    }

                    index = appendListItems(index, sb, false);

                    for (int i = 0; i < levelDiff; i++) {
                        app.text.SqlTextHelper.appendFour(sb, "</", "li", ">", "</");
                        sb.append(nestedListType);
                        sb.append(">");
                    }

                    // Steps back one so that the loop's increment lands on the index the recursion
                    // returned.
                    index--;       // will be incremented by for loop
                } else if (indentCurrent >= indentStart) {
                    // An item is closed only when the next sibling item starts, so a nested list
                    // written in between ends up inside it.
                    if (isListItemOpen) {
                        app.text.ValueTextHelper.appendThree(sb, "</", "li", ">");
                    }
                    app.text.ValueTextHelper.appendThree(sb, "<", "li", ">");
                    rvg.appendDebugInfo(false, sb);

                    isListItemOpen = true;
                } else {
                    // unindented above the initial start of the list
                    break;
                }
            } else {
                break;
            }
        }

        // Closes the last open item and then the list opened for the first child.
        if (isListItemOpen) {
            app.text.ValueTextHelper.appendThree(sb, "</", "li", ">");
        }

        if (isListTypeUL) {
            app.text.ValueTextHelper.appendThree(sb, "</", "ul", ">");
        } else if (isListTypeOL) {
            app.text.ValueTextHelper.appendThree(sb, "</", "ol", ">");
        }

        return index;
    }

    /**
     * Writes the note into temp files named from one timestamp: the enml file always, and the ydoc
     * and cydoc files only when exportInk is true. writeEnml receives null for the writers of
     * files that were not created. The finally block closes every opened writer on each path. A
     * file that cannot be resolved throws IOException before any writing starts.
     */
    public synchronized DraftSource exportEnml(boolean exportInk) throws IOException {

        long timestamp = System.currentTimeMillis();
        File enml = createTempFile(timestamp, "enml");
        File ydoc = null;
        File cydoc = null;
        if (exportInk) {
            ydoc = createTempFile(timestamp, "ydoc");
            cydoc = createTempFile(timestamp, "cydoc");
        }

        BufferedWriter enmlWriter = null, ydocWriter = null, cydocWriter = null;
        try {
            enmlWriter = new BufferedWriter(new FileWriter(enml));
            if (exportInk && null != ydoc) {
                ydocWriter = new BufferedWriter(new FileWriter(ydoc));
            }
            if (null != cydoc) {
                cydocWriter = new BufferedWriter(new FileWriter(cydoc));
            }
            writeEnml(enmlWriter, ydocWriter, cydocWriter);
            enmlWriter.close();
            if (ydocWriter != null) {
                ydocWriter.close();
            }
            if (cydocWriter != null) {
                cydocWriter.close();
            }

            // Ink files that were not created give null uris in the returned DraftSource.
            return new DraftSource(
                Uri.fromFile(enml),
                null == ydoc ? null : Uri.fromFile(ydoc),
                null == cydoc ? null : Uri.fromFile(cydoc));
        } finally {
            if (enmlWriter != null) {
                enmlWriter.close();
            }
            if (ydocWriter != null) {
                ydocWriter.close();
            }
            if (cydocWriter != null) {
                cydocWriter.close();
            }
        }
    }

    /**
     * Ends any composing text in focussedRvg when its hasFocus is true; otherwise it returns
     * without touching input. Once an edit text has been reached, its input is reset through the
     * keyboard helper and an empty batch edit is run, even if clearing failed.
     */
    public void stopInputFromKeyboard() {
        EvernoteEditText editText = null;
        try {
            if (focussedRvg == null || !focussedRvg.hasFocus()) {
                log.logDebug("stopInputFromKeyboard()::text not focused: return", null);
                return;
            }

            editText = focussedRvg.getEditText();
            editText.clearComposingText();
        } catch (Exception e) {
            log.logError("stopInputFromKeyboard()", e);
            ErrorReporter.report(e);
        } finally {
            if (editText != null) {
                try {
                    keyboardHelper.resetInput(editText);
                    editText.beginBatchEdit();
                    editText.endBatchEdit();
                } catch (Exception e) {
                    log.logError("stopInputFromKeyboard()", e);
                    ErrorReporter.report(e);
                }
            }
        }
    }

    /**
     * Posted to the main handler. reset true applies paddingSide to the left and right, false sets
     * them to zero, and top and bottom keep their values.
     */
    protected void applyPadding(final boolean reset) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int pad = reset ? paddingSide : 0;
                container.setPadding(pad, container.getPaddingTop(), pad, container.getPaddingBottom());
            }
        });
    }

    protected void updateHints() {
        int numChildren = container.getChildCount();
        if (numChildren <= 0) {
            return;
        }
        RichTextViewGroup view = (RichTextViewGroup) container.getChildAt(0).getTag();

        if (view != null && view.hasFocus()) { // first box
            EvernoteEditText text = view.getEditText();
            if (text != null) {
                if (numChildren == 1 && "EditTextViewGroup".equals(view.getViewType())) {
                    if (TextUtils.isEmpty(text.getHint())) {
                        text.setHint(hintText);
                    }
                } else if (numChildren == 1 && "ToDoViewGroup".equals(view.getViewType())) {
                    if (TextUtils.isEmpty(text.getHint())) {
                        text.setHint(todoHintText);
                    }
                } else {
                    text.setHint("");
                }
            }
        } else {
            for (int i = 0; i < numChildren; i++) {
                View child = container.getChildAt(i);
                RichTextViewGroup rvgChild = (RichTextViewGroup) child.getTag();
                if (rvgChild != null && "EditTextViewGroup".equals(rvgChild.getViewType())) {
                    rvgChild.getEditText().setHint("");
                }
            }
        }
    }

    /**
     * Stores the side padding and applies it at once, unless the ink editor is open.
     */
    public void setHorizontalPadding(int padding) {
        paddingSide = padding;
        if (!inkEditorOpen) {
            applyPadding(true);
        }
    }

    /**
     * Focuses editText and shows the keyboard on the main thread, skipping this if the ink editor
     * is open or the container is hidden when the runnable runs. A delay of 0 posts at once; a
     * longer delay also checks that the rvg in the editText's tag is still a child. The back
     * listener is set right away in both cases.
     */
    protected void requestFocusDelayed(final EvernoteEditText editText, final int delay) {
        if (editText == null) {
            return;
        }
        if (delay == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!inkEditorOpen && container.getVisibility() == View.VISIBLE) {
                        editText.requestFocus();
                        updateFocusedRvg();
                        keyboardHelper.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (inkEditorOpen || container.getVisibility() != View.VISIBLE) {
                            return;
                        }

                        RichTextViewGroup rvg = (RichTextViewGroup) editText.getTag();
                        if (rvg == null || container.indexOfChild(rvg.getRootView()) == -1) {
                            return;
                        }

                        log.logDebug("getKeyboardUp::delay=" + delay
                                + "::mIsInkEditorOpen=" + inkEditorOpen, null);
                        editText.requestFocus();
                        updateFocusedRvg();
                        keyboardHelper.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        log.logError(e, null);
                    }
                }
            }, delay);
        }
        editText.setBackListeningInterface(formatBar);
    }

    /**
     * Fills neighbours[0] with the previous rvg and neighbours[1] with the next one, null at
     * either end; the array needs at least two slots.
     */
    public void getNeighbours(RichTextViewGroup current, RichTextViewGroup[] neighbours) {
        int index = container.indexOfChild(current.getRootView());
        if (index > 0) {
            neighbours[0] = (RichTextViewGroup) container.getChildAt(index - 1).getTag();
        } else {
            neighbours[0] = null;
        }
        if (index < container.getChildCount() - 1) {
            neighbours[1] = (RichTextViewGroup) container.getChildAt(index + 1).getTag();
        } else {
            neighbours[1] = null;
        }
    }

    public ToolbarManager getFormattingBar() {
        return formatBar;
    }

    public int indexOfRvg(RichTextViewGroup rvg) {
        return container.indexOfChild(rvg.getRootView());
    }

    /**
     * Out-of-range indices return null instead of throwing.
     */
    public RichTextViewGroup getRvgAt(int idx) {
        RichTextViewGroup rvg;
        if (idx < 0 || idx >= container.getChildCount()) {
            rvg = null;
        } else {
            rvg = (RichTextViewGroup) container.getChildAt(idx).getTag();
        }
        return rvg;
    }

    /**
     * Uses the parent's window token, so the composer must be attached to a parent.
     */
    protected void closeKeyboard() {
        log.logDebug("hideSoftInputFromWindow keyboard", null);
        keyboardHelper.hideSoftInput(((View) getParent()).getWindowToken(), 0);
    }

    /**
     * Creates the frame once, with the ink_editor id, full width and minHeight, and hides it on
     * every call, so startInkEditor inserts it hidden.
     */
    protected void ensureInkEditorContainer() {

        if (inkEditorContainer == null) {
            inkEditorContainer = new FrameLayout(context);
            inkEditorContainer.setId(R.id.ink_editor);
            inkEditorContainer.setPadding(0, 0, 0, 0);
            inkEditorContainer.setFocusable(true);
            inkEditorContainer.setFocusableInTouchMode(true);

            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, minHeight);
            lp.gravity = Gravity.CENTER;
            inkEditorContainer.setLayoutParams(lp);
        }
        inkEditorContainer.setVisibility(GONE);
    }

    /**
     * Applies the formats that are active in the formatting bar to a text rvg.
     */
    protected void applyActiveFormats(RichTextViewGroup rvg) {
        // Only rvgs whose hasFocus is true are styled. Activated bold, italic and underline
        // buttons map to ids 1, 2 and 3 in that order. Example: with bold and underline on,
        // applyStyle gets 1 and 3; with none on, it is not called.
        if (!rvg.hasFocus()) {
            return;
        }
        int[] formats = new int[3];
        int count = 0;
        if (formatBar.boldButton.isActivated()) {
            formats[count++] = 1;
        }
        if (formatBar.italicButton.isActivated()) {
            formats[count++] = 2;
        }
        if (formatBar.underlineButton.isActivated()) {
            formats[count++] = 3;
        }
        if (count == 0) {
            return;
        }
        int[] activeFormats = new int[count];
        System.arraycopy(formats, 0, activeFormats, 0, count);
        rvg.applyStyle(rvgTypes, activeFormats);
    }

    /**
     * Replaces all children with views rebuilt from list and places focus; a null or empty list
     * changes nothing. With restoreFocus and no ink start index, a runnable 200 ms later focuses
     * the rvg saved with focus, or else the first rvg whose hasFocus is true. That runnable then
     * clears focusPending and notifies restoreLock. On every other path the flag is cleared and
     * waiters are notified before returning.
     */
    protected void restoreRvgs(List<Parcelable> list, boolean restoreFocus) {
        inRestore = true;
        if (list != null && list.size() > 0) {
            container.removeAllViews();
            focusPending = true;
            EvernoteEditText editText = null;
            int selectStart = -1;
            RichTextViewGroup focused = null;
            RichTextViewGroup firstText = null;
            RichTextViewGroup rvg = null;
            boolean keyboardBlocked = false;
            for (Parcelable parcelable : list) {
                RVGSavedInstance saved = (RVGSavedInstance) parcelable;
                rvg = createRvgFromSaved(saved, -1);
                // A restored rvg whose isAttached is true suppresses the keyboard request on the
                // path without focus restoration.
                if (rvg.isAttached()) {
                    keyboardBlocked = true;
                }
                // Records the first rvg whose hasFocus is true and the one saved with focus, plus
                // its selection when it was saved as an edit-text instance.
                if (rvg.hasFocus()) {
                    if (firstText == null) {
                        firstText = rvg;
                    }
                    if (saved.mHasFocus) {
                        if (parcelable instanceof EditTextViewGroup.EditTextRVGSavedInstance) {
                            selectStart = ((EditTextViewGroup.EditTextRVGSavedInstance) parcelable).mSelectStart;
                        }
                        focused = rvg;
                    }
                }
            }
            // true when the delayed focus runnable will release waiters on restoreLock
            boolean notifyLater;
            if (restoreFocus) {
                if (inkStartIndex < 0) {
                    if (focused != null) {
                        editText = focused.getEditText();
                    } else if (firstText != null) {
                        editText = firstText.getEditText();
                    }
                    if (editText != null) {
                        final EvernoteEditText target = editText;
                        final int selection = selectStart;
                        editText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                target.requestFocus();
                                // -1 means no selection was saved, so the caret goes to the end of
                                // the text.
                                if (selection == -1) {
                                    target.setSelection(target.getText().length());
                                } else {
                                    // A saved selection beyond the current text makes setSelection
                                    // throw; the error is logged and the focus stays.
                                    try {
                                        target.setSelection(selection);
                                    } catch (Throwable t) {
                                        log.logError("", t);
                                    }
                                }
                                // Releases PendingTextThread and whenRestored waiters before their
                                // 500 ms timeout.
                                focusPending = false;
                                synchronized (restoreLock) {
                                    restoreLock.notifyAll();
                                }
                            }
                        }, 200L);
                        notifyLater = true;
                    } else {
                        notifyLater = false;
                    }
                } else {
                    notifyLater = false;
                }
            } else {
                // Without focus restoration, the first child is focused at 0 when its hasFocus is
                // true, with a delayed keyboard request unless it is blocked; otherwise the last
                // child, or a new rvg after it, is taken.
                rvg = (RichTextViewGroup) container.getChildAt(0).getTag();
                if (!rvg.hasFocus()) {
                    rvg = getOrCreateLastRvg();
                } else {
                    EvernoteEditText firstEditText = rvg.getEditText();
                    firstEditText.requestFocus();
                    firstEditText.setSelection(0);
                    if (!keyboardBlocked) {
                        requestFocusDelayed(firstEditText, 200);
                    }
                }
                notifyLater = false;
            }
            inRestore = false;
            // Focus state is set, with isFromRestore true, on the last restored rvg or on the rvg
            // chosen just above.
            setRvgFocusState(rvg, true);
            // renumberAll runs over the whole container once every child is in place.
            NumBulletViewGroup.renumberAll(container);
            if (!notifyLater) {
                focusPending = false;
                synchronized (restoreLock) {
                    restoreLock.notifyAll();
                }
            }
        }
    }

    /** Puts the attachment in on the main thread, once a pending restore has placed focus or 500 ms have passed. */
    public io.reactivex.Completable attachWhenReady(final Attachment attachment, final String[] names, final String[] data) {
        return whenRestored().andThen(createAttachmentTask(attachment, names, data));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (inkEditorOpen) {
            formatBar.refreshToolbarLayout();
        }
        int childCount = container.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childView = container.getChildAt(index);
            if (childView != null) {
                RichTextViewGroup rvg = (RichTextViewGroup) childView.getTag();
                if (rvg != null && rvg instanceof ResourceViewGroup) {
                    ((ResourceViewGroup) rvg).refreshLayout();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state passed in by the framework is ignored; the composer's state goes through
        // saveState and restoreState with a Bundle instead.
        super.onRestoreInstanceState(null);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Returning null means the framework stores nothing for this view.
        super.onSaveInstanceState();
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change scrolls to the ink editor again, without animation, when the editor is
        // open.
        scheduleScroll(false);
    }

    /**
     * Creates the resource rvg once, focusable and at minHeight, and moves its root to the end of
     * the container on every call. The root is removed first so addView does not throw because of
     * an existing parent.
     */
    protected void addResourceRvg() {
        if (resourceRvg == null) {
            resourceRvg = viewRegistry.getHost("ResourceViewGroup").createView(context);
            View rootView = resourceRvg.getRootView();
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, minHeight);
            lp.gravity = Gravity.CENTER;
            rootView.setLayoutParams(lp);
        }
        if (resourceRvg.getRootView().getParent() != null) {
            container.removeView(resourceRvg.getRootView());
        }
        container.addView(resourceRvg.getRootView());
    }

    /**
     * While a restore is placing focus, the text is applied by a PendingTextThread after the lock
     * is released or 500 ms pass; otherwise applyText runs at once on the calling thread.
     */
    public void applyTextWhenReady(String text) {
        if (focusPending) {
            new PendingTextThread(this, text).start();
            return;
        }
        applyText(text);
    }

    public boolean isInkEditorOpen() {
        return inkEditorOpen;
    }

    /**
     * Returns true once per setting of changedFlag and clears it atomically, so two callers cannot
     * both see true.
     */
    public boolean consumeFocusRequest() {
        return changedFlag.compareAndSet(true, false);
    }

    /**
     * Reads and clears the flag while holding the object lock, which exportEnml also holds.
     */
    public synchronized boolean consumeChanged() {
        boolean ret = changed;
        if (ret) {
            log.logDebug("RichTextComposer.isChanged() :: mIsChanged set to false", null);
            changed = false;
        }
        return ret;
    }

    /**
     * setRvgFocusState runs even when rvg is already focussed, and receives null when focus is
     * cleared.
     */
    public void setFocussedRvg(RichTextViewGroup rvg) {
        if (focussedRvg != rvg) {
            focussedRvg = rvg;
        }
        setRvgFocusState(focussedRvg, false);
    }

    public void setHint(String hint) {
        this.hintText = hint;
        updateHints();
    }

    public void setRichTextWatcher(SpanClickListener changeListener) {
        richTextWatcher = changeListener;
    }

    public void setSimpleText(CharSequence original) {
        log.logDebug("RichTextComposer.setSimpleText() :: mIsChanged set to false", null);
        changed = false;
    }

    public void setTodoHint(String todoHint) {
        todoHintText = todoHint;
    }

    /**
     * Tracks the add-ink event, then leaves opening the editor to the subclass.
     */
    public final void insertNewInk() {
        log.logDebug("insertNewInk()::mIsInkEditorOpen="
            + inkEditorOpen + " " + ErrorReporter.getCallerInfo(5), null);
        // Track new ink note creation
        AnalyticsTracker.trackEvent("note", "note_editor_action", "add_ink", 0L);
        openInkEditor();
    }

    /**
     * Waits only when a restore is in progress at call time; otherwise the subclass's text task is
     * returned as it is.
     */
    public Completable attachTextWhenReady(final String text) {
        if (focusPending) {
            return whenRestored().andThen(createTextTask(text));
        }

        return createTextTask(text);
    }

    /** Completes on the main thread once a pending restore has placed focus, or 500 ms have passed. */
    private Completable whenRestored() {
        Action action = new Action() {
            @Override
            public void run() throws Exception {
                // focusPending is tested while holding the lock, so a notifyAll sent after the
                // test cannot be missed.
                synchronized (restoreLock) {
                    if (focusPending) {
                        restoreLock.wait(500L);
                    }
                }
            }
        };

        // The wait runs on an io thread so the main thread never blocks; onErrorComplete turns an
        // interrupted wait into completion, and completion is delivered on the main thread.
        return RxJavaPlugins.onAssembly(new CompletableFromAction(action))
            .onErrorComplete()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    public void onBeforeSave() {
    }

    public void onAfterSave() {
    }

    public void onResume() {
    }

    /**
     * Called with isFromRestore true at the end of restoreRvgs, and with false from
     * setFocussedRvg, where rvg may be null.
     */
    protected abstract void setRvgFocusState(RichTextViewGroup rvg, boolean isFromRestore);

    public abstract void removeAttachment(Attachment old);

    protected abstract void doInsertResource(String hash, String mime);

    public abstract boolean replaceAttachment(Attachment old, Attachment newAtt);

    protected abstract View.OnClickListener createClickListener();

    public abstract void reloadContent();

    protected abstract void openInkEditor();

    public abstract void insertAttachment(Attachment attachment);

    public void onDestroyHook() {
    }

    public abstract Attachment findAttachmentByUri(Uri uri);

    public abstract void refreshContent();

    public abstract Attachment findAttachmentByHash(String hash);

    /** The attachment whose file name is exactly fileName, or null. */
    public abstract Attachment findAttachmentByFileName(String fileName);

    public void onFocusGained() {

    }

    protected abstract void beginTransition(String tag);

    /**
     * The second and third writers are the ydoc and cydoc writers from exportEnml; they are null
     * when ink is not exported.
     */
    protected abstract void writeEnml(BufferedWriter stringWriter, BufferedWriter stringWriter1, BufferedWriter cStringWriter) throws IOException;

    public abstract void setInkResult(Editor resultInk, CompletionCallback callback);

    public abstract List<DraftResource> getDraftResources();

    public abstract void fetchDraftResources(AttachmentSaveCallback<List<DraftResource>> callback);

    public abstract String getPlainText();

    public abstract ContentModel getContentModel();

    public abstract boolean isEmpty();

    public abstract boolean hasPendingContent();

    /**
     * attachWhenReady chains this after whenRestored, so it runs on the main thread.
     */
    protected abstract Completable createAttachmentTask(Attachment attachment, String[] names, String[] data);

    /**
     * Invoked on the main thread by PendingTextRunnable, or directly by applyTextWhenReady when no
     * restore is pending.
     */
    protected abstract void applyText(String text);

    public abstract void setRichText(CharSequence text,
        @Nullable Map<String, Attachment> attachment,
        @Nullable DraftMeta editor,
        @Nullable ComposerHost listener);

    public void setStartInkEditor(boolean isNew) {
    }

    protected abstract Completable createTextTask(String text);

    public void onPauseHook() {
    }

    public interface StringCallback {
        void onText(String text);
    }

    public interface ComposerHost {
        void onTextUpdated(String html);

        void onRichTextFailed(String reason);

        void onCleared();
    }

    public interface ChangeListener {
        void onChanged(boolean changed);
    }

    public interface SpanClickListener {
        void onSpanClicked(RichTextViewGroup rvg, EvernoteEncryptedTextSpan span, int start, int end);
    }

    public interface CompletionCallback {
        void onComplete();
    }
}
