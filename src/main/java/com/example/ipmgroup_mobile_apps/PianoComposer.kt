package com.example.ipmgroup_mobile_apps

import android.app.Activity
import com.zalvafen.PaywallActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import piano.ComposerClient
import sdk.core.service.paywall.PaywallInfo

/**
 * The composer channel: `execute` runs an experience, answers the names of its events and, when the
 * experience shows the paywall, opens it with the paywall's entries.
 */
object PianoComposer {

    fun handleCall(call: MethodCall, result: MethodChannel.Result, activity: Activity) {
        when (call.method) {
            "execute" -> {
                val experience = ComposerClient.execute(
                    call.argument<List<String>>("tags") ?: emptyList(),
                    call.argument<String>("url"),
                    call.argument<String>("contentId"))
                result.success(experience.events)
                if (experience.paywall.isNotEmpty()) {
                    activity.startActivity(PaywallActivity.createIntent(activity,
                        experience.paywall.map { PaywallInfo.Entry(it) }))
                }
            }
            else -> result.notImplemented()
        }
    }
}
