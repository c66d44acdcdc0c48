/*
 * Routes the channel's calls to `DmpClient`, one public method per call name, and `setupPiano`
 * starts the client with the site id from the app's string resources. Sending calls read one
 * string argument, pass it on under an event name and answer null. A missing argument gets a
 * `MISSING_ARGUMENT` error instead, and the client is not called.
 */
package com.example.ipmgroup_mobile_apps

import be.valdalor.App
import com.ralnetix.dh.R
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import piano.DmpClient

/** Passes the cxsense channel's calls to the DMP client and answers each one. */
object PianoDMP {

    fun setupPiano() {
        DmpClient.start(App.instance.getString(R.string.piano_dmp_site_id))
    }

    fun sendUrl(call: MethodCall, result: MethodChannel.Result) = send(call, result, "url")

    fun sendContentId(call: MethodCall, result: MethodChannel.Result) = send(call, result, "contentId")

    /**
     * Reads the url argument as `sendUrl` does, but sends it under the fixed event name
     * `trackClick`.
     */
    fun trackClick(call: MethodCall, result: MethodChannel.Result) = send(call, result, "url", "trackClick")

    fun getSegments(call: MethodCall, result: MethodChannel.Result) {
        result.success(DmpClient.getUserSegments())
    }

    fun getRecommendations(call: MethodCall, result: MethodChannel.Result) {
        // `missing` returns `Unit`, so `?: return missing(...)` answers the error and leaves
        // before the client is asked.
        val widgetId = call.argument<String>("widgetId") ?: return missing(result, "widgetId")
        result.success(DmpClient.getRecommendations(widgetId))
    }

    fun handleAddExternalUsers(call: MethodCall, result: MethodChannel.Result) {
        val userId = call.argument<String>("userId") ?: return missing(result, "userId")
        val type = call.argument<String>("type") ?: return missing(result, "type")
        // Both values travel as one string joined by a space: userId `u1` and type `email` give
        // `"u1 email"`.
        DmpClient.send("addExternalUser", "$userId $type")
        result.success(null)
    }

    /**
     * The event defaults to the incoming method name, so a call named `sendContentId` sends its
     * contentId under that same name.
     */
    private fun send(call: MethodCall, result: MethodChannel.Result, key: String, event: String = call.method) {
        val value = call.argument<String>(key) ?: return missing(result, key)
        DmpClient.send(event, value)
        result.success(null)
    }

    private fun missing(result: MethodChannel.Result, key: String) {
        result.error("MISSING_ARGUMENT", "The argument $key is required", null)
    }
}
