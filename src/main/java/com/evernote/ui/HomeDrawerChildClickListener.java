/*
 * Handles taps on child rows of the home drawer's expandable list. The tapped group's id is mapped
 * through HomeDrawerGroupSwitchMap.caseOfGroup, and only case 1 is handled. In that case the child
 * is a shortcut whose intent closes the drawer, selects the matching item, refreshes the adapter
 * and is launched. Returning true marks the click as consumed; every other path returns false.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;

import android.widget.Toast;
import androidx.core.view.GravityCompat;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

class HomeDrawerChildClickListener implements ExpandableListView.OnChildClickListener {
    final HomeDrawerFragment fragment;

    HomeDrawerChildClickListener(HomeDrawerFragment homeDrawerFragment) {
        this.fragment = homeDrawerFragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        HomeDrawerFragment.GroupItem group = (HomeDrawerFragment.GroupItem) expandableListView.getExpandableListAdapter().getGroup(groupPosition);
        switch (HomeDrawerGroupSwitchMap.caseOfGroup[engine.EngineFlags.ordinal(group.id)]) {
            case 1:
                // In case 1 the group's children are taken to be ShortcutItem instances; any other
                // type here would throw ClassCastException.
                Intent intent = ((HomeDrawerFragment.ShortcutItem) group.children.get(childPosition)).shortcutIntent;
                this.fragment.drawerLayout.closeDrawer(GravityCompat.START);
                // Selection and the adapter refresh happen before the null check, so they run even
                // for a shortcut whose intent is null.
                this.fragment.selectItemFromIntent(intent, true);
                this.fragment.notifyAdapterChanged();
                if (intent != null) {
                    HomeDrawerFragment homeDrawerFragment = this.fragment;
                    homeDrawerFragment.launchIntent(homeDrawerFragment, intent, -1, null);
                    return true;
                }
                // A null intent shows the access revoked toast, and the click falls through to
                // return false.
                ToastUtils.showToastWithGravity(R.string.access_revoked_message, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                break;
            default:
                break;
        }
        return false;
    }
}
