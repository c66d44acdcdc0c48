package be.valdalor.core.executor

import android.os.Handler
import android.os.Looper

/** Posts work to the main thread. */
class MainThreadExecutor {
    companion object {
        val handler: Handler
            get() = Handler(Looper.getMainLooper())
    }
}
