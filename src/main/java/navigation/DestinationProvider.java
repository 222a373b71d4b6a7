package navigation;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Tells where to go next, for example after the user turns a feature off.
 */
public interface DestinationProvider {

    @NonNull
    Destination getDestination(@NonNull Context context);

    /** A fresh destination, whose intent the caller may still change before launching it. */
    @NonNull
    default Destination createLaunchHandler(@NonNull Context context) {
        return getDestination(context);
    }
}
