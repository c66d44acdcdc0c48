package app.shared.util;

import android.content.res.Resources;
import android.util.TypedValue;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** Converts density-independent pixels to pixels for the resources' display. */
    public static float dpToPx(Resources resources, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
