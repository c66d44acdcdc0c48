package com.example.ipmgroup_mobile_apps

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import piano.ComposerClient

/** The composer channel: `execute` runs an experience and answers the names of its events. */
object PianoComposer {

    fun handleCall(call: MethodCall, result: MethodChannel.Result, activity: Activity) {
        when (call.method) {
            "execute" -> result.success(ComposerClient.execute(
                call.argument<List<String>>("tags") ?: emptyList(),
                call.argument<String>("url"),
                call.argument<String>("contentId")))
            else -> result.notImplemented()
        }
    }
}
