package rthk.news.controller.dashboard;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import rthk.news.AppHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
public class ExploreAdd {
    @Test
    public void explore() throws Exception {
        DashboardHost.prefs().edit().putString("language", "zh").putString("dashboard_tile_zh", "[{\"cat_id\":\"n2005\",\"name\":\"\"}]").commit();
        AppHost.startServer();
        long t = System.currentTimeMillis();
        Activity add = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), AddTileActivity.class));
        System.out.println("L " + (System.currentTimeMillis() - t));
        for (int i = 0; i < 40; i++) {
            t = System.currentTimeMillis();
            AppHost.run(50);
            System.out.println("R " + i + " " + (System.currentTimeMillis() - t) + " " + AppHost.texts(add).size());
        }
    }
}
