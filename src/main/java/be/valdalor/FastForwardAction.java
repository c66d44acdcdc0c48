/*
 * Stateless singleton function that turns a media id into a fast-forward player event, used by
 * PlayerActivity's fast-forward button when logging.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;

public final class FastForwardAction implements Function1<String, PlayerEvent> {
    public static final FastForwardAction INSTANCE = new FastForwardAction();

    @Override
    public PlayerEvent invoke(String mediaId) {
        return new PlayerEvent.FastForward(mediaId);
    }
}
