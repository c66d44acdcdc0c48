package be.valdalor.ui.playlist;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The [SpanSizeLookup] that provides the number of spans that should be taken in the grid by the items.
 */
public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    @Override
    public int getSpanSize(int position) {
        // Position 0 takes both spans of the two-column grid, making it a full-width header; every
        // other item takes one span.
        if (position == 0) {
            return 2;
        }
        return 1;
    }
}
