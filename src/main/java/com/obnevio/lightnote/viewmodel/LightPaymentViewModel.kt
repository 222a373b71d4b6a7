/*
 * Backs a payment screen by loading the user profile, SKU list, quota types and discount badges
 * into LiveData, and by turning the selected SKU and chosen payment way into a pay type code.
 * requestForData first refreshes account info on the IO dispatcher. Back on the coroutine's own
 * dispatcher, it enqueues the profile and membership HTTP requests with callbacks that are handed
 * this view model, fills the quota list and reads the badge config. The UI reads and writes state
 * through the MutableLiveData objects returned by the getters. updatePayType reads both
 * selectedSku and paymentWay, so it should run after those are set.
 */
package com.obnevio.lightnote.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.network.timeout.ErrorLogger
import app.remoteconfig.ConfigManager
import com.evernote.ui.new_tier.PaymentWay
import com.evernote.util.Global
import com.obnevio.lightnote.bean.PrivilegeType
import com.obnevio.lightnote.membership.LightUserInfoManager
import com.obnevio.lightnote.membership.bean.LightMembershipResult
import com.obnevio.lightnote.membership.bean.LightSkuDetail
import com.obnevio.lightnote.membership.bean.LightTierData
import com.obnevio.lightnote.membership.bean.SkuDiscountBadge
import com.obnevio.lightnote.membership.bean.SkuListDiscountBadge
import com.obnevio.lightnote.repository.MainMemoRepository
import com.obnevio.lightnote.util.UserProfile
import com.obnevio.membership.model.MembershipType
import com.obnevio.utils.fromJson
import com.obnevio.wallet.peanuts.request.LoadMaterialMembershipDataRequest
import com.obnevio.wallet.request.reply.model.ClientType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.device.LogcatLogger
import pay.PayType
import org.json.JSONArray
import org.json.JSONObject
import android.util.Log

