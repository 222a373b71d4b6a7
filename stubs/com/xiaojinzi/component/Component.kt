// Stand-in for the xiaojinzi component router (com.xiaojinzi.component): only the members this app
// calls. It keeps the route table of the registered modules and hands it to Router.
package com.xiaojinzi.component

import android.app.Application
import com.xiaojinzi.component.bean.RouterBean
import com.xiaojinzi.component.impl.ModuleRouterImpl

object Component {

    /**
     * The modules that the library's build plug-in finds in this app; each has a generated
     * com.xiaojinzi.component.impl.<Name>RouterGenerated class.
     */
    private val MODULE_NAMES = listOf("app")

    private var application: Application? = null
    private var config: Config? = null
    private val modules = ArrayList<ModuleRouterImpl>()

    @JvmStatic
    fun init(isDebug: Boolean, config: Config) {
        // A new init starts the router afresh: the modules are registered again below.
        modules.clear()
        application = config.application
        this.config = config
        if (config.autoRegisterModule) {
            MODULE_NAMES.forEach { registerModule(it) }
        }
    }

    /** Loads the generated router of the module and adds its routes. */
    @JvmStatic
    fun registerModule(moduleName: String) {
        val className = "com.xiaojinzi.component.impl." +
            moduleName.replaceFirstChar { it.uppercaseChar() } + "RouterGenerated"
        val module = Class.forName(className).getDeclaredConstructor().newInstance() as ModuleRouterImpl
        module.initMap()
        modules.add(module)
    }

    /** Throws when two registered modules declare the same route. */
    @JvmStatic
    fun check() {
        val seen = HashSet<String>()
        modules.flatMap { it.routerBeanMap.keys }.forEach {
            check(seen.add(it)) { "the route $it is declared by more than one module" }
        }
    }

    @JvmStatic
    fun getApplication(): Application =
        application ?: throw IllegalStateException("Component.init has not been called")

    @JvmStatic
    fun getConfig(): Config = config ?: throw IllegalStateException("Component.init has not been called")

    /** The route registered under the key, or null. */
    @JvmStatic
    fun findRoute(key: String): RouterBean? = modules.firstNotNullOfOrNull { it.routerBeanMap[key] }
}
