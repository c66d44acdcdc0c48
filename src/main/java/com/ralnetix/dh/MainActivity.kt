/*
 * Connects the Flutter engine to native handlers. When the engine is configured, it calls
 * PianoDMP.setupPiano() and then registers four method channels on the engine's binary messenger,
 * each identified by a fixed name string. Three channels hand every call to a single handler. The
 * fourth channel is dispatched here by method name to PianoDMP functions. The composer channel is
 * also kept in a companion field, which stays unset until configuration has run.
 */
package com.ralnetix.dh

import android.os.Bundle
import com.example.ipmgroup_mobile_apps.FlutterEvents
import com.example.ipmgroup_mobile_apps.GemiusHandler
import com.example.ipmgroup_mobile_apps.PianoComposer
import com.example.ipmgroup_mobile_apps.PianoDMP
import com.example.ipmgroup_mobile_apps.PianoID
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import timber.log.Timber

class MainActivity : FlutterFragmentActivity() {

    /**
     * Each name must equal the one the Dart side passes to its own MethodChannel; with a mismatch,
     * Dart calls find no handler here.
     */
    private val methodChannelGemius = "ipmnews/gemius"
    private val methodChannelCxsense = "ipm_google_ads/cxsense"
    private val methodChannelPianoComposer = "ipm_piano/composer"
    private val methodChannelPianoID = "ipm_piano/authentication"

    /**
     * Reading methodChannel before configureFlutterEngine has run throws
     * UninitializedPropertyAccessException, and each later configuration overwrites it with the
     * newest engine's channel.
     */
    companion object {
        /** The composer channel, on which the paywall tells the Dart side what the user chose. */
        lateinit var methodChannel: MethodChannel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs once for each engine the activity is configured with. The identity handler receives the
     * activity through a WeakReference, whereas the composer, Gemius and CXense lambdas capture
     * this directly.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // PianoDMP.setupPiano() runs after the superclass call but before any handler is
        // registered, so no call from Dart can reach a handler before it.
        super.configureFlutterEngine(flutterEngine)

        // Setup Piano
        PianoDMP.setupPiano()

        // Piano ID
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            methodChannelPianoID
        ).setMethodCallHandler(PianoID(WeakReference(this)))

        // Piano Composer
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            methodChannelPianoComposer
        ).also { methodChannel = it }.setMethodCallHandler { call, result ->
            PianoComposer.handleCall(call, result, this)
        }

        // Gemius
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            methodChannelGemius
        ).setMethodCallHandler { call, result ->
            GemiusHandler.handleCall(call, result, this)
        }

        // CXense
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            methodChannelCxsense
        ).setMethodCallHandler { call, result ->

            when {
                // Branches are tried in order and the first matching FlutterEvents value wins;
                // each matched branch passes both the call and its result on.
                call.method == FlutterEvents.SEND_URL.value -> {
                    PianoDMP.sendUrl(call, result)
                }
                call.method == FlutterEvents.SEND_CONTENT_ID.value -> {
                    PianoDMP.sendContentId(call, result)
                }
                call.method == FlutterEvents.GET_SEGMENTS.value -> {
                    PianoDMP.getSegments(call, result)
                }
                call.method == FlutterEvents.GET_RECOMMENDATIONS.value -> {
                    PianoDMP.getRecommendations(call, result)
                }
                call.method == FlutterEvents.TRACK_CLICK.value -> {
                    PianoDMP.trackClick(call, result)
                }
                call.method == FlutterEvents.ADD_EXTERNAL_USERS.value -> {
                    PianoDMP.handleAddExternalUsers(call, result)
                }
                else -> {
                    // Method names with no branch are only logged as errors.
                    Timber.e("An unknown event occured.")
                }

            }
        }

    }
}
