package common

import android.util.Log

object Logger {
    fun e(message: String) {
        Log.e("Hero", message)
    }
}
