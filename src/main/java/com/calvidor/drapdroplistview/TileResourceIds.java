package com.calvidor.drapdroplistview;

import rthk.news.R;

/**
 * Resources of a tile row: the row layouts (three tiles, the header row, the traffic row), the
 * three tile slots, and in each slot the content holder and the background shown while the
 * slot's tile is dragged.
 */
public final class TileResourceIds {
    public static final int rowLayout = R.layout.dashboard_row;
    public static final int headerRowLayout = R.layout.dashboard_row_header;
    public static final int trafficRowLayout = R.layout.dashboard_row_traffic;
    public static final int tile1 = R.id.tile1;
    public static final int tile2 = R.id.tile2;
    public static final int tile3 = R.id.tile3;
    public static final int tileContent = R.id.tileContent;
    public static final int selectedBGView = R.id.selectedBGView;

    private TileResourceIds() {
    }
}
