package com.calvidor.drapdroplistview;

import rthk.news.R;

/**
 * Drawables the list paints itself.
 */
public final class DrawableResourceIds {
    public static final int btn_remove_tile = R.drawable.btn_remove_tile;

    private DrawableResourceIds() {
    }
}
