/*
 * Supplies a Spinner with privilege titles from a string array, optionally followed by a
 * stop-sharing row, and decides for each row whether it can be chosen. isEnabled maps a position
 * to a privilege through NewSharingPresenter.privilegeAt and checks it against the permission
 * data. The drop-down marks the attached spinner's current selection, and setEditable redraws the
 * rows. attachSpinner must be called for the check mark to show.
 */
package com.evernote.sharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obnevio.lightnote.R;

/**
 * The rows of a privilege picker, the highest privilege first (edit_privilege_title); a recipient's
 * picker ends with the row that stops sharing with them. The rows that the recipient's
 * {@link #permissionData} forbids, and all rows while the picker isn't editable, can't be picked.
 */
class PrivilegeSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final String[] titles;
    @Nullable
    NewSharingPresenter.PermissionData permissionData;
    private boolean editable;
    @Nullable
    private Spinner spinner;

    PrivilegeSpinnerAdapter(Context context, boolean withRemoveRow) {
        this.context = context;
        String[] privileges = context.getResources().getStringArray(R.array.edit_privilege_title);
        if (withRemoveRow) {
            // The copy is one slot longer, so the stop-sharing title becomes the last position,
            // after every privilege title.
            titles = java.util.Arrays.copyOf(privileges, privileges.length + 1);
            titles[privileges.length] = context.getString(R.string.stop_sharing);
        } else {
            titles = privileges;
        }
    }

    /** The picker whose chosen row the drop-down marks. */
    void attachSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    void setEditable(boolean editable) {
        this.editable = editable;
        // Redraws the rows so that their enabled state follows the new flag.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Makes the list ask isEnabled for each row instead of treating all rows as choosable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (!editable) {
            return false;
        }
        // privilegeAt turns position p into value 2 - p: position 0 is FULL_ACCESS and 2 is
        // READ_NOTE, and a later position such as 3 gives -1, which is UNSHARE.
        NewSharingPresenter.SharePrivilege privilege = NewSharingPresenter.privilegeAt(position);
        // Null data allows every row, and the remove row stays allowed whatever the data says; any
        // other row needs modifiable data whose restrictions don't list the matching notebook
        // level.
        return permissionData == null || privilege == NewSharingPresenter.SharePrivilege.UNSHARE
                || permissionData.modifiable && (permissionData.restrictions == null
                || !permissionData.restrictions.contains(toLevel(privilege)));
    }

    /** The notebook share level of a picker privilege. */
    private static notestore.SharePrivilege toLevel(NewSharingPresenter.SharePrivilege privilege) {
        // Any privilege other than FULL_ACCESS and MODIFY_NOTE falls to the read level; isEnabled
        // returns before this for UNSHARE, so UNSHARE never reaches it.
        switch (privilege) {
            case FULL_ACCESS:
                return notestore.SharePrivilege.FULL_ACCESS;
            case MODIFY_NOTE:
                return notestore.SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
            default:
                return notestore.SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The single-choice layout's row is Checkable, which the cast relies on; only the
        // spinner's current position is checked, and no row is checked while no spinner is
        // attached.
        View row = row(android.R.layout.simple_list_item_single_choice, position, convertView, parent);
        ((android.widget.Checkable) row).setChecked(spinner != null && spinner.getSelectedItemPosition() == position);
        // Greys out rows that isEnabled refuses.
        row.setEnabled(isEnabled(position));
        return row;
    }

    private View row(int layout, int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, otherwise inflates the layout without
        // attaching it to the parent.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        row.setText(titles[position]);
        return row;
    }
}
