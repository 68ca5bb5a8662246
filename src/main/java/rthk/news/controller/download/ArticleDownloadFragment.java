/*
 * Lists the downloaded items whose type is "article", taken from the DownloadManager singleton,
 * and keeps their rows in step with download events it receives as a DownloadController.
 * refreshList copies every item from the manager, and updateArticleList filters and sorts them
 * into articleItems. rebuildPositionMap then maps each item id to its index, and the inner adapter
 * reads articleItems directly. Each row view is tagged with its position, so the progress
 * callbacks turn an item id into a position and then find the visible row holding that tag. While
 * the multi-choice action mode is open, selectedKeys holds the checked positions, and the delete
 * action pauses and removes those items through the manager.
 */
package rthk.news.controller.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rthk.news.R;
import rthk.news.controller.MainActivity;
import rthk.news.utility.download.DownloadController;
import rthk.news.utility.download.DownloadManager;
import rthk.news.util.AppUtils;

public class ArticleDownloadFragment extends Fragment implements DownloadController {
    /**
     * allItems is a snapshot of every download item, whatever its type. articleItems is the
     * filtered, sorted list that the adapter and the click handlers index by position.
     */
    List<DownloadManager.DownloadItem> allItems = new ArrayList<>();
    List<DownloadManager.DownloadItem> articleItems = new ArrayList<>();
    /**
     * Holds selected list positions as decimal strings. It is non-null only from
     * onCreateActionMode until onDestroyActionMode sets it back to null.
     */
    List<String> selectedKeys;

    private TextView emptyView = null;
    private ListView listView = null;
    /**
     * Each item's type string is compared against this value to decide whether it belongs in this
     * list.
     */
    private String articleType = "article";
    /**
     * Maps item id to its index in articleItems. It must be rebuilt whenever articleItems is
     * replaced or re-sorted, or callbacks will update the wrong row.
     */
    HashMap<Integer, Integer> idToPosition;

    public static ArticleDownloadFragment newInstance() {
        return new ArticleDownloadFragment();
    }

