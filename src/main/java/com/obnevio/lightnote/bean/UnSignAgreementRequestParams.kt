package com.obnevio.lightnote.bean

import androidx.annotation.Keep
import pay.PayType

/**
 * 解除签约参数
 *
 * @property payType 支付类型
 * @property productType 角色
 */
@Keep
data class UnSignAgreementRequestParams(
        var payType: String = PayType.ALIPAY_APP.payType().toString(),
        var productType: Int = VipProductType.LIGHT_NOTE_VIP.value
)
