/*
 * Main-thread callback that ArticlesLoader posts after a successful fetch; it lets the activity
 * stop the pull-to-refresh spinner, which only happens when that load was a refresh.
 */
package be.valdalor.ui.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ArticlesDone extends Lambda implements Function0 {

    public final ArticlesLoader loader;

    @Override
    public Object invoke() {
        AudioHomeActivity.hideRefreshIndicator(this.loader.activity, this.loader.refresh);
        return Unit.INSTANCE;
    }

    public ArticlesDone(final ArticlesLoader loader) {
        super(0);
        this.loader = loader;
    }
}
