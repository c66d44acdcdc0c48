/*
 * Applies a loaded article page to the playlist screen's adapter on the main thread, after
 * ArticleLoader posts it. The loader's refresh flag picks the action: a refresh replaces the shown
 * list with setItems, and any other load appends with addItems, so pages build up while scrolling.
 */
package be.valdalor.ui.playlist;

import be.valdalor.logic.article.ArticleEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ArticlesUpdater extends Lambda<Unit> implements Function0<Unit> {
    public final List<ArticleEntity> articles;
    public final ArticleLoader loader;

    public ArticlesUpdater(List<ArticleEntity> articles, ArticleLoader loader) {
        super(0);
        this.articles = articles;
        this.loader = loader;
    }

    @Override
    public Unit invoke() {
        PlaylistDetailActivity activity = loader.activity;
        if (loader.refresh) {
            activity.articlesAdapter.setItems(articles);
        } else {
            activity.articlesAdapter.addItems(articles);
        }
        return Unit.INSTANCE;
    }
}
