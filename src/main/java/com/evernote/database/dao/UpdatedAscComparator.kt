/*
 * Sorts oldest update first; both items are cast to NotebookWorkspaceItem, so other types throw.
 */
package com.evernote.database.dao

import java.util.Comparator

class UpdatedAscComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues(
            (o1 as NotebookWorkspaceItem).updatedOn,
            (o2 as NotebookWorkspaceItem).updatedOn
    )
}
