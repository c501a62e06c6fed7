package core

import android.util.Log

object Logger {
    fun log(text: String) {
        Log.d("yo", text)
    }
}
