/*
 * Logs the failure and, unless the activity is finishing, shows it in a dialog whose single OK
 * button only dismisses it.
 */
package be.valdalor.core.error

import android.app.Activity
import android.util.Log
import androidx.appcompat.app.AlertDialog

/** Shows a failure to the user. */
class ErrorDialogHelper {
    companion object {
        fun show(activity: Activity, title: String?, message: String?, error: Throwable?) {
            Log.e("ErrorDialogHelper", "$title: $message", error)
            // A finishing activity gets only the log entry. A null title or message appears as
            // "null" in that entry.
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }
}
