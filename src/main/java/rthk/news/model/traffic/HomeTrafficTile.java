/*
 * Stores a category id, a row number and a useIndex flag given to the constructor; no method
 * changes them afterwards, and toString prints all three.
 */
package rthk.news.model.traffic;

/**
 * Class for constructing a home traffic tile.
 */

public class HomeTrafficTile {
    /**
     * No checks are made, so a null cat_id or a negative row is stored as given.
     */
    public HomeTrafficTile(String cat_id, int row, boolean useIndex) {
        this.cat_id = cat_id;
        this.row = row;
        this.useIndex = useIndex;
    }

    public String getCat_id() {
        return cat_id;
    }

    public int getRow() {
        return row;
    }

    public boolean isUseIndex() {
        return useIndex;
    }

    @Override
    public String toString() {
        return "HomeTrafficTile{" +
                "cat_id='" + cat_id + '\'' +
                ", row=" + row +
                ", useIndex=" + useIndex +
                '}';
    }

    private String cat_id;
    private int row;
    private boolean useIndex;
}
