/*
 * Resolves the notebook of each smart tag passing through. A tag that has its own notebook gets
 * that notebook's name refreshed. A tag without one is assigned the account's default notebook,
 * both in its stored smart-tag row and in the returned object.
 */
package com.evernote.ui;

import android.content.ContentValues;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

import io.reactivex.functions.Function;

class SmartTagSaveFunction implements Function {
	
	final Account account;
	
	/**
	 * The default notebook GUID and name are cached the first time they are needed and reused for
	 * later items handled by this instance. While no default exists, the lookup is repeated for
	 * each item.
	 */
	private String smartTagNotebookGuid;
	private String smartTagNotebookName;
	
	SmartTagSaveFunction(Account account) {
		this.account = account;
	}
	
	@Override
	public Object apply(Object o) throws Exception {
		final SmartNotebookSettingsActivity.SmartTagInfo info = (SmartNotebookSettingsActivity.SmartTagInfo) o;
		if (info.notebookGuid != null) {
			info.notebookName = account.getProviderHelper().getNotebookName(info.notebookGuid, info.notebookLinked);
		} else {
			if (smartTagNotebookGuid == null) {
				smartTagNotebookGuid = account.getInfo().getDefaultNotebookGuid();
				if (smartTagNotebookGuid != null) {
					smartTagNotebookName = account.getProviderHelper().getNotebookName(smartTagNotebookGuid, false);
				}
			}
			
			// If there is no default notebook, the item is returned unchanged.
			if (smartTagNotebookGuid != null) {
				final ContentValues values = new ContentValues();
				values.put("notebook_guid", smartTagNotebookGuid);
				// Only the row whose sticker_id matches this item is updated.
				account.getTimer().update(ProviderUris.SmartTags.contentUri, values, "sticker_id=?", new String[] {String.valueOf(info.stickerId)});
				info.notebookName = smartTagNotebookName;
				info.notebookGuid = smartTagNotebookGuid;
				info.notebookLinked = false;
				info.notebookBusiness = false;
			}
		}
		SmartNotebookSettingsActivity.LOG.debug("smart tags: " + info, null);
		return info;
	}
}
