/*
 * Stateless singleton function that turns a media id into a next player event, used by
 * PlayerActivity's next button.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;

public final class NextAction implements Function1<String, PlayerEvent> {
    public static final NextAction INSTANCE = new NextAction();

    @Override
    public PlayerEvent invoke(String mediaId) {
        return new PlayerEvent.Next(mediaId);
    }
}
