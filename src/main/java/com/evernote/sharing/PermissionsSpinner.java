/*
 * Shows the published-notebook permission choices from a string array resource in a drop-down, and
 * forwards each selected row position to one listener.
 */
package com.evernote.sharing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import com.obnevio.lightnote.R;

/** Picks what people may do with a published notebook; a new pick is reported to the listener. */
public class PermissionsSpinner extends AppCompatSpinner {

    public interface OnPermissionSelectedListener {
        void onPermissionSelected(int position);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is set here, so the rows exist as soon as the spinner is inflated from a
        // layout; there is one row per array entry, in the platform's drop-down item layout.
        setAdapter(ArrayAdapter.createFromResource(context, R.array.publish_notebook_permissions, android.R.layout.simple_spinner_dropdown_item));
    }

    public void setOnPermissionSelectedListener(final OnPermissionSelectedListener listener) {
        // Replaces any earlier item listener; a spinner can also report its initial selection, so
        // the listener may be called without a user pick.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed, and the listener maps it to a permission.
                listener.onPermissionSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
