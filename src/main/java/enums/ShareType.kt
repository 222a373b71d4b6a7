package enums

/** Which ways to share a note the share sheet offers, by the value its callers pass. */
enum class ShareType(val value: Int) {
    PRIVATE_ONLY(0),
    PUBLIC_ONLY(1),
    PUBLIC_AND_PRIVATE(2);

    companion object {
        fun fromValue(value: Int): ShareType? = values().firstOrNull { it.value == value }
    }
}
