/*
 * Stateless singleton function that turns a media id into a rewind player event, used by
 * PlayerActivity's rewind button.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;

public final class RewindAction implements Function1<String, PlayerEvent> {
    public static final RewindAction INSTANCE = new RewindAction();

    @Override
    public PlayerEvent invoke(String mediaId) {
        return new PlayerEvent.Rewind(mediaId);
    }
}
