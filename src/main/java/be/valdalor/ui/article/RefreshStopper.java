package be.valdalor.ui.article;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A runnable that stops the refreshing overlay on an {@link FilteredArticlesActivity}.
 *
 * task: the {@link ArticleFetchTask} that needs to request the refresh stop.
 */
public final class RefreshStopper extends Lambda<Unit> implements Function0<Unit> {
    public final ArticleFetchTask task;

    /**
     * This has an effect only when the task was a refresh load, because stopRefreshing ignores
     * false.
     */
    @Override
    public Unit invoke() {
        task.activity.stopRefreshing(task.refresh);
        return Unit.INSTANCE;
    }

    public RefreshStopper(ArticleFetchTask task) {
        super(0);
        this.task = task;
    }
}
