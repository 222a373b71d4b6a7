/*
 * Supplies the three rows of a popup for choosing an edit privilege. Each row pairs an icon with a
 * title and a description taken from two string arrays at the same position. The row that matches
 * the privilege flag passed to the constructor is painted with the selected colour, and the other
 * rows get the unselected colour. getCount comes from the icon array, so both string arrays need
 * at least three entries, in the same order as the icons.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.lightnote.R;

import engine.EngineFlags;

public class EditPrivilegeAdapter extends BaseAdapter {

    /**
     * Row painted with the selected colour. It is set only in the constructor, so nothing in this
     * adapter moves the highlight after construction.
     */
    private int selectedIndex;

    private int[] icons;

    private String[] titles;

    private String[] descriptions;

    private Context context;

    public EditPrivilegeAdapter(Context context, int editFlag) {
        this.context = context;
        // A flag equal to EngineFlags.toPrivilege(1) selects row 2 (the read-only icon), and
        // toPrivilege(2) selects row 1 (the editable icon). Any other value falls back to row 0
        // (the invitation icon).
        if (editFlag == EngineFlags.toPrivilege(1)) {
            selectedIndex = 2;
        } else if (editFlag == EngineFlags.toPrivilege(2)){
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }

        titles = context.getResources().getStringArray(R.array.edit_privilege_title);
        descriptions = context.getResources().getStringArray(R.array.edit_privilege_desc);
        // The order of these icons sets the order and the number of rows, and titles and
        // descriptions are read by the same position.
        icons = new int[]{R.drawable.ic_profile_edit_invitation,
                R.drawable.ic_profile_edit_editable,
                R.drawable.ic_profile_edit_read_only};
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed as an Integer, rather than the title text.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditPrivilegeViewHolder holder;

        // Child views are looked up once per inflated row and cached in the view's tag, so a
        // recycled row reuses its holder.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_privilege_popup,
                    parent, false);

            holder = new EditPrivilegeViewHolder();
            holder.container = convertView.findViewById(R.id.profile_edit_privilege_container);
            holder.icon = convertView.findViewById(R.id.profile_edit_privilege_icon);
            holder.title = convertView.findViewById(R.id.profile_edit_privilege_title);
            holder.desc = convertView.findViewById(R.id.profile_edit_privilege_desc);

            convertView.setTag(holder);
        } else {
            holder = (EditPrivilegeViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(icons[position]);
        holder.title.setText(titles[position]);
        holder.desc.setText(descriptions[position]);

        // The background is set on both branches because a recycled view may still carry the
        // highlight of the row it showed before.
        if (selectedIndex == position) {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_select));
        } else {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_un_select));
        }

        return convertView ;
    }

    /**
     * Caches the child views of one popup row.
     */
    public static class EditPrivilegeViewHolder {

        LinearLayout container;

        ImageView icon;

        TextView title;

        TextView desc;
    }
}
