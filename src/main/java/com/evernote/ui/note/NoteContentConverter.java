package com.evernote.ui.note;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a decrypted block back into what the editor puts in its place. The block's check data,
 * as the editor page sent it, names the block; the unified editor takes it back with the text and
 * the note's title, the older editor takes the text alone.
 */
public class NoteContentConverter {
    private JSONObject checkData = new JSONObject();
    private String title;

    public void setCheckData(JSONObject checkData) {
        this.checkData = checkData == null ? new JSONObject() : checkData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String forUnoEditor(String decryptedContent) throws JSONException {
        return new JSONObject(checkData.toString()).put("content", decryptedContent).put("title", title).toString();
    }

    public String forOlderEditor(String decryptedContent) {
        return decryptedContent;
    }
}
