/*
 * Turns an incoming Intent's extras into a NoteIntent, then checks that note against the current
 * account's limits. parseIntent copies identity, content, source, location and tag extras. When an
 * account was found at construction, it also picks a target notebook, fills in the title, text,
 * reminder dates and attachments, and adds up an estimated size in note.size. getAccountError
 * reports a missing account. getValidationError dereferences the account and reads the isLinked,
 * size, resources and plainText values set by parseIntent, so the expected order is parse, check
 * account, then validate. Each check returns 0 on success and its own non-zero code on failure.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionUtils;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.UploadLimitUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import intents.NoteIntent;
import app.log.AppLogger;

public class NoteIntentParser {
  protected static final AppLogger LOG = AppLogger.forClass(NoteIntentParser.class);
  protected Context context;
  /**
   * Fetched once in the constructor and never refreshed; may be null, in which case parseIntent
   * stops after the tag list and getAccountError returns 1.
   */
  protected Account account;

  static {
    Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
  }

  public NoteIntentParser(Context context) {
    this.context = context;
    this.account = Global.accountManager().getAccount();
  }

  /**
   * The steps after the tag list run only with a non-null account, so without one the note has
   * null notebook, title, text and resources and a size of 0.
   */
  public NoteIntent parseIntent(Intent intent) {
    final NoteIntent note = new NoteIntent();
    note.action = intent.getAction();

    // Editing info
    String noteGuid = intent.getStringExtra("note_guid");

    note.noteGuid = noteGuid;
    // The stored guid is whatever getUpdatedGuid returns for the raw extra, not the extra itself.
    note.noteGuid = EvernoteService.getUpdatedGuid(account, noteGuid, 0);

    // ENML base
    note.contentClass = intent.getStringExtra("CONTENT_CLASS");

    // AppData
    note.noteAppDataKey = intent.getStringExtra("NOTEAPPDATA_KEY");
    note.noteAppDataValue = intent.getStringExtra("NOTEAPPDATA_VALUE");

    note.enmlUri = intent.getParcelableExtra("EXTRA_ENML");

    // Source/author
    note.sourceApp = intent.getStringExtra("SOURCE_APP");
    note.author = intent.getStringExtra("AUTHOR");

    // Location
    note.latitude = intent.getDoubleExtra("LATITUDE", 0.0);
    note.longitude = intent.getDoubleExtra("LONGITUDE", 0.0);

    // Tags
    note.tagNames = intent.getStringArrayListExtra("TAG_NAME_LIST");

    if (account != null) {
      // this will be true for all types of linked notebooks
      note.isLinked = hasLinkedNotebook(intent);
      String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
      if (TextUtils.isEmpty(linkedNotebookGuid)) {
        linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
      }

      String notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");

      // Notebook choice when no linked guid is present: an explicit NOTEBOOK_GUID wins; otherwise
      // a signed-in account supplies its default (the business default when restricted); otherwise
      // it is null.
      if (!note.isLinked) {
        if (!TextUtils.isEmpty(notebookGuid)) {
          linkedNotebookGuid = notebookGuid;
        }
        else if (account.isSignedIn()) {
          linkedNotebookGuid =  (account.isRestricted())
                ? account.getInfo().getDefaultBusinessNb()
                : account.getInfo().getDefaultNotebookGuid();
        }
        else {
          linkedNotebookGuid = null;
        }
      }
      note.linkedNotebookGuid = linkedNotebookGuid;

      // Source URL fallbacks in order: SOURCE_URL, then the intent data string, then EXTRA_TEXT if
      // it is at most 256 characters and URI.create parses it. A plain word parses and is kept;
      // text with spaces throws, is ignored, and leaves the value empty.
      String sourceUrl = intent.getStringExtra("SOURCE_URL");
      if (TextUtils.isEmpty(sourceUrl)) {
        sourceUrl = intent.getDataString();
      }
      if (TextUtils.isEmpty(sourceUrl)) {
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text) && text.length() <= 256) {
          try {
            sourceUrl = URI.create(text.toString()).toString();
          } catch (Exception e) {
          }
        }
      }
      note.sourceUrl = sourceUrl;

      note.title = intent.getStringExtra(Intent.EXTRA_TITLE);

      boolean linked = note.isLinked;
      // Usage is recorded only when a notebook was chosen, with the linked flag telling which kind
      // of notebook the guid belongs to.
      if (linkedNotebookGuid != null) {
        account.getProviderHelper().updateNotebookUsage(linkedNotebookGuid, linked);
      }

      CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
      // Null text becomes empty, so plainText is never null once an account is present.
      text = (text == null) ? "" : text;
      String enml = RichTextComposer.toEnml(text);

      // The size estimate starts with the ENML length, and each attachment later adds 4096 plus
      // its file size; e.g. 100 chars of ENML plus one 10000-byte file gives 14196.
      note.size += enml.length();
      note.plainText = enml;

      long time = intent.getLongExtra("REMINDER_ORDER", 0);
      // A zero or absent extra means no date; any other value is taken as epoch milliseconds.
      note.reminderOrder = (time != 0) ? new Date(time) : null;
      time = intent.getLongExtra("REMINDER_TIME", 0);
      note.reminderTime = (time != 0) ? new Date(time) : null;
      time = intent.getLongExtra("REMINDER_COMPLETE", 0);
      note.reminderComplete = (time != 0) ? new Date(time) : null;

      Bundle extras = intent.getExtras();
      List<DraftResource> newResources = null;
      // resources stays null when there is no EXTRA_STREAM key, and is an empty list when the key
      // exists but yields no Uri. getValidationError treats null as "no new attachments".
      if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
        final Uri streamUri;
        newResources = new ArrayList<>();
        LOG.logInfo("Looking for attachments, which may generate warnings in the log; they can be safely ignored", null);
        streamUri = extras.getParcelable(Intent.EXTRA_STREAM);
        if (streamUri != null) {
          if (PermissionUtils.shouldExplain(context, streamUri, 1)) {
            // NEW_TASK is added because the context need not be an Activity; the attachment is
            // still added whether or not the explanation is shown.
            context.startActivity(PermissionExplanationActivity.createIntent(context,
                PermissionExplanationActivity.ExplanationType.STORAGE_ATTACHMENT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
          }
          note.size += 4096 + FileUtils.getFileSize(context, streamUri);
          newResources.add(new DraftResource(streamUri, null, null));
        }

        // Reached only when the single-Uri read produced nothing; the same key is then read as a
        // list, and null entries are skipped.
        if (newResources.size() == 0) {
          final List<Uri> streamUris
                  = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
          if (streamUris != null) {
            for (Uri streamUriFromEach : streamUris) {
              if (null != streamUriFromEach) {
                note.size += 4096 + FileUtils.getFileSize(context, streamUriFromEach);
                newResources.add(new DraftResource(streamUriFromEach, null, null));
              }
            }
          }
        }
      }
      note.resources = newResources;
    }
    return note;
  }


  /**
   * Checks the upper-case key first, then the lower-case one; an empty string counts as absent.
   */
  public boolean hasLinkedNotebook(Intent newIntent) {
    String linkedNotebookGuid
        = newIntent.getStringExtra("LINKED_NOTEBOOK_GUID");

    if (TextUtils.isEmpty(linkedNotebookGuid)) {
      linkedNotebookGuid
          = newIntent.getStringExtra("linked_notebook_guid");
    }

    return !TextUtils.isEmpty(linkedNotebookGuid);
  }

  public int getAccountError() {
    if (account == null) {
      return 1;
    }
    return 0;
  }

  /**
   * Checks run in order and the first failure wins: 4 if the permission lookup throws, 8 if
   * restricted, 5 for size, 6 for the upload limit, else 0. The account must be non-null.
   */
  public int getValidationError(final NoteIntent note, DraftNoteEditor editor) {
    /* Maximum note size for the account */
    long maxSize = account.getInfo().getNoteSizeMax();
    if (note.isLinked) {
      boolean fullyRestricted;
      try {
        // Without an editor, the restrictions come from the notebook and blockingGet blocks the
        // calling thread. With an editor, they come from the existing note's guid.
        if (editor == null) {
          fullyRestricted = NotePermissionHelper.buildPermissions(null,
              NotePermissionHelper.getNotebookRestrictions(account, note.linkedNotebookGuid).blockingGet(),
              note.isLinked).restricted;
        }
        else {
          fullyRestricted = NotePermissionHelper.getNotePermissions(account, note.noteGuid).restricted;
        }
      } catch (Exception e) {
        return 4;
      }
      if (fullyRestricted) {
        return 8;
      }
    }

    /* Check new note size*/
    if (note.size > maxSize) {
      return 5;
    }

    /* Check updated note size (if applicable) */
    if (editor != null && note.resources == null && note.plainText != null) {
      try {
        long oldSize = editor.getTotalResourceSize();
        oldSize -= editor.getMetaInfo().getBaseSize();
        if ((oldSize + note.size) > maxSize) {
          return 5;
        }
      } catch (Exception e) {
        LOG.logError("Error while validating updated note size!", e);
      }
    }

    /* Check upload limit */
    double uploadLimit = UploadLimitUtil.remainingUpload();
    uploadLimit -= note.size;
    // The comparison is <= 0, so using exactly the remaining quota also fails; e.g. remaining 5000
    // minus size 5000 gives 0, so 6.
    if (uploadLimit <= 0) {
      return 6;
    }

    return 0;
  }
}
