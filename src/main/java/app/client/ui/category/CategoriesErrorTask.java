/*
 * Wraps the end of a failed categories load as a no-argument Kotlin function that runs on the main
 * thread. The adapter leaves its loading state, the refresh indicator is hidden, and a dialog
 * shows the failure's title, message and error.
 */
package app.client.ui.category;

import be.valdalor.core.error.ErrorDialogHelper;
import be.valdalor.logic.LoadResult;
import be.valdalor.ui.category.CategoriesActivity;
import be.valdalor.ui.category.CategoriesLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Ends a failed load on the main thread and shows the failure; only built from a Failure.
 */
public final class CategoriesErrorTask extends Lambda implements Function0 {
    public final CategoriesLoader loader;
    public final LoadResult result;

    public CategoriesErrorTask(CategoriesLoader loader, LoadResult result) {
        super(0);
        this.loader = loader;
        this.result = result;
    }

    @Override
    public Object invoke() {
        CategoriesActivity.getAdapter(loader.activity).stopLoading();
        CategoriesActivity.hideRefresh(loader.activity, loader.refresh);
        // Throws ClassCastException if result is anything other than a LoadResult.Failure.
        LoadResult.Failure failure = (LoadResult.Failure) result;
        ErrorDialogHelper.Companion.show(loader.activity, failure.getTitle(), failure.getMessage(), failure.getError());
        return Unit.INSTANCE;
    }
}
