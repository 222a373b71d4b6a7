/*
 * Request body for loading membership data, in which platform starts with a preset value while
 * promo code and client type start null.
 */
package com.obnevio.lightnote.membership.bean

import androidx.annotation.Keep
import com.obnevio.wallet.request.reply.model.ClientType
import java.io.Serializable

@Keep
class LoadMaterialMembershipDataRequest: Serializable {
    var promoCode: String? = null
    var platform = "PLATFORM_UN_ITUNES"
    var clientType: ClientType? = null
}
