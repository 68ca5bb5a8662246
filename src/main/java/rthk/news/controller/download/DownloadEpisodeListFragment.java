/*
 * Shows the downloaded and downloading podcast episodes as a list grouped under program-name
 * headers, and reacts to download events by updating the rows on screen. reloadItems pulls every
 * item from the DownloadManager singleton, loadEpisodes keeps only episode items, sorts them by
 * program and indexes their row positions, and EpisodeAdapter draws rows from that sorted list.
 * The DownloadController callbacks map an item id to a row through positionById and change only
 * rows that are currently attached to the ListView. A long press starts a multi-select action mode
 * whose selection lives in selectedKeys until the mode ends, and its delete action removes the
 * chosen downloads.
 */
package rthk.news.controller.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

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

/**
 * Receives DownloadManager callbacks only while registered through setListening(true), and onPause
 * unregisters it.
 */
public class DownloadEpisodeListFragment extends Fragment implements DownloadController {
    public static DownloadEpisodeListFragment newInstance() {
        return new DownloadEpisodeListFragment();
    }

    /**
     * Row positions of the checked rows, as decimal strings; non-null only from onCreateActionMode
     * to onDestroyActionMode, so readers such as isSelected must allow for null.
     */
    List<String> selectedKeys;

    /**
     * Every item in the manager, of any type, refilled by reloadItems.
     */
    List<DownloadManager.DownloadItem> allItems = new ArrayList<DownloadManager.DownloadItem>();
    /**
     * Only items of type "episode", sorted by program name; the adapter, row positions and the
     * selection all index into this list.
     */
    List<DownloadManager.DownloadItem> episodeItems = new ArrayList<DownloadManager.DownloadItem>();
    /**
     * Maps an item id to its row index in episodeItems; rebuilt whenever loadEpisodes runs.
     */
    HashMap<Integer, Integer> positionById;

