/*
 * Defines every editor variant the app can show. Each constant carries an id, a file URL that
 * starts at its EditorUrl path but can be reassigned, a version label, and the isUno and isCe
 * flags. The companion supplies CE_UNO as the default. fileUrlOf always returns the bundled path,
 * whatever fileUrl currently holds, so callers can restore that path or tell whether a URL differs
 * from it.
 */
package app.editor

import androidx.annotation.Keep

@Keep
enum class Editor(internal val id: Int, var fileUrl: String, val version: String, val isUno: Boolean, val isCe: Boolean) {
    CE_UNO(0, EditorUrl.CE_UNO.value, "1", true, true),
    CE_CLASSIC(1, EditorUrl.CE_CLASSIC.value, "1", false, true),
    NATIVE(2, EditorUrl.NATIVE.value, "NATIVE-1.0",false, false),
    CE_UNO_DOWNLOAD_LATEST(3, EditorUrl.CE_UNO_DOWNLOAD_LATEST.value, "latest", true, true),
    MIND_MAP(4, EditorUrl.MIND_MAP.value, "1",true, true),
    SUPERNOTE_TEMPLATE(5, EditorUrl.SUPERNOTE_TEMPLATE.value, "1",true, true),
    LATEX(6, EditorUrl.LATEX.value, "1",false, false),
    NODE_BIDI(6, EditorUrl.NODE_BIDI.value, "1",false, false),
    NODE_GRAPH(7, EditorUrl.NODE_GRAPH.value, "1",false, false),
    QUICK_NOTE(8, EditorUrl.LIGHT_NOTE.value, "1",false, false),
    KOLLECTOR_DETAIL(9, EditorUrl.KOLLECTOR.value, "1",false, false);

    companion object {
        val defaultEditor = CE_UNO
        private val lookup = values().associateBy(Editor::id)

        /**
         * Maps each constant to its EditorUrl path regardless of later fileUrl assignments.
         * QUICK_NOTE maps to LIGHT_NOTE and KOLLECTOR_DETAIL to KOLLECTOR.
         */
        fun fileUrlOf(editor: Editor): String = when (editor) {
            CE_UNO -> EditorUrl.CE_UNO.value
            CE_CLASSIC -> EditorUrl.CE_CLASSIC.value
            NATIVE -> EditorUrl.NATIVE.value
            CE_UNO_DOWNLOAD_LATEST -> EditorUrl.CE_UNO_DOWNLOAD_LATEST.value
            MIND_MAP -> EditorUrl.MIND_MAP.value
            SUPERNOTE_TEMPLATE -> EditorUrl.SUPERNOTE_TEMPLATE.value
            NODE_GRAPH -> EditorUrl.NODE_GRAPH.value
            NODE_BIDI -> EditorUrl.NODE_BIDI.value
            LATEX -> EditorUrl.LATEX.value
            QUICK_NOTE -> EditorUrl.LIGHT_NOTE.value
            KOLLECTOR_DETAIL -> EditorUrl.KOLLECTOR.value
            else -> EditorUrl.CE_UNO.value
        }
    }
}
