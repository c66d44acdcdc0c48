/*
 * Main-thread callback that ArticlesLoader posts when the article fetch fails: it lets the spinner
 * stop, takes the articles adapter out of its loading state and shows an error dialog built from
 * the failure.
 */
package be.valdalor.ui.home;

import be.valdalor.core.error.ErrorDialogHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import be.valdalor.logic.LoadResult;

public final class ArticlesFailed extends Lambda implements Function0 {

    public final ArticlesLoader loader;
    public final LoadResult result;

    @Override
    public Object invoke() {
        AudioHomeActivity.hideRefreshIndicator(this.loader.activity, this.loader.refresh);
        AudioHomeActivity.getTopArticlesAdapterOf(this.loader.activity).stopLoading();
        // The result is cast straight to Failure; ArticlesLoader only builds this object in its
        // Failure branch, and any other LoadResult would throw ClassCastException here.
        ErrorDialogHelper.Companion.show(this.loader.activity,
                ((LoadResult.Failure) this.result).getTitle(),
                ((LoadResult.Failure) this.result).getMessage(),
                ((LoadResult.Failure) this.result).getError());
        return Unit.INSTANCE;
    }

    public ArticlesFailed(final ArticlesLoader loader, final LoadResult result) {
        super(0);
        this.loader = loader;
        this.result = result;
    }
}
