package koin

import android.util.Log
import co.b_2
import co.c_2

class AndroidKoinLogger(level: b_2) : c_2(level) {

    override fun g(level: b_2, msg: String) {
        if (d() <= level) {
            when (level) {
                b_2.DEBUG -> Log.d("[Koin]", msg)
                b_2.INFO -> Log.i("[Koin]", msg)
                b_2.ERROR -> Log.e("[Koin]", msg)
                else -> Log.e("[Koin]", msg)
            }
        }
    }
}
