/*
 * Base for the payment pages. It inflates the layout a subclass names through getLayoutId, reports
 * its class name as the fragment name, returns 0 as its dialog id and reads the signed-in username
 * from the global account manager.
 */
package com.evernote.paymentNew.PayTab.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.Global;

public abstract class AbsPaymentFragment extends EvernoteFragment {
    public static final int DEFAULT_VALUE = 0;

    public AbsPaymentFragment() {
        // Runs on every construction, including when the system recreates the fragment.
        Evernote.needsMigrationCheck();
    }

    public String getAccountName() {
        return Global.accountManager().getAccount().getAccountInfo().getUsername();
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return getClass().getName();
    }

    protected abstract int getLayoutId();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(getLayoutId(), viewGroup, false);
    }
}
