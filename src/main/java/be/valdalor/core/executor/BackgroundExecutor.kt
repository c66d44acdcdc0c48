package be.valdalor.core.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The one background thread: tasks run in the order they are submitted. */
class BackgroundExecutor {
    companion object {
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
