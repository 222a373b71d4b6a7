/*
 * Suggests message recipients from the people in message threads that match a query. A background
 * task searches threads, then fetches participants for all matching threads in one call. It
 * flattens them into RecipientItems, dropping anyone whose name equals the query and any repeated
 * name, both compared ignoring case. The list then goes to the caller's callback, and errors are
 * only logged. The source never claims or excludes items and reports the ThreadParticipants type
 * name.
 */
package app.recipients;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.callback.SuggestionCallback;
import app.log.AppLogger;
import app.note.ContactType;
import app.suggestion.SuggestionListener;

import com.evernote.asynctask.BackgroundTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account;
import com.evernote.messaging.RecipientEvent;
import com.evernote.messaging.ThreadParticipant;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ThreadParticipantSuggester implements RecipientSuggestionSource {
    protected static final AppLogger LOG = new AppLogger(ThreadParticipantSuggester.class.getSimpleName(), null);

    @Override
    public void fetchSuggestions(Context context, final Account account, final String query, final SuggestionCallback callback) {
        new GenericAsyncTask<>(new BackgroundTaskCallback() {
            @Override
            public Object doInBackground() throws Exception {
                List<RecipientItem> finalRecipients;
                long start = System.currentTimeMillis();
                List<RecipientEvent> threads = account.getMessageUtil().searchThreads(query);
                // A null thread list ends the lookup with an immutable empty list rather than an
                // error.
                if (threads == null) {
                    LOG.logWarning("fetchSuggestionsFor/doInBackground - threads is null; returning empty list", null);
                    finalRecipients = Collections.emptyList();
                } else {
                    // Thread ids are gathered first so that every participant is fetched with a
                    // single getParticipants call.
                    ArrayList<Long> threadIdList = new ArrayList(threads.size());
                    for (RecipientEvent thread : threads) {
                        threadIdList.add(Long.valueOf(thread.threadId));
                    }
                    HashMap<Long, List<ThreadParticipant>> realthreadParticipants = account.getMessageUtil().getParticipants(threadIdList);
                    // A null participant map likewise yields an empty list, and the timing log is
                    // skipped.
                    if (realthreadParticipants == null) {
                        LOG.logWarning("fetchSuggestionsFor/doInBackground - participantMap is null; returning empty list", null);
                        finalRecipients = Collections.emptyList();
                    } else {
                        ArrayList<RecipientItem> recipients = new ArrayList();
                        // Participants are visited in HashMap iteration order, so the suggestions
                        // follow that order, not thread or name order.
                        for (List<ThreadParticipant> list : realthreadParticipants.values()) {
                            for (ThreadParticipant li : list) {
                                String pInfo;
                                String contactId;
                                RecipientItem recipientItem;
                                // A participant with no name is labelled by its contact id; this
                                // writes into the ThreadParticipant object itself.
                                if (TextUtils.isEmpty(li.name)) {
                                    li.name = li.contactId;
                                }
                                // Leaves out the participant whose name matches the query text
                                // exactly, ignoring case.
                                if (!li.name.equalsIgnoreCase(query)) {
                                    pInfo = li.name;
                                    contactId = li.contactId;
                                    ContactType contactType = ContactType.findByValue(li.type);
                                    // skip names that are already in the list
                                    boolean alreadyListed = false;
                                    // Linear scan over the items collected so far, so n recipients
                                    // cost up to n squared comparisons. Example: Ann, ann and Bob
                                    // with query bob yield only Ann.
                                    for (RecipientItem recipientItem2 : recipients) {
                                        if (recipientItem2.mName.equalsIgnoreCase(pInfo)) {
                                            alreadyListed = true;
                                            break;
                                        }
                                    }
                                    if (alreadyListed) {
                                        recipientItem = null;
                                    } else {
                                        // The suggester is stored as the item's source, and the
                                        // photo URL is copied from the participant.
                                        recipientItem = new RecipientItem(ThreadParticipantSuggester.this, pInfo, contactId, contactType);
                                        recipientItem.mPhotoUrl = li.photoUrl;
                                    }
                                    if (recipientItem != null) {
                                        recipients.add(recipientItem);
                                    }
                                }
                            }
                        }
                        LOG.logDebug("Time to query ThreadParticipantsProvider=" + (System.currentTimeMillis() - start), null);
                        finalRecipients = recipients;
                    }
                }
                return finalRecipients;
            }

            @Override
            public void onResult(Exception exception, Object result) {
                List<RecipientItem> recipients = (List) result;
                // An exception is logged at debug level and the callback is not called; a null
                // result is likewise dropped without a callback.
                if (exception != null) {
                    LOG.logDebug("ThreadParticipantsProvider errored:", exception);
                } else if (recipients != null) {
                    ((SuggestionListener) callback).onSuggestions(ThreadParticipantSuggester.this, query, recipients);
                }
            }

            @Override
            public void onCancelled() {
            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean accepts(RecipientItem item, RecipientField.Mode mode) {
        return false;
    }

    @Override
    public boolean isExcluded(RecipientItem item) {
        // No item is ever excluded by this source.
        return false;
    }

    @Override
    public String getName() {
        return SuggestionSourceType.ThreadParticipants.name();
    }
}
