/*
 * Holds the default dashboard tile categories as a list that only its getter exposes; nothing in
 * this class ever assigns it.
 */
package rthk.news.model;

import java.util.List;

/**
 * The default set of dashboard tiles: the categories in their order.
 */
public class DefaultTile {
    private List<Collections> collections;

    public List<Collections> getCollections() {
        return collections;
    }
}
