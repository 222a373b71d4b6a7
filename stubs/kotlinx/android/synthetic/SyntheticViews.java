// Stand-in for the runtime side of Kotlin's synthetic view accessors (kotlinx.android.synthetic),
// whose compiler plug-in does not run at Kotlin 1.9: the accessors written under
// src/main/java/kotlinx/android/synthetic look their views up through it.
package kotlinx.android.synthetic;

import android.view.View;

public final class SyntheticViews {

    private SyntheticViews() {
    }

    /** The view with the id under root, or null when there is no root yet (as the plug-in's accessors give). */
    public static <T extends View> T find(View root, int id) {
        return root == null ? null : root.<T>findViewById(id);
    }
}
