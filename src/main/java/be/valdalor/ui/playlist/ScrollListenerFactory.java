/*
 * Builds the activity's ArticlesScrollListener on first access of its Lazy, passing the same
 * LinearLayoutManager instance that onCreate gives to the article RecyclerView.
 */
package be.valdalor.ui.playlist;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScrollListenerFactory extends Lambda<ArticlesScrollListener> implements Function0<ArticlesScrollListener> {
    public final PlaylistDetailActivity activity;

    public ScrollListenerFactory(PlaylistDetailActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public ArticlesScrollListener invoke() {
        return new ArticlesScrollListener(this, activity.getLayoutManagerArticles());
    }
}
