package com.evernote.ui.markup.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obnevio.lightnote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MarkupDialogsTest {

    private static FragmentActivity activity() {
        org.robolectric.android.controller.ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    private static Dialog show(FragmentActivity activity, DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return fragment.getDialog();
    }

    @Test
    public void saveDiscardDialogOffersBothChoices() {
        Dialog dialog = show(activity(), new SaveDiscardDialog());
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.save));
        assertNotNull(dialog.findViewById(R.id.discard));
    }

    @Test
    public void cancelClosesThePdfSavingDialog() {
        SavingPDFDialogFragment fragment = new SavingPDFDialogFragment();
        Dialog dialog = show(activity(), fragment);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
