package app.client.ui.category;

import be.valdalor.ui.category.CategoriesActivity;
import be.valdalor.ui.category.CategoriesLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Ends a successful load on the main thread: the adapter stops loading and a refresh stops its
 * spinner.
 */
public final class CategoriesEmptyTask extends Lambda implements Function0 {
    public final CategoriesLoader loader;

    public CategoriesEmptyTask(CategoriesLoader loader) {
        super(0);
        this.loader = loader;
    }

    @Override
    public Object invoke() {
        CategoriesActivity.getAdapter(loader.activity).stopLoading();
        CategoriesActivity.hideRefresh(loader.activity, loader.refresh);
        return Unit.INSTANCE;
    }
}
