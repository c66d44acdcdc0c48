package be.valdalor.ui.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Main-thread step that hides the refresh spinner once articles have also finished.
 */
public final class PlaylistsDone extends Lambda implements Function0 {

    public final PlaylistsLoader loader;

    @Override
    public Object invoke() {
        AudioHomeActivity.hideRefreshIndicator(this.loader.activity, this.loader.refresh);
        return Unit.INSTANCE;
    }

    public PlaylistsDone(final PlaylistsLoader loader) {
        super(0);
        this.loader = loader;
    }
}
