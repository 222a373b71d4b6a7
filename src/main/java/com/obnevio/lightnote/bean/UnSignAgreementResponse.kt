package com.obnevio.lightnote.bean

import androidx.annotation.Keep

/**
 * 解除签约返回结果
 *
 * @property code {@see ResultCode}
 */
@Keep
data class UnSignAgreementResponse(var code: ResultCode)
