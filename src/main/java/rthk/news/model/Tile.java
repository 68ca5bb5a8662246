/*
 * Describes one tile, extending TileItem, with a category id, name, type, several API strings,
 * enable and on-air values held as text, and a list of TileData entries. The first entry of that
 * list supplies the tile's square thumbnail for both reading and writing. The category id picks
 * the tile's home icon.
 */
package rthk.news.model;

import com.calvidor.drapdroplistview.TileItem;

import java.util.List;

import rthk.news.R;

public class Tile extends TileItem {
    private String cat_id;
    private String name;
    private String type;
    private String radio_api_ios;
    private String radio_api_android;
    private String live_prog_api;
    private String schedule_api;
    private String is_enable;
    private String on_air;
    /**
     * Stored as passed and not copied, so changes made through setThumbnail_sqr are seen by anyone
     * else holding the same list.
     */
    private List<TileData> data;


    public Tile(String cat_id, String name, String type, String radio_api_ios, String radio_api_android, String live_prog_api, String schedule_api, String is_enable, String on_air, List<TileData> data) {
        this.cat_id = cat_id;
        this.name = name;
        this.type = type;
        this.radio_api_ios = radio_api_ios;
        this.radio_api_android = radio_api_android;
        this.live_prog_api = live_prog_api;
        this.schedule_api = schedule_api;
        this.is_enable = is_enable;
        this.on_air = on_air;
        this.data = data;
    }

    public String getCat_id() {
        return cat_id;
    }

    public List<TileData> getData() {
        return data;
    }

    /**
     * Maps pairs of category ids to one drawable; for example, both n3 and n8 give ic_home_local.
     * Any other id yields -1, which is not a valid resource id, and a null id makes the string
     * switch throw NullPointerException.
     */
    public int getDrawableIdByCatId() {
        switch (getCat_id()) {
            case "n1004":
            case "n2004":
                return R.drawable.ic_home_all;
            case "n3":
            case "n8":
                return R.drawable.ic_home_local;
            case "n2":
            case "n9":
                return R.drawable.ic_home_china;
            case "n4":
            case "n10":
                return R.drawable.ic_earth;
            case "n5":
            case "n12":
                return R.drawable.ic_home_financial;
            case "n6":
            case "n11":
                return R.drawable.ic_home_sports;
            case "n1003":
            case "n2003":
                return R.drawable.ic_home_video;
            case "n1002":
            case "n2002":
                return R.drawable.ic_home_traffic;
            case "n1001":
            case "n2001":
                return R.drawable.ic_home_weather;
        }
        return -1;
    }

    public String getIs_enable() {
        return is_enable;
    }

    public String getLive_prog_api() {
        return live_prog_api;
    }

    public String getName() {
        return name;
    }

    public String getOn_air() {
        return on_air;
    }

    public String getRadio_api_android() {
        return radio_api_android;
    }

    public String getRadio_api_ios() {
        return radio_api_ios;
    }

    public String getSchedule_api() {
        return schedule_api;
    }

    /**
     * Returns the first entry's thumbnail. A null or empty list makes get throw, and that
     * exception is caught and turned into an empty string.
     */
    public String getThumbnail_sqr() {
        try {
            return data.get(0).getThumbnail_sqr();
        } catch (Exception e) {
            return "";
        }
    }

    public String getType() {
        return type;
    }

    /**
     * Writes into the first entry only. With a null or empty list the exception is swallowed and
     * nothing changes.
     */
    public void setThumbnail_sqr(String thumbnail_sqr) {
        try {
            data.get(0).setThumbnail_sqr(thumbnail_sqr);
        } catch (Exception ignore) {
        }
    }

    /**
     * data is printed through each TileData's own toString.
     */
    @Override
    public String toString() {
        return "Tile{" +
                "cat_id='" + cat_id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", radio_api_ios='" + radio_api_ios + '\'' +
                ", radio_api_android='" + radio_api_android + '\'' +
                ", live_prog_api='" + live_prog_api + '\'' +
                ", schedule_api='" + schedule_api + '\'' +
                ", is_enable='" + is_enable + '\'' +
                ", on_air='" + on_air + '\'' +
                ", data=" + data +
                '}';
    }
}
