/*
 * Fills in a smart tag's name from the account's workspace provider when the tag has a GUID, and
 * returns the same object changed in place. Without a GUID the object passes through untouched.
 */
package com.evernote.ui;

import com.evernote.client.Account;

import io.reactivex.functions.Function;

class SmartTagCacheFunction implements Function {
	
	final Account account;
	
	SmartTagCacheFunction(Account account) {
		this.account = account;
	}
	
	@Override
	public Object apply(Object o) throws Exception {
		final SmartNotebookSettingsActivity.SmartTagInfo info = (SmartNotebookSettingsActivity.SmartTagInfo) o;
		if (info.tagGuid != null) {
			info.tagName = account.getWorkspaceProvider().getTagName(info.tagGuid, info.tagLinked);
		}
		return info;
	}

}
