/*
 * Dispatches method-channel calls by name. `sendPageView` hands its script identifier and
 * extra-parameter map to `AudienceClient`, using an empty map when that argument is absent, and
 * answers null. Any other name is reported as not implemented.
 */
package com.example.ipmgroup_mobile_apps

import android.app.Activity
import gemius.AudienceClient
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The gemius channel: `sendPageView` sends an audience event. */
object GemiusHandler {

    fun handleCall(call: MethodCall, result: MethodChannel.Result, activity: Activity) {
        when (call.method) {
            "sendPageView" -> {
                AudienceClient.sendPageView(call.argument<String>("scriptIdentifier"),
                    call.argument<Map<String, String>>("extraParameters") ?: emptyMap())
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
