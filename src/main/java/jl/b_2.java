package jl;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;

import com.evernote.ui.helper.ENAlertDialogBuilder;

/**
 * The upsell dialog of a paid feature: its title and message, the upgrade button (labelled with
 * the offer) and the dismiss button, each running its action.
 */
public final class b_2 {

    private b_2() {
    }

    public static AlertDialog f(Context context, String title, String offer, String message, String dismiss,
            Runnable onUpgrade, Runnable onDismiss) {
        return new ENAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(offer, (dialog, which) -> onUpgrade.run())
                .setNegativeButton(dismiss, (dialog, which) -> onDismiss.run())
                .create();
    }
}
