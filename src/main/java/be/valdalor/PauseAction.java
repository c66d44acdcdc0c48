/*
 * Stateless singleton function that turns a media id into a pause player event, used when the
 * play/pause button pauses.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;

public final class PauseAction implements Function1<String, PlayerEvent> {
    public static final PauseAction INSTANCE = new PauseAction();

    @Override
    public PlayerEvent invoke(String mediaId) {
        return new PlayerEvent.Pause(mediaId);
    }
}
