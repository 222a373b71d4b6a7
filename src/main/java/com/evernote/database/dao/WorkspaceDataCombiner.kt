/*
 * BiFunction that copies the workspace data and replaces only memberCount with the given Int.
 */
package com.evernote.database.dao

import io.reactivex.functions.BiFunction

internal object WorkspaceDataCombiner : BiFunction<WorkspaceDataObject, Int, WorkspaceDataObject> {
    override fun apply(t1: WorkspaceDataObject, t2: Int): WorkspaceDataObject = t1.copy(
            memberCount = t2
    )
}
