/*
 * Singleton Kotlin one-argument function that MiniPlayerView's close button uses; it ignores the
 * media id passed in and always returns the shared PlayerEvent.Close instance.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CloseActionMapper extends Lambda implements Function1 {
    public static final CloseActionMapper INSTANCE = new CloseActionMapper();

    public CloseActionMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object mediaId) {
        return PlayerEvent.Close.INSTANCE;
    }
}
