/*
 * Backs a list where each attachment to export gets a row with an icon, its file name and a size
 * line, and the user checks rows on or off. The attachments and items lists are read side by side
 * by position, so items must be at least as long as attachments, which sets the row count. Checked
 * state lives in each ExportItem and is flipped by toggleItem; getCheckedPositions and
 * getCheckedNames then read it back in list order.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.util.StorageUtil;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

public class ExportResourcesAdapter extends BaseAdapter {

    public static final String[] RESOURCE_PROJECTION = new String[]{
            "guid",
            "filename",
            "mime",
            "length",
            "hash",
            "cached"
    };
    public static final String[] RESOURCE_COLUMNS = new String[]{
            "guid",
            "filename",
            "mime",
            "length",
            "hash",
            "cached"
    };


    /**
     * Read by position together with items; getCount and getItem come from this list.
     */
    List<Attachment> attachments;
    List<ExportItem> items;
    Context context;

    public ExportResourcesAdapter(Context context, List<Attachment> attachments, List<ExportItem> items) {
        this.context = context;
        this.attachments = attachments;
        this.items = items;
    }

    /**
     * Collects the index field of each checked item, not its list position, keeping list order;
     * for example, items at positions 0 and 2 checked with indexes 5 and 7 give [5, 7]. Returns an
     * empty array when nothing is checked.
     */
    public int[] getCheckedPositions() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i).checked) {
                list.add(items.get(i).index);
            }
        }

        int[] toReturn = new int[list.size()];
        for (int i = 0, n = list.size(); i < n; i++)
            toReturn[i] = list.get(i);
        return toReturn;
    }

    /**
     * Returns the names of checked items in list order, or an empty array when none are checked.
     */
    public String[] getCheckedNames() {
        ArrayList<String> list = new ArrayList<String>();
        int size = items.size();
        for (ExportItem item : items) {
            if (item.checked) {
                list.add(item.name);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Flips the checked flag at a list position; an out-of-range position throws from List.get.
     */
    public void toggleItem(int index) {
        items.get(index).checked = !(items.get(index).checked);
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int i) {
        return attachments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Attachment attachment = attachments.get(i);
        ExportItem exportItem = items.get(i);

        final ViewGroup view;

        // A recycled row is reused as is, and the icon, name and size are all set again below, so
        // nothing from its earlier attachment survives.
        if (convertView == null) {
            view = (ViewGroup) View.inflate(context, R.layout.export_resources_item, null);

        } else {
            view = (ViewGroup) convertView;
        }
        ImageView iconIV = (ImageView) view.findViewById(R.id.icon);
        TextView nameTV = (TextView) view.findViewById(R.id.title);
        TextView sizeTV = (TextView) view.findViewById(R.id.size);

        Bitmap thumb;
        // Rows with a preview show the attachment's own thumbnail; others get a stock icon chosen
        // by mType: values 1, 4, 9, 11 and 13 show the picture icon, 2 and 6 the audio icon, 3 and
        // 5 the video icon, and any other value the file icon.
        if (exportItem.hasPreview) {
            thumb = attachment.getThumbnail();
            iconIV.setImageBitmap(thumb);
        } else {
            switch (attachment.mType) {
                case 1:
                case 4:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_picture);
                    break;
                case 2:
                case 6:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_audio);
                    break;
                case 3:
                case 5:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_video);
                    break;
                case 9:
                case 11:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_picture);
                    break;
                case 13:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_picture);
                    break;
                default:
                    thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_file);
                    break;
            }
            iconIV.setImageBitmap(thumb);
        }

        String name = attachment.mFileName;
        nameTV.setText(name);
        sizeTV.setText(StorageUtil.formatSize(items.get(i).index));
        return view;
    }

    /**
     * Per-row export state; checked starts false, and index is the value getCheckedPositions
     * reports.
     */
    public static class ExportItem {
        boolean checked;
        public String name;
        int index;
        boolean hasPreview;

        public ExportItem(String name, int index, boolean hasPreview) {
            this.name = name;
            this.index = index;
            this.hasPreview = hasPreview;
        }
    }
}
