/*
 * Stateless singleton function that turns a media id into a previous player event, used by
 * PlayerActivity's previous button.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;

public final class PreviousAction implements Function1<String, PlayerEvent> {
    public static final PreviousAction INSTANCE = new PreviousAction();

    @Override
    public PlayerEvent invoke(String mediaId) {
        return new PlayerEvent.Previous(mediaId);
    }
}
