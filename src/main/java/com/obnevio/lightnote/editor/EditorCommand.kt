/*
 * Names the editor's JavaScript commands and builds script strings that call the page's EN object:
 * execCommand to run a command, queryCommandValue to read a value.
 */
package com.obnevio.lightnote.editor

import java.util.Locale

enum class EditorCommand(val command: String) {

    //set up
    SET_UP("setup"),

    FOCUS("focus"),
    BLUR("blur"),
    URL("url"),
    TAG("tag"),

    //toolbar
    BOLD("bold"),
    BULLET_LIST("bulletlist"),

    //set tag list
    SET_SIMILAR_TAGS("setSimilarTags"),

    INSERT_TEXT("insertText"),
    ADD_IMAGES("addImages"),
    DELETE_IMAGES("deleteImages"),

    CONTENT("content");

    /**
     * 生成命令执行的js代码
     *
     * @param params 命令参数
     * @return js脚本代码字符串
     */
    fun jsExec(params: String?) = formatScript("execCommand", command, params)

    /**
     * 生成命令查询的js代码
     *
     * @return js脚本代码字符串
     */
    fun jsQuery(funcName: String?, params: String?) = formatScript("queryCommandValue", funcName, params)

    /**
     * 格式化拼接成js脚本字符串
     */
    private fun formatScript(funcName: String?, command: String?, params: String?): String {
        // Params is spliced in unquoted, so callers pass a JavaScript literal: BOLD.jsExec(null)
        // gives EN.execCommand('bold'), BOLD.jsExec("true") gives EN.execCommand('bold', true);
        // jsQuery puts funcName in the command's slot.
        return if (params == null) {
            String.format(Locale.US, "EN.%s('%s')", funcName, command)
        } else {
            String.format(Locale.US, "EN.%s('%s', %s)", funcName, command, params)
        }
    }
}
