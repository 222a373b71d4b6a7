/*
 * Computes a notebook size off the caller's thread: call asks the holder account's provider helper
 * for the size of the given name under the holder's option.
 */
package com.evernote.ui;

import java.util.concurrent.Callable;

class AccountQueryCallable implements Callable {

	final NotebooksPreferenceFragment.NotebookQuery holder;
	final String name;
	
	AccountQueryCallable(NotebooksPreferenceFragment.NotebookQuery holder, String name) {
		this.holder = holder;
		this.name = name;
	}
	
	@Override
	public Object call() throws Exception {
		return holder.account.getProviderHelper().queryNotebookSize(name, holder.option);
	}
}
