/*
 * When invoked, this no-argument Kotlin function replaces the adapter's categories with the loaded
 * list. setItems also clears the adapter's loading flag, so no separate stop is needed.
 */
package app.client.ui.category;

import be.valdalor.ui.category.CategoriesActivity;
import be.valdalor.ui.category.CategoriesLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Hands the loaded categories to the adapter on the main thread.
 */
public final class CategoriesListTask extends Lambda implements Function0 {
    /**
     * A raw List, passed unchanged to setItems.
     */
    public final List categories;
    public final CategoriesLoader loader;

    public CategoriesListTask(List categories, CategoriesLoader loader) {
        super(0);
        this.categories = categories;
        this.loader = loader;
    }

    @Override
    public Object invoke() {
        CategoriesActivity.getAdapter(loader.activity).setItems(categories);
        return Unit.INSTANCE;
    }
}
