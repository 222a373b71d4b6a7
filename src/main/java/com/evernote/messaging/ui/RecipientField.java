/*
 * Builds the recipient entry widget for the send and share screens. The constructor stacks a
 * bubble row over a single-line input and wires the input's backspace, editor action, focus and
 * text listeners. Every change to the list goes through add and remove, which keep the bubbles in
 * step through changed() and tell the optional host through ActivityInterface. Text changes feed
 * suggest(), which shows recent chats when the input is blank. Otherwise it asks each suggestion
 * source and merges the answers that still match the typed text.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.evernote.messaging.RecipientEvent;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.widget.BackspaceEditText;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.note.ContactType;
import app.recipients.RecipientSuggestionSource;
import app.recipients.SuggestionSourceType;
import app.suggestion.SuggestionListener;

/**
 * Where the people to send or share to are entered: chosen people show as bubbles; typing asks the
 * suggestion sources and offers what they find; an email address or phone number typed and
 * confirmed becomes a person; backspace in the empty field removes the last bubble.
 */
public class RecipientField extends LinearLayout {

    /** What the people are picked for. */
    public enum Mode { SHARE, CHAT }

    /** The screen that hosts the field; it hears of what happens in it. */
    public interface ActivityInterface {
        /**
         * Every callback does nothing by default, so a host overrides only the ones it needs.
         */
        default void onRecipientsChanged(List<RecipientItem> recipients) {
        }

        default void onRecipientChanged(RecipientItem item) {
        }

        default void onRecipientsAdded(List<RecipientItem> recipients) {
        }

        default void onRecipientRemoved(RecipientItem item) {
        }

        default void onRecipientsCleared() {
        }

        default void onInputCleared() {
        }

        default void onEditStateChanged(boolean inEdit) {
        }

        default void onRecipientFieldFocusChanged(boolean gotFocus) {
        }

        default void onRecipientFieldFocused() {
        }

        default void onRecipientEvent(RecipientEvent event) {
        }
    }

    protected final BubbleField<RecipientItem> bubbles;
    protected final BackspaceEditText input;
    /**
     * The chosen people in the order added; the bubbles and every callback's list are taken from
     * it.
     */
    protected final List<RecipientItem> recipients = new ArrayList<>();
    /**
     * The sources asked for each typed query, in this order; subclasses can change the list.
     */
    protected final List<SuggestionSourceType> sources = new ArrayList<>();
    protected Mode mode = Mode.SHARE;
    private final ListPopupWindow suggestions;
    private ActivityInterface activityInterface;
    /**
     * The chats offered when the input is blank; it is never null.
     */
    private List<RecipientEvent> recentThreads = new ArrayList<>();

