package com.evernote.note.composer.richtext.javascript

import org.json.JSONObject

/**
 * The commands of the note editor's page and the requests that carry them to it, each with an
 * optional argument or event message.
 */
class CeCommand {

    /** A command under the name the editor page knows it by. */
    enum class Command(val value: String) {
        BOLD("bold"), ITALIC("italic"), UNDERLINE("underline"), STRIKETHROUGH("strikethrough"),
        SUPERSCRIPT("superscript"), SUBSCRIPT("subscript"), HIGHLIGHT("highlight"),
        INDENT("indent"), OUTDENT("outdent"), INSERT_UNORDERED_LIST("insertUnorderedList"),
        INSERT_ORDERED_LIST("insertOrderedList"), INSERT_TODO("insertTodo"),
        INSERT_HORIZONTAL_RULE("insertHorizontalRule"), FONT_NAME("fontName"), FONT_SIZE("fontSize"),
        UNDO("undo"), REDO("redo"), STATS("stats"), COUNT("count"), RESOURCES("resources"),
        RTE_CONTENT("rte.content"), RTE_CHANGES("rte.changes"), RTE_FOCUS("rte.focus"),
        RTE_INSERT_TEXT("rte.insertText"), NOTE("note"), MARGIN("margin"), EDITABLE("editable"),
        ACTIVE("active"), BLUR("blur"), PASTE("paste"), SIMPLE_TEXT("simpleText"),
        CREATE_LINK("createLink"), CREATE_NEW_DRIVE_LINK("createNewDriveLink"),
        CREATE_TEMPLATE("createTemplate"), CREATE_SUMMARY("createSummary"),
        OPTION_SELECTED("optionSelected"), RESOLVE_ACTION_NOTIFICATION("resolveActionNotification"),
        MIND_MAP_ACCOUNT_TYPE("mindMap.accountType"), MIND_MAP_SWITCH_MODE("mindMap.switchMode"),
        MIND_MAP_SWITCH_THEME("mindMap.switchTheme"), MIND_MAP_ADD_CHILD("mindMap.addChild"),
        MIND_MAP_ADD_SIBLING("mindMap.addSibling"), MIND_MAP_INCREASEINDENT("mindMap.increaseIndent"),
        MIND_MAP_DESCREASEINDENT("mindMap.decreaseIndent"), MIND_MAP_DELETE_NODE("mindMap.deleteNode"),
        MIND_MAP_UNDO("mindMap.undo"), MIND_MAP_REDO("mindMap.redo"), MIND_MAP_COPY_NODE("mindMap.copyNode"),
        MIND_MAP_CUT_NODE("mindMap.cutNode"), MIND_MAP_PASTE_NODE("mindMap.pasteNode"), MIND_MAP_EDIT_NODE("mindMap.editNode"),
        MIND_MAP_UNLINK("mindMap.unlink"), SNAPSHOT_START("snapshot.start"),
        SNAPSHOT_FINISH("snapshot.finish"), ACTIVATE_APP("activateApp"), DARK_MODE("darkMode"),
        PLACE_INSERT_BLOCK("placeInsertBlock"), RESOLVE_FORM_DIALOG("resolveFormDialog"),
        AUDIO_WAVE_DATA("audioWaveData"), CODE("code"), JUSTIFY_LEFT("justifyLeft"),
        JUSTIFY_RIGHT("justifyRight"), JUSTIFY_CENTER("justifyCenter"), CODE_BLOCK("codeBlock"),
        MATH_BLOCK("mathBlock"), BLOCK_QUOTE("blockQuote"), CALL_OUT("callOut"), MERGE_CELLS("mergeCells"),
        ANNOTATE("annotate"), FORE_COLOR("foreColor"), LINE_HEIGHT("lineHeight"), HEADING("heading");

        /** Whether the flags the page reported under this command's name are set. */
        fun isOn(flags: JSONObject?): Boolean = flags != null && flags.optBoolean(value)

        companion object {
            /** A script array of the commands' names, e.g. ['bold','italic']. */
            @JvmStatic
            fun toCommandList(commands: Array<Command>): String =
                commands.joinToString(",", "[", "]") { JSONObject.quote(it.value) }
        }
    }

    /** One command to run in the page, with its argument or an event message. */
    open class Request(val command: Command) {
        var argument: Any? = null
            private set
        var message: String? = null
            private set
        private var json: String? = null

        fun setArgument(argument: Any?): Request {
            this.argument = argument
            return this
        }

        fun setMessage(message: String?): Request {
            this.message = message
            return this
        }

        /** An argument already written as JSON. */
        fun setJson(json: String?): Request {
            this.json = json
            return this
        }

        /** The argument as script: JSON as it is, strings quoted, none as null. */
        fun argumentScript(): String = json ?: when (val value = argument ?: message) {
            null -> "null"
            is String -> JSONObject.quote(value)
            else -> value.toString()
        }

        override fun toString(): String = "Request{" + command.value + "}"
    }
}
