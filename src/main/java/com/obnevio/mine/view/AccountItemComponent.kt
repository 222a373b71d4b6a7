/*
 * Draws one account row with an avatar, name, email, check mark and business badge, using an
 * inflated layout. The starting name, email, checked and business values come from XML styled
 * attributes. The setters only store new values, so refresh() must be called afterwards to show
 * them. The avatar always comes from the current account in the global account manager, not from
 * data set on the row.
 */
package com.obnevio.mine.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global
import com.obnevio.lightnote.R
import java.util.logging.Logger

class AccountItemComponent @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mName: String? = null
    private var mEmail: String? = null
    private var checked: Boolean = false
    private var business: Boolean = false
    /**
     * The click listeners read this to skip switching accounts when the row is already selected.
     */
    val isChecked: Boolean
        get() = checked

    private lateinit var avatarIv: AvatarImageView
    private lateinit var nameLayout: LinearLayout
    private lateinit var nameTv: TextView
    private lateinit var emailTv: TextView
    private lateinit var checkedIv: ImageView
    private lateinit var badgeIv: ImageView

    init {
        Logger.getLogger(AccountItemComponent::class.java.simpleName)
        // Without attrs, as when built in code, the styleable reads give their defaults and the
        // views are bound all the same, as refresh() needs them bound.
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AccountItemComponent)
        obtainStyledAttributes.getString(0)
        // These are raw indexes into R.styleable.AccountItemComponent, so they must stay in step
        // with that array's order.
        mName = obtainStyledAttributes.getString(4)
        mEmail = obtainStyledAttributes.getString(2)
        checked = obtainStyledAttributes.getBoolean(1, false)
        business = obtainStyledAttributes.getBoolean(3, false)
        // Inflating with attachToRoot set to true adds the row's views as children of this
        // FrameLayout, so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.mime_account_list_item, this, true)
        avatarIv = findViewById(R.id.mime_item_account_avatar)
        nameLayout = findViewById(R.id.mime_item_middle)
        nameTv = findViewById(R.id.mime_item_account_name)
        emailTv = findViewById(R.id.mime_item_account_email)
        checkedIv = findViewById(R.id.mime_item_account_checked)
        badgeIv = findViewById(R.id.mime_item_account_avatar_badge)
        refresh()
        obtainStyledAttributes.recycle()
    }

    fun refresh() {
        val avatarUrl = if (Global.accountManager().account.info().isBusinessUserOrMember()) {
            Global.accountManager().account.info().avatarUrl
        } else {
            Global.accountManager().account.info().avatarUrl
        }
        avatarIv.loadAvatar(avatarUrl)
        nameTv.text = mName
        emailTv.text = mEmail
        // INVISIBLE keeps the check mark's space while it is hidden, unlike the GONE used for the
        // badge.
        checkedIv.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        badgeIv.visibility = if (business) View.VISIBLE else View.GONE
        val layoutParams = nameLayout.layoutParams as ConstraintLayout.LayoutParams
        // With the badge shown, the name block has no left margin; without it, the left margin is
        // ui_18_dp. Top and bottom are ui_17_dp in both cases.
        layoutParams.setMargins(if (business) 0 else resources.getDimensionPixelSize(R.dimen.ui_18_dp), resources.getDimensionPixelSize(R.dimen.ui_17_dp), 0, resources.getDimensionPixelSize(R.dimen.ui_17_dp))
        // Setting layoutParams again requests a new layout, so the changed margins take effect.
        nameLayout.layoutParams = layoutParams
    }

    fun setMAvatar(mAvatar: String?) {
    }

    /**
     * This only stores the value; the row shows it at the next refresh().
     */
    fun setMName(mName: String?) {
        this.mName = mName
    }

    fun setMEmail(mEmail: String?) {
        this.mEmail = mEmail
    }



    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    fun setBusiness(business: Boolean) {
        this.business = business
    }
}
