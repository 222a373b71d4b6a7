/*
 * Sorts newest update first by swapping the arguments; both items are cast to
 * NotebookWorkspaceItem, so other types throw.
 */
package com.evernote.database.dao

import java.util.Comparator

class UpdatedDescComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues(
            (o2 as NotebookWorkspaceItem).updatedOn,
            (o1 as NotebookWorkspaceItem).updatedOn
    )
}
