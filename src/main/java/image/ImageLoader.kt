package image

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

/**
 * Shows pictures in image views through Glide: a local file by path, or a URL fetched with the
 * given headers (such as the account's "auth"), with an optional placeholder drawable (0 for none).
 */
object ImageLoader {

    @JvmStatic
    fun load(view: ImageView, path: String?) {
        Glide.with(view).load(path).into(view)
    }

    @JvmStatic
    fun load(view: ImageView, headers: Map<String, String?>, url: String?, placeholder: Int) {
        loadImage(view, headers, url, placeholder)
    }

    @JvmStatic
    fun loadImage(view: ImageView, headers: Map<String, String?>, url: String?, placeholder: Int) {
        val source: Any? = if (url.isNullOrEmpty()) null else GlideUrl(url, LazyHeaders.Builder().apply {
            headers.forEach { (key, value) -> if (value != null) addHeader(key, value) }
        }.build())
        var request = Glide.with(view).load(source)
        if (placeholder != 0) {
            request = request.placeholder(placeholder).error(placeholder)
        }
        request.into(view)
    }
}
