package intents;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A note that another app asked for in an intent, as NoteIntentParser reads it. */
public class NoteIntent {
    public String action;
    public String noteGuid;
    public String contentClass;
    public String noteAppDataKey;
    public String noteAppDataValue;
    public Uri enmlUri;
    public String sourceApp;
    public String author;
    public double latitude;
    public double longitude;
    public ArrayList<String> tagNames;
    public boolean isLinked;
    public String linkedNotebookGuid;
    public String sourceUrl;
    public String title;
    /** The note's size in bytes: its ENML and its attachments. */
    public long size;
    public String plainText;
    public Date reminderOrder;
    public Date reminderTime;
    public Date reminderComplete;
    public List<DraftResource> resources;
}
