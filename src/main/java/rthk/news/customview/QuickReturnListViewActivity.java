/*
 * Hides the support action bar when its QuickReturnListView sends false and shows it when the view
 * sends true.
 */
package rthk.news.customview;

import android.os.Bundle;

import rthk.news.controller.abs.AbsActivity;

public abstract class QuickReturnListViewActivity extends AbsActivity {
    protected abstract int getListViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and replaces any earlier listener. A subclass returns -1 to opt
        // out; any other id must name a QuickReturnListView in the current layout.
        int listViewId = getListViewId();
        if (listViewId == -1) return;
        final QuickReturnListView listView = findViewById(listViewId);
        listView.setOnScrollChangeListener(new QuickReturnListView.ScrollChangeListener() {
            @Override public void onDirectionChanged(boolean isScrollingDown) {
                // The isShowing checks skip show or hide when the bar is already in that state,
                // since the list repeats the callback.
                if (isScrollingDown && (!getSupportActionBar().isShowing())) {
                    getSupportActionBar().show();
                } else if (!isScrollingDown && getSupportActionBar().isShowing()){
                    getSupportActionBar().hide();
                }
            }
        });
    }
}
