/*
 * Full-screen page that shows either the bundled terms of service or the privacy policy, chosen by
 * an int extra. onCreate sets the toolbar title. PrivacyTextLoader then reads and parses the raw
 * HTML on the io scheduler, and PrivacyTextConsumer writes the result into mTvContent on the main
 * thread. A load error ends up as empty text.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.lightnote.R
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

class PrivacyActivity : BetterFragmentActivity() {
    private lateinit var mTvContent: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy)

        mTvContent = findViewById(R.id.privacy_content)

        // A missing extra falls back to SERVICE_TYPE (0), and any value other than 0 is shown as
        // the privacy page.
        val type = intent.getIntExtra(PRIVACY_SERVICE_TYPE, SERVICE_TYPE)

        mToolbar = findViewById(R.id.toolbar)
        mToolbar!!.setNavigationIcon(R.drawable.ic_banner_close)

        mToolbar!!.setNavigationOnClickListener{ finish() }

        val title = if (type == SERVICE_TYPE) {
            "服务条款"
        } else {
            "隐私条款"
        }
        mToolbar!!.title = title

        setSupportActionBar(mToolbar)

        // onErrorReturnItem replaces any loader failure with an empty Spanned, so the consumer
        // only ever receives a value.
        RxJavaPlugins.onAssembly(SingleFromCallable(PrivacyTextLoader(this, type)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Html.fromHtml(""))
            .subscribe(PrivacyTextConsumer(this), Functions.ON_ERROR_MISSING)

    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {
        const val PRIVACY_SERVICE_TYPE = "privacy_service_type"
        const val SERVICE_TYPE = 0
        const val PRIVACY_TYPE = 1

        /**
         * Starts the page with type as the extra; pass SERVICE_TYPE or PRIVACY_TYPE.
         */
        fun startPrivacyActivity(context: Context, type: Int) {
            val intent = Intent()
            intent.setClass(context, PrivacyActivity::class.java)
            intent.putExtra(PRIVACY_SERVICE_TYPE, type)
            context.startActivity(intent)
        }

        /**
         * Lets the consumer reach the private view; it is only valid after onCreate has assigned
         * it.
         */
        internal fun getContentText(activity: PrivacyActivity) = activity.mTvContent
    }
}
