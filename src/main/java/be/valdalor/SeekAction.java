/*
 * Function holding a seek position, fixed in the constructor, that turns a media id into a seek
 * event; each seek-bar drag creates one.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;

public final class SeekAction implements Function1<String, PlayerEvent> {
    public final long position;

    public SeekAction(long position) {
        this.position = position;
    }

    @Override
    public PlayerEvent invoke(String mediaId) {
        return new PlayerEvent.Seek(mediaId, position);
    }
}
