package rthk.news.model.traffic;

import java.util.List;

import rthk.news.model.Tile;
import rthk.news.model.TileData;

/**
 * A {@link Tile} for traffic news that also carries a time.
 */

public class TrafficTile extends Tile {
    /**
     * Empty strings fill the six Tile arguments between subtitle and data; time is stored
     * unparsed.
     */
    public TrafficTile(String id, String title, String subtitle, List<TileData> data, String time) {
        super(id, title, subtitle, "", "", "", "", "", "", data);
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    @Override
    protected boolean isTrafficTile() {
        return true;
    }

    private String time;
}
