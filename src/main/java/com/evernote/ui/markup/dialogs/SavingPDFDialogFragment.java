/*
 * Dialog inflated from the PDF-saving layout whose cancel button dismisses it and which ignores
 * taps outside its window.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.lightnote.R;

public class SavingPDFDialogFragment extends ListenerDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_pdf_saving, container, false);
        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Unlike SaveDiscardDialog, an outside tap does not close this dialog; the cancel button
        // dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        return rootView;
    }

}
