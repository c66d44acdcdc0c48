/*
 * Each click starts the intent that CategoriesActivity.Companion.createIntent builds from the held
 * AudioHomeActivity, which serves as both the context and the activity that starts it.
 */
package be.valdalor.ui.home;

import android.view.View;

import be.valdalor.ui.category.CategoriesActivity;

/**
 * The filter button opens the categories screen.
 */
public final class FilterArticlesClickListener implements View.OnClickListener {
    public final AudioHomeActivity activity;

    public FilterArticlesClickListener(AudioHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(CategoriesActivity.Companion.createIntent(activity));
    }
}
