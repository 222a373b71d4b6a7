/*
 * Builds a row of elements from a map of viewers: setViewers clears the row and adds one element
 * per viewer from the avatar template, labelled with the first letter of the name. Once the
 * maximum is reached, a collapsed element counts the rest instead. The templates and the maximum
 * apply only to later setViewers calls. The same map is kept for buildPresenceDialog, which lists
 * every name and hands the picked viewer to a consumer.
 */
package com.evernote.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.ui.avatar.AvatarInfo;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of the people who recently viewed or edited something: one avatar each up to a maximum,
 * then a "+N" element for the rest.
 */
public class ViewPresenceLayout extends LinearLayout {

    /** Who the row belongs to. */
    public interface Owner {
    }

    @Nullable
    private Owner owner;
    /**
     * The default means the row never collapses until setMaxElementsToShow is called.
     */
    private int maxElements = Integer.MAX_VALUE;
    /**
     * A template of 0, the default, makes addElement create a plain TextView instead of inflating
     * one.
     */
    @LayoutRes
    private int avatarLayout;
    @LayoutRes
    private int collapsedLayout;
    private Map<?, ?> viewers = java.util.Collections.emptyMap();

    public ViewPresenceLayout(Context context) {
        super(context);
    }

    public ViewPresenceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOwner(@Nullable Owner owner) {
        this.owner = owner;
    }

    public void setMaxElementsToShow(int max) {
        maxElements = max;
    }

    public void setAvatarTemplates(@LayoutRes int avatarLayout, @LayoutRes int collapsedLayout) {
        this.avatarLayout = avatarLayout;
        this.collapsedLayout = collapsedLayout;
    }

    /**
     * Shows the viewers, keyed by user, with their names as values. With more viewers than fit,
     * the last place shows how many more there are.
     */
    public void setViewers(Map<?, ?> viewers) {
        // Kept whole so the dialog lists every viewer, including those folded into the count.
        this.viewers = viewers;
        removeAllViews();
        int shown = 0;
        int total = viewers.size();
        for (Object name : viewers.values()) {
            // With more viewers than the maximum, the last slot becomes the count: 5 viewers and a
            // maximum of 3 show two avatars and "+3", so for a maximum of at least 1 the row holds
            // no more elements than the maximum.
            if (total > maxElements && shown == maxElements - 1) {
                addElement(collapsedLayout, "+" + (total - shown));
                return;
            }
            String text = name == null ? "" : name.toString();
            // A null or empty name shows "?"; otherwise its first character is upper-cased, e.g.
            // "ann" gives "A".
            addElement(avatarLayout, text.isEmpty() ? "?" : text.substring(0, 1).toUpperCase());
            shown++;
        }
    }

    /** A list of everyone viewing; the one picked is handed to the consumer as an AvatarInfo. */
    public Dialog buildPresenceDialog(Context context, @StringRes int title, Consumer<Object> onSelected) {
        // Entries are copied into a list so that a tapped index maps back to the same viewer's
        // key.
        final List<Map.Entry<?, ?>> entries = new ArrayList<>(viewers.entrySet());
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(entries.get(i).getValue());
        }
        return new AlertDialog.Builder(context).setTitle(title).setItems(names, (dialog, which) -> {
            AvatarInfo avatar = new AvatarInfo();
            Object user = entries.get(which).getKey();
            // Only a numeric key becomes the user id; any other key gives 0.
            avatar.userId = user instanceof Number ? ((Number) user).intValue() : 0;
            avatar.name = names[which];
            try {
                onSelected.accept(avatar);
            } catch (Exception e) {
                // A checked exception from the consumer is rethrown unchecked, since the click
                // callback cannot throw it.
                throw new RuntimeException(e);
            }
        }).create();
    }

    private void addElement(@LayoutRes int layout, String text) {
        View element;
        if (layout == 0) {
            element = new TextView(getContext());
        } else {
            element = LayoutInflater.from(getContext()).inflate(layout, this, false);
        }
        // An inflated template that is not itself a TextView is searched for a TextView inside it;
        // when none is found, the element is added without a label.
        TextView label = element instanceof TextView ? (TextView) element : findText(element);
        if (label != null) {
            label.setText(text);
        }
        addView(element);
    }

    @Nullable
    private static TextView findText(View view) {
        // Searches depth first, so the first TextView in layout order wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof TextView ? (TextView) view : null;
    }
}
