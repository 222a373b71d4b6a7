/*
 * Dialog shown while a save runs, with a cancel text that runs an optional listener and then
 * dismisses the dialog. Set the listener with setCancelListener before the user can tap cancel;
 * the method returns the dialog for chaining.
 */
package com.evernote.officialnotebook.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obnevio.lightnote.R;

/**
 * 创建官方笔记本的弹出框
 */
public class SavingDialog extends AlertDialog {

    View.OnClickListener cancelListener;

    public SavingDialog(@NonNull Context context) {
        super(context, R.style.StandardDialogTheme);
    }

    public Dialog setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_notebook_saving_dialog);
        // Taps outside the dialog leave it open.
        setCanceledOnTouchOutside(false);

        TextView cancelTextView = findViewById(R.id.tv_cancel);
        if (cancelTextView != null) {
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, and dismissal follows even when no listener is set.
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }
    }
}
