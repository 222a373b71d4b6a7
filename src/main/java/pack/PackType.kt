package pack

/** The kinds of paid pack a paywall can offer. */
enum class PackType {
    SUPER_VIP,
    RES_PACK,
    AI_PACK
}
