/*
 * Maps each search string to a notebook query on the fragment's account notebook store, first
 * saving the text in the fragment's notebookGuidFilter field as a side effect.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

class NoteListSearchFunction implements Function {
  final NoteListFragment.NotebookQuery wrapper;

  NoteListSearchFunction(NoteListFragment.NotebookQuery wrapper) {
    this.wrapper = wrapper;
  }

  @Override
  public Object apply(Object o) throws Exception {
    String searchText = (String) o;
    NoteListFragment fragment = wrapper.fragment;
    fragment.notebookGuidFilter = searchText;
    return fragment.getAccount().getNotebookStore().queryNotebooks(searchText);
  }
}
