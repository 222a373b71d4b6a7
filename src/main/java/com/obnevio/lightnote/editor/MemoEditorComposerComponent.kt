/*
 * Lets a component inject dependencies into a MemoEditorComposer; @Keep protects it.
 */
package com.obnevio.lightnote.editor

import androidx.annotation.Keep

@Keep
interface MemoEditorComposerComponent {

    fun inject(composer: MemoEditorComposer)

}
