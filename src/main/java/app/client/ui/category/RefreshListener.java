/*
 * Connects a SwipeRefreshLayout to the categories screen: every pull calls the activity's
 * loadCategories with true.
 */
package app.client.ui.category;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.ui.category.CategoriesActivity;

/**
 * Pull-to-refresh reloads the categories.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final CategoriesActivity activity;

    public RefreshListener(CategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadCategories(true);
    }
}
