/*
 * Sends the account's type to the editor's JavaScript bridge as a quoted string under
 * MIND_MAP_ACCOUNT_TYPE. It does nothing when the composer or its bridge is null.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.note.composer.richtext.javascript.exec

suspend fun injectUserType(fragment: MindMapFragment) {
    //在这里判断一下用户身份
    fragment.composer?.bridge?.let { jsBridge ->
        val userType = fragment.account.accountType.toStringValue()
        exec(jsBridge, Command.MIND_MAP_ACCOUNT_TYPE, {}, "'${userType}'")
    }
}
