/*
 * Lists where a memo was created, each constant with an integer code from ALL 0 to ANDROID 8, plus
 * a lazily built private code-to-constant map.
 */
package com.evernote.android.room.entity

/**
 * MemoClientType
 * 备注 Memo 的创建来源类型
 *
 */
enum class MemoClientType(val value: Int) {
  ALL(0), WECHAT(1), H5(2), WIN(3), WIN_WIDGET(4), MAC(5), MAC_WIDGET(6), IOS(7), ANDROID(8);


  companion object {
    private val lookup by lazy {
      MemoClientType.values().associateBy { clientType -> clientType.value }
    }
  }
}
