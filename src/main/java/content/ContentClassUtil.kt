package content

/** The content classes of clipped notes, as stored in a note's attributes. */
object ContentClassUtil {
    val WEB_CLIP_CONTENT_CLASS: String = ContentClasses.WEB_CLIP.value()
    /** A web clip whose summary the app generates. */
    val AUTO_GENERATE_ABSTRACT: String = ContentClasses.AUTO_GENERATE_ABSTRACT.value()
    /** A link sent from WeChat, still to be clipped by the app. */
    const val WECHAT_WEB_CLIP = "lightnote.webclip.wechat"
    const val WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = "lightnote.webclip.wechat.noabstract"
    /** A WeChat link the app has clipped. */
    const val POST_WECHAT_WEB_CLIP = "lightnote.webclip.wechat.clipped"
    const val POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = "lightnote.webclip.wechat.clipped.noabstract"
}
