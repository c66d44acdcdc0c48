/*
 * Fetches one page of articles for the activity's category on the thread that invokes it, which is
 * the background executor when submitted by FilteredArticlesActivity.loadArticles, then posts the
 * outcome to the main thread handler. On success it saves the id of the last article as the
 * activity's lastArticleId, or clears endlessScrollListener.hasMore when the page is empty, and
 * posts ArticlesUpdater and then RefreshStopper. On failure it logs and posts FetchErrorHandler.
 * It reads and writes lastArticleId and hasMore, which the activity and other fetch tasks also
 * use.
 */
package be.valdalor.ui.article;

import android.util.Log;

import be.valdalor.App;
import be.valdalor.core.executor.MainThreadExecutor;
import be.valdalor.logic.LoadResult;
import be.valdalor.logic.article.ArticleEntity;
import be.valdalor.logic.category.ArticlesRepository;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.util.LambdaRunnable;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A task that handles the loading of articles into the {@link FilteredArticlesActivity}.
 *
 * activity: the current {@link FilteredArticlesActivity}
 * page: the page to fetch.
 * refresh: true if the fetched articles replace the current list.
 */
public final class ArticleFetchTask extends Lambda<Unit> implements Function0<Unit> {
    public final FilteredArticlesActivity activity;
    public final int page;
    public final boolean refresh;

    @SuppressWarnings("unchecked")
    public final void loadArticles() {
        if (refresh) {
            // A page task that was still running when the refresh reset these may have set them
            // since; this task runs after it, so the refresh starts from the first page.
            activity.lastArticleId = "";
            activity.endlessScrollListener.hasMore = true;
        }
        ArticlesRepository repository = App.Companion.getInstance().getArticleRepository();
        // lastArticleId is read after the refresh reset above, so a refresh sends an empty id
        // while a page task sends the id saved by the previous successful page.
        LoadResult<List<ArticleEntity>> result = repository.fetchArticles(
                activity.getCategory().getId(),
                3,
                activity.lastArticleId,
                page,
                new CategoriesRequest(),
                refresh);
        // Only Success and Failure are handled; any other result type posts nothing to the main
        // thread.
        if (result instanceof LoadResult.Success) {
            List<ArticleEntity> articles = (List<ArticleEntity>) ((LoadResult.Success) result).getData();
            if (articles != null) {
                if (!articles.isEmpty()) {
                    // For a page holding articles a, b and c, lastArticleId becomes the id of c.
                    activity.lastArticleId = CollectionsKt.last(articles).getId();
                } else {
                    // An empty page sets hasMore to false, which stops pagination until a refresh
                    // sets it back to true.
                    activity.endlessScrollListener.hasMore = false;
                }
                // Posted even for an empty list, so a refresh with no results still replaces the
                // adapter's items with that empty list.
                ArticlesUpdater articlesUpdater = new ArticlesUpdater(articles, this);
                MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(articlesUpdater));
            } else {
                // Null data leaves the adapter unchanged, but the refresh stopper below still
                // runs.
                Log.w(FilteredArticlesActivity.TAG,
                        new StringBuilder("Unable to retrieve articles for category ")
                                .append(activity.getCategory().getId())
                                .toString());
            }

            // Posted after ArticlesUpdater on the same handler, so the swipe indicator stops after
            // the list is updated; it acts only when refresh is true.
            RefreshStopper refreshStopper = new RefreshStopper(this);
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(refreshStopper));
        } else if (result instanceof LoadResult.Failure) {
            // The error message may be null, so a fixed text is logged instead.
            String message = ((LoadResult.Failure) result).getError().getMessage();
            Log.e(FilteredArticlesActivity.TAG,
                    message == null ? "Error while retrieving articles from category" : message);
            // Takes the whole result because the handler needs its title, message and error for
            // the dialog.
            FetchErrorHandler fetchErrorHandler = new FetchErrorHandler(this, result);
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(fetchErrorHandler));
        }
    }

    /**
     * super(0) gives the arity of a no-argument function.
     */
    public ArticleFetchTask(FilteredArticlesActivity activity, int page, boolean refresh) {
        super(0);
        this.activity = activity;
        this.page = page;
        this.refresh = refresh;
    }

    /**
     * Does the whole fetch synchronously on the calling thread.
     */
    @Override
    public Unit invoke() {
        loadArticles();
        return Unit.INSTANCE;
    }
}
