// The view accessors that the synthetic-view plug-in makes for res/layout/activity_memo_new_note.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.activity_memo_new_note

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.navigationbar.NavigationTabBar

val Activity.editor_tab get() = findViewById<NavigationTabBar>(R.id.editor_tab)
val Activity.view_response_cancel_click get() = findViewById<View>(R.id.view_response_cancel_click)
val Activity.hidden_edit get() = findViewById<EditText>(R.id.hidden_edit)
