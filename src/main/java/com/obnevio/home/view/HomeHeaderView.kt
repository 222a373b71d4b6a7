package com.obnevio.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.evernote.client.AccountRegistry
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global
import com.obnevio.lightnote.R

/**
 * The home page's header card: the signed-in account's avatar and name. Registered with
 * AccountRegistry, it refreshes when the account values change.
 */
class HomeHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs), AccountRegistry.Callback {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_home_header, this, true)
    }

    /** The card spans the home container, which is narrower beside a secondary fragment. */
    fun setCardLP() {
        val container = rootView.findViewById<View>(R.id.mHomeMainContainer) ?: return
        val card = findViewById<View>(R.id.home_header_card)
        card.layoutParams = card.layoutParams.apply {
            width = container.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    fun setAvatar() {
        findViewById<AvatarImageView>(R.id.home_header_avatar)
                .loadAvatar(Global.accountManager().account.info().avatarUrl)
    }

    fun refreshHeaderState() {
        findViewById<TextView>(R.id.home_header_name).text = Global.accountManager().account.info().displayName
        setAvatar()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshHeaderState()
    }

    override fun callback() {
        post { refreshHeaderState() }
    }
}