    /**
     * Matches the position against the string keys, so position 3 matches the key "3". It returns
     * false when no action mode is open, because selectedKeys is then null.
     */
    public boolean isSelected(int item) {
        if (selectedKeys != null) {
            for (String key : selectedKeys) {
                if (key.equals("" + item))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the map has not been built yet or the id is not an article in the list. No
     * row is ever tagged -1, so callers then find no view and skip the update.
     */
    public int getPositionById(int id) {
        return idToPosition != null && idToPosition.containsKey(id) ? idToPosition.get(id) : -1;
    }

    /**
     * Searches only the child views the ListView currently has attached, which are the visible
     * rows. A position scrolled off screen therefore yields null. Every child needs a tag, and
     * getView sets one on each row it binds.
     */
    public View findChildViewByTag(int tag) {
        for (int i = 0; i < this.listView.getChildCount(); i++) {
            if (this.listView.getChildAt(i).getTag().equals(tag))
                return this.listView.getChildAt(i);
        }
        return null;
    }

    /**
     * Rebuilds the data from the manager, chooses between the empty view and the list, and
     * installs a fresh adapter. The empty and list views must already exist, so this method must
     * run after onCreateView.
     */
    public void refreshList() {
        allItems.clear();
        articleItems.clear();

        allItems = new ArrayList<>();
        for (Integer itemID : DownloadManager.getInstance().getAllDownloadItems().keySet()) {
            allItems.add(DownloadManager.getInstance().getDownloadItem(itemID));
        }

        // The list is shown only when at least one article item exists. Downloads of other types
        // alone still leave the empty view showing.
        if (allItems.size() > 0) {
            updateArticleList();
            if (articleItems.size() > 0) {
                this.emptyView.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            }
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }

        // The adapter is given no items of its own. Its getCount and getItem read articleItems, so
        // a later notifyDataSetChanged picks up whatever that field holds at the time.
        ArticleDownloadAdapter adapter = new ArticleDownloadAdapter(getActivity(),
                R.layout.listitem_download_article);
        this.listView.setAdapter(adapter);
    }

    /**
     * Attaches this fragment to the manager's listener set, or detaches it, so that the
     * onItemDownload callbacks below start or stop arriving.
     */
    public void registerController(boolean register) {
        if (register)
            DownloadManager.getInstance().registerDownloadController(this);
        else
            DownloadManager.getInstance().unregisterDownloadController(this);
    }

    /**
     * Builds a new list rather than clearing the old one. Because the adapter reads the field, it
     * sees the new contents on its next bind.
     */
    public void updateArticleList() {
        articleItems = new ArrayList<>();
        for (Integer itemID : DownloadManager.getInstance().getAllDownloadItems().keySet()) {

            if (DownloadManager.getInstance().getDownloadItem(itemID).type.equals(this.articleType)) {
                articleItems.add(
                        DownloadManager.getInstance().getDownloadItem(itemID));
            }
        }

        // Sorts in ascending order of the dateTime string. Positions depend on this order, so the
        // id map is rebuilt only after sorting.
        Collections.sort(articleItems, new DownloadDateComparator());
        rebuildPositionMap();
    }

    /**
     * When isPause is true, the item is treated as downloading: the view shows the pause icon and
     * a tap pauses it. When false, it shows the download icon, and a tap resumes only when the
     * network is available; otherwise a toast appears. Each call replaces the click listener on
     * the passed view.
     */
    public void bindProgressAction(View view, final int itemId, boolean isPause) {
        final ImageView progress_pause_ImageView = (ImageView) view
                .findViewById(R.id.follow_article_progress_pause_ImageView);
        if (isPause) {
            progress_pause_ImageView.setImageResource(R.drawable.ic_pause_circle_fill);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager.getInstance().pauseDownloadItem(itemId);
                }
            });
        } else {
            progress_pause_ImageView.setImageResource(R.drawable.ic_download_circle_fill);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check internet connection
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        DownloadManager.getInstance().resumeDownloadItem(itemId);

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.title_no_network), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * If two items shared an id, the later index would overwrite the earlier one.
     */
    public void rebuildPositionMap() {
        idToPosition = new HashMap<>();
        for (int i = 0; i < articleItems.size(); i ++) {
            idToPosition.put(articleItems.get(i).id, i);
        }
    }

    /**
     * A result code of 1, coming back from the detail activity started with request code 0,
     * redraws the current adapter without refetching the items.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            ((ArrayAdapter) this.listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Inflate the layout for this fragment
        View v = inflater.inflate(
                R.layout.pageitem_mydownload_articel_list, container, false);

        this.emptyView = v.findViewById(R.id.follow_news_videos_TextView);

        // Construct the view
        this.listView = v.findViewById(R.id.follow_news_videos_ListView);
        // Opens the detail screen only for a fully downloaded item, meaning both byte counts are
        // positive and equal. For example, 500 of 500 opens it, while 200 of 500 or 0 of 0 shows
        // the loading toast.
        this.listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // The position indexes articleItems. The item is then fetched fresh from
                        // the manager so the byte counts are current.
                        int itemId = articleItems.get(position).id;

                        DownloadManager.DownloadItem item = DownloadManager.getInstance().getDownloadItem(itemId);
                        int downloadedBytes = item.downloadedBytes;
                        if (downloadedBytes > 0 && item.totalBytes > 0 && downloadedBytes == item.totalBytes) {
                            Intent intent = new Intent();
                            intent.setClass(view.getContext(), MyDownloadArticleDetailActivity.class);

                            // The detail activity reads these extra keys. The "video" key carries
                            // the item's filePath.
                            intent.putExtra("articleid", item.articleId);
                            intent.putExtra("thumbnail", item.imagePath);
                            intent.putExtra("video", item.filePath);
                            intent.putExtra("url", item.url);
                            intent.putExtra("datetime", item.dateTime);
                            intent.putExtra("title", item.articleTitle);
                            intent.putExtra("story", item.articleStory);

                            startActivityForResult(intent, 0);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.title_loading), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // With the modal choice mode, a long press starts the action mode below instead of the
        // single-click handler.
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Id 1 is the delete entry that onCreateActionMode adds to the menu.
                if (item.getItemId() == 1) {
                    // Every selected position is resolved to an item id before any removal.
                    // Removals therefore cannot shift which item a position names.
                    List<Integer> selectedItemIds = new ArrayList<>();
                    if (selectedKeys != null) {
                        for (String key : selectedKeys) {
                            selectedItemIds.add(articleItems.get(Integer.parseInt(key)).id);
                        }
                    }
                    for (Integer itemID : selectedItemIds) {
                        // Each item is paused before it is removed, so a transfer still in
                        // progress is stopped first.
                        DownloadManager.getInstance().pauseDownloadItem(itemID);
                        DownloadManager.getInstance().removeDownloadItem(itemID);
                    }


                    // Finishing the mode triggers onDestroyActionMode, which clears the row
                    // highlights and the selection.
                    mode.finish(); // Action picked, so close the CAB
                    return true;
                }
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Hides the toolbar subtree from accessibility services while the action bar
                // covers it. onDestroyActionMode restores it. The host activity must be a
                // MainActivity for this cast to succeed.
                MainActivity activity = (MainActivity) getActivity();
                activity.getToolbar().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

                final MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(
                        R.string.Bookmark_Delete));
                MenuItemCompat.setContentDescription(item, AppUtils.getTextWithButtonSuffix(R.string.Bookmark_Delete, getActivity()));
                // Each action mode starts with an empty selection. onItemCheckedStateChanged
                // relies on this list being non-null.
                selectedKeys = new ArrayList<String>();
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                // This custom title view shows the selection count, and onItemCheckedStateChanged
                // rewrites it.
                final TextView tv = new TextView(getActivity());
                tv.setTextSize(18f);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextColor(getResources().getColor(R.color.Primary));
                mode.setCustomView(tv);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                MainActivity activity = (MainActivity) getActivity();
                activity.getToolbar().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                // Resets only rows that are still visible. Off-screen rows get the normal
                // background on their next bind, because isSelected returns false once
                // selectedKeys is null.
                for (String key : selectedKeys) {
                    if (findChildViewByTag(Integer.parseInt(key)) != null)
                        findChildViewByTag(Integer.parseInt(key)).setBackgroundResource(R.drawable.selector_list_item_background);
                }
                selectedKeys = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {
                // Adds the position and grey highlight on a new check. Any other event, whether an
                // uncheck or a repeat check, removes the key and restores the normal background.
                // The tapped row is assumed to be visible.
                if (checked && !selectedKeys.contains("" + position)) {
                    selectedKeys.add("" + position);
                    findChildViewByTag(position).setBackgroundColor(getResources().getColor(R.color.pressed_grey));
                } else {
                    selectedKeys.remove("" + position);
                    findChildViewByTag(position).setBackgroundResource(R.drawable.selector_list_item_background);
                }
                // The count goes into the format string as text, so two selected rows pass "2".
                String selected = getResources().getString(R.string.Bookmark_NumSelected, "" + selectedKeys.size());
                ((TextView) mode.getCustomView()).setText(selected);
                mode.getCustomView().setContentDescription(AppUtils.appendTitleSuffix(selected, getActivity()));
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu was not changed.
                return false;
            }

        });

        v.setLayoutParams(params);
        return v;
    }

    /**
     * Ignores items of other types. For a visible article row, it hides the progress area and
     * switches back to the normal text colours, then notifies the adapter to rebind.
     */
    @Override
    public void onItemDownloadCompleted(int itemID) {
        if (DownloadManager.getInstance().getDownloadItem(itemID).type.equals(this.articleType)) {
            int index = getPositionById(itemID);
            // Update view
            if (findChildViewByTag(index) != null) {
                final View progress_RelativeLayout = findChildViewByTag(index)
                        .findViewById(R.id.follow_article_progress_RelativeLayout);
                final TextView titleTextView = (TextView) findChildViewByTag(index)
                        .findViewById(R.id.follow_article_title_TextView);
                final TextView dateTextView = (TextView) findChildViewByTag(index)
                        .findViewById(R.id.follow_article_datetime_TextView);
                progress_RelativeLayout.setVisibility(View.GONE);
                titleTextView.setTextColor(
                        getResources().getColor(R.color.Text));
                dateTextView.setTextColor(
                        getResources().getColor(R.color.SecondaryText));
                ((ArrayAdapter) this.listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemDownloadDeleted(int itemId) {
        // Drops the deleted entry from the snapshot. refreshList then rebuilds all lists and the
        // position map from the manager anyway.
        for (DownloadManager.DownloadItem item : allItems) {
            if (item.id == itemId) {
                allItems.remove(item);
                break;
            }
        }

        // refresh the list view
        refreshList();

        ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * A failed item's visible row reverts to the resume control, so a tap retries the download if
     * the network is up.
     */
    @Override
    public void onItemDownloadFailed(int itemId, Exception e) {
        if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(this.articleType)) {
            int index = getPositionById(itemId);
            // Update view
            if (findChildViewByTag(index) != null) {
                final View progress_RelativeLayout = findChildViewByTag(index)
                        .findViewById(R.id.follow_article_progress_RelativeLayout);
                bindProgressAction(progress_RelativeLayout, itemId, false);
            }
        }
    }

    /**
     * A paused item gets the same resume control as a failed one.
     */
    @Override
    public void onItemDownloadPaused(int itemId) {
        if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(this.articleType)) {
            int index = getPositionById(itemId);
            // Update view
            if (findChildViewByTag(index) != null) {
                final View progress_RelativeLayout = findChildViewByTag(index)
                        .findViewById(R.id.follow_article_progress_RelativeLayout);
                bindProgressAction(progress_RelativeLayout, itemId, false);
            }
        }
    }

    /**
     * A resumed item shows the pause control, so a second tap pauses it again.
     */
    @Override
    public void onItemDownloadResumed(int itemId) {
        if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(this.articleType)) {
            int index = getPositionById(itemId);
            // Update view
            if (findChildViewByTag(index) != null) {
                final View progress_RelativeLayout = findChildViewByTag(index)
                        .findViewById(R.id.follow_article_progress_RelativeLayout);
                bindProgressAction(progress_RelativeLayout, itemId, true);
            }
        }
    }

    @Override
    public void onItemDownloading(int itemId, int downloadedBytes, int totalBytes) {
        // The percentage is truncated, and the bar moves only on multiples of ten. For example,
        // 3,000 of 10,000 gives 30 and updates the bar, while 3,500 gives 35 and is skipped. With
        // totalBytes at 0, a 0-byte count gives NaN, which casts to 0 and sets the bar to 0.
        int percentage = (int)(downloadedBytes * 1.0 / totalBytes * 100);
        if (percentage % 10 == 0) {
            if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(this.articleType)) {
                int index = getPositionById(itemId);
                // Update view
                if (findChildViewByTag(index) != null) {
                    final ProgressBar progressBar = (ProgressBar) findChildViewByTag(index)
                            .findViewById(R.id.follow_article_progress_ProgressBar);
                    progressBar.setProgress(percentage);
                }
            }
        }
    }

    /**
     * Does nothing. New items appear the next time refreshList runs.
     */
    @Override
    public void onNewItemScheduled(int itemId, String type, String imagePath, String dateTime, String articleId,
                                   String articleTitle, String articleStory, String programId, String episodeId, String programName, String episodeName, String programStory, String episodeStory,
                                   String filePath) {

    }

    /**
     * Stops listening to the manager while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        registerController(false);
    }

    /**
     * Rebuilds the list on every return to the foreground, so changes made while paused show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * The array adapter for the article download list
     */
    public class ArticleDownloadAdapter extends ArrayAdapter<DownloadManager.DownloadItem> {

        /**
         * No backing array is passed to the superclass. The overrides below serve all data from
         * articleItems.
         */
        public ArticleDownloadAdapter(Context context, int resourceId) {
            super(context, resourceId);
        }

        @Override
        public DownloadManager.DownloadItem getItem(int position) {
            return articleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public int getCount() {
            return articleItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflate container view
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_download_article, parent, false);
            }

            // The position tag is how findChildViewByTag locates this row. Recycled views are
            // tagged again with their new position on each bind.
            convertView.setTag(position);

            // Rows bound during an action mode keep their selected highlight after scrolling.
            if (isSelected(position))
                convertView.setBackgroundColor(getResources().getColor(R.color.pressed_grey));
            else
                convertView.setBackgroundResource(R.drawable.selector_list_item_background);

            final DownloadManager.DownloadItem item = articleItems.get(position);

            // Get the views for the container item
            final ImageView thumbnailImageView = (ImageView) convertView
                    .findViewById(R.id.follow_article_thumbnail_ImageView);
            final View progress_RelativeLayout = convertView
                    .findViewById(R.id.follow_article_progress_RelativeLayout);
            final TextView titleTextView = (TextView) convertView
                    .findViewById(R.id.follow_article_title_TextView);
            final TextView dateTextView = (TextView) convertView
                    .findViewById(R.id.follow_article_datetime_TextView);

            // Set the stage according to the download status
            if (item.downloadedBytes == item.totalBytes) {
                progress_RelativeLayout.setVisibility(View.GONE);
                titleTextView.setTextColor(getResources().getColor(R.color.Text));
                dateTextView.setTextColor(getResources().getColor(R.color.SecondaryText));
            } else {
                progress_RelativeLayout.setVisibility(View.VISIBLE);
                final ProgressBar progressBar = convertView.findViewById(R.id.follow_article_progress_ProgressBar);
                // Float division yields the percentage, so 250 of 1000 sets the bar to 25.
                progressBar.setProgress((int) ((float) item.downloadedBytes / item.totalBytes * 100));
                titleTextView.setTextColor(getResources().getColor(R.color.DimText));
                dateTextView.setTextColor(getResources().getColor(R.color.DimSecondaryText));

                // Whether the manager reports this URL as downloading decides between the pause
                // control and the resume control.
                if (DownloadManager.getInstance().itemDownloading(item.url)) {
                    bindProgressAction(progress_RelativeLayout, item.id, true);
                } else {
                    bindProgressAction(progress_RelativeLayout, item.id, false);
                }
            }

            // Set the thumbnail and title information
            File file = new File(item.imagePath);
            // The thumbnail is decoded from the file on every bind. The placeholder image is used
            // when the file is absent.
            if (file.exists()) {
                thumbnailImageView.setImageBitmap(
                        BitmapFactory.decodeFile(file.getAbsolutePath()));
            } else {
                thumbnailImageView.setImageResource(R.drawable.placeholder_home_small);
            }
            titleTextView.setText(item.articleTitle);
            dateTextView.setText(item.dateTime);

            return convertView;
        }

    }

    /**
     * Orders items by comparing their dateTime strings, and updateArticleList applies this order.
     */
    public class DownloadDateComparator implements Comparator<DownloadManager.DownloadItem> {
        @Override
        public int compare(DownloadManager.DownloadItem a1, DownloadManager.DownloadItem a2) {
            // This is a plain string comparison, so the order is chronological only when the
            // dateTime format sorts correctly as text.
            return a1.dateTime.compareTo(a2.dateTime);
        }
    }

}
