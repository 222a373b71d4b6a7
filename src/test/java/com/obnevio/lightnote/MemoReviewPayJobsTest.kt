package com.obnevio.lightnote

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.Global
import com.google.android.material.tabs.TabLayout
import com.obnevio.lightnote.activity.MemoReviewActivity
import com.obnevio.lightnote.activity.OrderHistoryActivity
import com.obnevio.lightnote.activity.PrivilegeActivity
import com.obnevio.lightnote.activity.SubscriptionInstructionsActivity
import com.obnevio.lightnote.appwidget.MemoAppWidgetService
import com.obnevio.lightnote.appwidget.MemoReviewAppWidgetProvider
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.request.ReviewData
import com.obnevio.lightnote.request.UpdateUserSettingRequest
import com.obnevio.lightnote.ui.LightPaymentActivity
import com.obnevio.lightnote.ui.MemoMainActivity
import com.obnevio.lightnote.widget.SimpleSwitch
import com.obnevio.wallet.PaymentService
import com.obnevio.wallet.request.orders.OrderResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/** Reviewing old memos, their widget and settings, and buying a memo membership, for an unpaid account. */
@RunWith(RobolectricTestRunner::class)
class MemoReviewPayJobsTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        MemoJobsTest.signInAt(server)
    }

    @After
    fun stop() = server.stop()

    /** Runs the main looper until the condition holds, for five seconds at the most. */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) break
            Thread.sleep(100)
        }
    }

    /** The screen that this row of the memo home screen's drawer opens. */
    private fun <T : android.app.Activity> fromDrawer(row: Int, screen: Class<T>): T {
        val main = Robolectric.buildActivity(MemoMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(row)!!.performClick()
        return Robolectric.buildActivity(screen, MemoJobsTest.started(main, screen)).setup().get()
    }

    /** Job 28: the drawer's review entry opens the review screen, whose tabs an unpaid account sees under the upgrade mask. */
    @Test
    fun theReviewScreenOpensBehindItsPaywall() {
        val review = fromDrawer(R.id.view_click_note_replay, MemoReviewActivity::class.java)
        val tabs = review.findViewById<TabLayout>(R.id.review_tab_layout)!!
        assertEquals(listOf(R.string.memo_review_tab_remind, R.string.memo_review_tab_wechat, R.string.memo_review_tab_widget).map { app.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        waitFor { review.findViewById<View>(R.id.paywall_mask)!!.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, review.findViewById<View>(R.id.paywall_mask)!!.visibility)
    }

    /** Job 38: the reminder tab of the review screen, opened from the drawer, shows the reminder that the service keeps for the account: on, its hour and its scope. */
    @Test
    fun theReminderTabShowsTheKeptReminder() {
        val request = UpdateUserSettingRequest(4, 1, ReviewData().apply { reviewTime = 20 * 60; type = 3 })
        assertTrue(runBlocking { MainMemoRepository().updateUserSetting(request) }.isSuccess())
        val review = fromDrawer(R.id.view_click_note_replay, MemoReviewActivity::class.java)
        val scope = review.findViewById<TextView>(R.id.tv_review_remind_scope_content)
        waitFor { scope?.text?.isNotEmpty() == true }
        // Each row, which opens its picker, shows its title and the kept value.
        val rows = listOf(R.id.tv_review_remind_time_content, R.id.tv_review_remind_scope_content).map { review.findViewById<View>(it)!!.parent as View }
        MemoJobsTest.layOut(review.window.decorView)
        assertTrue(rows.all { it.height > 0 })
        val hour = app.getString(R.string.wechat_review_time_format_second, 20)
        assertEquals(listOf(listOf(app.getString(R.string.memo_review_time_title), app.getString(R.string.wechat_review_time_content, hour)),
            listOf(app.getString(R.string.memo_review_scope_title), app.getString(R.string.memo_review_scope_with_image))), rows.map { MemoJobsTest.shownTexts(it) })
        assertTrue(review.findViewById<SimpleSwitch>(R.id.iv_review_remind_switch_arrow)!!.isOn())
    }

    /** Job 29: a review widget placed on the home screen tells a free account that reviewing is for members. */
    @Test
    fun theReviewWidgetTellsAFreeAccountAboutMembership() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(MemoReviewAppWidgetProvider::class.java, R.layout.memo_review_appwidget)
        // Robolectric keeps no job intent service's work: the work the provider queued is handed to the service here.
        val service = Robolectric.buildService(MemoAppWidgetService::class.java).create().get()
        MemoAppWidgetService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent("system_notify_update_ui").putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        val text = { widgets.getViewFor(id).findViewById<TextView>(R.id.memo_review_appwidget_text)!!.text.toString() }
        waitFor { text() == app.getString(R.string.memo_review_appwidget_text_free_account_review) }
        assertEquals(app.getString(R.string.memo_review_appwidget_text_free_account_review), text())
    }

    /**
     * Job 34: the drawer's membership entry opens the payment page, whose upgrade button, showing its text, places the
     * chosen membership's order at the service and hands it to Alipay, which this machine lacks, so the page says so and
     * the account stays unpaid.
     */
    @Test
    fun buyingAMembershipPlacesAnOrderAndStaysUnpaid() {
        val pay = fromDrawer(R.id.response_membership_click, LightPaymentActivity::class.java)
        val skus = pay.findViewById<RecyclerView>(R.id.sku_list)!!
        waitFor { (skus.adapter?.itemCount ?: 0) > 0 }
        assertEquals(4, skus.adapter!!.itemCount)
        val upgrade = pay.findViewById<View>(R.id.upgrade_now_container)!!
        MemoJobsTest.layOut(pay.window.decorView)
        assertEquals(emptyList<String>(), MemoJobsTest.unsized(upgrade, R.id.upgrade_now_container, R.id.upgrade_now))
        upgrade.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = pay.supportFragmentManager.findFragmentByTag("TimePaymentDialog")!!
        assertEquals(emptyList<String>(), MemoJobsTest.unsized(MemoJobsTest.layOut(dialog.requireView()), R.id.dialog_payment_btn_purchase))
        // The chosen plan, a year's renewing one, tells when it renews: a year from today.
        val renewal = java.time.LocalDate.now().plusYears(1).toString()
        assertEquals(app.getString(R.string.dialog_payment_description, renewal, pay.viewModel.getSelectedSkuLive().value!!.price, app.getString(R.string.yx_alipay_payment_way)),
            dialog.requireView().findViewById<TextView>(R.id.dialog_time_payment_description)!!.text.toString())
        dialog.requireView().findViewById<View>(R.id.dialog_payment_btn_purchase)!!.performClick()
        val missing = app.getString(R.string.yx_payment_alipay_not_installed)
        waitFor { ShadowToast.getTextOfLatestToast() == missing }
        assertEquals(missing, ShadowToast.getTextOfLatestToast())
        assertFalse(Global.accountManager().account.info().isPremium)
    }

    /** Job 34: on the payment page, opened from the drawer, the renewing plan's auto-renewal terms open the subscription instructions, which tell how often it renews and at what price. */
    @Test
    fun theAutoRenewalTermsOpenTheSubscriptionInstructions() {
        val pay = fromDrawer(R.id.response_membership_click, LightPaymentActivity::class.java)
        val description = pay.findViewById<TextView>(R.id.price_description_text)!!
        val terms = app.getString(R.string.time_price_description_auto_renewal_terms)
        waitFor { description.text.contains(terms) }
        val text = description.text as Spanned
        text.getSpans(text.indexOf(terms), text.indexOf(terms) + terms.length, ClickableSpan::class.java).single().onClick(description)
        val next = shadowOf(pay).nextStartedActivity
        assertEquals(SubscriptionInstructionsActivity::class.java.name, next.component!!.className)
        val instructions = Robolectric.buildActivity(SubscriptionInstructionsActivity::class.java, next).setup().get()
        val price = pay.viewModel.getSelectedSkuLive().value!!.price
        assertEquals(app.getString(R.string.subscription_instructions_desc_0, app.getString(R.string.yx_payment_year), price),
            instructions.findViewById<TextView>(R.id.ordering_instructions_desc_0)!!.text.toString())
    }

    /** Job 35: the privileges page, opened from the payment page's more privileges, has a history that lists the membership order placed; an account that renews nothing has no renewal to cancel. */
    @Test
    fun theOrderHistoryListsAPlacedOrder() {
        var placed: OrderResult? = null
        PaymentService.getInstance().submitOrder("memo_vip_year", "review", null, null, null, null, null, object : PaymentService.OrderCallback {
            override fun onOrderCreated(result: OrderResult) { placed = result }
            override fun onOrderFailed() {}
        })
        waitFor { placed != null }
        val pay = fromDrawer(R.id.response_membership_click, LightPaymentActivity::class.java)
        pay.findViewById<View>(R.id.more_privileges_btn)!!.performClick()
        val privileges = Robolectric.buildActivity(PrivilegeActivity::class.java, MemoJobsTest.started(pay, PrivilegeActivity::class.java)).setup().get()
        val goToHistory = MemoJobsTest.layOut(privileges.window.decorView).findViewById<TextView>(R.id.goto_history)!!
        assertEquals(emptyList<String>(), MemoJobsTest.unsized(privileges.window.decorView, R.id.goto_history))
        assertEquals(app.getString(R.string.privilege_purchase_history), goToHistory.text.toString())
        goToHistory.performClick()
        val next = shadowOf(privileges).nextStartedActivity
        assertEquals(OrderHistoryActivity::class.java.name, next.component!!.className)
        val history = Robolectric.buildActivity(OrderHistoryActivity::class.java, next).setup().get()
        val orders = history.findViewById<RecyclerView>(R.id.order_list)!!
        waitFor { (orders.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, orders.adapter!!.itemCount)
        assertEquals(View.GONE, history.findViewById<View>(R.id.cancel_subscribe)!!.visibility)
    }
}
