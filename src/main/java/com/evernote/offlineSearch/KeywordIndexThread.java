/*
 * Builds and refreshes the offline keyword search index for every account on a low-priority
 * background thread. run() checks that indexing is allowed, that the thread is not interrupted and
 * that a user is logged in, then calls indexAccount for each account in turn. indexAccount runs
 * ordered passes: it rewrites dirty search_index rows, marks unindexed notes and linked notes
 * through OfflineSearchQueries.dirtySearchIndex, then inserts keyword rows for recognized
 * resources and linked resources. Between passes and before each row, checkInterruption stops work
 * on network loss or interrupt and blocks while pause() is in effect until resumeIndexing()
 * signals. Every early return clears the in-progress flag on all accounts through
 * resumeAllAccounts.
 */
package com.evernote.offlineSearch;

import app.text.DrawingUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Process;

import com.evernote.android.edam.HashUtils;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.IndexingChecks;

import java.util.Iterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import note.data.ResourceType;
import errors.NoteSpec;

public class KeywordIndexThread extends Thread {

	protected static final app.log.AppLogger logger = app.log.AppLogger.forClass(KeywordIndexThread.class);

	/**
	 * Column order matters: the dirty-row loop reads note_guid and content_id by name through
	 * indexes 0 and 1 of this array.
	 */
	private static final String[] searchIndexProjection = new String[]{"note_guid", "content_id"};
	private static final String[] noteProjection = new String[]{"guid", "title", "cached"};
	private static final String[] linkedNoteProjection = new String[]{"guid", "title", "cached"};
	/**
	 * The resource loops read these columns by position, not by name: 0 is the resource guid, 1
	 * the note guid, 2 the hash blob and 4 has_recognition, so reordering this array breaks
	 * getBlob(2) and getInt(4).
	 */
	private static final String[] resourceProjection = new String[] { 
			"guid", 
			"note_guid",
			"hash",
			"filename",
			"has_recognition",
			"length",
			"mime"};

	private Context context = null;
	/**
	 * Shared with the threads that call pause() and resumeIndexing(); it is read and written only
	 * while holding lock, and checkInterruption waits on resumeCondition while it is true.
	 */
	private boolean paused = false;
	private ReentrantLock lock = new ReentrantLock();
	private Condition resumeCondition = lock.newCondition();
	/**
	 * Set to true whenever a pass writes or dirties a search_index row; nothing in this class
	 * resets it, so it stays true for the life of the thread once any account changes.
	 */
	boolean indexChanged = false;

