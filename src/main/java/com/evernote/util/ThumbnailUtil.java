/*
 * Gets, builds, stores and picks note thumbnails. getThumbnail first checks the provider cache. On
 * a miss it fills in an unknown usn, mime type and resource guid from the notes summary, chooses
 * the sync session for the note (linked notebook, single-note share or the account's own), and
 * calls createOrDownloadBitmap. That method either renders a frame from a cached video or
 * PDF-class resource while the note is locked in DraftManager, or downloads thumbnail bytes after
 * free-space and corruption checks; it then saves the result through SyncService and may send a
 * completion broadcast. findBestThumbnailResource ranks a note's resources with
 * ThumbnailCandidate, and smaller helpers read the stored snippet usn and test mime types.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.context.EvernoteBroadcasts;
import app.log.AppLogger;
import app.note.ApplicationData;
import app.note.Resource;
import app.note.ResourceAttributes;
import app.note.UserResult;
import app.text.CommonUtils;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import content.ContentClasses;
import drafts.DraftManager;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.publicinterface.ProviderUris;
import video.VideoThumbnailHelper;
import com.obnevio.lightnote.R;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class ThumbnailUtil {

  protected static final AppLogger log = new AppLogger(ThumbnailUtil.class.getSimpleName(), null);

  /**
   * Creates the thumbnail of a note. Video resources (and notes of the PDF thumbnail content class) are
   * rendered from the cached resource, everything else is downloaded from the server. The result is saved
   * and, if asked for, a broadcast is sent.
   *
   * Returns null if no thumbnail can be created or downloaded for this given resource
   * or if there is not enough free space.
   *
   * @param resourceGuid - snippet-associated resourceGuid
   * @param usn - resource usn field in local db
   */
  public static Bitmap createOrDownloadBitmap(final Context context, final Account account, final AbstractSyncSession sessionWithNote,
      final String clientGuid, boolean isLinked, String mimeType,String resourceGuid, int usn, boolean shouldBroadcast) throws Exception {
    // Empty or unsupported mime types return null before any query, download or save happens.
    if(!isThumbnailSupported(mimeType)) {
      return null;
    }
    
    // Passes false for snippet, so outside grid view this is the photo-only width.
    final int thumbnailDimension = getThumbnailDimension(context, false);
    boolean isPdfThumbnailClass = false;
    // Any failure here is logged and leaves isPdfThumbnailClass false, which sends the call down
    // the image path. This includes a null type from getType, which makes equals throw.
    try {
        String prettyContentClassId = account.getUiHelper().getContentClassId(clientGuid, isLinked);
        String contentType = ContentClasses.getType(prettyContentClassId);
        isPdfThumbnailClass = contentType.equals(ContentClasses.PDF_THUMBNAIL);
    } catch (Throwable t) {
        log.logError("failed to fetch content class", null);
    }

    Bitmap bitmap = null;
    byte[] data = null;

    // Video Processing
    if (mimeType != null && (mimeType.startsWith("video") || isPdfThumbnailClass)) {
      final Uri resultsTable;
      // The resource table URI depends on isLinked, so linked-notebook notes are looked up through
      // LinkedResources.
      if (isLinked) {
        resultsTable = ProviderUris.LinkedResources.contentUri;
      } else {
        resultsTable = ProviderUris.Resources2.contentUri;
      }
      Cursor cursor = null;
        try {
            // Only resources flagged as cached for this note are used, because the thumbnail is
            // rendered locally from their content. Column 0 is the guid and column 1 is the mime
            // type.
            cursor = account.getNoteProvider().query(resultsTable, new String[]{"guid", "mime"}, "cached = '1' AND note_guid = ?", new String[]{clientGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final String thisMimeType = cursor.getString(1);
                    // The first cached resource whose mime equals the requested one (ignoring
                    // case) and renders a non-null bitmap wins, and the break ends the scan.
                    if (mimeType.equalsIgnoreCase(thisMimeType)) {
                        Uri resourceUri = resultsTable.buildUpon().appendEncodedPath(cursor.getString(0)).build();
                        try {
                            // The finally block unlocks even when rendering throws, so each lock
                            // is paired with exactly one unlock.
                            DraftManager.getInstance().lock(clientGuid);
                            bitmap = VideoThumbnailHelper.getInstance().createVideoThumbnail(account, context, resourceUri,
                                    MICRO_KIND, thumbnailDimension, thumbnailDimension);
                            if (bitmap == null) {
                                log.logInfo("Couldn't create a video thumbnail, probably a format Android doesn't support yet", null);
                            } else {
                                // JPEG to provide best compression and reduce storage consumption for the DB store
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // The quality-80 JPEG bytes are what gets saved; the caller gets
                                // back the uncompressed rendered bitmap.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                                data = bos.toByteArray();
                                break;
                            }
                        } finally {
                            DraftManager.getInstance().unlock(clientGuid);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // If no resource matched or every render failed, nothing is saved and null is
            // returned; the finally block still closes the cursor.
            if (bitmap == null) {
                return null;
            }
        } catch (Exception e) {
            log.logError("createOrDownloadBitmap()", e);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    } else {

      // Image Processing
      final long space;
      // The preference decides which volume's free space is checked; the default of false checks
      // external storage.
      if (AppPreferences.getPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
        space = StorageUtil.getInternalFree();
      } else {
        space = StorageUtil.getExternalFree();
      }

      // if space is less than 100 mb, stop making thumbnails
      if (space >= 0 && space < 104857600L) {
        log.logDebug("cannot download thumbnails, space threshold not met:" + space, null);
        return null;
      }
      // When the corruption flag is set, the method stops before any server call.
      if (AppPreferences.getPreferences(Evernote.getAppContext()).getBoolean("THUMBNAIL_DB_CORRUPTED", false)) {
        log.logDebug("WE HAVE CORRUPTED THUMBNAIL DB MEMORY MAP", null);
        return null;
      }

      // With a resource guid, that resource's thumbnail is fetched; without one, the note's
      // snippet thumbnail is fetched. Both use the same dimension, and exceptions from either call
      // leave this method.
      if (!TextUtils.isEmpty(resourceGuid)) {
        data = sessionWithNote.getSnippetResourceThumbnail(resourceGuid, thumbnailDimension, true);
      } else {
        data = sessionWithNote.getSnippetThumbnail(clientGuid, thumbnailDimension);
      }

      if (data != null) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of the
        // decoded thumbnail but dropping alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Undecodable bytes give a null bitmap, but the raw data is still kept and saved below.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
          log.logError("*** Thumbnail data from server cannot be decoded ***", null);
        }
      } else {
        log.logError("*** Thumbnail data from server is null ****", null);
      }
    }

    // On the download path, both bitmap and data may be null here and are still handed to
    // saveThumbnail.
    final ThumbnailInfo tInfo = new ThumbnailInfo(mimeType, bitmap, data);

    boolean wroteThumb = false;
    try {
      // The boolean result decides whether the broadcast below is sent; a thrown exception skips
      // the broadcast altogether.
      wroteThumb = SyncService.saveThumbnail(account, clientGuid, usn, tInfo);
    } catch (Exception e) {
      log.logError("Unable to save thumbnail data", e);
      // the thumbnail is still returned if it could not be saved
      return tInfo.bitmap;
    }

    if (wroteThumb) {

      if (shouldBroadcast) {
        // send broadcast
        final Intent intent = new Intent("com.obnevio.action.THUMBNAIL_DONE");
        intent.putExtra("note_guid", clientGuid);
        Global.accountManager().putAccountInfo(intent, account);
        EvernoteBroadcasts.sendOrderedEvernoteBroadcast(context, intent);
      }

    }

    return tInfo.bitmap;
  }

  /**
   * Passed as the kind argument to createVideoThumbnail.
   */
  private static final int MICRO_KIND = 1;

  /**
   * Bundles the mime type, decoded bitmap and raw bytes that are handed to
   * SyncService.saveThumbnail. The fields are public and mutable.
   */
  public static class ThumbnailInfo {

    public String mimeType;

    public Bitmap bitmap;

    /**
     * May be null, in which case toString reports a length of -1.
     */
    public byte[] data;

    public ThumbnailInfo(String mtype, Bitmap bmap, byte[] bdata) {
      mimeType = mtype;
      bitmap = bmap;
      data = bdata;
    }

    @Override
    public String toString() {
      return CommonUtils.newStringBuilder("ThumbnailInfo type=")
          .append(mimeType).append(" bitmap = ").append(bitmap).append(" len =")
          .append((data != null) ? data.length : -1).toString();
    }

  }

  /**
   * Returns thumbnail pixel dimensions depending on layout and content type (snippet)
   */
  public static int getThumbnailDimension(final Context context, boolean snippet) {
    int thumbnailDimension;
    // Grid view overrides the snippet flag: in grid view, both snippet and non-snippet calls get
    // snippet_grid_height. getDimension returns a float in pixels, and the cast truncates it.
    if (DeviceUtils.isGridView()) {
      thumbnailDimension = (int) context.getResources().getDimension(R.dimen.snippet_grid_height);
    } else if (snippet) {
      thumbnailDimension = (int) context.getResources().getDimension(R.dimen.snippet_height);
    } else {
      thumbnailDimension = (int) context.getResources().getDimension(R.dimen.snippet_photo_only_width);
    }
    return thumbnailDimension;
  }

  /**
   * DO NOT CALL ON MAIN UI THREAD
   * 
   * @param mimeType
   *        - can be null (then read from the DB)
   * @param resourceGuid
   *        - can be null
   * @param usn
   *        - can be -1 (will query DB for real usn)
   */
  public static Bitmap getThumbnail(final Context context, final String clientGuid, boolean isLinked, final int desiredWidth,
      final int desiredHeight, String mimeType, String resourceGuid, int usn, boolean isSnippet, Account account) {

    // A cache hit skips the lookup and download and goes straight to scaling.
    Bitmap bitmap = ProviderCacheUtils.getThumbnail(clientGuid, account);

    if (bitmap == null) {

      String checkMimeType = mimeType;
      String checkResourceGuid = resourceGuid;

      // A -1 usn or a null mime triggers this lookup. The first matching row then overwrites all
      // three values together; if no row matches, the passed-in values stay.
      if (usn == -1 || checkMimeType == null) {

        // look up usn, mime type and resource guid of the snippet
        Cursor cursor = null;

        try {
          // Column positions follow thumbnailColumns: 0 is usn, 1 is mime type, 2 is resource
          // guid. Rows with a null mime type are excluded.
          cursor = account.getNoteProvider().query(ProviderUris.Notes.notesSummaryUri, thumbnailColumns,
              "snippets_table.usn =?  AND snippets_table.note_guid =?  AND mime_type IS NOT NULL", new String[] {"0",clientGuid}, null);

          if (cursor != null && cursor.moveToFirst()) {
            usn = cursor.getInt(0);
            checkMimeType = cursor.getString(1);
            checkResourceGuid = cursor.getString(2);

          }

        } catch (Exception e) {
          // Lookup failures are only logged; the null-mime check below decides whether to go on.
          log.logError("getThumbnail()::", e);
        } finally {
          if(cursor != null) {
            cursor.close();
          }
        }
      }
      // Without a mime type, neither branch of createOrDownloadBitmap can run, so the method stops
      // here.
      if (checkMimeType == null) {
        app.text.InfoLogHelper.logWarnWithValue("getThumbnail() - mimeType is null; aborting and returning null ",clientGuid, log, null);
        return null;
      }

      try {
        // A linked note needs its linked notebook guid and returns null when none is found. A
        // single-note share uses that share's session. Every other note uses the account session.
        final EvernoteSession session = EvernoteService.getSession2(context, account.getInfo());
        AbstractSyncSession sessionWithNote = session;
        if (isLinked) {
          final UserResult userResult = account.getNoteProvider().loadLinkedNotebookGuid(clientGuid);
          if (userResult == null) {
            return null;
          }
          sessionWithNote = session.getLinkedNotebookSession(context, userResult);
        } else if (account.getUiHelper().isSingleNoteShare(clientGuid)) {
          sessionWithNote = session.getSingleSessionWithNoteIfSingleNoteShare(clientGuid);
        }
        // isSnippet is passed as shouldBroadcast, so only snippet requests send THUMBNAIL_DONE. A
        // download exception is logged and leaves bitmap null.
        bitmap = createOrDownloadBitmap(context, account, sessionWithNote, clientGuid, isLinked, checkMimeType, checkResourceGuid, usn,
            isSnippet);
      } catch (Exception e) {
        log.logError("Error downloading thumbnail " + e, e);
      }
    }
    // Cached and freshly made bitmaps go through the same scaling step.
    if (bitmap != null) {
      boolean scale = false;
      final BitmapFactory.Options options = new BitmapFactory.Options();
      final int width, height;

      // Both desired sizes must be positive for scaling to happen; for example, 200×0 keeps the
      // bitmap's own size. A bitmap that is already 200×150 when 200×150 is asked for is returned
      // as is.
      if (desiredWidth > 0 && desiredHeight > 0) {
        width = desiredWidth;
        height = desiredHeight;
        options.outHeight = height;
        options.outWidth = width;
        scale = !(width == bitmap.getWidth() && height == bitmap.getHeight());
      } else {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        options.outWidth = width;
        options.outHeight = height;
        scale = false;
      }
      if (scale) {
        // scaling may run out of memory
        try {
          // With filter set to false, no bilinear filtering is done. The original is replaced only
          // if a non-null scaled bitmap comes back.
          final Bitmap bmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
          if (bmp != null) {
            bitmap = bmp;
          }
        } catch (OutOfMemoryError oome) {
          log.logError("couldn't create scaled thumbnail", oome);
          // Running out of memory returns null rather than the unscaled bitmap.
          return null;
        }
      }
    }
    return bitmap;
  }

  /**
   * Columns read by getThumbnail: note usn, mime type and resource guid
   */
  public static final String[] thumbnailColumns = { "notes.usn", "snippets_table.mime_type", "snippets_table.res_guid" };

  /**
   * pick attachment to which we might put thumbnail on based on these rules:
   *
   * a post-it image is always taken; otherwise the highest priority wins:
   * video > audio > skitch pdf > image > PDF > ink > any other attachment
   *
   * images smaller than 75 pixels on a side are skipped
   */
  public static ThumbnailCandidate findBestThumbnailResource(final String sourceUrl, final Iterator iterator) {

    // A null iterator gives null, the same result as finding no usable resource.
    if (iterator == null) {
      return null;
    }

    // best starts at priority 0 with a null mime. thisOne is reused as scratch for every resource
    // and copied into a new object when it wins, so later iterations can't change the chosen
    // candidate.
    ThumbnailCandidate best = new ThumbnailCandidate();
    final ThumbnailCandidate thisOne = new ThumbnailCandidate();

    while (iterator.hasNext()) {
      final Resource resource = (Resource) iterator.next();

      final String resourceMimeType = resource.getMime();
      String mimeType = null;
      boolean isBitmap = false;
      if (!TextUtils.isEmpty(resourceMimeType)) {
        // Lowercasing with an English locale and trimming make the prefix checks independent of
        // the device locale and of case. A missing mime becomes "none", which ranks at priority 1
        // and is rejected at the end if it is still best.
        mimeType = resourceMimeType.toLowerCase(Locale.ENGLISH).trim();
        isBitmap = mimeType.startsWith("image");

        if (isBitmap) {
          // skip images that are too small, such as tracking pixels
          final int MIN_THUMBNAIL_SIZE = 75;
          // For example, a 1×1 or 100×50 image is skipped even if it carries post-it data, because
          // this continue runs before the post-it check.
          if (resource.getHeight() < MIN_THUMBNAIL_SIZE || resource.getWidth() < MIN_THUMBNAIL_SIZE) {
            continue;
          }
        }
      } else {
        mimeType = "none";
      }
      // once a video is chosen, only a post-it image can still replace it
      if (best.priority == 100 && !isBitmap) {
        continue;
      }

      // Check to see if the resource is a post it note
      boolean isPostIt = false;
      // A resource counts as a post-it when its application data key set contains "postit". Each
      // level is checked for being set and non-null before it is read.
      if (resource.isSetAttributes()) {
        ResourceAttributes attributes = resource.getAttributes();
        if (attributes != null && attributes.isSetApplicationData()) {
          ApplicationData applicationData = attributes.getApplicationData();
          if (applicationData != null) {
            Set<String> keysOnly = applicationData.getKeysOnly();
            if (keysOnly != null && keysOnly.contains("postit")) {
              isPostIt = true;
            }
          }
        }
      }

      // Only happens when we hit our post it
      if (isPostIt) {
        // The break stops the scan, so resources after the post-it are never ranked, and
        // postItFlag 1 marks the result for callers.
        best.mime = "image";
        best.priority = 0;
        best.guid = resource.getGuid();
        best.postItFlag = 1;
        break;
      }

      // A PDF whose source URL is exactly "evernote.skitch.pdf" is relabelled, raising its
      // priority from 8 to 10.
      if (sourceUrl != null && "evernote.skitch.pdf".equals(sourceUrl) && "application/pdf".equals(mimeType)) {
        mimeType = "skitch/pdf";
      }

      thisOne.mime = mimeType;
      thisOne.guid = resource.getGuid();
      thisOne.weight = 0;
      // The first matching prefix sets the priority; for example, "video/mp4" gets 100,
      // "image/png" 9 and "text/plain" 1.
      if (thisOne.mime.startsWith("video")) {
        thisOne.priority = 100;
      } else if (thisOne.mime.startsWith("audio")) {
        thisOne.priority = 11;
      } else if (thisOne.mime.startsWith("skitch/pdf")) {
        thisOne.priority = 10;
      } else if (thisOne.mime.startsWith("image")) {
        thisOne.priority = 9;
      } else if (thisOne.mime.startsWith("application/pdf")) {
        thisOne.priority = 8;
      } else if (thisOne.mime.startsWith("application/vnd.evernote.ink")) {
        thisOne.priority = 7;
      } else {
        thisOne.priority = 1;
      }

      // Weights are always 0 here, so only a strictly higher priority replaces best, and among
      // equal priorities the earlier resource is kept. For example, of two PNGs the first stays.
      if (thisOne.priority > best.priority) {
        best = new ThumbnailCandidate(thisOne);
      } else if (best.priority <= thisOne.priority && thisOne.weight > best.weight) {
        best = new ThumbnailCandidate(thisOne);
      }
    }

    // A best whose mime is empty or "none" gives null; this happens, for example, when every
    // resource was skipped or had no mime.
    return ((!TextUtils.isEmpty(best.mime) && !"none".equals(best.mime))) ? best : null;
  }

  /**
   * Get USN we should have written with our thumbnail
   */
  public static int getThumbnailUSN(@NonNull Account account, String clientGuid) {
    Cursor cur = null;
    try {
      // Reads the usn of the first snippets row for the note. No row, or a query failure, returns
      // -1, the same value getThumbnail treats as an unknown usn.
      cur = account.getNoteProvider().query(ProviderUris.Snippets.snippetsUri, new String[] { "usn" }, "note_guid =? ",
              new String[] { clientGuid }, null);

      if (cur != null && cur.moveToFirst()) {
        return cur.getInt(0);
      }
      return -1;
    } catch (Exception ex) {
      log.logError("getThumbnailUSN()", ex);
      return -1;
    } finally {
      if (cur != null) {
        cur.close();
      }
    }
  }

  /**
   * Scan iterator of resources for heterogeneity
   * 
   * @param iterator
   *        - the iterator of resources
   * @return true if more than one type of mime type is found
   */
  public static boolean hasMixedMimeTypes(final Iterator<Resource> iterator) {

    if (iterator == null) {
      return false;
    }

    String lastMimeType = null;

    while (iterator.hasNext()) {
      final Resource r = iterator.next();
      // The first resource's mime becomes the reference, and the first differing mime returns
      // true. Zero or one resource gives false, and the comparison is case-sensitive, so
      // "image/PNG" and "image/png" count as mixed.
      if (lastMimeType == null) {
        lastMimeType = r.getMime();
      } else if (!lastMimeType.equals(r.getMime())) {
        return true;
      }

    }
    return false;
  }
  public static boolean isThumbnailSupported(String mimeType) {
      // A prefix test, so any mime type that starts with a listed entry is supported; null or
      // empty returns false.
      if (!TextUtils.isEmpty(mimeType)) {
          for (final String type : ProviderUris.attachmentMimeTypes) {
              if (mimeType.startsWith(type)) {
                  return true;
              }
          }
      }
      return false;
  }

  /**
   * Holds the winner of findBestThumbnailResource: the resource guid, its normalized mime, its
   * priority on the ladder, and a postItFlag of 1 when a post-it was chosen.
   */
  public static class ThumbnailCandidate {

    public String guid;

    public String mime = null;

    public int weight = 0;

    public int priority = 0;
    public int  postItFlag;

    public ThumbnailCandidate() {
    }

    /**
     * Lets the ranking loop take a snapshot of the reused scratch candidate when it becomes best.
     */
    public ThumbnailCandidate(ThumbnailCandidate another) {
      this.mime = another.mime;
      this.weight = another.weight;
      this.priority = another.priority;
      this.guid = another.guid;
      this.postItFlag = another.postItFlag;
    }
  }
}
