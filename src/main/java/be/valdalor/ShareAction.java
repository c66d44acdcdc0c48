/*
 * Stateless singleton function that turns a media id into a share player event, logged when the
 * share menu item is chosen.
 */
package be.valdalor;

import app.base.service.analytics.PlayerEvent;

import kotlin.jvm.functions.Function1;

public final class ShareAction implements Function1<String, PlayerEvent> {
    public static final ShareAction INSTANCE = new ShareAction();

    @Override
    public PlayerEvent invoke(String mediaId) {
        return new PlayerEvent.Share(mediaId);
    }
}
