/*
 * Runs one page load of a playlist's articles off the main thread and hands the result back to the
 * screen. PlaylistDetailActivity.loadArticles builds it and submits it to the background executor,
 * and invoke calls load. load reads the activity's cursor and page, asks the playlist repository
 * for articles, then updates either the cursor or the scroll listener's hasMore flag. It then
 * posts ArticlesUpdater, RefreshStopper or ErrorPresenter to the main-thread handler, because
 * those touch views.
 */
package be.valdalor.ui.playlist;

import android.util.Log;

import be.valdalor.App;
import be.valdalor.core.executor.MainThreadExecutor;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.logic.LoadResult;
import be.valdalor.logic.article.ArticleEntity;
import be.valdalor.logic.playlist.PlaylistRepository;
import be.valdalor.util.LambdaRunnable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * The refresh flag is kept here so that each posted follow-up task can read it through this
 * object, to choose between replacing and appending items and to decide whether to stop the swipe
 * spinner.
 */
public final class ArticleLoader extends Lambda<Unit> implements Function0<Unit> {
    public final PlaylistDetailActivity activity;
    public final boolean refresh;

    public ArticleLoader(PlaylistDetailActivity activity, boolean refresh) {
        super(0);
        this.activity = activity;
        this.refresh = refresh;
    }

    public final void load() {
        if (refresh) {
            // A page load that was still running when the refresh reset these may have set them
            // since; this load runs after it, so the refresh starts from the first page.
            activity.lastArticleId = "";
            activity.getArticlesScrollListener().hasMore = true;
        }
        PlaylistRepository repository = App.Companion.getInstance().getPlaylistRepository();
        String playlistId = activity.getPlaylist().getId();
        // The cursor and page are read when the loader runs, not when it was submitted, so any
        // change made in between is used; the refresh flag is passed on to the repository too.
        LoadResult<List<ArticleEntity>> loadResult = repository.loadArticles(playlistId, 5,
                activity.lastArticleId, activity.page, new CategoriesRequest(), refresh);

        if (loadResult instanceof LoadResult.Success) {
            @SuppressWarnings("unchecked")
            List<ArticleEntity> articles = (List<ArticleEntity>) ((LoadResult.Success) loadResult).getData();
            if (articles != null) {
                if (!articles.isEmpty()) {
                    // The id of the page's last article becomes the cursor for the next load; a
                    // page ending in an article with id c makes the next call pass c.
                    activity.lastArticleId = CollectionsKt.last(articles).getId();
                } else {
                    // An empty page clears the scroll listener's hasMore flag. This write happens
                    // on this background thread.
                    activity.getArticlesScrollListener().hasMore = false;
                }

                // ArticlesUpdater applies the list on the UI thread; a non-null empty list is
                // still posted.
                MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(new ArticlesUpdater(articles, this)));
            } else {
                Log.w(PlaylistDetailActivity.TAG, "Unable to retrieve articles");
            }

            // Posted on every success, even when the list is null, so the spinner gets stopped; a
            // result that is neither Success nor Failure posts nothing at all.
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(new RefreshStopper(this)));
        } else if (loadResult instanceof LoadResult.Failure) {
            String message = ((LoadResult.Failure) loadResult).getError().getMessage();
            Log.e(PlaylistDetailActivity.TAG, message == null ? "Error while retrieving articles" : message);

            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(new ErrorPresenter(this, loadResult)));
        }
    }

    /**
     * Entry point when run through LambdaRunnable; it only delegates to load.
     */
    @Override
    public Unit invoke() {
        load();
        return Unit.INSTANCE;
    }
}
