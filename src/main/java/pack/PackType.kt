package pack

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.obnevio.lightnote.R

/**
 * The kinds of paid pack a paywall can offer, each with its payment tab's label and the colours
 * that the payment screen's title bar takes while its tab is selected.
 */
enum class PackType(private val label: Int, val textColor: Int, val indicatorColor: Int, private val backgroundColor: Int) {
    SUPER_VIP(R.string.pack_tab_super_vip, 0xFF6B4A1B.toInt(), 0xFFD4A04C.toInt(), 0xFFFFF4E0.toInt()),
    RES_PACK(R.string.res_pack, 0xFF1F6B3A.toInt(), 0xFF00B548.toInt(), 0xFFE8F8EE.toInt()),
    AI_PACK(R.string.pack_tab_ai, 0xFF1E4E8C.toInt(), 0xFF3A86E0.toInt(), 0xFFE6F0FC.toInt());

    /** The tab's label. */
    fun res(): Int = label

    val background: Drawable
        get() = ColorDrawable(backgroundColor)
}
