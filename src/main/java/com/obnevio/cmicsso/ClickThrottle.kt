/*
 * Keeps one shared timestamp of the last click and reports whether the current click came too soon
 * after it.
 */
@file:JvmName("ClickThrottle")
package com.obnevio.cmicsso

private var lastClickTime: Long = 0

/**
 * 判断两次点击的间隔，如果小于500  不执行点击事件
 */
fun isRapidClick(): Boolean {
    val factor: Long = 500
    val currentClickTime = System.currentTimeMillis()
    val elapsedTime = currentClickTime - lastClickTime
    // Both branches reset the timestamp, so a click 400 ms after the first is rapid, and one 400
    // ms after that is rapid too, since each is measured from the previous click.
    return if (elapsedTime < factor) {
        lastClickTime = System.currentTimeMillis()
        true
    } else {
        lastClickTime = System.currentTimeMillis()
        false
    }
}
