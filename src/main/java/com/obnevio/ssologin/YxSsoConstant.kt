/*
 * Holds the shared names and codes for the single sign-on exchange: extra keys for the request and
 * for the result broadcast, the broadcast action, result codes and a request path.
 */
package com.obnevio.ssologin

object YxSsoConstant {


    const val BROADCAST_ACTION = "com.obnevio.broadcast_action.sso_login_result"

    const val RESULT_DATA = "RESULT_DATA"
    const val RESULT_CODE = "RESULT_CODE"
    const val RESULT_PACKAGE = "RESULT_PACKAGE"

    /**
     * These values travel under RESULT_CODE in the result broadcast: 0 is success, 1 is cancel and
     * 2 is failure.
     */
    const val RESULT_CODE_SUCCESS = 0
    const val RESULT_CODE_CANCEL = 1
    const val RESULT_CODE_FAIL = 2

    const val AUTH_CODE = "/third/auth/v1/sso/sessionCode"

    const val CONSUMER_KEY = "consumerKey"
    const val APP_NAME = "appName"
    const val APP_DESC = "appDesc"
    const val APP_ICON = "appIcon"
    const val APP_INTENT = "appIntent"


}
