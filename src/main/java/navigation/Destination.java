package navigation;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * A screen to open: the intent that opens it and its kind (1, an activity).
 */
public class Destination {

    private final Intent intent;
    private final int kind;

    public Destination(@NonNull Intent intent, int kind) {
        this.intent = intent;
        this.kind = kind;
    }

    @NonNull
    public Intent getIntent() {
        return intent;
    }

    /** Opens the screen; source is the intent of the screen or receiver that hands on to it. */
    public void launch(@NonNull Context context, Intent source) {
        context.startActivity(intent);
    }
}
