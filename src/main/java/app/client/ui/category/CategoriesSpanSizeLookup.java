package app.client.ui.category;

import androidx.recyclerview.widget.GridLayoutManager;

import be.valdalor.ui.category.CategoriesActivity;

/**
 * In the two-column grid, a last category left alone on its row takes the whole row.
 */
public final class CategoriesSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final CategoriesActivity activity;

    public CategoriesSpanSizeLookup(CategoriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        int count = CategoriesActivity.getAdapter(activity).getItemCount();
        return position == count - 1 && count % 2 == 1 ? 2 : 1;
    }
}
