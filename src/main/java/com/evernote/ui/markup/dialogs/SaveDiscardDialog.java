/*
 * Dialog with save and discard buttons, inflated from its layout, that closes when the user taps
 * outside it; both buttons send their clicks to this fragment.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.lightnote.R;

public class SaveDiscardDialog extends ListenerDialogFragment<Object> implements View.OnClickListener {

    private View saveButton;
    private View discardButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.save_discard_dialog_fragment, container, false);

        getDialog().setCanceledOnTouchOutside(true);

        saveButton = view.findViewById(R.id.save);
        discardButton = view.findViewById(R.id.discard);

        // One listener serves both buttons, so onClick receives whichever of the two views was
        // tapped.
        saveButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

    }
}
