package adapter

/**
 * A list adapter whose items fall in groups under sticky headers.
 */
interface StickAdapter {
    fun isStickyHeader(position: Int): Boolean

    fun getStickyHeaderText(position: Int): String
}
