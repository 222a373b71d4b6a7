package web

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import java.net.URL

/** An image address that Glide requests with the given headers (built on each request). */
class HeaderUrl(url: URL, headers: Headers) : GlideUrl(url, headers)
