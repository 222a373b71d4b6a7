package app.reflect

/**
 * A static method reached by the names of its class and itself. A class or method that is missing
 * gives a null result, not an error.
 */
class ReflectUtil private constructor(private val type: Class<*>?, private val methodName: String?) {
    fun method(name: String) = ReflectUtil(type, name)

    /** Calls the method without arguments; null if it can't be called. */
    fun invoke(): ReflectField? = try {
        ReflectField(type!!.getMethod(methodName!!).invoke(null))
    } catch (e: Exception) {
        null
    }

    companion object {
        @JvmStatic
        fun forName(name: String) = ReflectUtil(
            try { Class.forName(name) } catch (e: ClassNotFoundException) { null }, null
        )
    }
}

/** A value that a reflective call returned. */
class ReflectField(val value: Any?)
