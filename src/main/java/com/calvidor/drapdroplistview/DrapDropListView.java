/*
 * Shows a flat list of tiles as rows of three in a ListView and lets the user rearrange them by
 * long-press drag. A long press snapshots the touched tile into a bitmap drawn over the rows, and
 * each move shifts it and marks the tile or row it would swap with. Letting go over a tile swaps
 * the two list entries, over the bin removes the tile, and elsewhere cancels. One traffic news
 * tile sits alone in its row, so every row-to-index conversion shifts the rows below it. Touch
 * handling, the list listeners and dispatchDraw share the drag fields, and the list must be set
 * through setDrapList before any click or drag.
 */
package com.calvidor.drapdroplistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import rthk.news.R;

/**
 * Generic over the tile type so the flat list keeps T through the casts in alignTrafficNewsRow,
 * takeHoverItem and swapHoverTiles. Row r normally covers flat indexes 3r to 3r+2. The traffic
 * news row covers one index, so each later row starts two earlier, at 3r-2.
 */
public class DrapDropListView<T extends TileItem> extends ListView {

    /**
     * Used for every row-to-index conversion and for the padding done in alignTrafficNewsRow.
     */
    private static final int TILE_COUNT_PER_ROW = 3;

    /**
     * Set by showRubbishBin during the long press that starts a drag, so it is in place before the
     * first move tests the finger against it.
     */
    private Rect rubbishBinRect;
    /**
     * Translucent snapshot of the dragged tile. dispatchDraw paints it over the rows while it is
     * non-null, and it is cleared once the drop finishes or is abandoned.
     */
    private BitmapDrawable dragDrawable;

    private BitmapDrawable rubbishBinDrawable;

    /**
     * Where the tile sat when the drag began, in list coordinates. Each move puts dragRect at this
     * corner plus the finger's offset from touch-down.
     */
    private Rect dragStartRect;
    /**
     * Current bounds of dragDrawable, moved by onTouchEvent and then by the settle animation.
     */
    private Rect dragRect;
    /**
     * Home position of the dragged tile. autoScrollIfNeeded moves its top to follow the tile's row
     * as the list scrolls, so a drop with no target settles back onto the row.
     */
    private Rect originRect;

    /**
     * Destination of the settle animation: the hovered tile or row, the centre of the bin, or
     * originRect when there is no target.
     */
    private Rect targetRect;

    /**
     * Receives flat tile indexes from itemClickListener, not adapter row positions.
     */
    private OnTileItemClickListener tileItemClickListener;
    public interface OnTileItemClickListener {
        public abstract void onTileItemClick(int position);
    }

    /**
     * Called at the end of every finishDrag call.
     */
    private OnDragDropCompletedListener dragDropListener;
    public interface OnDragDropCompletedListener {
        public abstract void onDragDropCompleted();
    }

    /**
     * Gets the tile removed by takeHoverItem, after the adapter has already been notified.
     */
    private OnTileRemoveListener tileRemoveListener;
    public interface OnTileRemoveListener {
        public abstract void onTileRemove(TileItem tile);
    }

    public interface OnScrollChangeListener {
    }

    private View hoverView;

    /**
     * Row holding the traffic news tile, or -1 when there is none. Rows after it use the offset
     * shifted back by two.
     */
    private int trafficNewsTileRowIndex = -1;
    /**
     * Flat index of the traffic news tile, or -1. removeEmptyRow and swapHoverTiles keep it in
     * step with the row index.
     */
    private int trafficNewsTileIndex = -1;

    /**
     * Tiles read three per row. setDrapList replaces it with the caller's own list, and drops
     * change that list in place.
     */
    private List<T> tiles = new ArrayList<T>();

    /**
     * A single instance reused as filler. alignTrafficNewsRow inserts it before the traffic tile,
     * and takeHoverItem puts it where a removed tile was so later indexes keep their place.
     */
    private TileItem trafficNewsPlaceholder = new TileItem(true, false);

    /**
     * Pixels moved per auto-scroll call, computed in init.
     */
    private int scrollStep = 0;

    /**
     * Finger point at ACTION_DOWN in list coordinates. The click and long-press handlers find the
     * row and tile from this point.
     */
    private int touchDownY = -1;
    private int touchDownX = -1;
    /**
     * Latest finger point during a move. updateTileAlphas uses it to find the hovered row and
     * tile.
     */
    private int currentY = -1;
    private int currentX = -1;
    private int offsetY = 0;
    private int offsetX = 0;


    /**
     * Pointer that began the gesture. While it is -1, moves are ignored until the next
     * ACTION_DOWN.
     */
    private int activePointerId = -1;

    /**
     * Set while a long press is handled and through the drag. A further long press is ignored
     * while this or dragging is set.
     */
    private boolean longPressActive = false;

    /**
     * dragging spans from a successful long press to finishDrag. settling spans the drop
     * animation, during which onTouchEvent swallows every event.
     */
    private boolean dragging = false;
    private boolean settling = false;

    public boolean isDragging() {
        return dragging;
    }
    public boolean isLongPressing() {
        return longPressActive;
    }

    /**
     * True when the last autoScrollIfNeeded call issued a scroll. The scroll listener reads it to
     * keep scrolling once the list comes to rest.
     */
    private boolean autoScrolling = false;

    /**
     * Bin opacity from 0 to 255. It is raised by the fade-in timer and applied in dispatchDraw.
     */
    private int rubbishBinAlpha = 255;

    /**
     * Row the drag started in. Compared with dragStartTrafficRow to tell a traffic tile drag from
     * a normal one.
     */
    private int dragFromPosition = -1;
    /**
     * Flat index of the dragged tile.
     */
    private int dragPosition = -1;
    /**
     * Row 0. Here tile1 can be neither clicked nor dragged, and tiles 2 and 3 are hit-tested with
     * the shifted checks.
     */
    private int headerRowPosition = 0;
    /**
     * Traffic row as it was when the drag began. updateTileAlphas maps rows with this copy so the
     * mapping holds still for the whole drag.
     */
    private int dragStartTrafficRow = -1;
    /**
     * Flat index the drop would swap with, or -1. For a traffic tile drag it is the first index of
     * the target row.
     */
    private int swapIndex = -1;
    /**
     * Target row of a traffic tile drag, or -1. swapHoverTiles stores it as the new traffic row.
     */
    private int swapRow = -1;
    /**
     * Set while the finger is inside rubbishBinRect, so that a drop removes the tile instead of
     * swapping it.
     */
    private boolean overRubbishBin = false;

