package app.account

/**
 * The account type that Account.getAccountType() derives from the service level.
 */
enum class AccountLevel {
    BASIC,
    PLUS,
    PREMIUM,
    BUSINESS,
    PRO;

    /** The lower-case name that the editor setup sends as a payment type. */
    fun toStringValue(): String = name.lowercase()
}
