package com.obnevio.lightnote.activity

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.constants.ServiceURLs
import com.evernote.ui.InformationActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.BootstrapManager
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.widget.SimpleTitleBar
import org.jetbrains.anko.intentFor
import app.remoteconfig.ConfigManager

class MemoAboutActivity : BaseActivity(), View.OnClickListener {
    /**
     * Base address for the legal pages. When isLoggedIn is true and a bootstrap profile is
     * selected, it is that profile's marketing URL, or the default when that URL is null.
     * Otherwise it is the remote-config value for landing_disclaimer_url, with the same default.
     */
    private val markingUrl: String by lazy {
        val accountInfo = app.text.AppStringHelper.isLoggedIn("Global.accountManager()")
        if (accountInfo) {
            if (BootstrapManager.getInstance().selectedBootstrapProfile != null) {
                return@lazy BootstrapManager.getInstance().selectedBootstrapProfile?.settings?.marketingUrl
                    ?: "https://www.notes-app.example"
            }
        }
        return@lazy ConfigManager.getInstance().getValue(
            "landing_disclaimer_url",
            "https://www.notes-app.example"
        )
    }

    /**
     * A null view or an id outside the three rows matches no branch and is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.cl_setting_user_agreement -> {
                LightNoteTracker.track {
                    LightNoteTracker.fill(this, "\$receiver", "settings", "check_service_terms", "click", "settings")
                }
                val userAgreementUrl = ServiceURLs.getTermsOfServiceUrl(markingUrl)
                val title = getString(R.string.setting_user_agreement_title)
                startActivity(WebActivity.createTitledIntent(this, Uri.parse(userAgreementUrl), title))
            }
            R.id.cl_setting_privacy_agreement -> {
                LightNoteTracker.track {
                    LightNoteTracker.fill(this, "\$receiver", "settings", "check_privacy_policy", "click", "settings")
                }
                val PrivateAgree = ServiceURLs.getLegalPrivacyPolicyUrl(markingUrl)
                val title = getString(R.string.setting_privacy_agreement_title)
                startActivity(WebActivity.createTitledIntent(this, Uri.parse(PrivateAgree), title))
            }
            // No tracking and no URL here: the notice opens as a local screen.
            R.id.cl_setting_copyright_notice -> {
                startActivity(
                    intentFor<InformationActivity>()
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setStatusBarGrayBg()
        findViewById<SimpleTitleBar>(R.id.title_bar).setBackClickListener { finish() }
        findViewById<ConstraintLayout>(R.id.cl_setting_user_agreement).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_setting_privacy_agreement).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_setting_copyright_notice).setOnClickListener(this)
    }
}
