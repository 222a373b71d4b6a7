/*
 * Builds one page of the high-value-action carousel: the account graph injects a lazy
 * HvaCarouselPageHelper into each HvaCarouselPageFragment, whose onCreateView inflates the page
 * and lets the helper fill its views from the fragment's arguments Bundle under the ARG_ keys. The
 * helper logs a shown event per bind and a click event before handing the action URL to
 * CardActionHandler.
 */
package com.evernote.messages.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evernote.CardActionHandler
import com.evernote.client.Account
import com.evernote.client.tracker.Tracker
import com.evernote.util.CardImageLoader
import com.obnevio.lightnote.R
import dagger.internal.Factory
import javax.inject.Provider

/** Injects the page helper into a page of the high-value-action carousel. */
interface HvaCarouselPageComponent {
    fun injectCarouselFragment(carouselPageFragment: HvaCarouselPageFragment)
}

/**
 * Fills a carousel page from its arguments (title, body, image and action) and tracks what the
 * user does with it.
 */
class HvaCarouselPageHelper(
    private val account: Account,
    private val imageLoader: CardImageLoader,
    private val actionHandler: CardActionHandler,
    private val tracker: Tracker
) {
    fun bind(page: View, args: Bundle) {
        val id = args.getString(ARG_ID, "")
        page.findViewById<TextView>(R.id.hva_card_title).text = args.getString(ARG_TITLE)
        page.findViewById<TextView>(R.id.hva_card_body).text = args.getString(ARG_BODY)
        imageLoader.load(page.findViewById<ImageView>(R.id.hva_card_image), args.getString(ARG_IMAGE_URL))
        page.findViewById<View>(R.id.hva_card_action).setOnClickListener {
            tracker.trackEvent("hva_cards", "click", id)
            actionHandler.handle(page.context, account, args.getString(ARG_ACTION_URL))
        }
        // Runs on every bind, so each onCreateView of a page logs it again.
        tracker.trackEvent("hva_cards", "shown", id)
    }

    companion object {
        const val ARG_ID = "ARG_ID"
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_BODY = "ARG_BODY"
        const val ARG_IMAGE_URL = "ARG_IMAGE_URL"
        const val ARG_ACTION_URL = "ARG_ACTION_URL"
    }
}

class HvaCarouselPageHelperFactory(
    private val accountProvider: Provider<Account>,
    private val imageLoaderProvider: Provider<CardImageLoader>,
    private val actionHandlerProvider: Provider<CardActionHandler>,
    private val trackerProvider: Provider<out Tracker>
) : Factory<HvaCarouselPageHelper> {
    /**
     * Each get() builds a fresh helper from the current values of the four providers.
     */
    override fun get(): HvaCarouselPageHelper =
        HvaCarouselPageHelper(accountProvider.get(), imageLoaderProvider.get(), actionHandlerProvider.get(), trackerProvider.get())
}

/** One page of the carousel; its helper is injected by the account's graph. */
class HvaCarouselPageFragment : Fragment() {
    /**
     * Must be injected through injectCarouselFragment before onCreateView, or reading it throws;
     * dagger.Lazy builds the helper on the first get() and returns that same one afterwards.
     */
    lateinit var pageHelper: dagger.Lazy<HvaCarouselPageHelper>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val page = inflater.inflate(R.layout.hva_carousel_page, container, false)
        // requireArguments() throws if the fragment was created without an arguments Bundle.
        pageHelper.get().bind(page, requireArguments())
        return page
    }
}
