/*
 * Privileges, each tied to an icon, a title and a description resource from the app's R class,
 * plus a flag for whether it is free for now.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.obnevio.lightnote.R

enum class PrivilegeType(
    /**
     * 图标资源id
     */
    @DrawableRes
    val iconId: Int,
    /**
     * 标题资源id
     */
    @StringRes
    val titleId: Int,
    /**
     * 描述资源id
     */
    @StringRes
    val desId: Int,
    /**
     * 现阶段是否免费
     */
    val freeForNow: Boolean = false
) {
    /**
     * The entries use named arguments, so reordering the constructor parameters does not break
     * them.
     */
    REVIEW(
        iconId = R.drawable.light_payment_ic_review,
        titleId = R.string.privilege_review_title,
        desId = R.string.privilege_review_desc
    ),
    TRANSCRIBE(
        iconId = R.drawable.light_payment_ic_transcribe,
        titleId = R.string.privilege_transcribe_title,
        desId = R.string.privilege_transcribe_desc
    ),
    /**
     * OCR is the only entry with freeForNow set; the others take the false default.
     */
    OCR(
        iconId = R.drawable.light_payment_ic_ocr,
        titleId = R.string.privilege_ocr_title,
        desId = R.string.privilege_ocr_desc,
        freeForNow = true
    ),
    STORAGE(
        iconId = R.drawable.light_payment_ic_storage,
        titleId = R.string.privilege_storage_title,
        desId = R.string.privilege_storage_desc
    )

}
