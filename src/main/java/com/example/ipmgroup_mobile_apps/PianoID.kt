/*
 * `signIn` starts sign-in from the weakly held activity and answers later through the callback,
 * with the token or a `SIGN_IN_FAILED` error. `signOut` answers null at once.
 */
package com.example.ipmgroup_mobile_apps

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import piano.IdClient

/** The authentication channel: sign-in from the held activity, and sign-out. */
class PianoID(private val activity: WeakReference<Activity>) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "signIn" -> {
                // Once the activity has been collected, the call gets `NO_ACTIVITY` and no sign-in
                // starts.
                val current = activity.get() ?: return result.error("NO_ACTIVITY", "The activity is gone", null)
                IdClient.signIn(current, object : IdClient.SignInCallback {
                    override fun onSignedIn(token: String) = result.success(token)

                    override fun onFailed(message: String) = result.error("SIGN_IN_FAILED", message, null)
                })
            }
            "signOut" -> {
                IdClient.signOut()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
