/*
 * Declares the callback fired when a view at a given position is clicked.
 */
package app.album.listener;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View bive, int pisition);
}
