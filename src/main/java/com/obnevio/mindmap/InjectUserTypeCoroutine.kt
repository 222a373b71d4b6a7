package com.obnevio.mindmap

import com.evernote.note.composer.richtext.javascript.CeCommand.Command
import com.evernote.note.composer.richtext.javascript.exec

suspend fun injectUserType(fragment: MindMapFragment) {
    //在这里判断一下用户身份
    fragment.getRichTextComposer()?.ceBridge?.let { jsBridge ->
        val userType = fragment.account.getUserType().toStringValue()
        // The user type is sent as a quoted JS string.
        jsBridge.exec<Int>(Command.MIND_MAP_ACCOUNT_TYPE, params = "'${userType}'")
    }
}
