/*
 * Reports a failed article load on the main thread. It stops the swipe spinner when the load was a
 * refresh, ends the adapter's loading state, then opens an error dialog with the failure's title,
 * message and error.
 */
package be.valdalor.ui.playlist;

import be.valdalor.core.error.ErrorDialogHelper;
import be.valdalor.logic.LoadResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ErrorPresenter extends Lambda<Unit> implements Function0<Unit> {
    public final ArticleLoader loader;
    public final LoadResult<?> result;

    public ErrorPresenter(ArticleLoader loader, LoadResult<?> result) {
        super(0);
        this.loader = loader;
        this.result = result;
    }

    @Override
    public Unit invoke() {
        PlaylistDetailActivity activity = loader.activity;
        activity.stopRefreshing(loader.refresh);
        activity.articlesAdapter.stopLoading();
        // The cast holds because ArticleLoader posts this task only for a Failure result.
        LoadResult.Failure failure = (LoadResult.Failure) result;
        ErrorDialogHelper.Companion.show(activity, failure.getTitle(), failure.getMessage(), failure.getError());
        return Unit.INSTANCE;
    }
}
