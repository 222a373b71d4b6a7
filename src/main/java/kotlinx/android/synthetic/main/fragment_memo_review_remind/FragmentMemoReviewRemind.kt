// The view accessors that the synthetic-view plug-in makes for res/layout/fragment_memo_review_remind.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.fragment_memo_review_remind

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.SimpleSwitch
import kotlinx.android.synthetic.SyntheticViews

val Fragment.cl_review_time get() = SyntheticViews.find<ConstraintLayout>(view, R.id.cl_review_time)
val Fragment.cl_review_scope get() = SyntheticViews.find<ConstraintLayout>(view, R.id.cl_review_scope)
val Fragment.iv_review_remind_switch_arrow get() = SyntheticViews.find<SimpleSwitch>(view, R.id.iv_review_remind_switch_arrow)
val Fragment.tv_review_remind_time_title get() = SyntheticViews.find<TextView>(view, R.id.tv_review_remind_time_title)
val Fragment.tv_review_remind_time_content get() = SyntheticViews.find<TextView>(view, R.id.tv_review_remind_time_content)
val Fragment.tv_review_remind_scope_title get() = SyntheticViews.find<TextView>(view, R.id.tv_review_remind_scope_title)
val Fragment.tv_review_remind_scope_content get() = SyntheticViews.find<TextView>(view, R.id.tv_review_remind_scope_content)
