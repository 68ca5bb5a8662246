/*
 * Value type for a tile slot: two flags fixed at construction and read through isEmpty and isLast,
 * plus a traffic check that subclasses can override.
 */
package com.calvidor.drapdroplistview;

/**
 * One slot of a {@link DrapDropListView}: an empty slot (placeholder), the always-last add tile,
 * or, through a subclass, a tile with content.
 */
public class TileItem {

    private boolean empty;
    private boolean last;

    /**
     * A content tile, which is neither empty nor last.
     */
    public TileItem() {
        this(false, false);
    }

    public TileItem(boolean isEmpty, boolean isLast) {
        this.empty = isEmpty;
        this.last = isLast;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isLast() {
        return last;
    }

    /**
     * A traffic tile takes a row of its own.
     */
    protected boolean isTrafficTile() {
        return false;
    }
}
