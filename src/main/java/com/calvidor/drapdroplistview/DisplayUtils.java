/*
 * Static helpers that turn dp sizes into pixels, read the width of an activity's default display
 * and give the fixed column count of the tile grid.
 */
package com.calvidor.drapdroplistview;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen measures for the tile list.
 */
public final class DisplayUtils {

    /**
     * Tiles per row, as {@link DrapDropListView} lays them out.
     */
    private static final int COLUMN_COUNT = 3;

    private DisplayUtils() {
    }

    /**
     * Scales dp by the display density of the context's resources; at a density of 2.0, 10 dp
     * gives 20 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Always 3, whatever activity is passed.
     */
    public static int getColumnCount(Activity activity) {
        return COLUMN_COUNT;
    }
}
