// The view accessors that the synthetic-view plug-in makes for res/layout/preview_long_image_no_material_item.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.preview_long_image_no_material_item.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.obnevio.lightnote.R

val View.selected_view get() = findViewById<FrameLayout>(R.id.selected_view)
val View.vip_badge get() = findViewById<ImageView>(R.id.vip_badge)
