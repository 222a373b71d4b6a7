/*
 * Collects helpers for mind-map notes: SQL WHERE fragments for note queries, wrapping mind-map
 * JSON into a hidden ENML note body, and the per-note choice between mind and outline views. The
 * view choice is stored in account preferences under a key built from the note guid. getViewType
 * reads it and saveViewType writes it, and both are gated by hasOutlinePermission.
 */
package app.mindmap

import android.content.Context
import app.account.AccountLevel
import permission.PermissionType.PERMISSION_EXPORT_IMG
import permission.PermissionType.PERMISSION_NOTEBOOK_DIR
import permission.PermissionType.PERMISSION_OUTLINE
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.AppAccountInfo
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.mindmap.MindMapViewType
import com.obnevio.mindmap.MindMapViewType.MIND
import com.obnevio.mindmap.MindMapViewType.OUTLINE
import com.obnevio.utils.AccountPrefs

open class MindMapHelper {

    /**
     * A null side returns the other unchanged, and two nulls give null; otherwise only the second
     * is parenthesised, e.g. "a=1" and "b=2 OR c=3" give "a=1 AND (b=2 OR c=3)".
     */
    fun appendCondition(baseCondition: String?, otherCondition: String?): String? {
        return when {
            baseCondition == null -> otherCondition
            otherCondition == null -> baseCondition
            else -> "$baseCondition AND ($otherCondition)"
        }
    }

    companion object {

        val lottieAttributes = intArrayOf(
                R.attr.lottie_autoPlay, R.attr.lottie_cacheComposition,
                R.attr.lottie_colorFilter, R.attr.lottie_enableMergePathsForKitKatAndAbove,
                R.attr.lottie_fallbackRes, R.attr.lottie_fileName,
                R.attr.lottie_imageAssetsFolder, R.attr.lottie_loop,
                R.attr.lottie_progress, R.attr.lottie_rawRes,
                R.attr.lottie_renderMode, R.attr.lottie_repeatCount,
                R.attr.lottie_repeatMode, R.attr.lottie_scale,
                R.attr.lottie_speed, R.attr.lottie_url
        )

        /**
         * A null string returns the array as given, even if null; otherwise the result is one
         * longer with the string first, e.g. "a" and ["b","c"] give ["a","b","c"], so the cast
         * sees no null slots.
         */
        fun prependToArray(string: String?, array: Array<String>?): Array<String>? {
            return if (string == null) {
                array
            } else {
                if (array == null) {
                    arrayOf(string)
                } else {
                    val result = arrayOfNulls<String>(array.size + 1)
                    result[0] = string
                    array.copyInto(result, 1)
                    result as Array<String>
                }
            }
        }

        /**
         * 将内容封装为一个 EN-NOTE，并设置为隐藏，返回
         */
        fun wrapInEnNote(content: String): String {
            return """
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$content</center>
             </en-note>
            """.trimIndent()
        }

        /**
         * 创建默认的思维导图数据
         */
        fun createDefaultMindMapContent(): String {
            // A single root node with id "1", named by the localized untitled string, then wrapped
            // as a hidden note body.
            val value = """
        {"id":"1","name":"${Evernote.getAppContext().getString(R.string.untitled_mindmap)}"}
    """.trimIndent()

            return wrapInEnNote(value)
        }

        /**
         * No account gives MIND. Without a guid or outline permission, OUTLINE is returned only
         * when permission holds. Otherwise a missing stored value (-1) gives OUTLINE if permission
         * holds, a stored 0 gives MIND, and any other value gives OUTLINE.
         */
        fun getViewType(context: Context, account: Account?, noteGuid: String?): MindMapViewType {
            if (account == null) {
                return MIND
            }
            return if (noteGuid == null
                                    || !hasOutlinePermission()) {
                if (hasOutlinePermission()) {
                    OUTLINE
                } else {
                    MIND
                }
            } else {
                val value = AccountPrefs.getInt(context,
                                "MindMapModeKey_$noteGuid", -1)
                if (value == -1) {
                    if (hasOutlinePermission()) {
                        OUTLINE
                    } else {
                        MIND
                    }
                } else {
                    if (value == 0) {
                        MIND
                    } else {
                        OUTLINE
                    }
                }
            }
        }

        /**
         * Builds a permission bitmask from the current global account level: only PRO sets the
         * outline bit, and PREMIUM gets export and notebook bits but not outline, so this is true
         * only for PRO.
         */
        fun hasOutlinePermission(): Boolean {
            val target = PERMISSION_OUTLINE
            val accountType = Global.accountManager().account.accountType
            var permission = 0

            if (accountType == AccountLevel.PRO) {
                permission = permission or PERMISSION_OUTLINE.value
            }

            if (accountType == AccountLevel.PREMIUM || accountType == AccountLevel.PRO) {
                permission = permission or PERMISSION_EXPORT_IMG.value or PERMISSION_NOTEBOOK_DIR.value
            }

            return (permission and target.value) == target.value
        }

        /**
         * Uses the same key that getViewType reads; an OUTLINE choice is dropped when permission
         * is lacking, and nothing is stored without both an account and a guid.
         */
        fun saveViewType(context: Context, account: Account?, noteGuid: String?, mode: MindMapViewType) {
            if (account == null || noteGuid == null) {
                return
            }

            if (!hasOutlinePermission() && mode == OUTLINE) {
                return
            }

            AccountPrefs.putInt(context, "MindMapModeKey_$noteGuid", mode.value)
        }
    }

    /**
     * For business, non-members get " (0)", which matches nothing. Outside business, non-members
     * get " (1)", which matches all. Members match notebooks with this business id, or, for the
     * non-business case, notebooks with a null or different id.
     */
    fun buildBusinessCondition(account: AppAccountInfo, forBusiness: Boolean): String {
        return if (forBusiness) {
            if (account.isBusinessUserOrMember()) {
                " (remote_notebooks.business_id = \"${account.getBusinessId()}\" )"
            } else {
                " (0)"
            }
        } else {
            if (account.isBusinessUserOrMember()) {
                " (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id <> \"${account.getBusinessId()}\")"
            } else {
                " (1)"
            }
        }
    }

    /**
     * 构造一段判断 column 非空的 SQL 字符串
     */
    fun String?.notNullNotEmpty(): String {
        // The receiver is used as a column name; a null receiver is rendered as the text null.
        return "$this IS NOT NULL AND $this <> \"\""
    }
}
