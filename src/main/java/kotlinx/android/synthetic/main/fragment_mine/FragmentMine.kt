// The view accessors that the synthetic-view plug-in makes for res/layout/fragment_mine.xml, written by hand:
// the plug-in does not run at Kotlin 1.9. Each gives the view with its id, as the layout declares it.
package kotlinx.android.synthetic.main.fragment_mine

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.obnevio.lightnote.R
import com.obnevio.mine.view.AccountItemComponent
import kotlinx.android.synthetic.SyntheticViews

val Fragment.mine_msg_count get() = SyntheticViews.find<TextView>(view, R.id.mine_msg_count)
val Fragment.mine_msg_icon get() = SyntheticViews.find<ImageView>(view, R.id.mine_msg_icon)
val Fragment.mine_account_list_item_personal get() = SyntheticViews.find<AccountItemComponent>(view, R.id.mine_account_list_item_personal)
val Fragment.mine_account_list_item_business get() = SyntheticViews.find<AccountItemComponent>(view, R.id.mine_account_list_item_business)
val Fragment.mine_area_ad get() = SyntheticViews.find<ViewPager2>(view, R.id.mine_area_ad)
val Fragment.promotion_icon get() = SyntheticViews.find<ImageView>(view, R.id.promotion_icon)
val Fragment.promotion_title get() = SyntheticViews.find<TextView>(view, R.id.promotion_title)
val Fragment.dot get() = SyntheticViews.find<ImageView>(view, R.id.dot)
