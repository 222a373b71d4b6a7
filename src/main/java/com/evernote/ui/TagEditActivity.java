/*
 * Hosts the tag editing dialog fragment. onCreate either re-attaches the fragment that the
 * fragment manager restored under the tag "TAG_DIALOG_FRAGMENT", or copies the launching intent's
 * extras into a fresh argument bundle and shows a new TagEditDialogFragment under that tag. The
 * activity also answers dialog id 1 with a discard confirmation, which finishes it with result
 * code 1001 on OK. The fragment reads these argument keys in its own onCreate, so any key copied
 * here must also be read there.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.log.AppLogger;

import com.evernote.util.ErrorReporter;
import com.obnevio.lightnote.R;

import java.util.ArrayList;

/**
 * An activity wrapper to host/display the tag edit dialog fragment.
 */
public class TagEditActivity extends EvernoteFragmentActivity
{
    // Logger
    protected static final AppLogger logger = AppLogger.forClass(TagEditActivity.class);

    /*
     * Builds the dialog asking whether to discard the tag changes; other dialog ids are left to the superclass.
     */
    @Override
    public Dialog buildDialog(int id)
    {
        switch (id) {
            // Id 1 is the id that the fragment's back-key and cancel handling request through
            // betterShowDialog when the tags have unsaved changes.
            case 1: {
                return new AlertDialog.Builder(this).setMessage(R.string.tag_edit_discard_conf)
                        .setTitle(R.string.discard_tag_prompt)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Confirming discard sets result 1001 with a null data intent
                                // before finishing, so the caller receives no TAGS list.
                                setResult(1001, null);
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Cancel closes only the confirmation; the tag dialog and its
                                // pending edits stay as they were.
                                dialog.dismiss();
                            }
                        })
                        .create();
            }
            default:
                return super.buildDialog(id);
        }
    }

    // @see com.evernote.ui.EvernoteFragmentActivity#onCreate(android.os.Bundle)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // re-attach to existing dialog (e.g. after rotate)
        EvernoteDialogFragment dialog = null;
        // A saved state means the fragment manager has already re-created the dialog fragment, and
        // finding it by tag avoids showing a second copy on top of it after a rotation.
        if (savedInstanceState != null) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("TAG_DIALOG_FRAGMENT");
            if (f != null && f instanceof EvernoteDialogFragment) {
                dialog = (EvernoteDialogFragment) f;
                logger.logInfo("restored from savedinstancestate", null);
            }
        }

        // dialog does not already exist, create a new one
        if (dialog == null) {
            // NPE: try to debug error where getIntent().getExtras comes back null
            final Bundle extras = getIntent().getExtras();
            // Without extras, no fragment is created or shown: the problem is logged and reported,
            // and the activity is not finished here.
            if (extras == null) {
                logger.logError("onCreate - getIntent().getExtras() returned null; skipping creating TagEditDialogFragment", null);
                ErrorReporter.reportError(new Throwable("TagEditActivity - getIntent().getExtras() returned null"));
            } else {
                TagEditDialogFragment newDialog = new TagEditDialogFragment();
                if (extras != null) {
                    // NPE: try to prevent null intent causing a crash
                    Bundle argsBundle = new Bundle();
                    // Only the keys listed here reach the fragment; a missing string or list is
                    // stored as null, and a missing boolean as false.
                    argsBundle.putString(TagEditDialogFragment.ARG_NOTE_GUID, extras.getString(TagEditDialogFragment.ARG_NOTE_GUID));
                    argsBundle.putString(TagEditDialogFragment.ARG_LINKED_NOTES_GUID, extras.getString(TagEditDialogFragment.ARG_LINKED_NOTES_GUID));
                    argsBundle.putStringArrayList(TagEditDialogFragment.ARG_TAG_LIST, extras.getStringArrayList(TagEditDialogFragment.ARG_TAG_LIST));
                    argsBundle.putBoolean(TagEditDialogFragment.ARG_UPDATE_TAGS, extras.getBoolean(TagEditDialogFragment.ARG_UPDATE_TAGS));
                    argsBundle.putBoolean(TagEditDialogFragment.ARG_HAS_SMART_TAG_FEATURE, extras.getBoolean(TagEditDialogFragment.ARG_HAS_SMART_TAG_FEATURE, false));
                    // Used when working with multiple notes at one time:
                    int noteCount = extras.getInt(TagEditDialogFragment.ARG_NOTE_COUNT, -1);
                    // The count and per-note lists are copied only for more than one note. A count
                    // of 1, or an absent count (-1), leaves ARG_NOTE_COUNT unset, so the fragment
                    // reads -1 and takes its single-note path. For example, noteCount 3 copies the
                    // lists under OLD_TAGS_PREFIX_0, _1 and _2.
                    if (noteCount > 1) {
                        argsBundle.putInt(TagEditDialogFragment.ARG_NOTE_COUNT, noteCount);
                        argsBundle.putStringArrayList(TagEditDialogFragment.ARG_NOTE_GUID_LIST,
                                extras.getStringArrayList(TagEditDialogFragment.ARG_NOTE_GUID_LIST));
                        for (int i = 0; i < noteCount; i++) {
                            String thisKey = TagEditDialogFragment.ARG_OLD_TAGS_PREFIX + i;
                            ArrayList<String> thisList = extras.getStringArrayList(thisKey);
                            // A missing list for one index is logged and skipped rather than
                            // stored as null, so that key is absent from the fragment's arguments.
                            if (thisList == null) {
                                TagEditDialogFragment.logger.logWarn("newInstance - no OLD_TAGS_PREFIX found when transferring extras for i = " + i, null);
                            } else {
                                argsBundle.putStringArrayList(thisKey, thisList);
                            }
                        }
                    }
                    newDialog.setArguments(argsBundle);
                }
                dialog = newDialog;
                // Showing the fragment under the same tag that the restore lookup above uses is
                // what lets a later re-creation find it.
                dialog.show(getSupportFragmentManager(), "TAG_DIALOG_FRAGMENT");
            }
        }
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    public String getGAName()
    {
        return "TagEditActivity";
    }
}
