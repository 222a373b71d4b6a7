/*
 * Copies an attachment's title to the clipboard. doInBackground reads the title off the main
 * thread, then onPostExecute writes it on the main thread and shows a short toast for success or
 * failure.
 */
package com.evernote.messaging;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evernote.util.ClipboardUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import messages.Attachment;

/**
 * A long press on a note or notebook shared in a chat copies its title, as a long press on a
 * message copies its text.
 */
public class AttachmentLongClickTask extends AsyncTask<Void, Void, String> {
    /**
     * Kept so the task can check at the end that the chat is still shown.
     */
    private final MessageThreadChatFragment fragment;
    private final Attachment attachment;
    private final View view;

    public AttachmentLongClickTask(MessageThreadChatFragment fragment, Attachment attachment, View view) {
        this.fragment = fragment;
        this.attachment = attachment;
        this.view = view;
    }

    @Override
    protected String doInBackground(Void... params) {
        return attachment.getTitle();
    }

    @Override
    protected void onPostExecute(String text) {
        android.content.ClipboardManager cm = ClipboardUtil.getClipboardManager(view.getContext());
        // Any of these shows the failure toast and copies nothing: no clipboard, a null or empty
        // title, or a fragment that has left its activity.
        if (cm == null || TextUtils.isEmpty(text) || !fragment.isAttachedToActivity()) {
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            return;
        }
        cm.setText(text);
        ToastUtils.showToastWithGravity(R.string.clipboard_copy_success, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }
}
