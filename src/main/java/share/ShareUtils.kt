package share

import java.security.MessageDigest

/** Helpers of the share channels. */
class ShareUtils private constructor() {

    /** The lower-case hex MD5 of a text, used to name a device without sending its id. */
    fun md5(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    companion object {
        private val INSTANCE = ShareUtils()

        @JvmStatic
        fun getInstance(): ShareUtils = INSTANCE
    }
}
