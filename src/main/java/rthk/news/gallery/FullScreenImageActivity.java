/*
 * Shows a full-screen pager of network images with captions, taken from the launching intent's
 * galleryList and captionList extras and an optional index extra. The app mode picks one of two
 * pagers from the layout. Normal mode uses a swipeable pager with a text close control and
 * tap-to-toggle captions; any other mode uses a pager with swiping turned off and an image close
 * button. ImagePagerAdapter inflates one TouchImageView page per position and records it in
 * imageViews, so a page change can reset the zoom of every live page. Zooming inside a page turns
 * the normal-mode pager's swiping off and on, and hides or shows the page's close control and
 * caption.
 */
package rthk.news.gallery;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.customview.LocaleSpanTextView;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;

public class FullScreenImageActivity extends AbsActivity {
    /**
     * Parallel lists read from the intent; the caption at each position belongs to the image at
     * that position, so captions must be at least as long as imageUrls.
     */
    List<String> imageUrls, captions;
    SwipeControlViewPager swipeViewPager;
    SwipeControlViewPager simpleViewPager;
    /**
     * Live page views keyed by their position as a string; entries are added in instantiateItem
     * and removed in destroyItem.
     */
    HashMap<String, View> imageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.fullscreenimage);
        // Both list extras are required, and when either is absent the activity finishes without
        // showing anything. The ArrayList created first is replaced at once by the extra.
        if (getIntent().hasExtra("galleryList")) {
            imageUrls = new ArrayList<String>();
            imageUrls = getIntent().getStringArrayListExtra("galleryList");
        } else {
            finish();
            return;
        }
        if (getIntent().hasExtra("captionList")) {
            captions = new ArrayList<String>();
            captions = getIntent().getStringArrayListExtra("captionList");
        } else {
            finish();
            return;
        }

        int index = 0;
        if (getIntent().hasExtra("index")) {
            // Starting page; defaults to 0 when the extra is missing.
            index = getIntent().getIntExtra("index", 0);
        }
        swipeViewPager = findViewById(R.id.imageViewPager);
        simpleViewPager = findViewById(R.id.imageViewPager_simplemode);
        String mode = AppUtils.getMode(this);
        // Only the exact string normal selects the swipeable pager; any other mode hides it and
        // uses the simple pager.
        if (mode.equals("normal")) {
            simpleViewPager.setVisibility(View.GONE);
            swipeViewPager.setAdapter(new ImagePagerAdapter());
            swipeViewPager.setCurrentItem(index);
            swipeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every page the pager keeps alive is refitted, not just the newly selected
                    // one, so returning to a neighbouring page shows it unzoomed.
                    for (View v : imageViews.values()) {
                        TouchImageView imageView = v.findViewById(R.id.imageView);
                        imageView.resetZoom();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            imageViews = new HashMap<String, View>();
        } else {
            swipeViewPager.setVisibility(View.GONE);
            // Simple mode never pages by touch; the zoom callbacks below toggle only
            // swipeViewPager, so this flag stays off.
            simpleViewPager.setSwipeEnable(false);
            simpleViewPager.setAdapter(new ImagePagerAdapter());
            simpleViewPager.setCurrentItem(index);
            simpleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (View v : imageViews.values()) {
                        TouchImageView imageView = v.findViewById(R.id.imageView);
                        imageView.resetZoom();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            imageViews = new HashMap<String, View>();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // The page count follows the image list alone.
            return imageUrls.size();
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            // Keys must match those used in instantiateItem, e.g. position 3 is stored and removed
            // under "3".
            imageViews.remove("" + position);
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            String url = imageUrls.get(position);
            String caption = captions.get(position);

            // Inflated without attaching; the view is added to the container below and returned as
            // the page key, which isViewFromObject compares by identity.
            final View view = getLayoutInflater().inflate(R.layout.fullscreenimage_item, container, false);

            final ImageView imageClose = view.findViewById(R.id.imageClose);
            final TextView textClose = view.findViewById(R.id.textClose);
            final TouchImageView imageView = view.findViewById(R.id.imageView);
            final View captionDivider = view.findViewById(R.id.imageCaptionDivider);
            final LocaleSpanTextView captionView = view.findViewById(R.id.imageCaption);
            final View captionBackground = view.findViewById(R.id.imageCaptionBackground);

            String mode = AppUtils.getMode(FullScreenImageActivity.this);
            if (mode.equals("normal")) {
                textClose.setVisibility(View.VISIBLE);
                textClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                imageClose.setVisibility(View.VISIBLE);
                imageClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Only the close control for the current mode is made visible here, and the other
                // is left as the layout sets it. Simple mode also drops the caption divider.
                captionDivider.setVisibility(View.GONE);
            }

            textClose.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_close, getApplicationContext()));
            imageClose.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_close, getApplicationContext()));

            // In normal mode a tap toggles the close text and the caption elements together, based
            // on the close text's visibility; in the other mode a tap changes nothing.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mode = AppUtils.getMode(FullScreenImageActivity.this);
                    if (mode.equals("normal")) {
                        if (textClose.getVisibility() == View.VISIBLE) {
                            textClose.setVisibility(View.GONE);
                            captionDivider.setVisibility(View.GONE);
                            captionView.setVisibility(View.GONE);
                            captionBackground.setVisibility(View.GONE);
                        } else {
                            textClose.setVisibility(View.VISIBLE);
                            captionDivider.setVisibility(View.VISIBLE);
                            captionView.setVisibility(View.VISIBLE);
                            captionBackground.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); //TalkBack won't announce the image view
            imageView.setOnScaleListener(new TouchImageView.OnScaleListener() {
                @Override
                public void onZoomStart() {
                    // Called while a zoomed image is panned away from its horizontal edges, so the
                    // pager does not take over the drag.
                    swipeViewPager.setSwipeEnable(false);

                }

                @Override
                public void onZoomEnd() {
                    // Called when a pan reaches an edge a second time, or when a move happens at
                    // zoom 1. This hands horizontal drags back to the pager for paging.
                    swipeViewPager.setSwipeEnable(true);

                }

                @Override
                public void onZoomChanged(float scale) {
                    // Any zoom change between the limits clears the page's controls and caption so
                    // only the image shows.
                    String mode = AppUtils.getMode(FullScreenImageActivity.this);
                    if (mode.equals("normal")) {
                        textClose.setVisibility(View.GONE);
                    } else {
                        imageClose.setVisibility(View.GONE);
                    }
                    captionDivider.setVisibility(View.GONE);
                    captionView.setVisibility(View.GONE);
                    captionBackground.setVisibility(View.GONE);
                }

                @Override
                public void onZoomReset() {
                    // Runs when zoom is reset or pinched below the minimum, bringing back the
                    // close control and caption.
                    String mode = AppUtils.getMode(FullScreenImageActivity.this);
                    if (mode.equals("normal")) {
                        textClose.setVisibility(View.VISIBLE);
                    } else {
                        imageClose.setVisibility(View.VISIBLE);
                    }
                    captionDivider.setVisibility(View.VISIBLE);
                    captionView.setVisibility(View.VISIBLE);
                    captionBackground.setVisibility(View.VISIBLE);
                }

                @Override
                public int getViewWidth() {
                    // The full display width serves as the page width for TouchImageView's edge
                    // checks.
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    return display.getWidth();
                }

                @Override
                public void onMaxZoom() {
                }
            });

            imageView.setImageUrl(url, RequestManager.getInstance(FullScreenImageActivity.this).getImageLoader());

            captionView.setText(caption);
            captionView.setContentDescription(caption);

            container.addView(view);
            // Recorded after adding, so the page-change handler can reset this page's zoom.
            imageViews.put("" + position, view);
            return view;
        }

        @Override
        public Parcelable saveState() {
            // Returning null gives the pager no adapter state to keep across recreation.
            return null;
        }

    }
}
