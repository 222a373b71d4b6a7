/*
 * Combines a full-page clip and a local clip of the same note into one attempt, giving each of the
 * two clippers two tries in turn.
 */
package com.evernote.clipper;

import com.evernote.client.Account;

public class FullPageAndLocalClipper extends ClipAttempt {

    private final ClipAttempt[] clippers;

    public FullPageAndLocalClipper(Account account, String clipGuid, String noteGuid, String nbGuid, String url, String localId) {
        super(account, clipGuid, noteGuid, nbGuid, ClipType.FULL_PAGE_AND_LOCAL);
        this.clippers = new ClipAttempt[]{new FullPageClipper(account, clipGuid, noteGuid, nbGuid, ClipType.FULL_PAGE, url), new LocalClipper(account, clipGuid, noteGuid, nbGuid, localId)};
    }

    @Override
    public void prepare() throws Exception {
        // Prepares in order, full page then local. An exception from the first clipper stops the
        // second.
        for (ClipAttempt clipper : this.clippers) {
            clipper.prepare();
        }
    }

    @Override
    public int getMaxAttempts() {
        return this.clippers.length * 2;
    }

    @Override
    public String getSourceUrl() {
        // Attempt counts 0 and 1 use the full-page clipper's URL; counts 2 and 3 use the local
        // clipper's.
        return this.clippers[attemptCount / 2].getSourceUrl();
    }
}
