// The view accessors that the synthetic-view plug-in makes for res/layout/activity_light_note_time_flow.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.activity_light_note_time_flow

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.calendarview.CalendarView
import com.obnevio.lightnote.R

val Activity.calendarView get() = findViewById<CalendarView>(R.id.calendarView)
val Activity.iv_back get() = findViewById<ImageView>(R.id.iv_back)
val Activity.iv_bg get() = findViewById<ImageView>(R.id.iv_bg)
val Activity.iv_search get() = findViewById<ImageView>(R.id.iv_search)
val Activity.iv_left get() = findViewById<ImageView>(R.id.iv_left)
val Activity.iv_right get() = findViewById<ImageView>(R.id.iv_right)
val Activity.iv_expand get() = findViewById<ImageView>(R.id.iv_expand)
val Activity.tv_year_month get() = findViewById<TextView>(R.id.tv_year_month)
val Activity.tv_week get() = findViewById<TextView>(R.id.tv_week)
