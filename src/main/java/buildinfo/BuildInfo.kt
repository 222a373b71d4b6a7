package buildinfo

import android.content.Context
import androidx.annotation.RawRes
import java.util.Properties

/**
 * What the build says about itself, read from a properties file among the raw resources: keys
 * are "section.key", such as "build.revision". The build type tells debug, internal, beta and dev
 * builds from public ones.
 */
class BuildInfo private constructor(private val properties: Properties) {

    enum class Section(val prefix: String) { BUILD("build") }

    enum class Key(val property: String) {
        REVISION("revision"),
        BUILD_TYPE("build_type"),
        GIT_HASH("git_hash"),
        CHANNEL("channel")
    }

    /** The keys under their other name. */
    object BuildField {
        @JvmField
        val REVISION = Key.REVISION
    }

    fun get(section: Section, key: Key): String? = properties.getProperty(section.prefix + "." + key.property)

    fun get(key: Key): String? = get(Section.BUILD, key)

    fun getValue(key: Key): String? = get(key)

    /** A property by its full name, such as "testBuild". */
    fun getProperty(name: String): String? = properties.getProperty(name)

    fun getChannel(): String? = get(Key.CHANNEL)

    private fun isType(type: String) = type.equals(get(Key.BUILD_TYPE), ignoreCase = true)

    fun isDebugBuild() = isType("debug")

    fun isDebug() = isDebugBuild()

    fun isInternalBuild() = isType("internal")

    fun isBetaBuild() = isType("beta")

    fun isBeta() = isBetaBuild()

    fun isDevBuild() = isType("dev")

    companion object {
        @RawRes
        private var propertiesRes = 0
        private var instance: BuildInfo? = null

        /** Names the raw resource that getInstance reads the first time. */
        @JvmStatic
        fun loadProperties(@RawRes resId: Int) {
            propertiesRes = resId
        }

        /** Reads the build's properties now, from [properties] when given, else the raw resource. */
        @JvmStatic
        @Synchronized
        fun init(context: Context, properties: Properties?): BuildInfo =
            BuildInfo(properties ?: Properties().apply {
                if (propertiesRes != 0) {
                    context.resources.openRawResource(propertiesRes).use { load(it) }
                }
            }).also { instance = it }

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): BuildInfo = instance ?: init(context.applicationContext ?: context, null)

        @JvmStatic
        fun of(context: Context): BuildInfo = getInstance(context)

        @JvmStatic
        fun from(context: Context): BuildInfo = getInstance(context)
    }
}
