/*
 * Emits one default smart-tag entry for each non-empty string in a resource array, then completes.
 * Each entry is paired by position with a sticker id and gets the account's default notebook.
 */
package com.evernote.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.CollectionUtils;
import com.obnevio.lightnote.R;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class SmartTagInfoSource implements ObservableOnSubscribe<SmartNotebookSettingsActivity.SmartTagInfo> {
	
	final Account account;
	
	SmartTagInfoSource(Account account) {
		this.account = account;
	}
	
	@Override
	public void subscribe(ObservableEmitter<SmartNotebookSettingsActivity.SmartTagInfo> e) throws Exception {
		final Context context = Evernote.getAppContext();
		try {
    		String[] tags = null;
    		
    		try {
    			final String[] tagsArray = context.getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag);
    			tags = CollectionUtils.removeEmptyStrings(tagsArray, false);
    		} catch (Throwable t) {
    			SmartNotebookSettingsActivity.LOG.error(null, t);
    		}
    		
    		// If the array could not be read, nothing is emitted, but the finally block still
    		// completes the stream.
    		if (tags == null) {
    			return;
    		}
    		
    		// Holds the account's default notebook GUID. Its name is looked up once and shared by
    		// every entry, and stays null when the GUID is empty.
    		final String linkedNotebookGuid = account.getInfo().getDefaultNotebookGuid();
    		String linkedNotebookName = null;
    		
    		if (!TextUtils.isEmpty(linkedNotebookGuid)) {
    			linkedNotebookName = account.getProviderHelper().getNotebookName(linkedNotebookGuid, false);		
    		} 
    		
    		for (int i = 0; i < tags.length; i++) {
    			// Stickers.ids must hold at least as many ids as there are tags, because entry i
    			// takes ids[i].
    			final SmartNotebookSettingsActivity.SmartTagInfo info = new SmartNotebookSettingsActivity.SmartTagInfo(SmartNotebookSettingsActivity.Stickers.ids[i]);
    			info.tagName = tags[i];
    			info.notebookGuid = linkedNotebookGuid;
    			info.notebookName = linkedNotebookName;
    			e.onNext(info);
    		}
    	} finally {
    		// Completion is signalled on every exit: after the loop finishes, on the early return,
    		// or when something throws.
    		e.onComplete();
    	}
	}
	
}
