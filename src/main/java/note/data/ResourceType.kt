/*
 * Pairs resource type kinds with fixed integer codes.
 */
package note.data

internal enum class ResourceType(val value: Int) {

    NONE(0),
    IMAGE(1),
    ALTERNATE_DATA(2),
    ALTERNATE_DATA_LARGE(3),
    DOCUMENT_SEARCH_STRING(4);

    companion object {
        private val lookup = ResourceType.values().associateBy(ResourceType::value)

        /**
         * Returns null for a null or unmapped code.
         */
        fun fromValue(value: Int?) = lookup[value]
    }

}
