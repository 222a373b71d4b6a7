// The view accessors that the synthetic-view plug-in makes for res/layout/item_summary_pic_layout.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.item_summary_pic_layout.view

import android.view.View
import android.widget.ImageView
import com.obnevio.lightnote.R

val View.iv_cover get() = findViewById<ImageView>(R.id.iv_cover)
