/*
 * Runs one article fetch off the main thread and routes the outcome back through the main-thread
 * handler. AudioHomeActivity.loadArticles submits it to the background executor. fetchArticles
 * reads and updates the activity's paging state (lastArticleId, the scroll listener's canLoadMore
 * and articlesLoaded). It then posts ArticlesLoaded and ArticlesDone on success, or ArticlesFailed
 * on failure. The posted callbacks read this object's activity and refresh fields.
 */
package be.valdalor.ui.home;

import be.valdalor.core.executor.MainThreadExecutor;
import be.valdalor.util.LambdaRunnable;

import android.util.Log;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import be.valdalor.App;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.logic.LoadResult;
import be.valdalor.logic.article.ArticleEntity;

import java.util.List;

/**
 * Retrieves a page of home articles on a background thread.
 */
public final class ArticlesLoader extends Lambda implements Function0 {

    public final AudioHomeActivity activity;
    /**
     * Passed unchanged to the repository; ScrollListener raises the activity's page by one before
     * each follow-up load.
     */
    public final int page;
    public final boolean refresh;

    @Override
    public Object invoke() {
        fetchArticles();
        return Unit.INSTANCE;
    }

    public ArticlesLoader(final AudioHomeActivity activity, final int page, final boolean refresh) {
        super(0);
        this.activity = activity;
        this.page = page;
        this.refresh = refresh;
    }

    public final void fetchArticles() {
        final AudioHomeActivity activity = this.activity;
        if (this.refresh) {
            // A page load that was still running when the refresh reset these may have set them
            // since; this load runs after it, so the refresh starts from the first page.
            activity.lastArticleId = "";
            activity.scrollListener.canLoadMore = true;
        }
        // The repository gets the page size of five, the id of the last article already shown as a
        // cursor, the page number and the refresh flag.
        LoadResult<List<ArticleEntity>> result = App.Companion.getInstance().getArticleRepository().fetch(AudioHomeActivity.ARTICLES_PER_PAGE, activity.lastArticleId, this.page, new CategoriesRequest(), this.refresh);
        if (result instanceof LoadResult.Success) {
            List list = (List) ((LoadResult.Success) result).getData();
            if (list != null) {
                if (!list.isEmpty()) {
                    // The last item's id becomes the cursor for the next page. An empty page turns
                    // scroll paging off: a five-item page leaves canLoadMore true, while a
                    // zero-item page sets it to false.
                    activity.lastArticleId = ((ArticleEntity) CollectionsKt.last(list)).getId();
                } else {
                    activity.scrollListener.canLoadMore = false;
                }

                ArticlesLoaded runnable = new ArticlesLoaded(list, this);
                MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(runnable));
            } else {
                Log.w(AudioHomeActivity.TAG, "Unable to retrieve articles");
            }

            // This is set before ArticlesDone is posted, so updateRefreshIndicator sees the
            // articles side as finished. It is set even when the data came back null.
            activity.articlesLoaded = true;
            ArticlesDone runnable = new ArticlesDone(this);
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(runnable));
        } else if (result instanceof LoadResult.Failure) {
            String message = ((LoadResult.Failure) result).getError().getMessage();
            Log.e(AudioHomeActivity.TAG, message == null ? "Error while retrieving articles" : message);
            activity.articlesLoaded = true;
            ArticlesFailed runnable = new ArticlesFailed(this, result);
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(runnable));
        }

    }
}
