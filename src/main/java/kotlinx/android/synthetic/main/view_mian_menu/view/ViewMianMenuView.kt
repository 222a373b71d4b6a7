// The view accessors that the synthetic-view plug-in makes for res/layout/view_mian_menu.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.view_mian_menu.view

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R

val View.recycler_view get() = findViewById<RecyclerView>(R.id.recycler_view)
val View.progress get() = findViewById<FrameLayout>(R.id.progress)
val View.progress_bar get() = findViewById<View>(R.id.progress_bar)
