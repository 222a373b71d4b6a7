/*
 * onCreateDialog reads the arguments and builds one AlertDialog, always with a cancel button. It
 * uses a multi-choice list with OK for tags, to-do states and attachment kinds, a single-choice
 * list for notebooks, and a plain item list for dates and places. Every pick goes through deliver,
 * which passes the type and value to each RefineSearchFragment held by the parent fragment
 * manager.
 */
package com.evernote.ui.search.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evernote.client.Account;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

import app.log.AppLogger;
import tags.TagList;

/**
 * Picks the values of one search filter, by LIST_TYPE: 0 tags, 1 a notebook, 2 how near a place,
 * 3 a date, 4 to-do states, 6 kinds of attachment. The pick goes to the refine screen's
 * setFilterValue; SELECTED_STRING_LIST (and NOTEBOOK_GUID) start it off.
 */
public class RefineSearchDialogFragment extends DialogFragment {
    private static final AppLogger LOG = AppLogger.forClass(RefineSearchDialogFragment.class);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int listType = args.getInt("LIST_TYPE");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setNegativeButton(R.string.cancel, null);
        // The account is used only to read the tag and notebook lists.
        Account account = Global.accountManager().getAccount();
        switch (listType) {
            case 0:
                // Tags have no separate values: passing null makes the tag names both shown and
                // delivered.
                return multiChoice(builder, listType, tagNames(account), null, args.getStringArrayList("SELECTED_STRING_LIST"));
            case 6:
                return multiChoice(builder, listType, array(R.array.refine_attachment_labels), array(R.array.refine_attachment_values),
                        args.getStringArrayList("SELECTED_STRING_LIST"));
            case 4:
                return multiChoice(builder, listType, array(R.array.refine_todo_labels), array(R.array.refine_todo_values),
                        args.getStringArrayList("SELECTED_STRING_LIST"));
            case 1:
                return notebookChoice(builder, account, args.getString("NOTEBOOK_GUID"));
            case 3: {
                final String[] labels = array(R.array.refine_date_labels);
                final String[] values = array(R.array.refine_date_values);
                // A tap delivers a list holding one DateParam built from that row's label and
                // value; the two arrays are matched by index, so they must be the same length.
                return builder.setItems(labels, (dialog, which) -> {
                    SearchActivity.DateParam date = new SearchActivity.DateParam();
                    date.title = labels[which];
                    date.value = values[which];
                    ArrayList<SearchActivity.DateParam> dates = new ArrayList<>();
                    dates.add(date);
                    deliver(listType, dates);
                }).create();
            }
            // Any LIST_TYPE not handled above falls here, type 2 included.
            default: {
                final String[] labels = array(R.array.refine_place_labels);
                // Missing coordinates read as 0.0.
                final double latitude = args.getDouble("LOCATION_LAT");
                final double longitude = args.getDouble("LOCATION_LON");
                return builder.setItems(labels, (dialog, which) ->
                        deliver(listType, new SearchActivity.LocationParam(longitude, latitude, labels[which]))).create();
            }
        }
    }

    /** Several values of a fixed or read list; values null means the labels are the values. */
    private Dialog multiChoice(AlertDialog.Builder builder, final int listType, final String[] labels, String[] values,
                               List<String> selected) {
        // Only picked is delivered and matched against the earlier selection; the labels are only
        // shown.
        final String[] picked = values != null ? values : labels;
        final boolean[] checked = new boolean[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Example: values [a, b, c] with selected [c] start checked as [false, false, true].
            checked[i] = selected != null && selected.contains(picked[i]);
        }
        // The checked array changes with each tap but is read only on OK, so cancelling delivers
        // nothing.
        return builder.setMultiChoiceItems(labels, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    ArrayList<String> result = new ArrayList<>();
                    for (int i = 0; i < picked.length; i++) {
                        if (checked[i]) {
                            result.add(picked[i]);
                        }
                    }
                    // With nothing checked, null is delivered rather than an empty list.
                    deliver(listType, result.isEmpty() ? null : result);
                }).create();
    }

    private Dialog notebookChoice(AlertDialog.Builder builder, Account account, String selectedGuid) {
        final List<SearchActivity.NotebookParam> notebooks = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // -1 leaves no row checked when selectedGuid is null or matches no notebook.
        int selected = -1;
        try (Cursor cursor = account.getProviderHelper().queryAllNotebooks(1, false, false, false).cursor) {
            while (cursor != null && cursor.moveToNext()) {
                SearchActivity.NotebookParam notebook = new SearchActivity.NotebookParam();
                notebook.notebookName = cursor.getString(1);
                notebook.notebookGuid = cursor.getString(2);
                // A value of 2 in column 0 marks the notebook as linked.
                notebook.isLinked = cursor.getInt(0) == 2;
                if (notebook.notebookGuid.equals(selectedGuid)) {
                    selected = notebooks.size();
                }
                notebooks.add(notebook);
                names.add(notebook.notebookName);
            }
        } catch (Exception e) {
            LOG.logError("the notebooks could not be read", e);
        }
        return builder.setSingleChoiceItems(names.toArray(new String[0]), selected, (dialog, which) -> {
            // A single tap delivers at once and closes the dialog; this list has no OK step.
            deliver(1, notebooks.get(which));
            dialog.dismiss();
        }).create();
    }

    private static String[] tagNames(Account account) {
        List<String> names = new ArrayList<>();
        try {
            TagList tags = account.getWorkspaceProvider().getAllTags(1);
            try (Cursor cursor = tags == null ? null : tags.getCursor()) {
                // Reads column 1 of each row; a null TagList or cursor gives an empty array.
                for (boolean row = cursor != null && cursor.moveToFirst(); row; row = cursor.moveToNext()) {
                    names.add(cursor.getString(1));
                }
            }
        } catch (Exception e) {
            LOG.logError("the tags could not be read", e);
        }
        return names.toArray(new String[0]);
    }

    private String[] array(int arrayRes) {
        return getResources().getStringArray(arrayRes);
    }

    /** Hands the pick to the refine screen that opened this dialog. */
    private void deliver(int listType, Object value) {
        // Each RefineSearchFragment found receives the value; if there is none, the pick is
        // dropped.
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            if (fragment instanceof RefineSearchFragment) {
                ((RefineSearchFragment) fragment).setFilterValue(listType, value);
            }
        }
    }
}
