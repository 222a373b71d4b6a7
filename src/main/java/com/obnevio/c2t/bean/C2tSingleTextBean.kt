package com.obnevio.c2t.bean

/**
 * A page's entry of the remotely configured team-app hint: whether it shows, its text in both
 * languages and the page it opens.
 */
class C2tSingleTextBean {
    var isEnable = false
    var text: Text? = null
    var url: String = ""

    class Text {
        var cn: String? = null
        var en: String? = null
    }
}
