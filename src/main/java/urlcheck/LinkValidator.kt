package urlcheck

import java.net.URI

/** Which link targets a clipped note keeps. */
object LinkValidator {
    /** A well-formed absolute URL, one with a scheme. */
    fun isValid(url: String): Boolean = try {
        URI(url).scheme != null
    } catch (e: Exception) {
        false
    }
}
