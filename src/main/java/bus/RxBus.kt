/*
 * Subscriber methods are found by reflection over public one-parameter methods. Deliveries run
 * outside the lock, on snapshots of the subscriber and sticky maps, so a handler may register,
 * post or unregister on the same bus while it runs.
 */
package bus

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBusThreadMode
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * The app's event bus. Registered objects receive each posted event in their methods marked with
 * RxBusSubscribe whose parameter type accepts it, on the thread the mark asks for. The last event
 * of each type is kept for sticky subscribers until removeStickyEvent drops it.
 */
class RxBus private constructor() {
    private val subscribers = LinkedHashMap<Any, List<Method>>()
    private val stickyEvents = LinkedHashMap<Class<*>, Any>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun register(subscriber: Any) {
        // javaClass.methods lists public methods only, inherited ones included, so a mark on a
        // non-public method is never found.
        val methods = subscriber.javaClass.methods.filter {
            it.isAnnotationPresent(RxBusSubscribe::class.java) && it.parameterTypes.size == 1
        }
        // The subscriber is stored and the sticky events are copied under one lock, and delivery
        // below then runs without holding it.
        val sticky = synchronized(this) {
            subscribers[subscriber] = methods
            stickyEvents.values.toList()
        }
        for (method in methods) {
            // At registration, only sticky-marked methods get the kept events: each kept event
            // that its parameter type accepts, so a supertype parameter can take several.
            if (!method.getAnnotation(RxBusSubscribe::class.java)!!.sticky) continue
            sticky.filter { method.parameterTypes[0].isInstance(it) }.forEach { deliver(subscriber, method, it) }
        }
    }

    @Synchronized
    fun unregister(subscriber: Any) {
        subscribers.remove(subscriber)
    }

    fun post(event: Any) {
        val targets = synchronized(this) {
            // The event replaces the kept one of its exact class, even when nobody subscribes, and
            // removeStickyEvent must name that exact class.
            stickyEvents[event.javaClass] = event
            // This snapshot means subscribers added during delivery miss this event, while ones
            // removed meanwhile are skipped by the check in deliver.
            subscribers.map { it.key to it.value }
        }
        for ((subscriber, methods) in targets) {
            methods.filter { it.parameterTypes[0].isInstance(event) }.forEach { deliver(subscriber, it, event) }
        }
    }

    fun dispatch(event: Any) = post(event)

    @Synchronized
    fun removeStickyEvent(type: Class<*>) {
        stickyEvents.remove(type)
    }

    private fun deliver(subscriber: Any, method: Method, event: Any) {
        val call = Runnable {
            // Skipped when the subscriber unregistered before a posted call ran.
            if (synchronized(this) { subscribers.containsKey(subscriber) }) invoke(subscriber, method, event)
        }
        when (method.getAnnotation(RxBusSubscribe::class.java)!!.threadMode) {
            RxBusThreadMode.POSTING -> call.run()
            // On the main thread the call runs at once; elsewhere it is queued on the main looper.
            RxBusThreadMode.MAIN -> if (Looper.myLooper() == Looper.getMainLooper()) call.run() else mainHandler.post(call)
            RxBusThreadMode.IO -> Schedulers.io().scheduleDirect(call)
        }
    }

    private fun invoke(subscriber: Any, method: Method, event: Any) {
        try {
            method.invoke(subscriber, event)
        } catch (e: InvocationTargetException) {
            // Only exceptions thrown by the subscriber are logged; other reflection failures
            // propagate on the thread running the call.
            Log.e("RxBus", "Subscriber ${method.name} failed", e.targetException)
        }
    }

    companion object {
        /**
         * There is one bus per process, and getDefault, getInstance and defaultBus all return it.
         */
        private val bus = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = bus

        @JvmStatic
        fun getInstance(): RxBus = bus

        @JvmStatic
        fun defaultBus(): RxBus = bus
    }
}
