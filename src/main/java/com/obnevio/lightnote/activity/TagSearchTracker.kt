/*
 * Passes tag_menu, tag_search, click and tags, along with the builder, to
 * CommonUtils.populateFieldsChecked. TagSearchClickListener logs this on each click.
 */
package com.obnevio.lightnote.activity

import app.text.CommonUtils
import com.obnevio.lightnote.util.LightNoteTrackParam

object TagSearchTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        CommonUtils.populateFieldsChecked(builder, "\$receiver", "tag_menu", "tag_search", "click", "tags")
    }
}
