package enums

/** Which ways to share a note the share sheet offers, by the value its callers pass. */
enum class ShareType(val value: Int) {
    PUBLIC_AND_PRIVATE(0),
    PRIVATE_ONLY(1),
    PUBLIC_ONLY(2);

    companion object {
        fun fromValue(value: Int): ShareType? = values().firstOrNull { it.value == value }
    }
}
