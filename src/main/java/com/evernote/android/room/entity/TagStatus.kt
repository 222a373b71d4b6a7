/*
 * Lists tag states with integer codes ORDINARY 0, DELETED 1 and TRASHED 2, plus a lazily built
 * private code-to-constant map.
 */
package com.evernote.android.room.entity

/**
 * TagStatus
 * 标签状态
 *
 */

enum class TagStatus(val value: Int) {
  DELETED(1), ORDINARY(0), TRASHED(2);


  companion object {
    private val lookup by lazy {
      TagStatus.values().associateBy { it.value }
    }
  }
}
