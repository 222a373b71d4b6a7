package com.obnevio.mindmap

import com.evernote.note.composer.richtext.javascript.CeCommand.CommandType
import com.evernote.note.composer.richtext.javascript.exec

suspend fun injectUserType(fragment: MindMapFragment) {
    //在这里判断一下用户身份
    fragment.getRichTextComposer()?.ceBridge?.let { jsBridge ->
        val userType = fragment.account.getUserType().toStringValue()
        // The user type is sent as a quoted JS string.
        jsBridge.exec<Int>(CommandType.MIND_MAP_ACCOUNT_TYPE, params = "'${userType}'")
    }
}
