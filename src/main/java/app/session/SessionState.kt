/*
 * Process-wide holder of the session token and account id; clearToken resets only the token.
 */
package app.session

object SessionState {
    var token: String = ""
    var accountId: String? = ""

    fun clearToken() {
        token = ""
    }
}
