package com.evernote.sharing.qzone;

/**
 * A presenter that a note screen keeps for one sharing target.
 */
public interface Presenter {
}
