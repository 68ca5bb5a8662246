package com.calvidor.drapdroplistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rows of the tile list: three tiles a row, the traffic tile alone on its row (padded to start
 * one), the header row first, empty slots kept in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DrapDropListAdapterTest {

    private static class Named extends TileItem {
        final String name;
        final boolean traffic;

        Named(String name, boolean traffic) {
            this.name = name;
            this.traffic = traffic;
        }

        @Override
        protected boolean isTrafficTile() {
            return traffic;
        }
    }

    private Activity activity;
    private DrapDropListView<TileItem> listView;
    private List<TileItem> tiles;
    private DrapDropListAdapter<TileItem> adapter;
    private final List<Integer> boundIndexes = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new DrapDropListView<>(activity);
        tiles = new ArrayList<>();
        adapter = new DrapDropListAdapter<TileItem>(activity, listView, tiles, 3) {
            @Override
            protected View getItemView(int tileIndex, TileItem item, View convertView, ViewGroup parent) {
                boundIndexes.add(tileIndex);
                TextView view = (convertView != null) ? (TextView) convertView : new TextView(getContext());
                view.setText(item.isLast() ? "last" : ((Named) item).name);
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    private static String textIn(View row, int slotId) {
        ViewGroup content = (ViewGroup) row.findViewById(slotId).findViewById(TileResourceIds.tileContent);
        return content.getChildCount() == 0 ? null : ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void rowsHoldThreeTilesAndTheTrafficTileARowOfItsOwn() {
        for (int i = 0; i < 5; i++) {
            tiles.add(new Named("t" + i, false));
        }
        tiles.add(4, new Named("traffic", true));
        tiles.add(new TileItem(false, true));
        // t0 t1 t2 | t3 traffic ... -> the traffic tile is padded to start row 2
        listView.alignTrafficNewsRow(tiles);

        assertEquals(2, listView.getTrafficNewsTileRowIndex());
        assertEquals(6, listView.getTrafficNewsTileIndex());
        // rows: [t0 t1 t2] [t3 _ _] [traffic] [t4 last]
        assertEquals(4, adapter.getCount());
        assertEquals(adapter.getItemViewType(1), adapter.getItemViewType(3));

        View header = adapter.getView(0, null, listView);
        assertEquals("t0", textIn(header, TileResourceIds.tile1));
        assertEquals("t2", textIn(header, TileResourceIds.tile3));

        View second = adapter.getView(1, null, listView);
        assertEquals("t3", textIn(second, TileResourceIds.tile1));
        assertNull(textIn(second, TileResourceIds.tile2));
        assertEquals(View.VISIBLE, second.findViewById(TileResourceIds.tile2).getVisibility());

        View traffic = adapter.getView(2, null, listView);
        assertEquals("traffic", textIn(traffic, TileResourceIds.tile1));
        assertNull(traffic.findViewById(TileResourceIds.tile2));

        View last = adapter.getView(3, null, listView);
        assertEquals(View.VISIBLE, last.findViewById(TileResourceIds.tile2).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(TileResourceIds.tile3).getVisibility());
        assertEquals(Integer.valueOf(8), boundIndexes.get(boundIndexes.size() - 1));
    }
}
