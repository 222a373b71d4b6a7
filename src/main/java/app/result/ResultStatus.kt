package app.result

/** Outcome of a payment request: its code and the tip shown for it. */
enum class ResultStatus(val code: Int, val tip: String) {
    CANCELED(6001, "Payment canceled");

    companion object {
        /** The status with this code; an unknown code counts as canceled. */
        @JvmStatic
        fun fromCode(code: Int): ResultStatus = values().firstOrNull { it.code == code } ?: CANCELED
    }
}
