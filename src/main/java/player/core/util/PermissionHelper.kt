/*
 * Checks and requests the runtime permission for posting notifications. The check accepts any
 * context. A request is made only when the context is an activity.
 */
package player.core.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The runtime permission playback asks for: posting the playback notification. */
class PermissionHelper {
    companion object {
        const val PERMISSION = Manifest.permission.POST_NOTIFICATIONS
        private const val REQUEST_CODE = 7

        fun requestedPermissionGranted(context: Context) =
            ContextCompat.checkSelfPermission(context, PERMISSION) == PackageManager.PERMISSION_GRANTED

        fun requestPermission(context: Context) {
            // `requestPermissions` needs an activity, so any other context makes the call do
            // nothing.
            if (context is Activity) {
                ActivityCompat.requestPermissions(context, arrayOf(PERMISSION), REQUEST_CODE)
            }
        }
    }
}
