package be.valdalor.ui.article;

import be.valdalor.logic.article.ArticleEntity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A runnable that updates the adapter's article list
 *
 * articles: the list of articles to add to the adapter
 * fetchTask: the {@link ArticleFetchTask} that uses this runnable
 */
public final class ArticlesUpdater extends Lambda<Unit> implements Function0<Unit> {
    public final List<ArticleEntity> articles;
    public final ArticleFetchTask fetchTask;

    /**
     * This runs on the main thread. A refresh load replaces the whole list, and a page load adds
     * to the end, in the order the posts arrive.
     */
    @Override
    public Unit invoke() {
        FilteredArticlesActivity activity = fetchTask.activity;
        if (fetchTask.refresh) {
            activity.adapter.setItems(articles);
        } else {
            activity.adapter.addItems(articles);
        }
        return Unit.INSTANCE;
    }

    public ArticlesUpdater(List<ArticleEntity> articles, ArticleFetchTask fetchTask) {
        super(0);
        this.articles = articles;
        this.fetchTask = fetchTask;
    }
}
