/*
 * Wraps another click listener. On click it hides the smart tag fetcher view and shows the smart
 * tag frame, then passes the same view on to the wrapped listener.
 */
package com.evernote.ui;

import android.view.View;

class TagEditViewSwitchListener implements View.OnClickListener {

	final TagEditDialogFragment fragment;
	final View.OnClickListener listener;
	
	TagEditViewSwitchListener(TagEditDialogFragment fragment, View.OnClickListener listener) {
		this.fragment = fragment;
		this.listener = listener;
	}
	
    @Override
    public void onClick(View v) {
    	fragment.smartTagFetcher.setVisibility(View.GONE);
    	fragment.smartTagFrame.setVisibility(View.VISIBLE);
    	
    	listener.onClick(v);
    }
}
