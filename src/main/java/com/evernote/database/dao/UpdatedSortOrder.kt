/*
 * Direction for sorting by update time; inverted returns the opposite direction.
 */
package com.evernote.database.dao

enum class UpdatedSortOrder {
    UPDATED_ASC,
    UPDATED_DESC;

    fun inverted() = when (this) {
        UPDATED_ASC -> UPDATED_DESC
        UPDATED_DESC -> UPDATED_ASC
    }

    companion object
}