    TextView emptyView = null;
    ListView listView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Full-size params applied to the inflated root at the end, replacing any params it got
        // from inflation.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        View layout = inflater.inflate(R.layout.pageitem_mydownload_episode_list, container, false); // inflate the layout
        emptyView = layout.findViewById(R.id.follow_programmes_TextView);
        listView = layout.findViewById(R.id.follow_programmes_ListView);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the current state from the manager by id rather than trusting the listed
                // copy, which may be out of date.
                DownloadManager.DownloadItem downloadItem = DownloadManager.getInstance().getDownloadItem(episodeItems.get(position).id);
                // Only a finished download opens: both counts positive and equal. For example 500
                // of 1000 bytes, or 0 of 0, shows the loading toast instead.
                if (downloadItem.downloadedBytes <= 0 || downloadItem.totalBytes <= 0 || downloadItem.downloadedBytes != downloadItem.totalBytes) {
                    Toast.makeText(getActivity(), getString(R.string.title_loading), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), MyDownloadEpisodeDetailActivity.class);
                intent.putExtra("itemid", downloadItem.id);
                intent.putExtra("programName", downloadItem.programName);
                intent.putExtra("episodeId", downloadItem.episodeId);
                intent.putExtra("thumbnail", downloadItem.imagePath);
                intent.putExtra("audio", downloadItem.filePath);
                intent.putExtra("url", downloadItem.url);
                intent.putExtra("datetime", downloadItem.dateTime);
                intent.putExtra("title", downloadItem.episodeName);
                intent.putExtra("story", downloadItem.episodeStory);
                // Request code 0; the detail screen reports back through onActivityResult, where
                // result code 2 refreshes the rows.
                startActivityForResult(intent,0);
            }
        });
        // A long press on a row starts the action mode handled by the listener below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The contains check keeps a position from being added twice; the else branch
                // handles unchecking.
                if (checked && !selectedKeys.contains(position + "")) {
                    selectedKeys.add(position + "");
                    findItemView(position).setBackgroundColor(getResources().getColor(R.color.pressed_grey));
                }
                else {
                    selectedKeys.remove(position + "");
                    findItemView(position).setBackgroundResource(R.drawable.selector_list_item_background);
                }
                // The action mode title shows the selection count, and the same text with a title
                // suffix is used for accessibility.
                String selected = getResources().getString(R.string.Bookmark_NumSelected, selectedKeys.size() + "");
                ((TextView)mode.getCustomView()).setText(selected);
                mode.getCustomView().setContentDescription(AppUtils.appendTitleSuffix(selected, getActivity()));
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Id 1 is the delete item added in onCreateActionMode.
                if (item.getItemId() == 1) {
                    // Every selected position is turned into an item id before any removal starts,
                    // so each position is read against episodeItems as it stands at that moment.
                    List<Integer> ids = new ArrayList<Integer>();
                    for (String key : selectedKeys) {
                        ids.add(episodeItems.get(Integer.parseInt(key)).id);
                    }
                    // Each download is paused before its item is removed.
                    for (int itemId : ids) {
                        DownloadManager.getInstance().pauseDownloadItem(itemId);
                        DownloadManager.getInstance().removeDownloadItem(itemId);
                    }
                    // Ending the mode runs onDestroyActionMode, which clears the selection.
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                ((MainActivity) getActivity()).getToolbar().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                // Adds the delete action with id 1, which onActionItemClicked matches.
                MenuItem m = menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.Bookmark_Delete));
                MenuItemCompat.setContentDescription(m, AppUtils.getTextWithButtonSuffix(R.string.Bookmark_Delete, getActivity()));
                m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                // A fresh selection for each action mode.
                selectedKeys = new ArrayList<String>();
                // A custom bold text view serves as the mode title and is updated in
                // onItemCheckedStateChanged.
                TextView tv = new TextView(getActivity());
                tv.setTextSize(18);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextColor(getResources().getColor(R.color.Primary));
                mode.setCustomView(tv);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                ((MainActivity) getActivity()).getToolbar().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                // Only rows still attached get their background reset here; rows scrolled off are
                // reset by getView once selectedKeys is null and isSelected returns false.
                for (String key : selectedKeys) {
                    if (findItemView(Integer.parseInt(key)) != null)
                        findItemView(Integer.parseInt(key)).setBackgroundResource(R.drawable.selector_list_item_background);
                }
                selectedKeys = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }
        });
        layout.setLayoutParams(lp);
        return layout;
    }

    /**
     * Compares positions as strings, matching how onItemCheckedStateChanged stores them; with no
     * action mode active it returns false.
     */
    public boolean isSelected(int pos) {
        if (selectedKeys != null) {
            for (String key : selectedKeys) {
                if (key.equals(pos + ""))
                    return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds allItems from the manager, shows either the list or the empty text, and always
     * installs a new adapter over episodeItems.
     */
    public void reloadItems() {
        allItems.clear();
        episodeItems.clear();
        allItems = new ArrayList<DownloadManager.DownloadItem>();
        for (Integer id : DownloadManager.getInstance().getAllDownloadItems().keySet()) {
            allItems.add(DownloadManager.getInstance().getDownloadItem(id.intValue()));
        }
        // When the manager holds no items at all, loadEpisodes is skipped and episodeItems stays
        // empty after the clear above, so the adapter shows zero rows.
        if (allItems.size() > 0) {
            loadEpisodes();
            // Items exist but none is an episode, so the empty text is shown as well.
            if (episodeItems.size() > 0) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        EpisodeAdapter episodeAdapter = new EpisodeAdapter(getActivity(), R.layout.listitem_download_episode);
        listView.setAdapter(episodeAdapter);
    }

    /**
     * An id not in the index from buildPositionIndex, e.g. one scheduled after the list was built,
     * gives -1, which matches no row. Callers check the item type first.
     */
    public int getListPosition(int itemId) {
        return positionById.containsKey(itemId) ? positionById.get(itemId) : -1;
    }

    /**
     * Searches only the row views currently attached to the list, matching the position tag set in
     * getView; it returns null for rows scrolled off screen and for position -1.
     */
    public View findItemView(int pos) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (listView.getChildAt(i).getTag().equals(pos))
                return listView.getChildAt(i);
        }
        return null;
    }

    /**
     * Registers or unregisters this fragment for download callbacks with the manager.
     */
    public void setListening(boolean toListen) {
        if (toListen)
            DownloadManager.getInstance().registerDownloadController(this);
        else
            DownloadManager.getInstance().unregisterDownloadController(this);
    }

    /**
     * Builds a new episode list instead of reusing the old one, then sorts it and indexes it.
     */
    public void loadEpisodes() {
        episodeItems = new ArrayList<DownloadManager.DownloadItem>();
        for (Integer id : DownloadManager.getInstance().getAllDownloadItems().keySet()) {
            if (DownloadManager.getInstance().getDownloadItem(id).type.equals("episode")) {
                episodeItems.add(DownloadManager.getInstance().getDownloadItem(id.intValue()));
            }
        }
        // Sorting puts each program's episodes next to each other, which getView needs to show one
        // header per program; Collections.sort is stable, so episodes of one program keep the
        // manager's iteration order.
        Collections.sort(episodeItems, new ProgramNameComparator());
        // Must run after the sort, since the index records positions in the sorted list.
        buildPositionIndex();
    }

    public void buildPositionIndex() {
        positionById = new HashMap<Integer, Integer>();
        for (int i = 0; i < episodeItems.size(); i++) {
            positionById.put(episodeItems.get(i).id, i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only result code 2 causes a redraw; every other result is ignored.
        switch(resultCode) {
            case 2: // refresh the list
                ArrayAdapter adapter = ((ArrayAdapter)listView.getAdapter());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Orders by String.compareTo on program names, which is case-sensitive and compares UTF-16
     * code units.
     */
    public class ProgramNameComparator implements Comparator<DownloadManager.DownloadItem> {
        @Override
        public int compare(DownloadManager.DownloadItem s1, DownloadManager.DownloadItem s2) {
            return (s1.programName.compareTo(s2.programName));
        }
    }

    /**
     * Sets the icon and replaces the click listener of the whole progress layout passed in, not
     * just the icon. A running download gets a pause icon whose tap pauses it; otherwise a
     * download icon whose tap resumes the download, or shows a no-network toast.
     */
    private void bindProgressButton(View view, final int itemId, boolean inProgress) {
        ImageView btn = view.findViewById(R.id.follow_episode_progress_pause_ImageView);
        if (inProgress) {
            btn.setImageResource(R.drawable.ic_pause_circle_fill);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadManager.getInstance().pauseDownloadItem(itemId);
                }
            });
        }
        else  {
            btn.setImageResource(R.drawable.ic_download_circle_fill);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        DownloadManager.getInstance().resumeDownloadItem(itemId);
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.title_no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Newly scheduled items are not added here; they appear the next time reloadItems runs.
     */
    @Override
    public void onNewItemScheduled(int itemId, String type, String imagePath, String dateTime, String articleId, String articleTitle, String articleStory, String programId, String episodeId, String programName, String episodeName, String programStory, String episodeStory, String filePath) {

    }

    @Override
    public void onItemDownloading(int itemId, int downloadedBytes, int totalBytes) {
        // Done in double and then truncated: 3,000,000 of 10,000,000 bytes gives 30. With
        // totalBytes 0, 0/0 is NaN and casts to 0, while a positive count over 0 is Infinity and
        // casts to Integer.MAX_VALUE.
        int percent = (int) ((double)downloadedBytes/totalBytes * 100);
        // Only multiples of ten redraw the bar, so 30 updates it and 35 does not;
        // Integer.MAX_VALUE ends in 7 and is skipped.
        if (percent % 10 == 0) {
            if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(episodeType)) {
                int pos = getListPosition(itemId);
                if (findItemView(pos) != null) {
                    ProgressBar pb = findItemView(pos).findViewById(R.id.follow_episode_progress_ProgressBar);
                    pb.setProgress(percent);
                }
            }
        }
    }

    /**
     * Hides the progress area and restores the normal text colours at once, then asks the adapter
     * to rebind every row.
     */
    @Override
    public void onItemDownloadCompleted(int itemId) {
        if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(episodeType)) {
            int pos = getListPosition(itemId);
            if (findItemView(pos) != null) {

                View progressLayout = findItemView(pos).findViewById(R.id.follow_episode_progress_RelativeLayout);
                TextView episodeNameView = findItemView(pos).findViewById(R.id.follow_episode_name_TextView);
                TextView episodeDatetimeView = findItemView(pos).findViewById(R.id.follow_episode_datetime_TextView);
                progressLayout.setVisibility(View.GONE);
                episodeNameView.setTextColor(getResources().getColor(R.color.Text));
                episodeDatetimeView.setTextColor(getResources().getColor(R.color.SecondaryText));
                ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Type string compared against item types in the callbacks below.
     */
    private String episodeType = "episode";

    /**
     * A paused row gets the resume button.
     */
    @Override
    public void onItemDownloadPaused(int itemId) {
        if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(episodeType)) {
            int pos = getListPosition(itemId);
            if (findItemView(pos) != null) {
                View progressLayout = findItemView(pos).findViewById(R.id.follow_episode_progress_RelativeLayout);
                bindProgressButton(progressLayout, itemId, false);
            }
        }
    }

    /**
     * A resumed row gets the pause button.
     */
    @Override
    public void onItemDownloadResumed(int itemId) {
        if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(episodeType)) {
            int pos = getListPosition(itemId);
            if (findItemView(pos) != null) {
                View progressLayout = findItemView(pos).findViewById(R.id.follow_episode_progress_RelativeLayout);
                bindProgressButton(progressLayout, itemId, true);
            }
        }
    }

    /**
     * A failed row gets the resume button, so a tap retries through resumeDownloadItem.
     */
    @Override
    public void onItemDownloadFailed(int itemId, Exception e) {
        if (DownloadManager.getInstance().getDownloadItem(itemId).type.equals(episodeType)) {
            int pos = getListPosition(itemId);
            if (findItemView(pos) != null) {
                View progressLayout = findItemView(pos).findViewById(R.id.follow_episode_progress_RelativeLayout);
                bindProgressButton(progressLayout, itemId, false);
            }
        }
    }

    @Override
    public void onItemDownloadDeleted(int itemId) {
        // The loop breaks right after the removal, since carrying on through a for-each over a
        // list that was just changed would throw ConcurrentModificationException.
        for (DownloadManager.DownloadItem downloadItem : allItems) {
            if (downloadItem.id == itemId) {
                allItems.remove(downloadItem);
                break;
            }
        }
        // reloadItems refills allItems from the manager and installs a new adapter anyway.
        reloadItems();
        ((ArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops callbacks while the fragment is not in the foreground, since they change list row
        // views.
        setListening(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made while the fragment was paused are shown.
        reloadItems();
    }

    /**
     * Built without a backing list; it reads the fragment's episodeItems directly, which is why
     * getCount is overridden.
     */
    public class EpisodeAdapter extends ArrayAdapter<DownloadManager.DownloadItem> {
        Context context;
        int layoutResourceId;

        public EpisodeAdapter(Context context, int layoutResourceId) {
            super(context, layoutResourceId);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Row count comes from episodeItems, which the adapter does not hold itself.
            return episodeItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep state from their last position, so every branch below sets
            // visibility, colours and listeners explicitly.
            View listItem = convertView;
            if (listItem == null) {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                listItem = inflater.inflate(layoutResourceId, parent, false);
            }
            // The position tag is what findItemView matches against.
            listItem.setTag(position);
            if (isSelected(position))
                listItem.setBackgroundColor(getResources().getColor(R.color.pressed_grey));
            else
                listItem.setBackgroundResource(R.drawable.selector_list_item_background);
            DownloadManager.DownloadItem item = episodeItems.get(position);
            View programNameLayout = listItem.findViewById(R.id.follow_program_name_LinearLayout);
            // A header is shown on the first row and wherever the program changes: for programs A,
            // A, B headers show at rows 0 and 2.
            if (position == 0 || !item.programName.equals(episodeItems.get(position - 1).programName)) {
                TextView programNameView = (TextView)listItem .findViewById(R.id.follow_program_name_TextView);
                programNameLayout.setVisibility(View.VISIBLE);
                programNameView.setText(item.programName);
            }
            else {
                programNameLayout.setVisibility(View.GONE);
            }
            final ImageView thumbnailView = listItem.findViewById(R.id.follow_episode_thumbnail_ImageView);
            TextView episodeNameView = listItem.findViewById(R.id.follow_episode_name_TextView);
            TextView episodeDatetimeView = listItem.findViewById(R.id.follow_episode_datetime_TextView);
            View progressLayout = listItem.findViewById(R.id.follow_episode_progress_RelativeLayout);
            // Equal counts, including 0 of 0, are drawn as finished, while a tap on such a row
            // still needs both counts positive.
            if (item.downloadedBytes == item.totalBytes) {
                progressLayout.setVisibility(View.GONE);
                episodeNameView.setTextColor(getResources().getColor(R.color.Text));
                episodeDatetimeView.setTextColor(getResources().getColor(R.color.SecondaryText));
            }
            else {
                progressLayout.setVisibility(View.VISIBLE);
                ProgressBar pb = listItem.findViewById(R.id.follow_episode_progress_ProgressBar);
                // Float division truncated to a whole percent; 250 of 1000 bytes gives 25.
                int percent = (int) (((float)item.downloadedBytes/item.totalBytes) * 100);
                pb.setProgress(percent);
                episodeNameView.setTextColor(getResources().getColor(R.color.DimText));
                episodeDatetimeView.setTextColor(getResources().getColor(R.color.DimText));
                // The manager's running state for the URL decides between the pause and resume
                // buttons.
                if (DownloadManager.getInstance().itemDownloading(item.url))
                    bindProgressButton(progressLayout, item.id, true);
                else
                    bindProgressButton(progressLayout, item.id, false);
            }
            // The thumbnail is decoded at full size from local storage on each bind; a missing
            // file shows the placeholder instead.
            File file = new File(item.imagePath);
            {
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    thumbnailView.setImageBitmap(bitmap);
                }
                else
                    thumbnailView.setImageResource(R.drawable.placeholder_home_small);
            }
            episodeNameView.setText(item.episodeName);
            episodeDatetimeView.setText(item.dateTime);
            // accessibility services announce the date line as a button
            ViewCompat.setAccessibilityDelegate(episodeDatetimeView, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                }
            });
            return listItem;
        }
    }
}
