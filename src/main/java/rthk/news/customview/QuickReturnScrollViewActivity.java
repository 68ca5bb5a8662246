/*
 * Links the support action bar to this activity's QuickReturnScrollView: false from the view hides
 * the bar and true shows it.
 */
package rthk.news.customview;

import android.os.Bundle;

import rthk.news.controller.abs.AbsActivity;

public abstract class QuickReturnScrollViewActivity extends AbsActivity {
    protected abstract int getScrollViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up on every resume. -1 skips the wiring; any other id must name a
        // QuickReturnScrollView in the layout set in onCreate.
        int scrollViewId = getScrollViewId();
        if (scrollViewId == -1) return;
        final QuickReturnScrollView scrollView = findViewById(scrollViewId);
        scrollView.setOnScrollChangeListener(new QuickReturnScrollView.ScrollChangeListener() {
            @Override public void onDirectionChanged(boolean isScrollingDown) {
                // Checking isShowing first stops the repeated callbacks from calling show or hide
                // again.
                if (isScrollingDown && (!getSupportActionBar().isShowing())) {
                    getSupportActionBar().show();
                } else if (!isScrollingDown && getSupportActionBar().isShowing()){
                    getSupportActionBar().hide();
                }
            }
        });
    }
}
