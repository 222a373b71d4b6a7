/*
 * Toggles a tag's shortcut when its icon is clicked, using a key made of the TAG shortcut type
 * value, an underscore and the tag guid. The account's shortcut store decides the direction. An
 * existing key is removed and the icon tint cleared to transparent; a missing key is added and the
 * icon tinted green, so the icon ends up showing the new state.
 */
package com.evernote.ui.tags;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import java.util.Map;

class ShortcutClickListener implements View.OnClickListener {
    private final ShortcutAdapter adapter;
    private final ShortcutAdapter.ShortcutHolder holder;
    private final ImageView imageView;

    ShortcutClickListener(ShortcutAdapter adapter, ShortcutAdapter.ShortcutHolder holder, ImageView imageView) {
        this.adapter = adapter;
        this.holder = holder;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        String key = ShortcutType.TAG.getValue() + "_" + holder.guid;
        Map<String, Boolean> shortcuts = Global.accountManager().getAccount().getShortcutStore().getShortcuts();
        imageView.setImageResource(R.drawable.redesign_vd_action_shortcut);
        int color;
        // The map is read before the fragment changes it, so this tests the state from before the
        // click.
        if (shortcuts.containsKey(key)) {
            adapter.fragment.removeShortcut(holder);
            color = adapter.context.getResources().getColor(R.color.transparent);
        } else {
            adapter.fragment.addShortcut(holder);
            color = adapter.context.getResources().getColor(R.color.redesign_color_green);
        }
        imageView.setColorFilter(color,
                PorterDuff.Mode.SRC_ATOP);
    }
}
