/*
 * Maps row positions of the list view onto a flat tile list. getCount and getRowOffset both read
 * the traffic row index from the list view, so that index and the list's size decide how many rows
 * there are and which tiles each row shows. getView inflates one of three row layouts by row type.
 * It then fills each slot from the flat list, takes each tile view from the subclass's
 * getItemView, and clears any drag state a recycled row still carries.
 */
package com.calvidor.drapdroplistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import rthk.news.R;

/**
 * Lays a flat tile list out as the rows of a {@link DrapDropListView}: row 0 is the header row,
 * with tile 1 two columns wide and two rows high and tiles 2 and 3 stacked at its right; the
 * traffic news row holds one tile across the row; every other row holds three tiles side by
 * side (the row layouts dashboard_row_header, dashboard_row_traffic and dashboard_row). Each slot
 * (ids tile1/tile2/tile3) holds a tileContent frame, with the view made by {@link #getItemView},
 * and a selectedBGView shown while its tile is dragged.
 */
public abstract class DrapDropListAdapter<T extends TileItem> extends BaseAdapter {

    private static final int TILES_PER_ROW = 3;

    private static final int ROW_HEADER = 0;
    private static final int ROW_TRAFFIC = 1;
    private static final int ROW_TILES = 2;

    private static final int[] SLOT_IDS = {
            R.id.tile1, R.id.tile2, R.id.tile3};

    private final Context context;
    private final DrapDropListView<T> listView;
    private final List<T> items;
    private final int columns;

    /**
     * Hands the list to the list view through setDrapList before the adapter serves any row.
     */
    public DrapDropListAdapter(Context context, DrapDropListView<T> listView, List<T> list, int columns) {
        this.context = context;
        this.listView = listView;
        this.items = list;
        this.columns = columns;
        listView.setDrapList(list);
    }

    /**
     * Makes the view of the tile at tileIndex in the flat list. convertView is the view this slot
     * showed before, or null.
     */
    protected abstract View getItemView(int tileIndex, T item, View convertView, ViewGroup parent);

    public Context getContext() {
        return context;
    }

    public DrapDropListView<T> getListView() {
        return listView;
    }

    public int getTileCount() {
        return items.size();
    }

    /**
     * Index in the flat list of a row's first tile: row * 3, less 2 after the traffic row.
     */
    private int getRowOffset(int row) {
        // Example with traffic row 2: rows 0 and 1 hold tiles 0 to 5 and the traffic row holds
        // only tile 6, so row 3 starts at 9 - 2 = 7. With no traffic row (-1), row 3 starts at 9.
        int trafficRow = listView.getTrafficNewsTileRowIndex();
        int offset = row * TILES_PER_ROW;
        if (trafficRow != -1 && row > trafficRow) {
            offset = offset - 2;
        }
        return offset;
    }

    @Override
    public int getCount() {
        // Rows before the traffic row hold three tiles each, the traffic row holds one, and the
        // rest hold three again, rounded up. Example: 10 tiles with traffic row 2 give rest = 10 -
        // 6 - 1 = 3, so 2 + 1 + 1 = 4 rows. When there is no traffic row, or the list does not
        // reach it, this is plain ceiling division: 7 tiles give 3 rows and an empty list gives 0.
        int tileCount = items.size();
        int trafficRow = listView.getTrafficNewsTileRowIndex();
        if (trafficRow != -1 && tileCount > trafficRow * TILES_PER_ROW) {
            int rest = tileCount - trafficRow * TILES_PER_ROW - 1;
            return trafficRow + 1 + (rest + TILES_PER_ROW - 1) / TILES_PER_ROW;
        }
        return (tileCount + TILES_PER_ROW - 1) / TILES_PER_ROW;
    }

    @Override
    public Object getItem(int row) {
        // A row stands for its first tile.
        return items.get(getRowOffset(row));
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int row) {
        // Row 0 is always the header, even when the traffic row index is 0.
        if (row == 0) {
            return ROW_HEADER;
        } else if (row == listView.getTrafficNewsTileRowIndex()) {
            return ROW_TRAFFIC;
        }
        return ROW_TILES;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        int type = getItemViewType(row);
        // ListView recycles rows per view type, so a reused convertView already has the layout for
        // this type.
        if (convertView == null) {
            convertView = createRowView(type, parent);
        }

        int offset = getRowOffset(row);
        int slotCount = (type == ROW_TRAFFIC) ? 1 : TILES_PER_ROW;
        for (int slot = 0; slot < slotCount; slot++) {
            int tileIndex = offset + slot;
            View slotView = convertView.findViewById(SLOT_IDS[slot]);
            ViewGroup content = slotView.findViewById(R.id.tileContent);
            // Reset first, because a recycled row may still carry the selected background or an
            // altered alpha from the tile it showed before.
            slotView.findViewById(R.id.selectedBGView).setVisibility(View.GONE);
            content.setAlpha(1.0f);
            View oldView = (content.getChildCount() > 0) ? content.getChildAt(0) : null;

            // Past the end of the list the slot is INVISIBLE rather than GONE, so the row's other
            // slots keep their widths.
            if (tileIndex >= items.size()) {
                slotView.setVisibility(View.INVISIBLE);
                continue;
            }
            slotView.setVisibility(View.VISIBLE);
            T item = items.get(tileIndex);
            if (item.isEmpty()) {
                // An empty slot keeps its place in the row, so a tile can be dropped on it.
                if (oldView != null) {
                    oldView.setVisibility(View.INVISIBLE);
                }
                continue;
            }
            View itemView = getItemView(tileIndex, item, oldView, content);
            // Only a new view replaces the frame's child; a reused oldView stays in place.
            if (itemView != oldView) {
                content.removeAllViews();
                content.addView(itemView);
            }
            itemView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private View createRowView(int type, ViewGroup parent) {
        int layout = (type == ROW_HEADER) ? R.layout.dashboard_row_header
                : (type == ROW_TRAFFIC) ? R.layout.dashboard_row_traffic : R.layout.dashboard_row;
        ViewGroup row = (ViewGroup) LayoutInflater.from(context).inflate(layout, parent, false);
        // Focusable tile content (the head news pager) would otherwise stop the list's item clicks.
        row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return row;
    }
}
