/*
 * Immutable row holding a notebook's business-library publish state for the sharing list; it
 * reports item type 1 and its payload is always Unit.
 */
package com.evernote.sharing

import app.note.NotebookPrivilege

data class BusinessPublishItem(val businessName: String,
                               val isPublished: Boolean,
                               val sharedPrivilegeLevel: NotebookPrivilege?,
                               val notebookDesc: String?,
                               val canPublishToBusiness: Boolean) : NewSharingPresenter.SharingItem {
  override fun getItemType(): Int  {
    return 1
  }

  override fun getPayload(): Any {
    return Unit
  }
}
