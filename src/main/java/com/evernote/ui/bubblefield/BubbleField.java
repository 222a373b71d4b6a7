/*
 * Lays out a vertical stack: a horizontally scrolling row that holds one TextView per item, with
 * an AutoCompleteTextView beneath it. setItems copies the items and rebuilds every bubble through
 * refreshBubbles, and createTagView makes each bubble, from bubbleLayout when one is set. The
 * text, hint, key, editor, item-click, adapter and change listeners all go to the input box, not
 * to the bubbles or the layout.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of items shown as bubbles (tags, e-mail addresses) above the box where the next one is
 * typed. Tapping a bubble tells the action listener. Collapsed, the bubbles keep to one scrolling
 * row; otherwise each takes a line.
 */
public class BubbleField<T> extends LinearLayout {

    /** A bubble was tapped. */
    public interface ActionListener<T> {
        void onItemAction(T item, View view);
    }

    private final LinearLayout bubbles;
    private final HorizontalScrollView bubbleRow;
    private final AutoCompleteTextView input;
    /**
     * Owned copy of the items; setItems replaces it, and the bubbles only change when
     * refreshBubbles runs.
     */
    private final List<T> items = new ArrayList<>();
    private ActionListener<? super T> actionListener;
    @LayoutRes
    private int bubbleLayout;

    public BubbleField(Context context) {
        this(context, null);
    }

    public BubbleField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        bubbleRow = new HorizontalScrollView(context);
        bubbles = new LinearLayout(context);
        // The bubbles' layout sits inside the scroll view, so a collapsed row wider than the field
        // scrolls sideways instead of wrapping.
        bubbleRow.addView(bubbles);
        addView(bubbleRow);
        input = new AutoCompleteTextView(context);
        input.setSingleLine(true);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts collapsed, so bubbles line up side by side until setCollapsed(false).
        setCollapsed(true);
    }

    public void setItems(List<T> newItems) {
        items.clear();
        // A null list leaves the field with no items, and the row is then hidden.
        if (newItems != null) {
            items.addAll(newItems);
        }
        refreshBubbles(true);
    }

    /** Builds the bubbles of the items again; show false hides them. */
    public void refreshBubbles(boolean show) {
        // Every bubble is thrown away and made again, so a changed item text or bubble layout
        // shows after this call.
        bubbles.removeAllViews();
        for (final T item : items) {
            TextView bubble = createTagView();
            bubble.setText(String.valueOf(item));
            bubble.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after the bubbles were built still
                // hears the taps.
                if (actionListener != null) {
                    actionListener.onItemAction(item, v);
                }
            });
            bubbles.addView(bubble);
        }
        // The row also hides when there are no items, whatever show says.
        bubbleRow.setVisibility(show && !items.isEmpty() ? VISIBLE : GONE);
    }

    public void setCollapsed(boolean collapsed) {
        bubbles.setOrientation(collapsed ? HORIZONTAL : VERTICAL);
    }

    /** A bubble view, from the bubble layout when one is set. */
    public TextView createTagView() {
        if (bubbleLayout != 0) {
            // The layout's root has to be a TextView for this cast; it is inflated against the
            // bubbles' layout to get its layout params, but it is not added to it here.
            return (TextView) LayoutInflater.from(getContext()).inflate(bubbleLayout, bubbles, false);
        }
        TextView bubble = new TextView(getContext());
        // Padding of 6dp top and bottom and 12dp at the sides: at density 2, pad is 12px and the
        // sides get 24px.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        bubble.setPadding(2 * pad, pad, 2 * pad, pad);
        return bubble;
    }

    public void setBubbleLayoutResource(@LayoutRes int layout) {
        bubbleLayout = layout;
    }

    public void setActionListener(ActionListener<? super T> listener) {
        actionListener = listener;
    }

    /** The box takes e-mail addresses. */
    public void setInputType() {
        // Replaces the whole input type of the box, so earlier type flags are lost.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public EditText getEditText() {
        return input;
    }

    public TextView getContentView() {
        return input;
    }

    public Editable getEditableText() {
        return input.getEditableText();
    }

    public Editable getText() {
        return input.getText();
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public void setTextHint(CharSequence hint) {
        input.setHint(hint);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        input.setOnEditorActionListener(listener);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        input.setOnKeyListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        input.setOnItemClickListener(listener);
    }

    public <A extends ListAdapter & Filterable> void setAdapter(A adapter) {
        // AutoCompleteTextView needs an adapter that is both a list adapter and filterable, so it
        // can filter suggestions as text is typed.
        input.setAdapter(adapter);
    }

    public void addChangeListener(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }
}
