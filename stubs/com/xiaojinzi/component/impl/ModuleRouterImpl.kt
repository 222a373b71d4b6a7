// Stand-in for the xiaojinzi component router (com.xiaojinzi.component.impl): only the members this
// app calls.
package com.xiaojinzi.component.impl

import com.xiaojinzi.component.bean.RouterBean

/** Base of a module's generated router: initMap fills routerBeanMap, keyed "host/path". */
abstract class ModuleRouterImpl {
    val routerBeanMap = HashMap<String, RouterBean>()

    abstract fun getHost(): String

    open fun initMap() {
        routerBeanMap.clear()
    }
}
