/*
 * Holds the nine arguments for NoteListFragment.moveNotesWithPreCheck and makes that call with
 * them on whatever thread or handler runs it. The fragment is the receiver, and the two accounts,
 * filter map, two flags and three strings are passed through unchanged, in the order the
 * constructor receives them.
 */
package com.evernote.ui;

import com.evernote.client.Account;

import java.util.HashMap;

class NoteListLoadRunnable implements Runnable {
    final Account account;
    final boolean flagA;
    final boolean flagB;
    final HashMap filterMap;
    final NoteListFragment fragment;
    final String notebookGuid;
    final Account otherAccount;
    final String query;
    final String title;

    NoteListLoadRunnable(NoteListFragment noteListFragment, Account account, Account account2, HashMap hashMap, boolean z, String str, String str2, boolean z2, String str3) {
        this.fragment = noteListFragment;
        this.account = account;
        this.otherAccount = account2;
        this.filterMap = hashMap;
        this.flagA = z;
        this.notebookGuid = str;
        this.query = str2;
        this.flagB = z2;
        this.title = str3;
    }

    public void run() {
        this.fragment.moveNotesWithPreCheck(this.account, this.otherAccount, this.filterMap, this.flagA, this.notebookGuid, this.query, this.flagB, this.title);
    }
}
