package be.valdalor.data.actionbar

import android.util.Log

/** Tracking: which screens open and close, and what the user does on them. */
interface ActionBarHelper {
    fun open(screen: ActionBarDefaults)

    fun close(screen: ActionBarDefaults)

    fun send(screen: ActionBarDefaults, event: Any)
}

/** Writes each tracking call to the log, one line per call. */
class LogActionBarHelper : ActionBarHelper {
    override fun open(screen: ActionBarDefaults) {
        Log.i(TAG, "open $screen")
    }

    override fun close(screen: ActionBarDefaults) {
        Log.i(TAG, "close $screen")
    }

    override fun send(screen: ActionBarDefaults, event: Any) {
        Log.i(TAG, "send $screen $event")
    }

    companion object {
        const val TAG = "ActionBarHelper"
    }
}
