package tagtree;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.ui.helper.CursorListBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tags.TagList;

/**
 * The tags of a tag list as a tree under their parent tags, in the list's order. Its rows are the
 * sub tags of the current parent (the top tags when there is none), or, while a filter is on,
 * every tag whose name holds the filter.
 */
public class TagTree extends CursorListBase {
    private final Map<String, TagNode> nodes = new LinkedHashMap<>();
    private final List<TagNode> roots = new ArrayList<>();
    private final List<TagNode> rows = new ArrayList<>();
    @Nullable
    private TagNode currentParent;
    @Nullable
    private String filter;

    /**
     * Reads the list's rows (type, name, guid, parent guid, note count, notebook guid), keeping
     * only the given guids when there are any, and closes its cursor. Tags of type 2 under a
     * business list are business tags.
     */
    public static TagTree read(@Nullable TagList list, @Nullable Collection<String> onlyGuids, boolean business) {
        TagTree tree = new TagTree();
        Cursor cursor = list == null ? null : list.getCursor();
        if (cursor != null) {
            try {
                for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
                    String guid = cursor.getString(2);
                    if (guid == null || onlyGuids != null && !onlyGuids.contains(guid)) {
                        continue;
                    }
                    int type = business && cursor.getInt(0) != 1 ? 3 : cursor.getInt(0);
                    tree.nodes.put(guid, new TagNode(type, cursor.getString(1), guid, cursor.getString(3),
                            cursor.getInt(4), cursor.getString(5)));
                }
            } finally {
                cursor.close();
            }
        }
        for (TagNode node : tree.nodes.values()) {
            TagNode parent = node.parentGuid == null ? null : tree.nodes.get(node.parentGuid);
            (parent == null ? tree.roots : parent.children).add(node);
        }
        tree.rebuild();
        return tree;
    }

    /** The number of rows shown. */
    public int getCount() {
        return rows.size();
    }

    public TagNode getItem(int position) {
        return rows.get(position);
    }

    @Nullable
    public TagNode findNode(@Nullable String guid) {
        return guid == null ? null : nodes.get(guid);
    }

    @Nullable
    public String getCurrentParentGuid() {
        return currentParent == null ? null : currentParent.guid;
    }

    /** Shows the sub tags of this tag; null shows the top tags. */
    public void setCurrentParent(@Nullable TagNode parent) {
        currentParent = parent == null ? null : nodes.get(parent.guid);
        rebuild();
    }

    /** Opens the tag: its sub tags become the rows. */
    public void expand(String guid) {
        setCurrentParent(findNode(guid));
    }

    /** Rows become the tags whose names hold the filter, whatever their parent; empty clears it. */
    public void applyFilter(Account account, @Nullable String filter, boolean business) {
        this.filter = filter == null || filter.trim().isEmpty() ? null : filter.trim().toLowerCase(Locale.getDefault());
        rebuild();
    }

    public void clearFilter() {
        applyFilter(null, null, false);
    }

    /** Works the rows out again from the current parent and filter. */
    public void rebuild() {
        rows.clear();
        if (filter == null) {
            rows.addAll(currentParent == null ? roots : currentParent.children);
            return;
        }
        for (TagNode node : nodes.values()) {
            if (node.name != null && node.name.toLowerCase(Locale.getDefault()).contains(filter)) {
                rows.add(node);
            }
        }
    }
}
