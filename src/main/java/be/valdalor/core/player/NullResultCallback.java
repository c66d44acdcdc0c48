/*
 * Defers completion of a MediaBrowserServiceCompat result so Kotlin code can finish it later by
 * calling this function with no arguments.
 */
package be.valdalor.core.player;

import androidx.media.MediaBrowserServiceCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-arity Kotlin lambda that hands null to the callback's sendResult, returning Unit.
 */
public final class NullResultCallback extends Lambda implements Function0 {
    public final MediaBrowserServiceCompat.Result callback;

    @Override
    public Object invoke() {
        this.callback.sendResult(null);
        return Unit.INSTANCE;
    }


    public NullResultCallback(MediaBrowserServiceCompat.Result callback) {
        // Arity 0 tells Kotlin's Lambda base this takes no parameters, matching Function0.
        super(0);
        this.callback = callback;
    }
}