	public KeywordIndexThread(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Returns true when the current pass should stop: the network is unreachable, or the interrupt
	 * flag is set (Thread.interrupted() also clears it). Otherwise it blocks while paused and
	 * returns false once resumed, so callers treat false as permission to continue with the next
	 * row or pass.
	 */
	private boolean checkInterruption() {
		if (NetworkUtils.isNetworkUnreachable(context)) {
			logger.logDebug("checkInterruption() -- network unreachable, stopping keyword thread", null);
			return true;
		}
		if (Thread.interrupted()) {
			logger.logDebug("checkInterruption() -- thread interrupted, stopping keyword thread", null);
			return true;
		}
		lock.lock();
		try {
			// A while loop rather than an if, so a wake-up that finds paused still true waits
			// again; after each wake the in-progress flag that pause() cleared is set back on
			// every account.
			while (paused) {
				resumeCondition.await();
				for (Account account : Global.accountManager().getAccounts()) {
					account.info().setSearchIndexingInProgress(true);
				}
			}
		} catch (InterruptedException e) {
			logger.logInfo("Interrupted while paused", null);
			// Restores the interrupt flag that await() cleared, so the next call sees
			// Thread.interrupted() as true and stops; this call itself still returns false.
			interrupt();
		} finally {
			lock.unlock();
		}
		return false;
	}

	/**
	 * Clears the search-indexing-in-progress flag on every non-null account, not only the one
	 * being indexed; it is called on every exit path of run() and indexAccount.
	 */
	private void resumeAllAccounts() {
		Iterator<Account> accountIterator = DrawingUtils.getAccountIterator();
		while (accountIterator.hasNext()) {
			Account acc = accountIterator.next();
			if (acc != null) {
				acc.info().setSearchIndexingInProgress(false);
			}
		}
	}

	/**
	 * Runs the passes for one account in a fixed order, each in its own try/finally that closes
	 * its cursor. A failure inside one pass is logged and the method moves on to the next pass;
	 * only an interruption or a failed IndexingChecks.canIndex check returns early. The account is
	 * marked as search-indexed only when the end is reached.
	 */
	private void indexAccount(Account account) {
		long start = System.currentTimeMillis();
		long subTimer;

		Cursor dirtySearchIndexCursor = null;
		Cursor notesCursor = null;
		Cursor linkedNotesCursor = null;
		Cursor cachedResourcesCursor = null;
		Cursor cachedLinkedResourcesCursor = null;

		account.info().setSearchIndexingInProgress(true);

		// Process dirty searchIndex entries
		subTimer = start;
		try {
			// sqlEscapeString quotes the value, giving the clause dirty MATCH '1'; MATCH is
			// full-text syntax, so search_index is queried as a full-text table.
			String dirtyWhere = "dirty MATCH " + DatabaseUtils.sqlEscapeString(String.valueOf(1));
			// Query all dirty entries
			dirtySearchIndexCursor = account.getNoteProvider().query(ProviderUris.SearchIndex.contentUri,
					searchIndexProjection, dirtyWhere, null, "note_guid");

			if (dirtySearchIndexCursor != null) {
				logger.info("dirtySearchIndexCursor::count="+dirtySearchIndexCursor.getCount());
			}
			// subTimer does double duty: it holds a start time, is turned into an elapsed time for
			// logging, and is then reset to now. For example, a start of 1000 and a query ending
			// at 1040 logs 40 ms and sets subTimer back to the current time.
			subTimer = System.currentTimeMillis() - subTimer;
			logger.debug("dirtySearchIndexCursor query done in=" + subTimer + "ms");
			subTimer = System.currentTimeMillis();

			String noteGuid;
			String contentGuid;
			if (dirtySearchIndexCursor != null && dirtySearchIndexCursor.moveToFirst()) {
				do {
					if (checkInterruption()) {
						logger.info("Interrupted at dirtySearchIndexCursor");
						resumeAllAccounts();
						return;
					}

					try {
						noteGuid = dirtySearchIndexCursor.getString(
								dirtySearchIndexCursor.getColumnIndex(searchIndexProjection[0]));
						contentGuid = dirtySearchIndexCursor.getString(
								dirtySearchIndexCursor.getColumnIndex(searchIndexProjection[1]));

						// enml and meta entries are built from the note, anything else from a resource
						String keywordString;
						// content_id selects the keyword source: "enml" rebuilds keywords from the
						// note body, "meta" from the note's metadata, and any other value is
						// treated as a resource guid. Resource rows are rebuilt only while
						// canIndex allows it; otherwise the whole account run ends here with the
						// flags cleared.
						if ("enml".equals(contentGuid)) {
							keywordString = OfflineSearchQueries.getNoteKeywordsFromEnml(account, noteGuid, 
									account.getUiHelper().isLinkedNote(noteGuid)).toString();
						} else if ("meta".equals(contentGuid)) {
							keywordString = OfflineSearchQueries.buildKeywordsForNote(account, noteGuid, 
									account.getUiHelper().isLinkedNote(noteGuid)).toString();
						} else if (IndexingChecks.canIndex(context)) {
							keywordString = OfflineSearchQueries.getResourceKeywordsByGuid(account, contentGuid).toString();
						} else {
							resumeAllAccounts();
							return;
						}

						ContentValues values = new ContentValues();
						values.put("dirty", 0);
						values.put("keywords", keywordString);
						// Clears dirty and stores the new keywords for the matching note_guid and
						// content_id pair. The write goes through account.getTimer(), while reads
						// go through getNoteProvider().
						account.getTimer().update(ProviderUris.SearchIndex.contentUri, values, "note_guid=? AND content_id=?",
								new String[]{noteGuid, contentGuid});
						indexChanged = true;
					} catch (OutOfMemoryError oome) {
						// Ignore
					} catch (Exception e) {
						logger.logError("dirtySearchIndexCursor" + e.toString(), e);
					}
				} while (dirtySearchIndexCursor.moveToNext());
				subTimer = System.currentTimeMillis() - subTimer;
				logger.debug("dirtySearchIndexCursor update done in=" + subTimer + "ms");
				subTimer = System.currentTimeMillis();
			}
		} catch (Exception e) {
			logger.logError("dirtySearchIndexCursor" + e.toString(), e);
		} finally {
			if (dirtySearchIndexCursor != null) {
				dirtySearchIndexCursor.close();
				dirtySearchIndexCursor = null;
			}
		}

		if (checkInterruption()) {
			logger.info("Interrupted after dirtySearchIndexCursor");
			resumeAllAccounts();
			return;
		}

		// Process cached notes that are not indexed yet
		try {
			String noteGuid;
			String noteTitle;
			// Selects active, cached notes that have no search_index row of any kind yet.
			String noteWhere = "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)";
			notesCursor = account.getNoteProvider().query(ProviderUris.Notes.notesUri,
					noteProjection, noteWhere, null, null);

			if (notesCursor != null) {
				logger.info("notesCursor::count="+notesCursor.getCount());
			}
			subTimer = System.currentTimeMillis() - subTimer;
			logger.debug("notesCursor query done in=" + subTimer + "ms");
			subTimer = System.currentTimeMillis();

			if (notesCursor != null && notesCursor.moveToFirst()) {
				do {
					if (checkInterruption()) {
						logger.info("notesCursor is interrupted");
						resumeAllAccounts();
						return;
					}

					noteTitle = notesCursor.getString(
							notesCursor.getColumnIndex(noteProjection[1]));
					noteGuid = notesCursor.getString(
							notesCursor.getColumnIndex(noteProjection[0]));

					// The two booleans differ across the four note passes: (true, false) for
					// cached notes, (false, false) for uncached notes, (true, true) for cached
					// linked notes and (false, true) for uncached linked notes.
					OfflineSearchQueries.dirtySearchIndex(account, noteTitle, noteGuid, true, false);
					indexChanged = true;

				} while (notesCursor.moveToNext());
				subTimer = System.currentTimeMillis() - subTimer;
				logger.debug("notesCursor update done in="+subTimer+"ms");
				subTimer = System.currentTimeMillis();
			}
		} catch (Exception e) {
			logger.logError("notesCursor" + e.toString(), e);
		} finally {
			if (notesCursor != null) {
				notesCursor.close();
				notesCursor = null;
			}
		}

		if (checkInterruption()) {
			logger.info("Interrupted before uncached notes");
			resumeAllAccounts();
			return;
		}

		// Process uncached notes that are not indexed yet
		try {
			String noteGuid;
			String noteTitle;
			// Omits cached = 1, so this matches every active note that still has no search_index
			// row after the cached pass, whatever its cached state.
			notesCursor = account.getNoteProvider().query(ProviderUris.Notes.notesUri,
				noteProjection,
				"is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)",
				null, null);

			if (notesCursor != null) {
				logger.info("uncachedNotesCursor::count="+notesCursor.getCount());
			}
			subTimer = System.currentTimeMillis() - subTimer;
			logger.debug("uncachedNotesCursor query done in=" + subTimer + "ms");
			subTimer = System.currentTimeMillis();
			if (notesCursor != null && notesCursor.moveToFirst()) {
				do {
					if (checkInterruption()) {
						logger.info("uncachedNotesCursor is interrupted");
						resumeAllAccounts();
						return;
					}

					noteTitle = notesCursor.getString(
							notesCursor.getColumnIndex(noteProjection[1]));
					noteGuid = notesCursor.getString(
							notesCursor.getColumnIndex(noteProjection[0]));

					OfflineSearchQueries.dirtySearchIndex(account, noteTitle, noteGuid, false, false);
					indexChanged = true;

				} while (notesCursor.moveToNext());
				subTimer = System.currentTimeMillis() - subTimer;
				logger.debug("uncachedNotesCursor update done in=" + subTimer + "ms");
				subTimer = System.currentTimeMillis();
			}
		} catch (Exception e) {
			logger.logError("uncachedNotesCursor" + e.toString(), e);
		} finally {
			if (notesCursor != null) {
				notesCursor.close();
				notesCursor = null;
			}
		}

		if (checkInterruption()) {
			logger.info("Interrupted before cached linked notes");
			resumeAllAccounts();
			return;
		}

		// Process cached linked notes that are not indexed yet
		try {
			String noteGuid;
			String noteTitle;
			// Same filter as the cached-notes pass, applied to the linked notes table.
			String noteWhere = "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)";
			linkedNotesCursor = account.getNoteProvider().query(ProviderUris.LinkedNotes.linkedNotesUri,
					linkedNoteProjection, noteWhere, null, null);

			if (linkedNotesCursor != null) {
				logger.info("linkedNotesCursor::count="+linkedNotesCursor.getCount());
			}
			subTimer = System.currentTimeMillis() - subTimer;
			logger.debug("linkedNotesCursor query done in=" + subTimer + "ms");
			subTimer = System.currentTimeMillis();

			if (linkedNotesCursor != null && linkedNotesCursor.moveToFirst()) {
				do {
					if (checkInterruption()) {
						logger.info("linkedNotesCursor is interrupted");
						resumeAllAccounts();
						return;
					}

					noteTitle = linkedNotesCursor.getString(
							linkedNotesCursor.getColumnIndex(linkedNoteProjection[1]));
					noteGuid = linkedNotesCursor.getString(
							linkedNotesCursor.getColumnIndex(linkedNoteProjection[0]));

					OfflineSearchQueries.dirtySearchIndex(account, noteTitle, noteGuid, true, true);
					indexChanged = true;

				} while (linkedNotesCursor.moveToNext());
				subTimer = System.currentTimeMillis() - subTimer;
				logger.debug("linkedNotesCursor update done in="+subTimer+"ms");
				subTimer = System.currentTimeMillis();
			}
		} catch (Exception e) {
			logger.logError("linkedNotesCursor" + e.toString(), e);
		} finally {
			if (linkedNotesCursor != null) {
				linkedNotesCursor.close();
				linkedNotesCursor = null;
			}
		}

		if (checkInterruption()) {
			logger.info("Interrupted before uncached linked notes");
			resumeAllAccounts();
			return;
		}

		// Process uncached linked notes that are not indexed yet
		try {
			String noteGuid;
			String noteTitle;
			// Like the uncached-notes pass, but for linked notes, with the linked flag set in the
			// call below.
			linkedNotesCursor = account.getNoteProvider().query(ProviderUris.LinkedNotes.linkedNotesUri,
					linkedNoteProjection,
					"is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)",
					null, null);

			if (linkedNotesCursor != null) {
				logger.info("uncachedLinkedNotesCursor::count="+linkedNotesCursor.getCount());
			}
			subTimer = System.currentTimeMillis() - subTimer;
			logger.debug("uncachedLinkedNotesCursor query done in=" + subTimer + "ms");
			subTimer = System.currentTimeMillis();
			if (linkedNotesCursor != null && linkedNotesCursor.moveToFirst()) {
				do {
					if (checkInterruption()) {
						logger.info("uncachedLinkedNotesCursor is interrupted");
						resumeAllAccounts();
						return;
					}

					noteTitle = linkedNotesCursor.getString(
							linkedNotesCursor.getColumnIndex(linkedNoteProjection[1]));
					noteGuid = linkedNotesCursor.getString(
							linkedNotesCursor.getColumnIndex(linkedNoteProjection[0]));

					OfflineSearchQueries.dirtySearchIndex(account, noteTitle, noteGuid, false, true);
					indexChanged = true;

				} while (linkedNotesCursor.moveToNext());
				subTimer = System.currentTimeMillis() - subTimer;
				logger.debug("uncachedLinkedNotesCursor update done in=" + subTimer + "ms");
				subTimer = System.currentTimeMillis();
			}
		} catch (Exception e) {
			logger.logError("uncachedLinkedNotesCursor" + e.toString(), e);
		} finally {
			if (linkedNotesCursor != null) {
				linkedNotesCursor.close();
				linkedNotesCursor = null;
			}
		}

		if (checkInterruption()) {
			logger.info("Interrupted before reading resources");
			resumeAllAccounts();
			return;
		}

		// Process cached resources that are not indexed yet
		try {
			String noteGuid;
			String resHash;
			String resourceWhere;
			// Builds the list for the has_recognition IN clause in the form "a , b". The feature
			// flag below appends " , c" to add the document search type.
			String targetExtractionResTypes = ResourceType.IMAGE.getValue() + " , " +
                ResourceType.ALTERNATE_DATA.getValue();

			if (Global.features().isEnabled(FeatureFlags.Feature.DOCUMENT_PDF_SEARCH, account)) {
				targetExtractionResTypes += " , " + ResourceType.DOCUMENT_SEARCH_STRING.getValue();
			}

			// Matches cached, non-dirty resources of a listed recognition type whose guid is not
			// yet a content_id in search_index. The enml and meta rows are excluded from the
			// subquery because their content_id is a marker, not a resource guid.
			resourceWhere = "cached = 1 AND has_recognition IN (" + 
					targetExtractionResTypes + 
					" ) AND dirty = 0 AND guid NOT IN(SELECT content_id FROM search_index WHERE content_id <> 'enml' AND content_id <> 'meta')";

			logger.debug("Keyword Search indexing::res::where="+resourceWhere);
			cachedResourcesCursor = account.getNoteProvider().query(ProviderUris.Resources2.contentUri,
					resourceProjection, resourceWhere, null, null);

			if (cachedResourcesCursor != null) {
				logger.info("cachedResCursor::count="+cachedResourcesCursor.getCount());
			}
			subTimer = System.currentTimeMillis() - subTimer;
			logger.debug("cachedResCursor query done in="+subTimer+"ms");
			subTimer = System.currentTimeMillis();

			// Set only by a NoteSpec failure. The do-while condition then stops the loop after the
			// current row even if more rows remain.
			boolean stopped = false;
			if (cachedResourcesCursor != null && cachedResourcesCursor.moveToFirst()) {
				do {
					if (checkInterruption()) {
						logger.info("cachedResCursor is interrupted");
						resumeAllAccounts();
						return;
					}
                    try {
                        // Checked again for each resource, not just once at the start, so the pass
                        // stops as soon as indexing is no longer allowed.
                        if (!IndexingChecks.canIndex(context)) {
                            resumeAllAccounts();
                            return;
                        }
                        // The hash is stored as a blob; getKeywordsFromResource receives it as a
                        // hex string.
                        resHash = HashUtils.bytesToHex(cachedResourcesCursor.getBlob(2));
                        noteGuid = cachedResourcesCursor.getString(1);
                        // An unknown has_recognition value maps to null, which falls back to
                        // ResourceType.NONE so the keyword lookup still gets a type.
                        ResourceType res_type = ResourceType.Companion.fromValue(cachedResourcesCursor.getInt(4));
                        if(res_type == null){
	                        res_type = ResourceType.NONE;
                        }
						StringBuilder keywords = OfflineSearchQueries.getKeywordsFromResource(
								account,
								noteGuid,
								false,
								resHash,
								res_type);
						// When no keywords are returned, no row is inserted, so the resource still
						// matches the NOT IN subquery and is tried again on the next run.
						if (keywords != null) {
							String keywordsString = keywords.toString();

							ContentValues values = new ContentValues();
							values.put("note_guid", noteGuid);
							values.put("content_id", cachedResourcesCursor.getString(0));
							values.put("dirty", 0);
							values.put("keywords", keywordsString);
							// Inserts a fresh, non-dirty row keyed by the note guid and the
							// resource guid (column 0), which keeps the NOT IN subquery above from
							// selecting it again.
							account.getTimer().insert(ProviderUris.SearchIndex.contentUri, values);
							indexChanged = true;
						}
					} catch (OutOfMemoryError | Exception e) {
						// A NoteSpec failure ends this pass over the resources
						if (e instanceof NoteSpec) {
							stopped = true;
						} else {
							logger.logError("cachedResCursor" + e.toString(), e);
						}
					}
				} while (cachedResourcesCursor.moveToNext() && !stopped);

				subTimer = System.currentTimeMillis() - subTimer;
				logger.debug("cachedResCursor="+indexChanged+"::cachedResCursor update done in="+subTimer+"ms");
			}
		} catch (Exception e) {
			logger.logError("cachedResCursor" + e.toString(), e);
		} finally {
			if (cachedResourcesCursor != null) {
				cachedResourcesCursor.close();
				cachedResourcesCursor = null;
			}
		}

		if (checkInterruption()) {
			logger.info("Interrupted before reading linked resources");
			resumeAllAccounts();
			return;
		}

		// Process cached linked resources that are not indexed yet
		try {
			String noteGuid;
			String resHash;
			String resourceWhere;
			// Same recognition-type list and flag check as the resource pass, so both tables
			// filter on the same types.
			String targetExtractionResTypes = ResourceType.IMAGE.getValue() + " , " + ResourceType.ALTERNATE_DATA.getValue();

			if (Global.features().isEnabled(FeatureFlags.Feature.DOCUMENT_PDF_SEARCH, account)) {
				targetExtractionResTypes += " , " + ResourceType.DOCUMENT_SEARCH_STRING.getValue();
			}

			resourceWhere = "cached = 1 AND has_recognition IN (" + 
					targetExtractionResTypes + 
					" ) AND dirty = 0 AND guid NOT IN(SELECT content_id FROM search_index WHERE content_id <> 'enml' AND content_id <> 'meta')";

			logger.debug("Keyword Search indexing::res::where="+resourceWhere);
			// Reads from the linked resources table with the same projection, so the same
			// positional column reads apply.
			cachedLinkedResourcesCursor = account.getNoteProvider().query(ProviderUris.LinkedResources.contentUri,
					resourceProjection, resourceWhere, null, null);

			if (cachedLinkedResourcesCursor != null) {
				logger.info("cachedLinkedResCursor::count="+cachedLinkedResourcesCursor.getCount());
			}
			subTimer = System.currentTimeMillis() - subTimer;
			logger.debug("cachedLinkedResCursor query done in="+subTimer+"ms");
			subTimer = System.currentTimeMillis();

			boolean stopped = false;
			if (cachedLinkedResourcesCursor != null && cachedLinkedResourcesCursor.moveToFirst()) {
				do {
					if (checkInterruption()) {
						logger.info("cachedLinkedResCursor is interrupted");
						resumeAllAccounts();
						return;
					}
					try {
                        if (!IndexingChecks.canIndex(context)) {
                            resumeAllAccounts();
                            return;
                        }
						resHash = HashUtils.bytesToHex(cachedLinkedResourcesCursor.getBlob(2));
						noteGuid = cachedLinkedResourcesCursor.getString(1);
                        ResourceType res_type = ResourceType.Companion.fromValue(cachedLinkedResourcesCursor.getInt(4));
                        if(res_type == null){
                            res_type = ResourceType.NONE;
                        }
						// The third argument is true here and false in the resource pass above; it
						// is the only difference in how keywords are fetched for the two tables.
						StringBuilder keywords = OfflineSearchQueries.getKeywordsFromResource(
								account,
								noteGuid,
								true,
								resHash,
							    res_type);
			
						if (keywords != null) {
							String keywordsString = keywords.toString();

							ContentValues values = new ContentValues();
							values.put("note_guid", noteGuid);
							values.put("content_id", cachedLinkedResourcesCursor.getString(0));
							values.put("dirty", 0);
							values.put("keywords", keywordsString);
							account.getTimer().insert(ProviderUris.SearchIndex.contentUri, values);
							indexChanged = true;
						}
					} catch (OutOfMemoryError | Exception e) {
						// A NoteSpec failure ends this pass over the resources
						if (e instanceof NoteSpec) {
							stopped = true;
						} else {
							logger.logError("cachedLinkedResCursor" + e.toString(), e);
						}
					}
				} while (cachedLinkedResourcesCursor.moveToNext() && !stopped);

				subTimer = System.currentTimeMillis() - subTimer;
				logger.debug("SearchIndexChanged=" + indexChanged +
						"::cachedResCursor update done in="+subTimer+"ms");
			}
		} catch (Exception e) {
			logger.logError("cachedLinkedResCursor" + e.toString(), e);
		} finally {
			if (cachedLinkedResourcesCursor != null) {
				cachedLinkedResourcesCursor.close();
				cachedLinkedResourcesCursor = null;
			}
		}
		logger.debug("Total time=" + (System.currentTimeMillis() - start) + "ms");
		logger.info("run()End++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

		// On normal completion the in-progress flag is cleared on all accounts, and then this
		// account is marked as search-indexed if it was not already.
		resumeAllAccounts();
		if (!account.info().isSearchIndexed()) {
			account.info().setSearchIndexed(true);
		}
	}

	/**
	 * Returns true if the keyword indexing thread is paused
	 */
	public boolean isPaused() {
		// Read under the lock so the value matches what pause() and resumeIndexing() wrote.
		lock.lock();
		try {
			return paused;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Pause the keyword indexing thread
	 */
	public void pause() {
		// Setting paused does not stop work at once; the worker blocks at its next
		// checkInterruption call. The in-progress flag is cleared on every account right away, and
		// checkInterruption sets it again after it resumes.
		lock.lock();
		try {
			this.paused = true;
			Iterator<Account> accountIterator = Global.accountManager().getAccounts().iterator();
			while (accountIterator.hasNext()) {
				accountIterator.next().info().setSearchIndexingInProgress(false);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Resume the keyword indexing thread
	 */
	public void resumeIndexing() {
		lock.lock();
		try {
			// paused must be cleared before signalAll, because the waiter re-checks it in its
			// while loop and would otherwise go back to waiting. Both steps happen under the same
			// lock.
			this.paused = false;
			resumeCondition.signalAll();
			Iterator<Account> accountIterator = Global.accountManager().getAccounts().iterator();
			while (accountIterator.hasNext()) {
				accountIterator.next().info().setSearchIndexingInProgress(true);
			}
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void run() {
		// Lowers the thread's scheduling priority so indexing does not compete with foreground
		// work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		logger.logInfo("run()+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);

        // Checked before anything else, so when indexing is not allowed no account is touched
        // beyond clearing the in-progress flags.
        if (!IndexingChecks.canIndex(context)) {
			resumeAllAccounts();
			return;
		}

		if (checkInterruption()) {
			logger.logInfo("Interrupted at run()", null);
			resumeAllAccounts();
			return;
		}

		// Without a logged-in user there is nothing to index, so the run ends after clearing the
		// flags.
		if (!Global.accountManager().isLoggedIn()) {
			logger.logDebug("Keyword Search indexing stopping::Not logged in", null);
			resumeAllAccounts();
			return;
		}
		// Accounts are indexed one after another. An early return inside indexAccount ends only
		// that account's passes, and the loop then moves on to the next account.
		Iterator<Account> accountIterator = DrawingUtils.getAccountIterator();
		while (accountIterator.hasNext()) {
			Account account = accountIterator.next();
			indexAccount(account);
		}
	}
}
