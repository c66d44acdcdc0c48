/*
 * Stateless singleton function that turns a media id into a play player event, used when
 * play/pause starts playback.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;

public final class PlayAction implements Function1<String, PlayerEvent> {
    public static final PlayAction INSTANCE = new PlayAction();

    @Override
    public PlayerEvent invoke(String mediaId) {
        return new PlayerEvent.Play(mediaId);
    }
}
