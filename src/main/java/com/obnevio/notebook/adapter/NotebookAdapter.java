/*
 * Notebook list adapter whose rows are inflated from item_notebook and wrapped in
 * NotebookRecycleHolder.
 */
package com.obnevio.notebook.adapter;

import app.text.CommonUtils;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.lightnote.R;

public class NotebookAdapter extends RecyclerView.Adapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = CommonUtils.inflateView(parent, R.layout.item_notebook, parent,false);

        return new NotebookRecycleHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotebookRecycleHolder recycleHolder = (NotebookRecycleHolder) holder;
        throw null;
    }

    /**
     * Reports zero rows, so RecyclerView never creates or binds an item through this adapter.
     */
    @Override
    public int getItemCount() {
        return 0;
    }
}
