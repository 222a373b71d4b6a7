package di2

import org.koin.core.a_2

interface KoinAware {
    /**
     * Implementers must supply koin, because this interface gives no default.
     */
    val koin: a_2
}
