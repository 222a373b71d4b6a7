// The view accessors that the synthetic-view plug-in makes for res/layout/activity_memo_search.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.activity_memo_search

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.search.ActionModeListeningEditText
import com.obnevio.lightnote.R

val Activity.search get() = findViewById<ActionModeListeningEditText>(R.id.search)
val Activity.search_clear get() = findViewById<ImageView>(R.id.search_clear)
val Activity.tv_cancel get() = findViewById<TextView>(R.id.tv_cancel)
