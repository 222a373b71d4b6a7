package engine

/**
 * Helpers for enum values kept as ints: a value is its enum's ordinal plus one, so 0 means none.
 */
object EngineFlags {

    /** The ordinal of the value, its position among the enum's constants. */
    @JvmStatic
    fun ordinal(value: Int): Int = value - 1

    @JvmStatic
    fun ordinalOf(value: Int): Int = ordinal(value)

    @JvmStatic
    fun indexOf(value: Int): Int = ordinal(value)

    @JvmStatic
    fun of(value: Int): Int = ordinal(value)

    @JvmStatic
    fun stateOf(value: Int): Int = ordinal(value)

    @JvmStatic
    fun getFlag(value: Int): Int = ordinal(value)

    @JvmStatic
    fun toPrivilege(value: Int): Int = ordinal(value)

    /** Whether the value is the given one. */
    @JvmStatic
    fun hasOption(value: Int, option: Int): Boolean = value == option

    @JvmStatic
    fun hasFlag(flag: Int, value: Int): Boolean = flag == value

    /** All values of an enum of [count] constants, 1 to count. */
    @JvmStatic
    fun getLayerTypes(count: Int): IntArray = IntArray(count) { it + 1 }
}
