/*
 * Inflates the container layout, puts the message list fragment into it as a child, and names the
 * menu resource for the page. The fragment manager in use is this fragment's child manager, so the
 * list lives and is restored with this page.
 */
package com.evernote.sharing.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.lightnote.R;

/** The "my messages" page: the invitations and replies list, with its menu. */
public class ProfileMyMessageContainerFragment extends EvernoteFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.profile_my_message_container, container, false);
        // After a recreation the child manager has already restored the list into the container,
        // so adding it only when the container is empty keeps a second list from being stacked
        // over the first.
        if (getChildFragmentManager().findFragmentById(R.id.profile_my_message_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.profile_my_message_container, new ProfileMyMessageListFragment())
                    .commit();
        }
        return root;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.profile_my_message;
    }
}
