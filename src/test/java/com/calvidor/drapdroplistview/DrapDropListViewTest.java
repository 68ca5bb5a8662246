/*
 * Robolectric test of the dashboard's drag-and-drop list. It seeds the saved tile order and the
 * traffic tile's position in SharedPreferences, then starts the app and checks the rows that
 * result. It drags tiles with the statically imported DashboardHost helpers and checks the saved
 * layout after each drag. Last, it starts the app again and checks that the same layout comes
 * back. In savedLayout, an empty entry between commas marks an empty slot.
 */
package com.calvidor.drapdroplistview;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import rthk.news.AppHost;
import rthk.news.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rthk.news.controller.dashboard.DashboardHost.*;

/**
 * The dashboard's rows: three tiles a row, the head news row first, the traffic tile on a row of
 * its own (padded to start one), empty slots kept as drop targets, and the traffic row moved as a
 * whole; the layout that drags leave stays after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class DrapDropListViewTest {

    /**
     * Closes every started activity, so the next test starts from a fresh app.
     */
    @After
    public void tearDown() {
        AppHost.closeAll();
    }

    @Test
    public void trafficRowIsPaddedEmptySlotsTakeDropsAndTheTrafficRowMovesWhole() {
        // The traffic slot saved by index (as AddTileActivity saves it), after 大中華.
        prefs().edit().putString("dashboard_tile_zh", "[{\"cat_id\":\"n2005\",\"name\":\"\"},{\"cat_id\":\"n2001\",\"name\":\"\"},"
                + "{\"cat_id\":\"n3\",\"name\":\"\"},{\"cat_id\":\"n2\",\"name\":\"\"},{\"cat_id\":\"n2002\",\"name\":\"\"},"
                + "{\"cat_id\":\"n4\",\"name\":\"\"},{\"cat_id\":\"p84\",\"name\":\"\"},{\"cat_id\":\"n5\",\"name\":\"\"}]")
                .putString("traffic_tile_zh", "{\"cat_id\":\"n2002\",\"row\":4,\"useIndex\":true}").commit();
        // startApp, slot, drag, center, prefs and savedLayout all come from the static import of
        // DashboardHost.
        Activity main = startApp("zh", "normal");
        DrapDropListView<?> list = main.findViewById(R.id.drapDropListView);

        // [head news, weather, 本地] [大中華, _, _] [traffic] [國際, 晨光新聞廊, 財經] [add]
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(2, list.getTrafficNewsTileRowIndex());
        // The index counts slots: rows 0 and 1 hold six slots (0 to 5), so the traffic tile on row
        // 2 is slot 6.
        assertEquals(6, list.getTrafficNewsTileIndex());
        // The traffic row holds one tile only, so it has no second slot.
        assertNull(slot(main, 2, R.id.tile2));
        View emptySlot = slot(main, 1, R.id.tile2);
        assertEquals(View.VISIBLE, emptySlot.getVisibility());
        // An empty slot stays visible at a filled tile's height, so it can take a drop.
        assertEquals(slot(main, 1, R.id.tile1).getHeight(), emptySlot.getHeight());

        // 國際 onto the empty slot after 大中華, then the traffic row down below the next one.
        drag(main, slot(main, 3, R.id.tile1), center(emptySlot));
        // The tile from slot 7 moves to slot 4, the empty slot after 大中華, and leaves slot 7 empty;
        // n2002 keeps slot 6.
        assertEquals("[n2005,n2001,n3,n2,n4,,n2002,,p84,n5]", savedLayout("zh"));
        // Dropping the traffic tile onto row 3's second slot moves the whole traffic row below
        // that row. The row shifts up to slots 6 to 8, and n2002 goes to the end at slot 9.
        drag(main, slot(main, 2, R.id.tile1), center(slot(main, 3, R.id.tile2)));
        assertEquals("[n2005,n2001,n3,n2,n4,,,p84,n5,n2002]", savedLayout("zh"));
        // The position is now saved as row 3 with useIndex false, unlike the seeded entry, which
        // had useIndex true.
        assertEquals("{\"cat_id\":\"n2002\",\"row\":3,\"useIndex\":false}", prefs().getString("traffic_tile_zh", ""));

        AppHost.closeAll();
        // A fresh start must rebuild the same rows from the saved preferences alone.
        main = startApp("zh", "normal");
        list = main.findViewById(R.id.drapDropListView);
        // After the restart, the traffic tile is again on row 3 and alone on that row.
        assertEquals(3, list.getTrafficNewsTileRowIndex());
        assertNull(slot(main, 3, R.id.tile2));
        List<String> shown = AppHost.texts(main);
        // The order of the visible texts shows that the moved tile and the traffic tile appear in
        // the order the drags left.
        assertTrue(shown.toString(), shown.indexOf("大中華") < shown.indexOf("國際") && shown.indexOf("國際") < shown.indexOf("財經")
                && shown.indexOf("財經") < shown.indexOf("交通消息"));
    }
}
