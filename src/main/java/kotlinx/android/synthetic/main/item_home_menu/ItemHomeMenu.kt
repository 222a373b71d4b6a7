// The view accessors that the synthetic-view plug-in makes for res/layout/item_home_menu.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.item_home_menu

import android.widget.ImageView
import android.widget.TextView
import com.obnevio.lightnote.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.SyntheticViews

val LayoutContainer.title get() = SyntheticViews.find<TextView>(containerView, R.id.title)
val LayoutContainer.icon get() = SyntheticViews.find<ImageView>(containerView, R.id.icon)
