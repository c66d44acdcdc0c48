package be.valdalor.ui.article;

import be.valdalor.core.error.ErrorDialogHelper;
import be.valdalor.logic.LoadResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A runnable that will handle the error when fetching articles.
 *
 * task: the {@link ArticleFetchTask} that requested the fetch of articles.
 * failure: the original error.
 */
public final class FetchErrorHandler extends Lambda<Unit> implements Function0<Unit> {
    public final ArticleFetchTask task;
    public final LoadResult<?> failure;

    /**
     * This runs on the main thread.
     */
    @Override
    public Unit invoke() {
        FilteredArticlesActivity activity = task.activity;
        activity.stopRefreshing(task.refresh);
        // The loading flag is cleared so onLoadMore can request pages again.
        activity.adapter.stopLoading();
        // The cast holds because ArticleFetchTask creates this handler only for a Failure result.
        LoadResult.Failure error = (LoadResult.Failure) failure;
        ErrorDialogHelper.Companion.show(activity, error.getTitle(), error.getMessage(), error.getError());
        return Unit.INSTANCE;
    }

    public FetchErrorHandler(ArticleFetchTask task, LoadResult<?> failure) {
        super(0);
        this.task = task;
        this.failure = failure;
    }
}