    private int scrollOffset = 0;

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        // Maps the tapped point to a flat tile index and passes it to tileItemClickListener. A row
        // view's tag, when set, must be an Integer from 1 to 3 naming a tile; it counts as a match
        // alongside the hit tests. The callback can receive -1 when no tile region matched in a
        // normal row or among the header's tile2 and tile3.
        @Override
        public void onItemClick(
                final AdapterView<?> parent,
                final View view,
                final int position,
                final long id) {

            int tileIndex = -1;

            // Subtracting the first visible position turns the adapter position into the index
            // among the child views on screen.
            final View child =
                    getChildAt(position - getFirstVisiblePosition());

            // Without a traffic row, row 2 starts at index 6. With the traffic row at 1, row 2
            // starts at 6 - 2 = 4, because row 1 used only index 3.
            int offset = position * TILE_COUNT_PER_ROW;

            // rows after the traffic news row hold one tile instead of three
            if (trafficNewsTileRowIndex != -1 && position > trafficNewsTileRowIndex) {
                offset = offset - 2;
            }

            int tile1Position = offset;
            int tile2Position = offset + 1;
            int tile3Position = offset + 2;

            int itemX = touchDownX;
            // y becomes relative to the row so it can be tested against the tiles' hit rects; x
            // stays in list coordinates.
            int itemY = touchDownY - child.getTop();

            int tileId = 0;

            if (view.getTag() != null) {
                tileId = ((Integer) view.getTag()).intValue();
            }


            // A tap on the header's tile1 is consumed without calling the listener. If both later
            // checks match, tile3 wins because it is tested last.
            if (position == headerRowPosition) {
                if (hitsTile1(child, itemX, itemY) ||
                        tileId == 1) {
                    return;
                }
                if (hitsTile2Shifted(child, itemX, itemY) ||
                        tileId == 2) {
                    tileIndex = tile2Position;
                }
                if (hitsTile3Shifted(child, itemX, itemY) ||
                        tileId == 3) {
                    tileIndex = tile3Position;
                }
            }

            else if (position != trafficNewsTileRowIndex) {
                // Later matches overwrite tileIndex, so tile 3 wins over tile 2, and tile 2 over
                // tile 1.
                if (hitsTile1Bounds(child, itemX, itemY) ||
                        tileId == 1) {
                    tileIndex = tile1Position;
                }

                if (hitsTile2Bounds(child, itemX, itemY) ||
                        tileId == 2) {
                    tileIndex = tile2Position;
                }

                if (hitsTile3Bounds(child, itemX, itemY) ||
                        tileId == 3) {
                    tileIndex = tile3Position;
                }
            }

            else {
                // The traffic row has one tile, so its first index is the answer.
                tileIndex = tile1Position;
            }

            if (tileItemClickListener != null) {
                tileItemClickListener.onTileItemClick(tileIndex);
            }
        }
    };

    private OnTileChangeListener tileChangeCallback = new OnTileChangeListener() {

        // Removes empty entries sitting just before the final entry, one at a time, and leaves the
        // final entry at the end. For example, [A, B, e, e, L] loses index 3 and then index 2 to
        // give [A, B, L]. It needs at least one non-empty entry before the final one, or get(size
        // - 2) runs out of range.
        private boolean removeTrailingEmptyRows() {

            boolean rowRemoved = false;

            while (tiles.get(tiles.size() - 2).isEmpty()) {

                tiles.remove(tiles.size() - 2);

                rowRemoved = true;
            }

            return rowRemoved;
        }

        // Removes the three entries of the given row when all are empty and the row isn't the
        // traffic row. Returns whether it removed them.
        private boolean removeEmptyRow(int row) {

            boolean rowRemoved = false;

            // Same row-to-index mapping as the click handler, read through the traffic row
            // getters.
            int offset = row * TILE_COUNT_PER_ROW;

            if (getTrafficNewsTileRowIndex() != -1 &&
                    row > getTrafficNewsTileRowIndex()) {
                offset = offset - 2;
            }

            int tile1Position = offset;
            int tile2Position = offset + 1;
            int tile3Position = offset + 2;

            // The traffic row is excluded before any lookup, since its offset+1 and offset+2
            // belong to the next row.
            if (row != getTrafficNewsTileRowIndex() &&
                    tiles.get(tile1Position).isEmpty() &&
                    tiles.get(tile2Position).isEmpty() &&
                    tiles.get(tile3Position).isEmpty()) {

                // Removing the highest index first keeps the two lower indexes pointing at the
                // same entries.
                tiles.remove(tile3Position);
                tiles.remove(tile2Position);
                tiles.remove(tile1Position);

                rowRemoved = true;

                // Removing a row above the traffic row moves the traffic tile up one row and three
                // indexes. For example, row 3 at index 9 becomes row 2 at index 6.
                if (getTrafficNewsTileRowIndex() != -1 &&
                        row < getTrafficNewsTileRowIndex()) {

                    setTrafficNewsTileRowIndex(getTrafficNewsTileRowIndex() - 1);

                    setTrafficNewsTileIndex(getTrafficNewsTileIndex() - TILE_COUNT_PER_ROW);

                }
            }

            return rowRemoved;
        }

        // Called from swapHoverTiles after a traffic row move. There only the tail of the list is
        // tidied.
        @Override
        public void onTileRowsTrimmed(int tileIndex, int row) {

            removeTrailingEmptyRows();
        }

        // Called from takeHoverItem with the source row, which now holds a placeholder and may be
        // all empty.
        @Override
        public void onTileDragged(int tileIndex, int row) {

            removeEmptyRow(row);

            removeTrailingEmptyRows();
        }

        // Called after a normal swap. The source row may now hold an empty tile taken from the
        // target.
        @Override
        public void onTileSwapped(int tileIndex, int row) {

            removeEmptyRow(row);

            removeTrailingEmptyRows();
        }
    };

    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

        // Starts a drag when the touched tile can move. It picks the tile under the touch-down
        // point, snapshots it, hides the list's final tile if that is on screen, highlights the
        // tile, shows the bin and sets dragging. Returns true on every path, so the long press is
        // consumed even when no drag starts.
        @Override
        public boolean onItemLongClick(
                final AdapterView<?> parent,
                final View view, 
                final int position, 
                final long id) {

            // The row is found from the recorded touch-down point rather than from position.
            // touchedRow keeps the adapter position while activePosition becomes the child
            // index.
            int activePosition =
                    pointToPosition(touchDownX, touchDownY);

            int touchedRow = activePosition;

            activePosition -= getFirstVisiblePosition();

            // Ignored while a drag runs or a long press is already being handled.
            if (!dragging && !longPressActive) {

                longPressActive = true;

                overRubbishBin = false;

                View child =
                        getChildAt(activePosition);

                // Same row-to-index mapping as the click handler, based on the touched row.
                int offset = touchedRow * TILE_COUNT_PER_ROW;

                if (trafficNewsTileRowIndex != -1 &&
                        touchedRow > trafficNewsTileRowIndex) {
                    offset = offset - 2;
                }

                int tile1Position = offset;
                int tile2Position = offset + 1;
                int tile3Position = offset + 2;

                int tileIndex = -1;

                int itemX = touchDownX;
                int itemY = touchDownY - child.getTop();

                // Defaults to the whole row. If no tile matches, tileIndex stays -1 and the long
                // press is abandoned below.
                hoverView = child;

                dragStartRect = new Rect();

                // In the header, tile1 is refused at once. Tile2 and tile3 use the shifted hit
                // tests and the window rects, which take their left from the tile's parent.
                if (touchedRow == headerRowPosition) {

                    if (hitsTile1(child, itemX, itemY)) {
                        longPressActive = false;
                        return true;
                    }

                    if (hitsTile2Shifted(child, itemX, itemY)) {

                        tileIndex = tile2Position;

                        hoverView = child.findViewById(R.id.tile2);
                        dragStartRect = getTile2WindowRect(child);
                    }

                    if (hitsTile3Shifted(child, itemX, itemY)) {

                        tileIndex = tile3Position;

                        hoverView = child.findViewById(R.id.tile3);
                        dragStartRect = getTile3WindowRect(child);
                    }
                }

                else if (touchedRow == trafficNewsTileRowIndex) {
                    // The traffic row's single tile is always taken. Dragging it later moves whole
                    // rows.
                    tileIndex = tile1Position;

                    hoverView = child.findViewById(R.id.tile1);
                    dragStartRect = getTile1Rect(child);
                }

                else {
                    // Later matches overwrite earlier ones, so tile3 wins over tile2 and tile2
                    // over tile1.
                    if (hitsTile1Bounds(child, itemX, itemY)) {
                        tileIndex = tile1Position;

                        hoverView = child.findViewById(R.id.tile1);
                        dragStartRect = getTile1Rect(child);
                    }

                    if (hitsTile2Bounds(child, itemX, itemY)) {
                        tileIndex = tile2Position;

                        hoverView = child.findViewById(R.id.tile2);
                        dragStartRect = getTile2Rect(child);
                    }

                    if (hitsTile3Bounds(child, itemX, itemY)) {
                        tileIndex = tile3Position;

                        hoverView = child.findViewById(R.id.tile3);
                        dragStartRect = getTile3Rect(child);
                    }
                }

                // Nothing was hit, so the press is released for the next attempt.
                if (tileIndex == -1) {
                    longPressActive = false;
                    return true;
                }

                dragPosition = tileIndex;

                // An index past the end, the final tile and empty tiles can't be dragged. The
                // state is undone so the next long press can start cleanly.
                if (dragPosition > (tiles.size() - 1) ||
                        tiles.get(dragPosition).isLast() ||
                        tiles.get(dragPosition).isEmpty()) {
                    longPressActive = false;
                    hoverView = null;
                    dragStartRect = null;
                    return true;
                }

                // Also resets dragRect, originRect and targetRect to a copy of dragStartRect.
                dragDrawable = createDragDrawable(hoverView, dragStartRect);

                swapIndex = -1;

                dragFromPosition = touchedRow;

                // Snapshotted here so the row mapping for the rest of the drag ignores later
                // changes to the traffic row.
                dragStartTrafficRow = trafficNewsTileRowIndex;

                // hide the last tile while dragging
                if (getLastVisiblePosition() ==
                        getAdapter().getCount() - 1) {

                    // The final list entry lives in the last adapter row, so it is hidden only
                    // when that row is on screen. For example, 8 tiles and no traffic row give
                    // last row 2 at offset 6, where index 7 is its tile2.
                    View lastRow = getChildAt(getChildCount() - 1);

                    int lastOffset =
                            getLastVisiblePosition() * TILE_COUNT_PER_ROW;

                    if (trafficNewsTileRowIndex != -1 &&
                            getLastVisiblePosition() > trafficNewsTileRowIndex) {
                        lastOffset =
                                getLastVisiblePosition() * TILE_COUNT_PER_ROW -
                                        2;
                    }

                    int lastTile1Position = lastOffset;
                    int lastTile2Position = lastOffset + 1;
                    int lastTile3Position = lastOffset + 2;

                    if (tiles.size() - 1 == lastTile1Position) {

                        lastRow.findViewById(R.id.tile1)
                        .setVisibility(View.INVISIBLE);
                    }
                    else if (tiles.size() - 1 == lastTile2Position) {

                        lastRow.findViewById(R.id.tile2)
                        .setVisibility(View.INVISIBLE);
                    }
                    else if (tiles.size() - 1 == lastTile3Position) {

                        lastRow.findViewById(R.id.tile3)
                        .setVisibility(View.INVISIBLE);
                    }
                }

                // The dragged tile view must contain selectedBGView, or findViewById returns null
                // and this call throws.
                hoverView.findViewById(
                        R.id.selectedBGView)
                        .setVisibility(View.VISIBLE);

                showRubbishBin();

                offsetY = 0;
                offsetX = 0;

                dragging = true;

                // Redraws so dispatchDraw paints the snapshot and the bin straight away.
                invalidate();
            }

            return true;
        }
    };

    private OnScrollListener scrollListener = new OnScrollListener() {

        // Acts only when scrolling comes to rest.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

                final int y = getChildAt(0).getTop();
                scrollOffset = y - getFirstVisiblePosition() * getChildAt(0).getHeight();
                if (getFirstVisiblePosition() > 0)
                    scrollOffset = scrollOffset - getChildAt(0).getHeight();

                // Each smooth scroll ends in the idle state, so while the snapshot stays at an
                // edge every step starts the next one. A false result ends the chain.
                if (dragging &&
                        autoScrolling) {
                    autoScrolling =
                            autoScrollIfNeeded(dragRect);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Each constructor ends with init, which installs the divider and the internal listeners.
     */
    public DrapDropListView(Context context) {
        super(context);
        init(context);
    }

    public DrapDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrapDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Pads the given list so the traffic tile begins its own row, and records its row and index.
     * Returns the same list, changed in place. If several tiles are traffic tiles, the last one
     * wins. When none is found, the list and the stored indexes are left untouched.
     */
    public List<T> alignTrafficNewsRow(List<T> fullList) {

        int trafficTileIndex = -1;

        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i).isTrafficTile()) {
                trafficTileIndex = i;
            }
        }

        if (trafficTileIndex == -1)
            return fullList;

        // A remainder of 0 means the tile already starts a row.
        int mod = trafficTileIndex % TILE_COUNT_PER_ROW;

        // pad with placeholders so the traffic tile starts its own row
        if (mod != 0) {
            // Inserting at the tile's own index pushes it right once per placeholder. Every
            // inserted entry is the same placeholder object.
            for (int i = 0; i < (TILE_COUNT_PER_ROW - mod); i++) {
                fullList.add(
                        trafficTileIndex,
                                (T) trafficNewsPlaceholder);
            }
            // With the traffic tile at 4, the remainder is 1: two placeholders move it to 6, the
            // row is 4 / 3 + 1 = 2 and the index is 4 + 3 - 1 = 6. With the tile at 5, one
            // placeholder gives row 2 and index 6.
            setTrafficNewsTileRowIndex((trafficTileIndex / TILE_COUNT_PER_ROW) + 1);

            trafficTileIndex += TILE_COUNT_PER_ROW;

            setTrafficNewsTileIndex(trafficTileIndex - mod);
        } else {
            setTrafficNewsTileRowIndex(trafficTileIndex / TILE_COUNT_PER_ROW);
            setTrafficNewsTileIndex(trafficTileIndex);
        }

        return fullList;
    }

    /**
     * Paints the bin and then the drag snapshot after the children, so both appear above the rows.
     * While settling, each frame moves the snapshot a third of the way to targetRect and requests
     * another frame until it arrives.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (rubbishBinDrawable != null) {
            rubbishBinDrawable.setAlpha(rubbishBinAlpha);
            rubbishBinDrawable.draw(canvas);
        }

        if (dragDrawable != null) {

            // animate the dropped tile towards its target
            if (settling) {
                dragDrawable.setAlpha(255);

                // On arrival, the list changes are posted to run after this draw pass instead of
                // changing the adapter while drawing. The return skips painting the snapshot in
                // this frame.
                if (dragRect.left == targetRect.left &&
                        dragRect.top == targetRect.top) {
                    settling = false;
                    post(new Runnable() {

                        @Override
                        public void run() {
                            finishDrag();
                            dragDrawable = null;
                        }
                    });
                    return;
                }

                // Integer division truncates toward zero, so the step becomes 0 within 3 px of the
                // target and the full remainder is taken instead. For example, a gap of 200 closes
                // by 66, 44, 30, 20, 13 and so on until a gap of 2 is closed in one step.
                int stepX = (dragRect.left - targetRect.left) / 3;
                if (stepX == 0)
                    stepX = dragRect.left - targetRect.left;
                int stepY = (dragRect.top - targetRect.top) / 3;
                if (stepY == 0)
                    stepY = dragRect.top - targetRect.top;

                dragRect.offsetTo(dragRect.left - stepX, dragRect.top - stepY);
                dragDrawable.setBounds(dragRect);

                invalidate();
            }

            dragDrawable.draw(canvas);
        }
    }

    /**
     * Flat index of the dragged tile, or -1 outside a drag.
     */
    public int getHoverItemIndex() {
        return dragPosition;
    }

    public int getTrafficNewsTileIndex() {
        return trafficNewsTileIndex;
    }

    public int getTrafficNewsTileRowIndex() {
        return trafficNewsTileRowIndex;
    }

    public void setTrafficNewsTileIndex(int index) {
        trafficNewsTileIndex = index;
    }

    public void setTrafficNewsTileRowIndex(int index) {
        trafficNewsTileRowIndex = index;
    }

    /**
     * Scrolls by scrollStep when rect touches the top edge with content above, or the bottom edge
     * with content below. Returns whether it scrolled. After a scroll it moves originRect's top to
     * where the dragged tile's row now sits, so a drop without a target settles on the tile's
     * current place.
     */
    public boolean autoScrollIfNeeded(final Rect rect) {

        final int dragTop = rect.top;
        final int scrollY = computeVerticalScrollOffset();
        final int height = getHeight();
        final int extent = computeVerticalScrollExtent();
        final int range = computeVerticalScrollRange();
        final int hoverViewHeight = rect.height();

        // A top at or above 0 means the snapshot has reached the list's upper edge.
        if (dragTop <= 0 && scrollY > 0) {
            smoothScrollBy(-scrollStep, 0);

            // For a drag from row 0 the tile view sits one level deeper, so its grandparent is
            // taken as the row. Header tile3 at index 2 also adds its own top within its parent.
            if (dragFromPosition != 0) {
                originRect.offsetTo(originRect.left, ((View) hoverView.getParent()).getTop());
            } else {
                if (dragPosition == 2) {
                    originRect.offsetTo(originRect.left, ((View) hoverView.getParent().getParent()).getTop() + hoverView.getTop());
                } else {
                    originRect.offsetTo(originRect.left, ((View) hoverView.getParent().getParent()).getTop());
                }
            }

            return true;
        }

        // scrollY + extent < range means there is still content below the visible part.
        if (((dragTop + hoverViewHeight) >= height) &&
                ((scrollY + extent) < range)) {
            smoothScrollBy(scrollStep, 0);

            if (dragFromPosition != 0) {
                originRect.offsetTo(originRect.left, ((View) hoverView.getParent()).getTop());
            } else {
                if (dragPosition == 2) {
                    originRect.offsetTo(originRect.left, ((View) hoverView.getParent().getParent()).getTop() + hoverView.getTop());
                } else {
                    originRect.offsetTo(originRect.left, ((View) hoverView.getParent().getParent()).getTop());
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Wraps a snapshot of v and sets up the three drag rects at the tile's starting place.
     */
    private BitmapDrawable createDragDrawable(View v, Rect rect) {
        Bitmap cacheBitmap = snapshotView(v);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), cacheBitmap);
        // An alpha of 230 out of 255 leaves the snapshot slightly see-through.
        drawable.setAlpha(230);

        dragStartRect = rect;

        // These are separate copies, because each rect moves on its own: the snapshot, its home
        // and the settle target.
        dragRect = new Rect(dragStartRect);
        originRect = new Rect(dragStartRect);

        targetRect = new Rect(dragStartRect);

        drawable.setBounds(dragRect);

        return drawable;
    }

    /**
     * Applies the drop result, with a pending swap taking precedence over the bin, then clears the
     * drag state. It runs directly from stopDrag when there is no target, or is posted from
     * dispatchDraw after the settle animation. The completion listener is called even when no drag
     * was running.
     */
    private void finishDrag() {

        if (dragging) {

            if (hoverView != null)
                hoverView.findViewById(
                        R.id.selectedBGView)
                        .setVisibility(View.GONE);

            // Dimming is cleared before the data changes so rebound rows don't keep a stale alpha.
            updateTileAlphas(true);

            if (swapIndex != -1) {

                // The adapter is notified after the list changes so the rows rebind in the new
                // order.
                swapHoverTiles();

                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }

            else if (overRubbishBin) {
                TileItem tile = takeHoverItem();

                ((BaseAdapter) getAdapter()).notifyDataSetChanged();

                if (tileRemoveListener != null) {
                    tileRemoveListener.onTileRemove(tile);
                }
            }

            // Clearing these lets the next long press start a drag.
            dragFromPosition = -1;
            dragPosition = -1;
            hoverView = null;

            dragging = false;
            longPressActive = false;

            activePointerId = -1;
        }

        if (dragDropListener != null)
            dragDropListener.onDragDropCompleted();
    }

    /**
     * Ends the gesture. With a target, the bin is hidden and settling hands the drop to the
     * animation in dispatchDraw. With none, the snapshot and bin are cleared and finishDrag runs
     * now. In both cases the final tile hidden at drag start is shown again.
     */
    private void stopDrag() {
        if (dragging) {

            if (swapIndex != -1 || overRubbishBin) {

                rubbishBinDrawable = null;

                settling = true;
            }


            else {

                dragDrawable = null;

                rubbishBinDrawable = null;

                settling = false;

                finishDrag();
            }


            // Same lookup as in the long-press handler. Any exception thrown here is ignored.
            try {

                // show the last tile again
                if (getLastVisiblePosition() ==
                        getAdapter().getCount() - 1) {

                    View lastRow = getChildAt(getChildCount() - 1);

                    int lastOffset =
                            getLastVisiblePosition() * TILE_COUNT_PER_ROW;

                    if (trafficNewsTileRowIndex != -1 &&
                            getLastVisiblePosition() > trafficNewsTileRowIndex) {
                        lastOffset =
                                getLastVisiblePosition() * TILE_COUNT_PER_ROW -
                                        2;
                    }

                    int lastTile1Position = lastOffset;
                    int lastTile2Position = lastOffset + 1;
                    int lastTile3Position = lastOffset + 2;

                    if (tiles.size() - 1 == lastTile1Position) {

                        lastRow.findViewById(R.id.tile1)
                        .setVisibility(View.VISIBLE);
                    }
                    else if (tiles.size() - 1 == lastTile2Position) {

                        lastRow.findViewById(R.id.tile2)
                        .setVisibility(View.VISIBLE);
                    }
                    else if (tiles.size() - 1 == lastTile3Position) {

                        lastRow.findViewById(R.id.tile3)
                        .setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception ex) {

            }
        }
    }

    /**
     * With reset set, restores full opacity on every visible tile. Otherwise it finds the row
     * under currentY, dims the tile or row a drop would swap with, and sets swapIndex, swapRow and
     * targetRect to match; the other rows are restored. Rows are mapped with dragStartTrafficRow.
     */
    private void updateTileAlphas(boolean reset) {

        // Loops over the visible rows only, from the first to the last visible position inclusive.
        for (int i = getFirstVisiblePosition(); i < getLastVisiblePosition() + 1; i++) {

            int offset = i * TILE_COUNT_PER_ROW;

            if (dragStartTrafficRow != -1 &&
                    i > dragStartTrafficRow) {
                offset = offset - 2;
            }

            int tile1Position = offset;
            int tile2Position = offset + 1;
            int tile3Position = offset + 2;

            View child =
                    getChildAt(i - getFirstVisiblePosition());

            if (child != null) {

                int itemX = currentX;
                int itemY = currentY - child.getTop();

                View tile1 = child.findViewById(R.id.tile1);
                View tile2 = child.findViewById(R.id.tile2);
                View tile3 = child.findViewById(R.id.tile3);

                if (reset) {

                    try {
                        // The traffic row has only tile1 to restore.
                        if( i == dragStartTrafficRow) {

                            View tile1Content = tile1.findViewById(R.id.tileContent);
                            if (tile1Content != null)
                                tile1Content.setAlpha(1.0f);
                        } else {

                            View tile1Content = tile1.findViewById(R.id.tileContent);
                            View tile2Content = tile2.findViewById(R.id.tileContent);
                            View tile3Content = tile3.findViewById(R.id.tileContent);

                            if (tile1Content != null)
                                tile1Content.setAlpha(1.0f);
                            if (tile2Content != null)
                                tile2Content.setAlpha(1.0f);
                            if (tile3Content != null)
                                tile3Content.setAlpha(1.0f);
                        }

                    } catch (Exception ex) {

                    }

                }

                else {

                    // dragging the traffic news tile swaps whole rows
                    if (dragFromPosition == dragStartTrafficRow) {

                        // The bounds are strict, so a finger exactly on a row edge matches no row
                        // and swapIndex keeps its last value.
                        if (currentY > child.getTop() &&
                                currentY < child.getBottom()) {

                            // The traffic row itself, row 0 and the last adapter row can't take
                            // the traffic tile, so the target returns home.
                            if (i == dragStartTrafficRow ||
                                    i == 0 || i == getAdapter().getCount() - 1) {

                                targetRect.offsetTo(originRect.left, originRect.top);

                                swapIndex = -1;
                                swapRow = -1;

                            } else {

                                View tile1Content = tile1.findViewById(R.id.tileContent);
                                View tile2Content = tile2.findViewById(R.id.tileContent);
                                View tile3Content = tile3.findViewById(R.id.tileContent);

                                if (tile1Content != null)
                                    tile1Content.setAlpha(0.5f);
                                if (tile2Content != null)
                                    tile2Content.setAlpha(0.5f);
                                if (tile3Content != null)
                                    tile3Content.setAlpha(0.5f);

                                // The whole row is the target: the snapshot settles at the row's
                                // top-left, and swapIndex is the row's first flat index.
                                targetRect.offsetTo(child.getLeft(), child.getTop());

                                swapIndex = offset;
                                swapRow = i;
                            }

                        }

                        else {
                            // Every other row is restored, except the traffic row, whose content
                            // belongs to the dragged tile.
                            if (i != dragStartTrafficRow) {

                                View tile1Content = tile1.findViewById(R.id.tileContent);
                                View tile2Content = tile2.findViewById(R.id.tileContent);
                                View tile3Content = tile3.findViewById(R.id.tileContent);

                                if (tile1Content != null)
                                    tile1Content.setAlpha(1.0f);
                                if (tile2Content != null)
                                    tile2Content.setAlpha(1.0f);
                                if (tile3Content != null)
                                    tile3Content.setAlpha(1.0f);
                            }
                        }

                    } else {

                        // A normal tile drag never targets a row.
                        swapRow = -1;

                        if (currentY > child.getTop() &&
                                currentY < child.getBottom()) {

                            // In the header row tile1 isn't a target, so only tile2 and tile3 are
                            // tested, at flat indexes 1 and 2.
                            if (i == 0) {
                                targetRect.offsetTo(originRect.left, originRect.top);

                                swapIndex = -1;

                                View tile2Content = tile2.findViewById(R.id.tileContent);
                                View tile3Content = tile3.findViewById(R.id.tileContent);

                                if (tile2Content != null)
                                    tile2Content.setAlpha(1.0f);
                                if (tile3Content != null)
                                    tile3Content.setAlpha(1.0f);

                                if (hitsTile2Shifted(child, currentX, itemY)) {

                                    // Hovering over its own place gives no swap.
                                    if (dragPosition == 1) {
                                        swapIndex = -1;
                                        continue;
                                    }

                                    swapIndex = offset + 1;

                                    if (tile2Content != null) {
                                        tile2Content.setAlpha(0.5f);

                                        Rect rect = getTile2WindowRect(child);
                                        targetRect.offsetTo(rect.left, rect.top);
                                    }
                                }

                                if (hitsTile3Shifted(child, currentX, itemY)) {

                                    if (dragPosition == 2) {
                                        swapIndex = -1;
                                        continue;
                                    }

                                    swapIndex = offset + 2;

                                    if (tile3Content != null) {

                                        tile3Content.setAlpha(0.5f);
                                        Rect rect = getTile3WindowRect(child);
                                        targetRect.offsetTo(rect.left, rect.top);
                                    }
                                }

                                // Skips the normal-row checks below.
                                continue;

                            }

                            else  if (i == dragStartTrafficRow) {

                                // The traffic row isn't a swap target for a normal tile.
                                targetRect.offsetTo(originRect.left, originRect.top);

                                swapIndex = -1;
                                continue;
                            }

                            View tile1Content = tile1.findViewById(R.id.tileContent);
                            View tile2Content = tile2.findViewById(R.id.tileContent);
                            View tile3Content = tile3.findViewById(R.id.tileContent);

                            if (tile1Content != null)
                                tile1Content.setAlpha(1.0f);
                            if (tile2Content != null)
                                tile2Content.setAlpha(1.0f);
                            if (tile3Content != null)
                                tile3Content.setAlpha(1.0f);

                            // These are reset before the hit tests, so a finger between tiles
                            // sends the drop home.
                            targetRect.offsetTo(originRect.left, originRect.top);
                            swapIndex = -1;


                            if (hitsTile1Bounds(child, currentX, itemY)) {

                                // A tile can't swap with itself, nor with the final entry or
                                // anything past it, which tiles.size() - 1 <= index covers. With 8
                                // tiles, hovering over index 7 or a blank index 8 gives no swap.
                                if (dragPosition == tile1Position ||
                                        tiles.size() - 1 <= tile1Position) {
                                    targetRect.offsetTo(originRect.left, originRect.top);

                                    swapIndex = -1;
                                    continue;
                                }

                                swapIndex = tile1Position;

                                if (tile1Content != null) {
                                    tile1Content.setAlpha(0.5f);

                                    Rect rect = getTile1Rect(child);
                                    targetRect.offsetTo(rect.left, rect.top);
                                }
                            }

                            if (hitsTile2Bounds(child, currentX, itemY)) {

                                if (dragPosition == tile2Position ||
                                        tiles.size() - 1 <= tile2Position) {

                                    targetRect.offsetTo(originRect.left, originRect.top);

                                    swapIndex = -1;
                                    continue;
                                }

                                swapIndex = tile2Position;

                                if (tile2Content != null) {
                                    tile2Content.setAlpha(0.5f);
                                    Rect rect = getTile2Rect(child);

                                    targetRect.offsetTo(rect.left, rect.top);
                                }
                            }

                            if (hitsTile3Bounds(child, currentX, itemY)) {

                                if (dragPosition == tile3Position ||
                                        tiles.size() - 1 <= tile3Position) {

                                    targetRect.offsetTo(originRect.left, originRect.top);

                                    swapIndex = -1;
                                    continue;
                                }

                                swapIndex = tile3Position;

                                if (tile3Content != null) {

                                    tile3Content.setAlpha(0.5f);
                                    Rect rect = getTile3Rect(child);
                                    targetRect.offsetTo(rect.left, rect.top);
                                }
                            }
                            // The hovered row is done, so the restore branches below are skipped.
                            continue;
                        }

                        else if (i == dragStartTrafficRow) {

                            // The traffic row only has tile1 to restore.
                            View tile1Content = tile1.findViewById(R.id.tileContent);

                            if (tile1Content != null)
                                tile1Content.setAlpha(1.0f);
                        }
                        else {

                            View tile1Content = tile1.findViewById(R.id.tileContent);
                            View tile2Content = tile2.findViewById(R.id.tileContent);
                            View tile3Content = tile3.findViewById(R.id.tileContent);

                            if (tile1Content != null)
                                tile1Content.setAlpha(1.0f);
                            if (tile2Content != null)
                                tile2Content.setAlpha(1.0f);
                            if (tile3Content != null)
                                tile3Content.setAlpha(1.0f);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fades the bin in and sizes it to a quarter of the screen width in height, keeping the
     * bitmap's aspect ratio. It sits at the left edge, centred vertically. The view's context must
     * be an Activity for the cast passed to DisplayUtils.
     */
    private void showRubbishBin() {

        rubbishBinAlpha = 50;

        // fade the rubbish bin in
        CountDownTimer timer = new CountDownTimer(250, 50) {
            // Pins full opacity no matter how many ticks ran.
            @Override
            public void onFinish() {
                rubbishBinAlpha = 255;
                invalidate();
            }

            // Five ticks of 41 take the alpha from 50 up to 255.
            @Override
            public void onTick(long millisUntilFinished) {
                rubbishBinAlpha += 41;
                invalidate();
            }
        }.start();

        Bitmap bitmap =
                BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.btn_remove_tile);  

        rubbishBinDrawable = new BitmapDrawable(getResources(), bitmap);

        // With a screen width of 1080 the height is 270, and a 100 x 120 bitmap gets a width of
        // 100 / 120 * 270 = 225.
        double newWidth = (double) rubbishBinDrawable.getIntrinsicWidth() / (double) rubbishBinDrawable.getIntrinsicHeight() * ((double) DisplayUtils.getScreenWidth((Activity) getContext()) / 4);

        double newHeight = (double) DisplayUtils.getScreenWidth((Activity) getContext()) / 4;

        // Half the list height minus half the bin height centres it vertically.
        int top = getHeight()/2 - (int)(newHeight/2);

        rubbishBinRect = new Rect(0, top, (int)newWidth, (int)(top + newHeight));

        rubbishBinDrawable.setBounds(rubbishBinRect);
    }

    /**
     * Removes the dragged tile and returns it. A normal tile is replaced with the placeholder so
     * later indexes keep their place, and then the row-tidying callback runs. The traffic tile is
     * removed outright and the traffic indexes are cleared. Its row used one index, so each later
     * row r that started at 3r-2 now starts at 3r-3, which is exactly where row r-1 starts with no
     * traffic row.
     */
    private T takeHoverItem() {

        T removedTile = null;

        if (trafficNewsPlaceholder != null) {

            if (dragFromPosition != dragStartTrafficRow) {
                removedTile = tiles.remove(dragPosition);
                tiles.add(dragPosition, (T) trafficNewsPlaceholder);

                if (tileChangeListener != null)
                    tileChangeListener.onTileDragged(dragPosition, dragFromPosition);
            }
            else {
                removedTile = tiles.remove(dragPosition);
                setTrafficNewsTileRowIndex(-1);
                setTrafficNewsTileIndex(-1);
            }
        }

        return removedTile;
    }

    /**
     * A normal drag swaps the two entries at dragPosition and swapIndex. A traffic drag swaps the
     * traffic row with the three-tile row starting at swapIndex and leaves the rows between them
     * in place.
     */
    private void swapHoverTiles() {

        if (dragFromPosition != dragStartTrafficRow) {

            T hoverTile = tiles.get(dragPosition);
            T swapTile = tiles.get(swapIndex);

            tiles.set(dragPosition, swapTile);
            tiles.set(swapIndex, hoverTile);

            if (tileChangeListener != null)
                tileChangeListener.onTileSwapped(dragPosition, dragFromPosition);
        }

        else {

            // move the traffic news tile to the target row and the rest of that row to its old place
            if (swapIndex > dragPosition) {

                // Example of a target below: in a b c T d e f g h i, with the traffic tile at 3
                // and target row 3 at index 7, the swap gives a b c g d e f T h i. Moving h and i
                // behind g then gives a b c g h i d e f T, with traffic index 9 in row 3. Removing
                // index swapIndex + 2 before swapIndex + 1 keeps the second index valid.
                T hoverTile = tiles.get(dragPosition);
                T swapTile = tiles.get(swapIndex);

                tiles.set(dragPosition, swapTile);
                tiles.set(swapIndex, hoverTile);

                T thirdTile = tiles.remove(swapIndex + 2);
                T secondTile = tiles.remove(swapIndex + 1);

                tiles.add(dragPosition + 1, thirdTile);
                tiles.add(dragPosition + 1, secondTile);

                setTrafficNewsTileIndex(swapIndex + 2);
                setTrafficNewsTileRowIndex(swapRow);

            }

            else {

                // Example of a target above: in a b c d e f T g h i, with the traffic tile at 6
                // and target row 0, the swap gives T b c d e f a g h i. Copies of b and c are
                // inserted after a, and the originals at 1 and 2 are removed, giving T d e f a b c
                // g h i with traffic index 0. Inserting first leaves the removal indexes before
                // dragPosition unchanged.
                T hoverTile = tiles.get(dragPosition);
                T swapTile = tiles.get(swapIndex);

                tiles.set(dragPosition, swapTile);
                tiles.set(swapIndex, hoverTile);

                T thirdTile = tiles.get(swapIndex + 2);
                T secondTile = tiles.get(swapIndex + 1);

                tiles.add(dragPosition + 1, thirdTile);
                tiles.add(dragPosition + 1, secondTile);

                tiles.remove(swapIndex + 2);
                tiles.remove(swapIndex + 1);

                setTrafficNewsTileIndex(swapIndex);
                setTrafficNewsTileRowIndex(swapRow);
            }

            // Only the tail is tidied after a row move.
            if (tileChangeListener != null)
                tileChangeListener.onTileRowsTrimmed(dragPosition, trafficNewsTileRowIndex);
        }
    }

    /**
     * Called by every constructor. It sets a transparent 1 dp divider and registers the click,
     * long-press, scroll and tile-change handlers on this view.
     */
    public void init(Context context) {

        setDivider(new ColorDrawable(Color.parseColor("#00000000")));

        int dividerHeight = (int) DisplayUtils.dpToPx(1.0F, context);
        setDividerHeight(dividerHeight);

        setOnItemClickListener(itemClickListener);
        setOnItemLongClickListener(itemLongClickListener);

        setOnTileChangeListener(tileChangeCallback);
        setOnScrollListener(scrollListener);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Density 2.0 gives 7 px and 3.0 gives 5 px, since the cast truncates.
        scrollStep = (int) (15.0F / metrics.density);
    }

    /**
     * True when the point lies in tile1's hit rect, which is given in its parent's coordinates. x
     * is in list coordinates and y is relative to the row. hitsTile1Bounds runs the same test.
     */
    private boolean hitsTile1(View child, int itemX, int itemY) {

        View tile1 = child.findViewById(R.id.tile1);

        if (tile1 != null) {
            Rect rect = new Rect();
            tile1.getHitRect(rect);

            if (rect.contains(itemX, itemY)) {
                return true;
            }
        }

        return false;
    }

    private boolean hitsTile1Bounds(View child, int itemX, int itemY) {

        View tile1 = child.findViewById(R.id.tile1);

        if (tile1 != null) {
            Rect rect = new Rect();
            tile1.getHitRect(rect);

            if (rect.contains(itemX, itemY)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tile1's size placed at the row's top-left, in list coordinates. Without a tile1 view the
     * whole row's bounds are used instead, and the other rect helpers fall back the same way.
     */
    private Rect getTile1Rect(View child) {

        Rect rect = null;

        View tile1 = child.findViewById(R.id.tile1);

        if (tile1 != null) {

            int width = tile1.getWidth();
            int height = tile1.getHeight();
            int top = child.getTop();
            int left = child.getLeft();

            rect = new Rect(left, top, left + width, top + height);
        } else {

            int width = child.getWidth();
            int height = child.getHeight();
            int top = child.getTop();
            int left = child.getLeft();

            rect = new Rect(left, top, left + width, top + height);
        }
        return rect;
    }

    private boolean hitsTile2Bounds(View child, int itemX, int itemY) {

        View tile2 = child.findViewById(R.id.tile2);

        if (tile2 != null) {
            Rect rect = new Rect();
            tile2.getHitRect(rect);

            if (rect.contains(itemX, itemY)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses tile2's own left together with the row's top.
     */
    private Rect getTile2Rect(View child) {

        Rect rect = null;

        View tile2 = child.findViewById(R.id.tile2);
        if (tile2 != null) {

            int width = tile2.getWidth();
            int height = tile2.getHeight();
            int top = child.getTop();
            int left = tile2.getLeft();

            rect = new Rect(left, top, left + width, top + height);
        }
        else {

            int width = child.getWidth();
            int height = child.getHeight();
            int top = child.getTop();
            int left = child.getLeft();
            rect = new Rect(left, top, left + width, top + height);
        }

        return rect;
    }

    /**
     * Takes the left from tile2's parent instead of tile2. It is used for the header row.
     */
    private Rect getTile2WindowRect(View child) {

        Rect rect = null;

        View tile2 = child.findViewById(R.id.tile2);
        if (tile2 != null) {

            int width = tile2.getWidth();
            int height = tile2.getHeight();
            int top = child.getTop();
            int left = ((View) tile2.getParent()).getLeft();
            rect = new Rect(left, top, left + width, top + height);
        } else {

            int width = child.getWidth();
            int height = child.getHeight();
            int top = child.getTop();
            int left = child.getLeft();
            rect = new Rect(left, top, left + width, top + height);
        }

        return rect;
    }

    /**
     * Same test as hitsTile2Bounds, but tile2's hit rect is first moved right by tile1.getRight().
     * Both views must exist, or the result is false.
     */
    private boolean hitsTile2Shifted(View child, int itemX, int itemY) {

        View tile1 = child.findViewById(R.id.tile1);
        View tile2 = child.findViewById(R.id.tile2);

        if (tile1 != null &&
                tile2 != null) {

            Rect rect = new Rect();
            tile2.getHitRect(rect);

            rect.left = rect.left + tile1.getRight();
            rect.right = rect.right + tile1.getRight();

            if (rect.contains(itemX, itemY)) {
                return true;
            }
        }

        return false;
    }

    private boolean hitsTile3Bounds(View child, int itemX, int itemY) {

        View tile3 = child.findViewById(R.id.tile3);

        if (tile3 != null) {
            Rect rect = new Rect();
            tile3.getHitRect(rect);

            if (rect.contains(itemX, itemY)) {
                return true;
            }
        }

        return false;
    }

    private Rect getTile3Rect(View child) {

        Rect rect = null;

        View tile3 = child.findViewById(R.id.tile3);
        if (tile3 != null) {

            int width = tile3.getWidth();
            int height = tile3.getHeight();
            int top = child.getTop();
            int left = tile3.getLeft();
            rect = new Rect(left, top, left + width, top + height);
        }
        else {

            int width = child.getWidth();
            int height = child.getHeight();
            int top = child.getTop();
            int left = child.getLeft();
            rect = new Rect(left, top, left + width, top + height);
        }

        return rect;
    }

    /**
     * The top adds tile3's own top within its parent to the row's top, and the left comes from
     * tile3's parent.
     */
    private Rect getTile3WindowRect(View child) {

        Rect rect = null;

        View tile3 = child.findViewById(R.id.tile3);
        if (tile3 != null) {

            int width = tile3.getWidth();
            int height = tile3.getHeight();
            int top = child.getTop() + tile3.getTop();
            int left = ((View) tile3.getParent()).getLeft();
            rect = new Rect(left, top, left + width, top + height);
        }
        else {

            int width = child.getWidth();
            int height = child.getHeight();
            int top = child.getTop();
            int left = child.getLeft();
            rect = new Rect(left, top, left + width, top + height);
        }

        return rect;
    }

    /**
     * Same shift by tile1.getRight() as hitsTile2Shifted, applied to tile3.
     */
    private boolean hitsTile3Shifted(View child, int itemX, int itemY) {

        View tile1 = child.findViewById(R.id.tile1);
        View tile3 = child.findViewById(R.id.tile3);

        if (tile1 != null &&
                tile3 != null) {
            Rect rect = new Rect();
            tile3.getHitRect(rect);

            rect.left = rect.left + tile1.getRight();
            rect.right = rect.right + tile1.getRight();

            if (rect.contains(itemX, itemY)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its size. A view with zero width or height
     * makes createBitmap throw.
     */
    private Bitmap snapshotView(View v) {

        Bitmap b = Bitmap.createBitmap(
                v.getWidth(),
                v.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }

    /**
     * Records the touch-down point for the list's click and long-press handlers. While dragging,
     * it moves the snapshot, tracks the bin and the swap target, and auto-scrolls. Moves return
     * false without reaching super, so the list neither scrolls nor reads them as taps, while
     * other events still reach ListView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // All input is consumed while the drop animation runs.
        if (settling)
            return true;

        final int action = event.getAction();

        // The mask drops the pointer index bits so that secondary pointer events match the cases
        // below.
        final int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Finds the index of the lifted pointer. Only lifting the pointer that started the
                // gesture ends the drag.
                final int pointerIndex =
                (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                final int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    stopDrag();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopDrag();

                break;

            case MotionEvent.ACTION_MOVE:

                if (activePointerId == -1)
                    break;

                // The current point is stored even without a drag.
                int x = currentX = (int) event.getX();
                int y = currentY = (int) event.getY();

                int dx = x - touchDownX;
                int dy = y - touchDownY;

                if (!dragging) {
                    break;
                }

                // For example, a start at (40, 300) with the finger moved by (10, -50) places the
                // snapshot at (50, 250).
                dragRect.offsetTo((dragStartRect.left + dx) + offsetX, (dragStartRect.top + dy) + offsetY);
                dragDrawable.setBounds(dragRect);

                invalidate();

                // Cleared on each move and reapplied below only while over the bin.
                dragDrawable.setColorFilter(null);

                // The bin test uses the finger point, not the snapshot bounds.
                if (rubbishBinRect.contains(x, y)) {

                    // Centres targetRect on the bin. With a 300 px wide tile and a 225 px bin at
                    // left 0, the left is -(75 / 2) = -37.
                    targetRect.offsetTo(rubbishBinRect.left - (targetRect.width() - rubbishBinRect.width())/2, rubbishBinRect.top - (targetRect.height() - rubbishBinRect.height())/2);
                    swapIndex = -1;
                    swapRow = -1;

                    overRubbishBin = true;

                    dragDrawable.setColorFilter(Color.RED, PorterDuff.Mode.OVERLAY);

                    updateTileAlphas(true);
                } else {
                    overRubbishBin = false;

                    updateTileAlphas(false);
                }

                // Checked on every move, so leaving the edge stops the scroll chain.
                autoScrolling = false;
                autoScrolling = autoScrollIfNeeded(dragRect);
                return false;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private OnTileChangeListener tileChangeListener;

    /**
     * Called after the list changes so that empty rows can be removed. init installs
     * tileChangeCallback through the private setter.
     */
    public interface OnTileChangeListener {
        public abstract void onTileRowsTrimmed(int tileIndex, int row);
        public abstract void onTileDragged(int tileIndex, int row);
        public abstract void onTileSwapped(int tileIndex, int row);
    }

    private void setOnTileChangeListener(OnTileChangeListener listener) {
        this.tileChangeListener = listener;
    }

    /**
     * Keeps the caller's list itself, and drags change it in place, so anyone holding that list
     * sees the results. It must be set before a click or long press reads tiles.
     */
    public void setDrapList(List<T> tiles) {
        this.tiles = tiles;
    }

    public void setOnScrollChnageListener(OnScrollChangeListener scrollChangeListener) {

    }

    public void setOnDragDropCompletedListener(OnDragDropCompletedListener dragDropListener) {
        this.dragDropListener = dragDropListener;
    }

    public void setOnTileItemClickListener(OnTileItemClickListener tileItemClickListener) {
        this.tileItemClickListener = tileItemClickListener;
    }

    public void setOnTileRemoveListener(OnTileRemoveListener tileRemoveListener) {
        this.tileRemoveListener = tileRemoveListener;
    }
}
