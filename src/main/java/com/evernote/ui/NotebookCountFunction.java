/*
 * Turns a list of notebook sizes into a summary label: the pluralized notebook count, a middle
 * dot, then the formatted total size.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;

import java.util.List;

import io.reactivex.functions.Function;

class NotebookCountFunction implements Function {

	final NotebooksPreferenceFragment fragment;

	NotebookCountFunction(NotebooksPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public Object apply(Object o) throws Exception {
		final List<Long> sizes = (List<Long>) o;

		long total = 0L;
		for (Long size : sizes) {
			total += size;
		}
		// For sizes [100, 200] the count is "2" and the total 300 goes to formatSize; an empty
		// list gives a count of "0" and a total of 0.
		return fragment.pluralFormatter.format(R.string.plural_notebooks, "N", String.valueOf(sizes.size())) +
				" \u00b7 " + NetworkUtils.formatSize(total);
	}
}