class LightPaymentViewModel(application: Application) :
    AndroidViewModel(application) {
    /**
     * Remote-config flag key, and addFreeTrialSku treats it as false when it is unset.
     */
    private val freeTrialKey = "free_trial_available"

    private val userProfile = MutableLiveData<UserProfile>()
    private val quotaTypes = MutableLiveData<List<PrivilegeType>>()
    private val skuList = MutableLiveData<List<LightSkuDetail>>()
    private val tierData = MutableLiveData<LightTierData>()
    private val selectedSku = MutableLiveData<LightSkuDetail>()
    private val paymentWay = MutableLiveData<PaymentWay>()
    private val payType = MutableLiveData<Int>()
    private val discountBadges = MutableLiveData<HashMap<String, SkuDiscountBadge>>()
    /**
     * Starts false, and only requestForData changes it, setting it to true when the refreshed
     * account is already premium.
     */
    private val loading = MutableLiveData(false)

    private val repository by lazy { MainMemoRepository() }

    /**
     * Adds the free-trial year and month SKUs to [list] when the free trial is enabled in config.
     */
    internal fun addFreeTrialSku(list: MutableList<LightSkuDetail>, result: LightMembershipResult?) {
        if (ConfigManager.getInstance().getValue(freeTrialKey, false) && result != null) {
            val freeTrial = result.skuData?.plus?.freeTrial
            // Both the config flag and a non-null result are needed, and the trial must also be
            // selectable. The year SKU is appended before the month SKU and a missing one is
            // skipped, so the list grows by zero to two entries.
            if (freeTrial != null && freeTrial.selectable) {
                freeTrial.yearSku?.let { list.add(it) }
                freeTrial.monthSku?.let { list.add(it) }
            }
        }
    }

    private fun loadQuotaTypes() {
        // The order is fixed as review, transcribe, OCR, storage. The list is assigned with value,
        // which needs the main thread, as it has when called from requestForData after the IO
        // block.
        quotaTypes.value = arrayListOf(
            PrivilegeType.REVIEW,
            PrivilegeType.TRANSCRIBE,
            PrivilegeType.OCR,
            PrivilegeType.STORAGE
        )
    }

    private fun fetchSkuDiscountData() {
        runCatching {
            val json = ConfigManager.getInstance()
                .getValue("light_payment_sku_discount_badge", "{}")
            val badge = fromJson<SkuListDiscountBadge>(json, SkuListDiscountBadge::class.java)
            // When the parsed badge or its discountInfo is null or empty, discountBadges keeps
            // whatever value it had before.
            if (badge != null && !badge.discountInfo.isNullOrEmpty()) {
                val map = HashMap<String, SkuDiscountBadge>()
                // Entries without a skuCode are dropped, and when two entries share a code the
                // later one wins, so [A:10%, A:20%] leaves only the 20% badge under A.
                badge.discountInfo!!.forEach {
                    if (!it.skuCode.isNullOrEmpty()) {
                        map[it.skuCode!!] = it
                    }
                }
                discountBadges.value = map
            }
        }.exceptionOrNull()?.let { e ->
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, null, "fetchSkuDiscountData error:$e")
            }
            // Any thrown error publishes an empty map, unlike the no-data case above, which leaves
            // the old value in place.
            discountBadges.value = HashMap()
        }
    }

    /** Whether the account already holds the membership, so paying again would be a duplicate. */
    fun paymentDupLiveData(): MutableLiveData<Boolean> = MutableLiveData(Global.accountManager().account.info().isPremium)

    fun getPayTypeLive(): MutableLiveData<Int> {
        return payType
    }

    fun getPaymentWayLive(): MutableLiveData<PaymentWay> {
        return paymentWay
    }

    fun getLoadingLive(): MutableLiveData<Boolean> {
        return loading
    }

    fun getQuotaTypesLive(): MutableLiveData<List<PrivilegeType>> {
        return quotaTypes
    }

    fun getUserProfileLive(): MutableLiveData<UserProfile> {
        return userProfile
    }

    fun getSelectedSkuLive(): MutableLiveData<LightSkuDetail> {
        return selectedSku
    }

    fun getDiscountBadgesLive(): MutableLiveData<HashMap<String, SkuDiscountBadge>> {
        return discountBadges
    }

    fun getSkuListLive(): MutableLiveData<List<LightSkuDetail>> {
        return skuList
    }

    fun getTierDataLive(): MutableLiveData<LightTierData> {
        return tierData
    }

    fun requestForData(promoCode: String?) {
        viewModelScope.launch {
            // The account refresh and premium check run off the main thread, which is why loading
            // is updated with postValue here.
            withContext(Dispatchers.IO) {
                try {
                    LightUserInfoManager.fetchAccountInfoSuspend()
                } catch (e: Throwable) {
                    // This only leaves the IO block, so the premium check is skipped but the
                    // profile and SKU requests below are still sent.
                    return@withContext
                }

                try {
                    val accountInfo = Global.accountManager().account.info()
                    if (accountInfo.isPremium) {
                        getLoadingLive().postValue(true)
                    }
                } catch (e: Throwable) {
                    // a failed premium check leaves the loading state unchanged
                }
            }

            // Back on viewModelScope's dispatcher, the account info is read again so that it
            // reflects the refresh above.
            val accountInfo = Global.accountManager().account.info()
            //请求用户信息
            val ids = JSONArray().put(accountInfo.accountType)
            val params = JSONObject().apply {
                put("userIds", ids)
            }

            val httpPost = ErrorLogger.getInstance().post()
            httpPost.addHeader("auth", accountInfo.authToken ?: "")
            httpPost.setMediaType(params.toString())
            httpPost.setUrl("${accountInfo.serviceUrl}/third/profile/public/restful/public-user-profiles")
            // The callback receives this view model and the account info snapshot taken above.
            httpPost.enqueue(ProfileFetchCallback(this@LightPaymentViewModel, accountInfo))

            loadQuotaTypes()

            val account = Global.accountManager().account
            val tokenValue = account.info().authToken
            val membershipType = MembershipType.MEMO_VIP.name
            val request = LoadMaterialMembershipDataRequest()
            request.clientType = ClientType.ANDROID
            val getMembershipData = ErrorLogger.getInstance().get()
            getMembershipData.addHeader("auth", tokenValue)
            getMembershipData.addQueryParam("clientType", "ANDRIOD")
            getMembershipData.addQueryParam("platform", "PLATFORM_UN_ITUNES")
            // The promo code is added only when it is non-null and non-empty.
            if (!promoCode.isNullOrEmpty()) {
                getMembershipData.addQueryParam("promoCode", promoCode)
            }
            if (membershipType.isNotEmpty()) {
                getMembershipData.addQueryParam("membershipType", membershipType)
            }
            getMembershipData.setUrl("${account.info().serviceUrl}/third/wallet/balances/v1/membership")
            // Enqueued without waiting, so skuList and tierData are filled later by the callback,
            // if at all.
            getMembershipData.enqueue(SkuListFetchCallback(this@LightPaymentViewModel))

            // Runs right after the requests are enqueued, without waiting for their callbacks, and
            // writes discountBadges directly on this dispatcher.
            fetchSkuDiscountData()
        }
    }

    /**
     * 更新支付方式
     */
    fun updatePayType() {
        // Recomputes payType from the current selectedSku and paymentWay, and with no selected SKU
        // payType is left unchanged.
        selectedSky(selectedSku.value)
    }


    /**
     * Defaults to the Alipay variant and switches to WeChat only when paymentWay is WX_PAY, using
     * the recurring variant for recurring SKUs. For example, a recurring SKU with WX_PAY gives
     * WXPAY_APP_RECURRING, and a one-off SKU with null paymentWay gives ALIPAY_APP.
     */
    private fun selectedSky(sku: LightSkuDetail?) {
        if (sku != null) {
            var pay: PayType
            if (sku.isRecurring) {
                pay = PayType.ALIPAY_APP_RECURRING
                paymentWay.value?.also {
                    when (it) {
                        PaymentWay.ALI_PAY -> pay = PayType.ALIPAY_APP_RECURRING
                        PaymentWay.WX_PAY -> pay = PayType.WXPAY_APP_RECURRING
                        else -> {
                        }
                    }
                }
            } else {
                pay = PayType.ALIPAY_APP
                paymentWay.value?.also {
                    when (it) {
                        PaymentWay.ALI_PAY -> pay = PayType.ALIPAY_APP
                        PaymentWay.WX_PAY -> pay = PayType.WXPAY_APP
                        else -> {
                        }
                    }
                }
            }
            // Free-trial SKUs always map to the Alipay signing pay type, overriding the pay
            // computed above whatever paymentWay holds.
            if (sku.isFreeTrialSku) {
                payType.value = PayType.FREE_WITH_ALIPAY_SIGN.payType()
            } else {
                payType.value = pay.payType()
            }
        }
    }
}
