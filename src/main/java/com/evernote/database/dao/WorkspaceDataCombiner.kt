package com.evernote.database.dao

import zj.c_2

/**
 * Replaces only memberCount with t2; all other fields are copied.
 */
internal object WorkspaceDataCombiner : c_2<WorkspaceDataObject, Int, WorkspaceDataObject> {
    override fun apply(t1: WorkspaceDataObject, t2: Int): WorkspaceDataObject = t1.copy(
            memberCount = t2
    )
}
