/*
 * Reports whether the device's active network is connected, and separately shows a dialog with one
 * OK button that only closes it. The two methods share no state, so checking and telling the user
 * are separate calls.
 */
package be.valdalor.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog
import be.valdalor.R

/** Whether the device is online, and the dialog that says it is not. */
object NetworkHelper {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the `?.` call yields null, and `== true` turns that into false.
        return connectivity.activeNetworkInfo?.isConnected == true
    }

    fun showOfflineDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.error_network_title)
            .setMessage(R.string.error_network_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
