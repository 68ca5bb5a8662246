/*
 * Adds a header flag and header text to Tile. The constructor forwards every other argument to
 * Tile unchanged and stores the two extras, so the false default of isHeader is always
 * overwritten.
 */
package rthk.news.model;

import java.util.List;

public class SimpleTile extends Tile {
    boolean isHeader = false;
    String header;

    public SimpleTile(String cat_id, String name, String type, boolean isHeader, String header, String radio_api_ios, String radio_api_android, String live_prog_api, String schedule_api, String is_enable, String on_air, List<TileData> data) {
        super(cat_id, name, type, radio_api_ios, radio_api_android, live_prog_api, schedule_api, is_enable, on_air, data);
        this.isHeader=isHeader;
        this.header = header;
    }


    public String getHeader() {
        return header;
    }

    public boolean isHeader() {
        return isHeader;
    }


}
