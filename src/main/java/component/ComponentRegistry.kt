/*
 * Resolves a requested type by walking a lazy series of candidates for the owner and returning the
 * first that either is that type or is a ComponentHolder whose component is. Every entry point, on
 * the instance and in the companion, leads to find on the one INSTANCE. The two lookups are
 * process-wide state that only the register methods set. Until they are set, only the owner and
 * its application context can match.
 */
package component

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.Fragment
import di.ComponentHolder

/**
 * Finds the injection component of a given type for a fragment, an activity, a view or a context.
 * A fragment or activity is first asked for its account's component, through the lookups that
 * the account module registers; then the application's component is tried. The owner itself
 * serves when it has the type.
 */
class ComponentRegistry private constructor() {
    private var accountLookup: AccountLookup? = null
    private var activityLookup: ActivityLookup? = null

    fun <T> get(owner: Any, type: Class<T>): T = find(owner, type)

    fun <T> getComponent(owner: Any, type: Class<T>): T = find(owner, type)

    fun <T> obtain(owner: Any, type: Class<T>): T = find(owner, type)

    fun <T> component(owner: Any, type: Class<T>): T = find(owner, type)

    fun <T> resolve(owner: Any, type: Class<T>): T = find(owner, type)

    private fun <T> find(owner: Any, type: Class<T>): T {
        // The sequence is lazy, so an owner that is itself the type returns before any lookup
        // runs.
        val candidates = sequence {
            yield(owner)
            when (owner) {
                is Fragment -> {
                    // A missing lookup or a null answer yields null, which isInstance rejects, so
                    // the walk moves on.
                    yield(accountLookup?.fromFragment(owner))
                    // A detached fragment has no activity and no context, so only itself and the
                    // account lookup are tried before the exception.
                    owner.activity?.let { yield(activityLookup?.fromActivity(it)) }
                    yield(owner.context?.applicationContext)
                }
                is Activity -> {
                    yield(activityLookup?.fromActivity(owner))
                    yield(owner.applicationContext)
                }
                is View -> {
                    // activityOf unwraps wrapper contexts, so a view inflated through a themed
                    // wrapper still reaches its activity.
                    activityOf(owner.context)?.let { yield(activityLookup?.fromActivity(it)) }
                    yield(owner.context.applicationContext)
                }
                is Context -> {
                    activityOf(owner)?.let { yield(activityLookup?.fromActivity(it)) }
                    yield(owner.applicationContext)
                }
            }
        }
        for (candidate in candidates) {
            // The !! cannot fail, because isInstance is false for null.
            if (type.isInstance(candidate)) return type.cast(candidate)!!
            // Each candidate gets a second chance through the component it holds, for example an
            // application that implements ComponentHolder.
            val component = (candidate as? ComponentHolder<*>)?.component
            if (type.isInstance(component)) return type.cast(component)!!
        }
        // Throwing instead of returning null keeps the result non-null for every caller.
        throw IllegalStateException("No component of type ${type.name} for $owner")
    }

    private fun activityOf(context: Context): Activity? {
        var current: Context? = context
        // An Application is a wrapper but not an Activity, so the loop unwraps it to its
        // non-wrapper base and returns null.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = ComponentRegistry()

        @JvmField
        val instance = INSTANCE

        @JvmField
        val registry = INSTANCE

        @JvmField
        val holder = INSTANCE

        @JvmField
        val inflater = INSTANCE

        @JvmField
        val APP_ACCOUNT = INSTANCE

        operator fun <T> get(owner: Any, type: Class<T>): T = INSTANCE.find(owner, type)

        fun <T> getComponent(owner: Any, type: Class<T>): T = INSTANCE.find(owner, type)

        fun <T> component(owner: Any, type: Class<T>): T = INSTANCE.find(owner, type)

        fun <T> componentFor(owner: Any, type: Class<T>): T = INSTANCE.find(owner, type)

        /** Lets fragments find their account's component. */
        @JvmStatic
        fun registerAccountInterceptor(lookup: AccountLookup) {
            // This replaces any lookup registered earlier.
            INSTANCE.accountLookup = lookup
        }

        /** Lets activities find their account's component. */
        @JvmStatic
        fun registerAccountResolver(lookup: ActivityLookup) {
            INSTANCE.activityLookup = lookup
        }
    }
}
