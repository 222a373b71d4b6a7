package reflection

import java.lang.reflect.Method

/**
 * Calls a class's hidden static methods by name, where the platform has them; every failure is
 * answered with an unsuccessful result instead of an exception.
 */
class Reflector private constructor(private val type: Class<*>?) {

    class Result(val success: Boolean, val value: Any?)

    class StaticMethod(private val method: Method?) {
        fun call(vararg args: Any?): Result = try {
            if (method == null) Result(false, null) else Result(true, method.invoke(null, *args))
        } catch (e: Exception) {
            Result(false, null)
        }
    }

    fun method(name: String, vararg parameterTypes: Class<*>): StaticMethod =
        StaticMethod(try {
            type?.getMethod(name, *parameterTypes)
        } catch (e: Exception) {
            null
        })

    companion object {
        @JvmStatic
        fun forName(className: String): Reflector = Reflector(try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            null
        })
    }
}
