/*
 * Main-thread callback carrying one fetched page of articles; it keeps the loader so that
 * updateTopArticles can use the loader's refresh flag to replace the list on a refresh or append
 * to it otherwise.
 */
package be.valdalor.ui.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Hands the loaded articles to the adapter on the main thread.
 */
public final class ArticlesLoaded extends Lambda implements Function0 {

    public final List list;
    public final ArticlesLoader loader;

    @Override
    public Object invoke() {
        AudioHomeActivity.updateTopArticles(this.loader.activity, this.list, this.loader.refresh);
        return Unit.INSTANCE;
    }

    public ArticlesLoaded(final List list, final ArticlesLoader loader) {
        super(0);
        this.list = list;
        this.loader = loader;
    }
}
