/*
 * Edits a note table as a grid with one edit text per cell. restoreTable reads the table markup
 * with a pull parser and records, per row, each cell's start tag. For a cell that contains an
 * element from unsupportedTags it also keeps the raw inner markup; editable cells have their
 * markup turned into styled text. appendDebugInfo reverses this, and saveState stores the result
 * together with the focused cell's row and column. cellTags and cells are kept parallel, entry for
 * entry.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.ComposerBridge;
import com.evernote.note.composer.richtext.EnmlWriter;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.note.composer.richtext.SpanFormatter;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppLogger;

/**
 * A table of the note: a grid with an edit text per cell. Cells that hold only styled text are
 * edited in place; a cell with anything else (media, lists, nested tables) is shown read-only and
 * written back as it was read.
 */
public class TableViewGroup extends AbstractEditTextViewGroup {
    static final AppLogger LOG = new AppLogger(TableViewGroup.class.getSimpleName(), null);

    /** Elements that a table cell, or decrypted text, cannot be edited with. */
    public static final Map<String, Boolean> unsupportedTags = new HashMap<>();

    static {
        // restoreTable tests each tag as the text "<" + tag within a cell's inner markup; a single
        // hit makes the whole cell read-only.
        for (String tag : new String[]{"table", "en-media", "en-todo", "ul", "ol", "hr", "en-crypt"}) {
            unsupportedTags.put(tag, Boolean.TRUE);
        }
    }

