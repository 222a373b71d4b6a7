package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.eninkcontrol.model.PageItem;
import com.huawei.stylus.penengine.view.IPaintViewListener;

import inkapi.LayoutIds;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the handwriting pages: each item is shown in a HuaWeiView, and its file is loaded
 * only after the pen engine reports it is ready.
 */
public class HuaWeiAdapter extends RecyclerView.Adapter<HuaWeiAdapter.ViewHolder> {
    private List<PageItem> items = new ArrayList<>();
    private Context context;
    private RefreshCallback refreshCallback;

    public HuaWeiAdapter(Context context, RefreshCallback refreshCallback) {
        this.context = context;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(PageItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The flag belongs to the holder, not the adapter, so setSupportFinger(true) is called
        // once for each page view.
        if(!holder.fingerEnabled)
        {
            holder.pageView.setSupportFinger(true);
            holder.fingerEnabled = true;
        }

        holder.pageView.setBackgroundColor(0xfff3ece2);

        // Every bind installs a new listener, which replaces the one left from an earlier bind of
        // this holder. It keeps the bound page, as the list may change before the engine is ready.
        final PageItem item = items.get(position);
        holder.pageView.setPaintViewListener(new IPaintViewListener() {
            @Override
            public void onEngineInit() {
                // The page file is looked up when the engine is ready, not at bind time
                String path = null;
                // If the item has no file or its path is empty, nothing is loaded and the view
                // stays blank.
                if(item.getFile()!=null)
                {
                    path = item.getFile().getAbsolutePath();
                }
                if (!TextUtils.isEmpty(path)) {
                    holder.pageView.load(path);
                }
            }

            @Override
            public void onStepChanged(int i) {
                // Any step change in the engine reports to the parent through the callback. The
                // callback may be null.
                if (refreshCallback != null) {
                    refreshCallback.refresh();
                }
            }

            @Override
            public void onLoaded() {

            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(LayoutIds.huaWeiPage, parent, false);
        return new ViewHolder(v);
    }

    /**
     * The list is kept by reference, not copied, so later writes by the caller reach the adapter.
     */
    public void setItems(List<PageItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        HuaWeiView pageView;
        boolean fingerEnabled = false;

        public ViewHolder(View itemView) {
            super(itemView);
            pageView = itemView.findViewById(ViewIds.huaWeiView);
        }
    }

    interface RefreshCallback {
        void refresh();
    }
}
