/*
 * Builds a note archive from the base log task. In the background it appends the diagnostics
 * report text and two line separators to the inherited logContent buffer. It then zips that text
 * together with the account, the note text and the attach-log flag.
 */
package com.evernote.util;

import com.evernote.client.Account;
import com.evernote.ui.Exitable;

import java.io.File;

public class SendLogWithNoteTask extends SendLogTask{
    protected Account account;
    protected String noteText;
    protected boolean attachLog;

    public SendLogWithNoteTask(Account account, Exitable exitable, String noteText, boolean attachDebugLog) {
        super(exitable);
        this.noteText = noteText;
        this.attachLog = attachDebugLog;
        this.account = account;
    }

    @Override
    protected File doInBackgroundInternal() {
        logContent.append(DiagnosticsReport.getReportText(context, true))
                .append(DiagnosticsReport.lineSeparator)
                .append(DiagnosticsReport.lineSeparator);

        return DiagnosticsReport.buildNoteZip(account, context, logContent.toString(), noteText, attachLog);
    }
}