    /** The table's markup, and the focused cell and its text when saved. */
    public static class TableRVGSavedInstance extends RVGSavedInstance {
        public String mXml;
        /**
         * A row and column of -1 mean no cell held focus; restoreTable then focuses no cell.
         */
        public int mRow = -1;
        public int mCol = -1;
        public CharSequence mText;

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new TableRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new TableRVGSavedInstance[size];
            }
        };

        protected TableRVGSavedInstance(Parcel parcel) {
            super(parcel);
            mXml = parcel.readString();
            mRow = parcel.readInt();
            mCol = parcel.readInt();
            // The text comes back as a plain String, because writeToParcel writes only its
            // characters, so its spans do not survive the parcel.
            mText = parcel.readString();
        }

        public TableRVGSavedInstance(long viewGroupId, boolean hasFocus) {
            super(viewGroupId, hasFocus);
            mViewType = "TableViewGroup";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(mXml);
            dest.writeInt(mRow);
            dest.writeInt(mCol);
            dest.writeString(mText == null ? null : mText.toString());
        }
    }

    /** Gives every cell of a row the height of the row's tallest cell once laid out. */
    class TableRowHandler implements View.OnLayoutChangeListener {
        private final ArrayList<View> cells = new ArrayList<>();

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The update is posted rather than run inside the current layout pass. It is skipped
            // when the height is unchanged, for example 120 to 120, so a relayout at the same
            // height does not post again.
            int height = bottom - top;
            if (height != oldBottom - oldTop) {
                v.post(new SetMinHeightRunnable(this, cells, height));
            }
        }
    }

    private final HorizontalScrollView rootView;
    private final TableLayout tableLayout;
    private final ToolbarManager formatBar;
    private final SpanFormatter formatter;
    private final View.OnClickListener cellClickListener;
    private final EvernoteEditText.OnSelectionChangedListener selectionListener;
    private final ActionMode.Callback actionModeCallback;
    protected TextWatcher textWatcher;
    /**
     * The default when the markup has no table element at depth 1; otherwise it is replaced by
     * that element's start tag, attributes included.
     */
    private String tableStartTag = "<table>";
    /** Per row, per cell: its start tag, and its markup when it is not editable. */
    private final List<List<String[]>> cellTags = new ArrayList<>();
    private final List<List<EvernoteEditText>> cells = new ArrayList<>();
    private EvernoteEditText focusedCell;
    /** The table's markup as it was given, when it could not be read into a grid. */
    private String unparsedXml;

    public TableViewGroup(Context context, ViewGroup parent, ComposerBridge undoProvider, ToolbarManager formatBar,
                          SpanFormatter formatter, View.OnClickListener clickListener,
                          EvernoteEditText.OnSelectionChangedListener selectionListener, ActionMode.Callback actionModeCallback) {
        super(context, parent);
        this.undoProvider = undoProvider;
        this.formatBar = formatBar;
        this.formatter = formatter;
        this.cellClickListener = clickListener;
        this.selectionListener = selectionListener;
        this.actionModeCallback = actionModeCallback;
        // The grid sits inside a horizontal scroller, which is the group's root view, so a wide
        // table can be scrolled sideways.
        rootView = new HorizontalScrollView(context);
        rootView.setFocusable(true);
        tableLayout = new TableLayout(context);
        // Stretching every column lets a narrow table fill the available width.
        tableLayout.setStretchAllColumns(true);
        rootView.addView(tableLayout);
    }

    /** Builds the grid from the table's markup, and puts the cursor back into the saved cell. */
    public void restoreTable(String xml, int row, int col, CharSequence text) {
        // All grid state is reset first, so a second call rebuilds the grid from scratch instead
        // of adding rows to the old one.
        tableLayout.removeAllViews();
        cellTags.clear();
        cells.clear();
        unparsedXml = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            // Android's parser reads the DOCTYPE, and then takes no entity definitions of the caller's.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            parser.setInput(new StringReader(xml));
            parser.defineEntityReplacementText("nbsp", "\u00a0");
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName().toLowerCase();
                // Only a table element at the top level of the markup sets the start tag; tables
                // at greater depth do not replace it.
                if ("table".equals(tag) && parser.getDepth() == 1) {
                    tableStartTag = startTag(parser);
                } else if ("tr".equals(tag)) {
                    cellTags.add(new ArrayList<String[]>());
                    cells.add(new ArrayList<EvernoteEditText>());
                } else if (("td".equals(tag) || "th".equals(tag)) && !cells.isEmpty()) {
                    String start = startTag(parser);
                    // readInner leaves the parser on this cell's end tag, so this loop never sees
                    // tags inside the cell. A nested table therefore adds no rows to this grid.
                    String inner = readInner(parser);
                    boolean editable = true;
                    for (String unsupported : unsupportedTags.keySet()) {
                        editable &= !inner.contains("<" + unsupported);
                    }
                    // The two lists gain one entry each at the same position, which keeps cellTags
                    // and cells aligned for appendDebugInfo.
                    cellTags.get(cellTags.size() - 1).add(new String[]{start, editable ? null : inner});
                    // A read-only cell shows its raw markup as plain text, for example
                    // <ul><li>x</li></ul>.
                    cells.get(cells.size() - 1).add(createCell(editable ? toText(inner) : inner, editable));
                }
            }
        } catch (Exception e) {
            // Any failure drops the partial grid and keeps the whole markup in unparsedXml. That
            // markup is shown as one disabled cell and written back unchanged by appendDebugInfo.
            LOG.logError("restoreTable", e);
            cellTags.clear();
            cells.clear();
            unparsedXml = xml;
            cells.add(new ArrayList<EvernoteEditText>());
            cells.get(0).add(createCell(xml, false));
        }
        // Each row gets its own layout listener, which holds exactly that row's cells.
        for (List<EvernoteEditText> rowCells : cells) {
            TableRow tableRow = new TableRow(context);
            TableRowHandler rowHandler = new TableRowHandler();
            for (EvernoteEditText cell : rowCells) {
                tableRow.addView(cell);
                rowHandler.cells.add(cell);
            }
            tableRow.addOnLayoutChangeListener(rowHandler);
            tableLayout.addView(tableRow);
        }
        // The saved position is used only when it lies inside the new grid; otherwise no cell is
        // focused and the saved text is not applied.
        if (row >= 0 && row < cells.size() && col >= 0 && col < cells.get(row).size()) {
            EvernoteEditText cell = cells.get(row).get(col);
            if (text != null) {
                // The saved text replaces the text that the markup gave, so the cell's unsaved
                // edits come back.
                cell.setText(text);
            }
            cell.requestFocus();
        }
    }

    private static String startTag(XmlPullParser parser) {
        // Tag names are lowercased and attribute values escaped, while attribute names are kept as
        // parsed; for example <TD colspan="2"> becomes <td colspan="2">.
        StringBuilder sb = new StringBuilder("<").append(parser.getName().toLowerCase());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            sb.append(' ').append(parser.getAttributeName(i)).append("=\"")
                    .append(com.evernote.note.composer.richtext.EnmlEscaper.escape(parser.getAttributeValue(i))).append('"');
        }
        return sb.append('>').toString();
    }

    /** The cell's content as markup; the parser ends on the cell's end tag. */
    private static String readInner(XmlPullParser parser) throws Exception {
        StringBuilder sb = new StringBuilder();
        // The depth of the cell's start tag. Its end tag is reported at the same depth, which ends
        // the loop.
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                sb.append(startTag(parser));
            } else if (event == XmlPullParser.END_TAG) {
                sb.append("</").append(parser.getName().toLowerCase()).append('>');
            } else if (event == XmlPullParser.TEXT) {
                // The parser hands back text unescaped, so it is escaped again. With nbsp defined,
                // an &nbsp; entity arrives as U+00A0.
                sb.append(com.evernote.note.composer.richtext.EnmlEscaper.escape(parser.getText()));
            }
        }
        return sb.toString();
    }

    private static CharSequence toText(String markup) {
        try {
            // The markup is wrapped in en-note and div so that its text is not top-level
            // whitespace. The div's end adds a line break, which the loop below removes.
            SpannableStringBuilder text = new SpannableStringBuilder(
                    new HtmlToSpannedConverter().convert("<en-note><div>" + markup + "</div></en-note>", null));
            // Every trailing line break is removed, so "a\n\n" becomes "a".
            while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text.delete(text.length() - 1, text.length());
            }
            return text;
        } catch (Exception e) {
            LOG.logError("cell", e);
            // On failure the raw markup is shown as plain text.
            return markup;
        }
    }

    private EvernoteEditText createCell(CharSequence text, boolean editable) {
        final EvernoteEditText cell = new EvernoteEditText(context);
        cell.setText(text);
        // A disabled cell cannot be edited but still gets all the listeners set below.
        cell.setEnabled(editable);
        // The tag points back to this group, so a listener can reach the table from a cell.
        cell.setTag(this);
        cell.setOnClickListener(cellClickListener);
        cell.setOnSelectionChangedListner(selectionListener);
        cell.setCustomSelectionActionModeCallback(actionModeCallback);
        cell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Set only on gaining focus and never cleared, so it holds the last focused
                    // cell; getEditText and saveState rely on it.
                    focusedCell = cell;
                    // Focus moves to the cell rather than to the scroller, so the scroller's own
                    // focus listener is called here to report that the table gained focus.
                    View.OnFocusChangeListener rootListener = rootView.getOnFocusChangeListener();
                    if (rootListener != null) {
                        rootListener.onFocusChange(rootView, true);
                    }
                }
            }
        });
        // Only cells created while textWatcher is set get it.
        if (textWatcher != null) {
            cell.addTextChangedListener(textWatcher);
        }
        return cell;
    }

    /** Styles set by the bar on a selection stay on the cell's text; the cursor keeps its place. */
    public void applyStyleToSelection(EvernoteEditText cell, Spannable selectedText, int start, int end) {
        if (formatter != null) {
            // Reads which styles cover the range within the cell and shows them on the bar; this
            // happens only when a formatter was given.
            formatter.updateFormatState(cell.getText(), start, end);
            formatter.bindFormatBar(formatBar);
        }
        // Reselects the range, so the cell keeps the same selection after styling.
        cell.setSelection(start, end);
    }

    /** Resources are kept in the markup of read-only cells, so the table adds none of its own. */
    public List<DraftResource> getResources() {
        return new ArrayList<>();
    }

    @Override
    public EvernoteEditText getEditText() {
        return focusedCell;
    }

    @Override
    public boolean hasFocus() {
        // Always false, even when a cell has focus; saveState asks focusedCell instead.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // A table read with no rows counts as empty. After a parse failure the grid holds one cell
        // and is not empty.
        return cells.isEmpty();
    }

    @Override
    public String getViewType() {
        return "TableViewGroup";
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public RVGSavedInstance saveState() {
        // Focus is saved as true only if the last focused cell still holds focus now.
        TableRVGSavedInstance saved = new TableRVGSavedInstance(createdTime, focusedCell != null && focusedCell.hasFocus());
        StringBuilder sb = new StringBuilder();
        appendDebugInfo(false, sb);
        saved.mXml = sb.toString();
        for (int row = 0; row < cells.size(); row++) {
            // indexOf gives -1 in every row except the one holding the cell. If focusedCell is
            // null or belongs to an earlier grid, row and col stay at -1.
            int col = cells.get(row).indexOf(focusedCell);
            if (col >= 0) {
                saved.mRow = row;
                saved.mCol = col;
            }
        }
        return saved;
    }

    @Override
    public void appendDebugInfo(boolean small, StringBuilder sb) {
        // A table that could not be parsed is written back exactly as it was given.
        if (unparsedXml != null) {
            sb.append(unparsedXml);
            return;
        }
        sb.append(tableStartTag);
        for (int row = 0; row < cells.size(); row++) {
            sb.append("<tr>");
            for (int col = 0; col < cells.get(row).size(); col++) {
                String[] tag = cellTags.get(row).get(col);
                // tag[0] is the cell's start tag, such as <td colspan="2">; tag[1] is the kept raw
                // markup, or null for an editable cell.
                sb.append(tag[0]);
                if (tag[1] != null) {
                    sb.append(tag[1]);
                } else {
                    // Editable cells are written from their current spans, so edits and styles
                    // reach the note.
                    EnmlWriter.appendSpans((Spanned) cells.get(row).get(col).getText(), sb);
                }
                // The end tag follows the start tag: a start tag beginning <th closes with th, and
                // any other closes with td.
                sb.append("</").append(tag[0].startsWith("<th") ? "th" : "td").append('>');
            }
            sb.append("</tr>");
        }
        sb.append("</table>");
    }
}
