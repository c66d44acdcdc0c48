/*
 * Runs on the main thread after a successful article load and stops the swipe-to-refresh spinner,
 * which stopRefreshing does only when that load was a refresh.
 */
package be.valdalor.ui.playlist;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RefreshStopper extends Lambda<Unit> implements Function0<Unit> {
    public final ArticleLoader loader;

    public RefreshStopper(ArticleLoader loader) {
        super(0);
        this.loader = loader;
    }

    @Override
    public Unit invoke() {
        loader.activity.stopRefreshing(loader.refresh);
        return Unit.INSTANCE;
    }
}
