package com.obnevio.lightnote.bean

import androidx.annotation.Keep

/**
 * 文件夹各个数量
 */
@Keep
data class MemoCountBean(
  val memoNoteCount: Int = 0, //灵感数量
  val memoPhotoLibCount: Int = 0, //图库数量
  val memoVoiceCount: Int = 0, //语音数量
  val memoRecycleBinCount: Int = 0 //回收站数量
)
