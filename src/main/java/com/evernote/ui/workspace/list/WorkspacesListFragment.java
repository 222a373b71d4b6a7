/*
 * Builds a bare list view, reads the account's workspaces off the main thread, and fills the list
 * with their names on the main thread once reading ends. The subscription is kept so onDestroyView
 * can dispose it. Tapping a row starts the intent that the workspace DAO builds for that row's
 * guid.
 */
package com.evernote.ui.workspace.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragment;

import java.util.List;

import app.util.Workspace;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The account's spaces by name; a tap opens the notes of the space.
 */
public class WorkspacesListFragment extends EvernoteFragment {
    /**
     * Null until onCreateView subscribes; disposing it when the view goes stops a late result from
     * filling a list that is no longer shown.
     */
    @Nullable
    private Disposable loading;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ListView list = new ListView(inflater.getContext());
        // toList waits for the source to complete, so no names show until every workspace is read;
        // an error is only logged and leaves the list empty.
        loading = getAccount().getWorkspaceDao().observeWorkspaces().toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(workspaces -> show(list, workspaces),
                        error -> LOG.logError("the spaces could not be read", error));
        return list;
    }

    private void show(ListView list, final List<Workspace> workspaces) {
        String[] names = new String[workspaces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = workspaces.get(i).getName();
        }
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, names));
        // The names array and the workspaces list share one order, so the tapped position picks
        // the matching workspace's guid.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(getAccount().getWorkspaceDao().getWorkspaceIntent(workspaces.get(position).getGuid())));
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
