/*
 * Singleton Kotlin one-argument function turning a media id into a PlayerEvent.Pause; the argument
 * is cast to String, so a non-String throws ClassCastException.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PauseRequestMapper extends Lambda implements Function1 {
    public static final PauseRequestMapper INSTANCE = new PauseRequestMapper();

    public PauseRequestMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object mediaId) {
        return new PlayerEvent.Pause((String) mediaId);
    }
}