    public RecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        top.setId(R.id.top_layout);
        top.setOrientation(VERTICAL);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bubbles = new BubbleField<>(context);
        bubbles.getEditText().setVisibility(GONE);
        // Tapping a bubble's action removes that recipient.
        bubbles.setActionListener((item, view) -> remove(item));
        top.addView(bubbles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input = new BackspaceEditText(context);
        input.setId(R.id.bubble_field_edit_text);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        top.addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        suggestions = new ListPopupWindow(context);
        // By default the suggestion list opens under the whole field; setAnchorView can move it.
        suggestions.setAnchorView(this);
        sources.add(SuggestionSourceType.UserProfiles);
        sources.add(SuggestionSourceType.ThreadParticipants);

        input.setOnBackspaceListener(() -> {
            if (!recipients.isEmpty()) {
                remove(recipients.get(recipients.size() - 1));
            }
        });
        // Any editor action, not only done, tries to add the typed text, and the action is always
        // consumed.
        input.setOnEditorActionListener((v, actionId, event) -> {
            addTyped();
            return true;
        });
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (activityInterface != null) {
                activityInterface.onRecipientFieldFocusChanged(hasFocus);
                if (hasFocus) {
                    // Gaining focus fires onRecipientFieldFocusChanged(true) and then
                    // onRecipientFieldFocused; losing it fires only the first.
                    activityInterface.onRecipientFieldFocused();
                }
            }
        });
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text of only spaces counts as blank: the edit state is false,
                // onInputCleared fires, and recent chats are offered.
                String query = s.toString().trim();
                if (activityInterface != null) {
                    activityInterface.onEditStateChanged(!query.isEmpty());
                    if (query.isEmpty()) {
                        activityInterface.onInputCleared();
                    }
                }
                suggest(query);
            }
        });
    }

    public void setActivityInterface(ActivityInterface activityInterface) {
        this.activityInterface = activityInterface;
    }

    /** Where the list of suggestions opens. */
    public void setAnchorView(View anchor) {
        suggestions.setAnchorView(anchor);
    }

    public List<RecipientItem> getRecipientItems() {
        // A read-only view of the live list, not a copy, so later adds and removes show through
        // it.
        return Collections.unmodifiableList(recipients);
    }

    public void add(RecipientItem item) {
        for (RecipientItem chosen : recipients) {
            // A person already chosen, with the same contact id and type, is ignored without any
            // callback; TextUtils.equals also matches two null ids.
            if (TextUtils.equals(chosen.mContactId, item.mContactId) && chosen.mContactType == item.mContactType) {
                return;
            }
        }
        recipients.add(item);
        changed(item);
    }

    public void remove(RecipientItem item) {
        // List.remove compares with equals, which RecipientItem does not override, so only the
        // very object that was added is removed.
        if (recipients.remove(item)) {
            if (activityInterface != null) {
                activityInterface.onRecipientRemoved(item);
                // The callbacks run in this order: onRecipientRemoved, then onRecipientsCleared if
                // none are left, then onRecipientsChanged from changed(null).
                if (recipients.isEmpty()) {
                    activityInterface.onRecipientsCleared();
                }
            }
            changed(null);
        }
    }

    private void changed(RecipientItem item) {
        // The bubbles are updated first, even when no host is set.
        bubbles.setItems(recipients);
        if (activityInterface != null) {
            // Only an addition passes an item, and then onRecipientChanged and onRecipientsAdded
            // fire before onRecipientsChanged.
            if (item != null) {
                activityInterface.onRecipientChanged(item);
                activityInterface.onRecipientsAdded(Collections.singletonList(item));
            }
            activityInterface.onRecipientsChanged(getRecipientItems());
        }
    }

    /** An email address or phone number typed and confirmed becomes a person. */
    private void addTyped() {
        String typed = input.getText() == null ? "" : input.getText().toString().trim();
        if (typed.isEmpty()) {
            return;
        }
        // Any text containing @ is taken as an email; otherwise the whole text must be an optional
        // plus followed by five or more digits or spaces, so "+1 555 0100" is SMS and "1234" is
        // neither.
        ContactType type = typed.contains("@") ? ContactType.EMAIL : typed.matches("\\+?[0-9 ]{5,}") ? ContactType.SMS : null;
        // Text that is neither stays in the input, and nothing is added.
        if (type != null) {
            add(new RecipientItem(null, typed, typed, type));
            // The input is cleared even when add ignored a duplicate; clearing runs the text
            // watcher, which calls suggest with a blank query.
            input.setText("");
        }
    }

    /** The chats offered while nothing is typed; picking one hands it to the activity. */
    public void setSuggestions(List<RecipientEvent> threads) {
        // The list is kept as given, not copied, and is read at the next blank query.
        recentThreads = threads == null ? new ArrayList<>() : threads;
    }

    private void suggest(final String query) {
        if (query.isEmpty()) {
            suggestions.dismiss();
            // Recent chats show only when a host is set, since a pick goes to it; they are copied
            // so the clicked position matches what was shown.
            if (!recentThreads.isEmpty() && activityInterface != null) {
                final List<RecipientEvent> offered = new ArrayList<>(recentThreads);
                List<String> names = new ArrayList<>();
                for (RecipientEvent thread : offered) {
                    names.add(thread.name);
                }
                suggestions.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                suggestions.setOnItemClickListener((parent, view, position, id) -> {
                    activityInterface.onRecipientEvent(offered.get(position));
                    suggestions.dismiss();
                });
                suggestions.show();
            }
            return;
        }
        suggestions.dismiss();
        // One list per query, shared by all the sources' listeners, so the results add up across
        // sources.
        final List<RecipientItem> offered = new ArrayList<>();
        for (SuggestionSourceType source : sources) {
            // Each source adds what it found to what the others found for this query; the list shows while the query is still the one typed.
            new SuggestionListener(getContext(), source, Collections.emptySet(), android.R.layout.simple_list_item_2) {
                @Override
                public void onSuggestions(RecipientSuggestionSource from, String asked, List<RecipientItem> found) {
                    // Compared with the same trimmed text that afterTextChanged uses, so a
                    // trailing space does not count as a new query.
                    if (!asked.equals(input.getText() == null ? "" : input.getText().toString().trim()) || found == null || found.isEmpty()) {
                        return;
                    }
                    offered.addAll(found);
                    // Each listener gets the whole merged list and then becomes the adapter, so
                    // the last source to answer is the one set with everything found so far.
                    super.onSuggestions(from, asked, offered);
                    suggestions.setAdapter(this);
                    suggestions.setOnItemClickListener((parent, view, position, id) -> {
                        add((RecipientItem) getItem(position));
                        // setText("") runs the watcher, which calls suggest with a blank query and
                        // may open recent chats; the dismiss after it closes the list again.
                        input.setText("");
                        suggestions.dismiss();
                    });
                    suggestions.show();
                }
            }.loadSuggestions(query);
        }
    }
}
