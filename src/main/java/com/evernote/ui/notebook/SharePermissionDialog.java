/*
 * Shows a permission picker dialog whose four rows are can view, can edit, can edit and invite,
 * and stop sharing, each drawn as a selectable radio view. A click on a row records its view id
 * and marks only the matching radio. setPermission preselects a radio from a NotebookPrivilege
 * without touching the recorded id. Callers attach the OK and Cancel handlers and read
 * getSelectedId afterwards.
 */
package com.evernote.ui.notebook;

import app.note.NotebookPrivilege;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obnevio.lightnote.R;

public class SharePermissionDialog extends Dialog {
    private View view;
    private View canViewRadio;
    private View canEditRadio;
    private View fullAccessRadio;
    private View stopSharingRadio;
    private View okButton;
    private View cancelButton;

    /**
     * Stays 0 until a row is clicked, since setPermission never sets it.
     */
    protected int selectedId;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedId = v.getId();

            // Row ids map to radios in updateRadioStates argument order (full access, edit, view,
            // stop), so can_edit_n_invite marks the full access radio.
            switch (selectedId) {
                case R.id.can_view:
                    updateRadioStates(false, false, true, false);
                    break;
                case R.id.can_edit:
                    updateRadioStates(false, true, false, false);
                    break;
                case R.id.can_edit_n_invite:
                    updateRadioStates(true, false, false, false);
                    break;
                case R.id.stop_sharing:
                    updateRadioStates(false, false, false, true);
                    break;
                default:
                    break;
            }
        }
    };

    public SharePermissionDialog(Context context, String title) {

        super(context);
        view = getLayoutInflater().inflate(R.layout.share_permission_dialog, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);

        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        canViewRadio = view.findViewById(R.id.can_view_radio);
        canEditRadio = view.findViewById(R.id.can_edit_radio);
        fullAccessRadio = view.findViewById(R.id.full_access_radio);
        stopSharingRadio = view.findViewById(R.id.stop_sharing_radio);
        okButton = view.findViewById(R.id.ok);
        cancelButton = view.findViewById(R.id.cancel);

        view.findViewById(R.id.can_edit_n_invite).setOnClickListener(clickListener);
        view.findViewById(R.id.can_edit).setOnClickListener(clickListener);
        view.findViewById(R.id.can_view).setOnClickListener(clickListener);
        view.findViewById(R.id.stop_sharing).setOnClickListener(clickListener);
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setPermission(NotebookPrivilege newPermission) {
        // Both full access privileges select the full access radio, and both read privileges
        // select view. Any other privilege leaves the radios as they were.
        switch (newPermission) {
            case FULL_ACCESS:
            case BUSINESS_FULL_ACCESS:
                updateRadioStates(true, false, false, false);
                break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                updateRadioStates(false, true, false, false);
                break;
            case READ_NOTEBOOK_PLUS_ACTIVITY:
            case READ_NOTEBOOK:
                updateRadioStates(false, false, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Every call in this class passes exactly one true argument, so exactly one radio ends up
     * selected.
     */
    protected void updateRadioStates(boolean fullAccess, boolean edit, boolean view, boolean stopShare) {
        fullAccessRadio.setSelected(fullAccess);
        canEditRadio.setSelected(edit);
        canViewRadio.setSelected(view);
        stopSharingRadio.setSelected(stopShare);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * viewId is looked up in the inflated share_permission_dialog layout, so it must name a view
     * inside that layout.
     */
    public void setViewVisibility(int viewId, int visibility) {
        view.findViewById(viewId).setVisibility(visibility);
    }
}
