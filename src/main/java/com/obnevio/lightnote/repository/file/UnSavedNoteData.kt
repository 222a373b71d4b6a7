package com.obnevio.lightnote.repository.file

import androidx.annotation.Keep
import com.evernote.android.ce.memo.MemoEditorContentData
import com.obnevio.lightnote.bean.MemoImgWrapper

/**
 * 未保存的笔记数据
 */
@Keep
data class UnSavedNoteData(
        val contentData: MemoEditorContentData? = null,
        val imgs: List<MemoImgWrapper>? = null
)
