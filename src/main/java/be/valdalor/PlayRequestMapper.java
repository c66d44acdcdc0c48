/*
 * Singleton Kotlin one-argument function turning a media id into a PlayerEvent.Play; the argument
 * is cast to String, so a non-String throws ClassCastException.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PlayRequestMapper extends Lambda implements Function1 {
    public static final PlayRequestMapper INSTANCE = new PlayRequestMapper();

    public PlayRequestMapper() {
        super(1);
    }

    @Override
    public Object invoke(Object mediaId) {
        return new PlayerEvent.Play((String) mediaId);
    }
}
