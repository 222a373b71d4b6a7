/*
 * Exercises the default RxBus. A plain subscriber gets events only between register and
 * unregister, and a sticky subscriber gets the last event of its type as soon as it registers.
 * After removeStickyEvent, a new sticky subscriber gets nothing.
 */
package bus

import com.obnevio.rxbus.RxBusSubscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RxBusTest {

    class Event(val name: String)

    class Listener {
        val received = mutableListOf<String>()

        @RxBusSubscribe
        fun onEvent(event: Event) {
            received.add(event.name)
        }
    }

    class StickyListener {
        val received = mutableListOf<String>()

        @RxBusSubscribe(sticky = true)
        fun onEvent(event: Event) {
            received.add(event.name)
        }
    }

    @Test
    fun deliversToRegisteredSubscribersAndReplaysTheLastEventToStickyOnes() {
        val bus = RxBus.getDefault()
        val listener = Listener()
        bus.register(listener)
        bus.post(Event("first"))
        bus.post(Event("second"))
        bus.unregister(listener)
        bus.post(Event("third"))
        // "third" is missing because it was posted after unregister.
        assertEquals(listOf("first", "second"), listener.received)

        val sticky = StickyListener()
        bus.register(sticky)
        // "third" is still the bus's last Event even though no one received it, so the sticky
        // listener gets it on registering.
        assertEquals(listOf("third"), sticky.received)
        bus.unregister(sticky)

        bus.removeStickyEvent(Event::class.java)
        val late = StickyListener()
        bus.register(late)
        // With the sticky Event removed, registering replays nothing.
        assertEquals(emptyList<String>(), late.received)
        bus.unregister(late)
    }
}
