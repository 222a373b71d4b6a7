/*
 * Captures a note's row and tag list, either live from the database or from a JSON snapshot file.
 * writeToFile writes that same shape back: an object holding a "fields" map from column to value,
 * and a "tags" array. The linked flag picks between the linked_notes and notes tables and the
 * matching tag table. Database values keep the type SQLite reports (long, double, hex text or
 * string), and JSON nulls become Java nulls.
 */
package weltanix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.edam.HexUtil;
import com.evernote.client.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A note's row and tags at one moment, as a three-way merge compares them: read from the account's
 * database, or from the snapshot file that an earlier state was written to. Blob columns (the
 * content hash) are kept as hex text.
 */
public class NoteState {
    public final HashMap<String, Object> fields = new HashMap<>();
    public final List<String> tagGuids = new ArrayList<>();

    public NoteState(Account account, String guid, boolean linked) throws IOException {
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        try (Cursor cursor = db.query(linked ? "linked_notes" : "notes", null, "guid=?", new String[]{guid}, null, null, null)) {
            // A missing note raises an IOException, the same exception the file constructor raises
            // for bad JSON, so callers handle a single type.
            if (!cursor.moveToFirst()) {
                throw new IOException("No note " + guid);
            }
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        fields.put(cursor.getColumnName(i), cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        fields.put(cursor.getColumnName(i), cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        // Blobs become hex text so that the value can be stored in JSON, which has
                        // no byte type.
                        fields.put(cursor.getColumnName(i), HexUtil.toHex(cursor.getBlob(i)));
                        break;
                    // This branch also handles null columns, since getString returns null for
                    // them; writeToFile later stores those as JSON null.
                    default:
                        fields.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        try (Cursor cursor = db.query(linked ? "linked_note_tag" : "note_tag", new String[]{"tag_guid"}, "note_guid=?",
                new String[]{guid}, null, null, null)) {
            while (cursor.moveToNext()) {
                tagGuids.add(cursor.getString(0));
            }
        }
    }

    public NoteState(File file) throws IOException {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject row = json.getJSONObject("fields");
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = row.get(key);
                // JSONObject.NULL is turned back into null, so a null column reads the same as it
                // does from the database.
                fields.put(key, value == JSONObject.NULL ? null : value);
            }
            JSONArray tags = json.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                tagGuids.add(tags.getString(i));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void writeToFile(File file) throws IOException {
        try {
            JSONObject row = new JSONObject();
            for (String key : fields.keySet()) {
                Object value = fields.get(key);
                // Null is written as JSONObject.NULL, because JSONObject.put with a null value
                // removes the key instead of storing it.
                row.put(key, value == null ? JSONObject.NULL : value);
            }
            JSONObject json = new JSONObject().put("fields", row).put("tags", new JSONArray(tagGuids));
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
