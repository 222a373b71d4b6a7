package com.obnevio.rxbus

/**
 * Marks a method of one parameter that RxBus calls with each posted event of that type. A sticky
 * subscriber also receives, when registered, the last event of its type that was posted before.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RxBusSubscribe(val threadMode: RxBusThreadMode = RxBusThreadMode.MAIN, val sticky: Boolean = false)
