/*
 * Shows the user's downloads in one of two layouts, picked by the mode string from
 * AppUtils.getMode. In "normal" mode, two tabs drive a ViewPager whose pages (an
 * ArticleDownloadFragment and a DownloadEpisodeListFragment) are told to start or stop listening
 * as the selected page changes. In any other mode, one ListView lists every DownloadItem: articles
 * sorted by dateTime, then episodes grouped by programName. In that mode this fragment registers
 * itself with the DownloadManager singleton as a DownloadController on resume and unregisters on
 * pause. Its callbacks find a row by its string tag (the item id) and update that row's progress
 * text and icon. reloadItems rebuilds the lists from DownloadManager and installs a fresh
 * DownloadItemAdapter that reads visibleItems directly.
 */
package rthk.news.controller.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rthk.news.R;
import rthk.news.util.AppUtils;
import rthk.news.utility.download.DownloadController;
import rthk.news.utility.download.DownloadManager;
import rthk.news.utility.download.DownloadManager.DownloadItem;

// My Download

public class DownloadFragment extends Fragment implements DownloadController{

    /**
     * Assigned only by setupNormalViews, so it stays null in simple mode.
     */
    private ViewPager viewPager;
    /**
     * Set by each TabPagerAdapter constructor to the child fragment manager it was given.
     */
    private FragmentManager fm;

    /**
     * Assigned only by setupSimpleViews. The controller callbacks that use listView rely on this
     * fragment registering itself only in simple mode (onResume).
     */
    private TextView emptyView;
    private ListView listView;
    /**
     * Tab views exist only in normal mode; highlightTab and the click listeners use them.
     */
    View newsTab;
    TextView newsTabLabel;
    View programmeTab;
    TextView programmeTabLabel;
    View newsIndicator;
    View programmeIndicator;

    /**
     * Snapshot of every DownloadItem, rebuilt from DownloadManager by reloadItems. It also decides
     * whether the empty view or the list is shown.
     */
    List<DownloadItem> allItems = new ArrayList<DownloadItem>();
    /**
     * Rows of the simple-mode list: all of articleItems followed by all of episodeItems. Adapter
     * positions index straight into this list.
     */
    List<DownloadItem> visibleItems = new ArrayList<DownloadItem>();
    /**
     * Item id to position in the sorted articleItems, rebuilt by buildArticleIndex after each
     * sort.
     */
    HashMap<Integer, Integer> articleIndexById;
    HashMap<Integer, Integer> episodeIndexById;
    /**
     * getView treats articleItems.size() as the row index of the first episode, so these lists
     * must match what was copied into visibleItems.
     */
    List<DownloadItem> articleItems = new ArrayList<DownloadItem>();
    List<DownloadItem> episodeItems = new ArrayList<DownloadItem>();

    /**
     * Set only when a normal-mode pause happens with a pager present. onResume then re-applies the
     * page listening states.
     */
    private boolean wasPaused = false;

    // pages keyed by adapter position
    private Map<Integer, Fragment> fragments;

    /**
     * Compared with item.type in the row click handler; any other type opens the episode detail
     * screen.
     */
    private String articleTypeName = "article";
    /**
     * Last row view bound for each item id. onItemDownloading updates progress only for ids that
     * have an entry here.
     */
    private HashMap<Integer, View> itemViews = new HashMap<Integer, View>();

    // creates a new instance
    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Any mode other than "normal" gets the simple list layout; onPause and onResume branch on
        // the same test.
        if (AppUtils.getMode(getActivity()).equals("normal")) {
            view = inflater.inflate(R.layout.fragment_my_download, container, false);
            setupNormalViews(view);
        } else {
            view = inflater.inflate(R.layout.fragment_my_download_simplemode, container, false);
            setupSimpleViews(view);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Normal mode hands listening to the pager pages. Simple mode unregisters the fragment
        // itself, because only there did onResume register it.
        if (AppUtils.getMode(getActivity()).equals("normal")) {
            if (viewPager != null) {
                TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                // getFragmentAt returns null for a page the adapter has not created yet, hence the
                // null checks below.
                Fragment articleFragment = adapter.getFragmentAt(0);
                Fragment episodeFragment = adapter.getFragmentAt(1);

                if (articleFragment != null) {
                    ArticleDownloadFragment articleDownloadFragment = (ArticleDownloadFragment) articleFragment;
                    articleDownloadFragment.registerController(false);
                }

                if (episodeFragment != null) {
                    DownloadEpisodeListFragment downloadEpisodeListFragment = (DownloadEpisodeListFragment) episodeFragment;
                    downloadEpisodeListFragment.setListening(false);
                }

                // Remembered so that the next onResume restores which page listens.
                wasPaused = true;
            }
            else {
                DownloadManager.getInstance().unregisterDownloadController(this);
            }
        }
        else {
            DownloadManager.getInstance().unregisterDownloadController(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.getMode(getActivity()).equals("normal")) {
            // On the first resume nothing is re-applied: the pager starts on page 0, and getItem
            // registers the article page when it creates it.
            if (wasPaused) {
                // Unlike onPause, this path does not null-check the pages, so both must already
                // exist in the adapter map.
                updatePageStates(viewPager.getCurrentItem());
            }
        }
        else {
            // The list is rebuilt before registering, so download callbacks find rows that match
            // the current items.
            reloadItems();
            DownloadManager.getInstance().registerDownloadController(this);
        }
    }

    /**
     * Exactly one page listens at a time. Page 0 registers the article page and stops the episode
     * page, page 1 does the reverse, and any other value stops both.
     */
    private void updatePageStates(int page) {
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        Fragment articleFragment = adapter.getFragmentAt(0);
        Fragment episodeFragment = adapter.getFragmentAt(1);

        if (page == 0 ) {
            ArticleDownloadFragment articleDownloadFragment = (ArticleDownloadFragment) articleFragment;
            articleDownloadFragment.registerController(true);

            DownloadEpisodeListFragment downloadEpisodeListFragment = (DownloadEpisodeListFragment) episodeFragment;
            downloadEpisodeListFragment.setListening(false);
        } else if ( page == 1) {
            ArticleDownloadFragment articleDownloadFragment = (ArticleDownloadFragment) articleFragment;
            articleDownloadFragment.registerController(false);

            DownloadEpisodeListFragment downloadEpisodeListFragment = (DownloadEpisodeListFragment) episodeFragment;
            downloadEpisodeListFragment.setListening(true);
        } else {
            ArticleDownloadFragment articleDownloadFragment = (ArticleDownloadFragment) articleFragment;
            articleDownloadFragment.registerController(false);

            DownloadEpisodeListFragment downloadEpisodeListFragment = (DownloadEpisodeListFragment) episodeFragment;
            downloadEpisodeListFragment.setListening(false);
        }
    }

    /**
     * Wires the two tab headers to the ViewPager in both directions: tab clicks move the pager,
     * and page changes re-highlight the tabs.
     */
    private void setupNormalViews(View rootView) {
        newsTab = rootView.findViewById(R.id.newsTabsLayout);
        programmeTab = rootView.findViewById(R.id.programmeTabsLayout);

        // announce the tabs as buttons
        ViewCompat.setAccessibilityDelegate(newsTab, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Reporting the Button class name makes accessibility services announce each tab
                // layout as a button.
                info.setClassName(Button.class.getName());
            }
        });
        ViewCompat.setAccessibilityDelegate(programmeTab, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });

        newsTabLabel = rootView.findViewById(R.id.newsTabTextView);
        programmeTabLabel = rootView.findViewById(R.id.programmeTabTextView);
        newsIndicator = rootView.findViewById(R.id.newsTabIndicator);
        programmeIndicator = rootView.findViewById(R.id.programmeTabIndicator);

        newsTabLabel.setText(getString(R.string.title_news_videos));
        programmeTabLabel.setText(getString(R.string.title_programmes));

        // Page 0 is highlighted before the adapter is set, matching the pager's default first
        // page.
        highlightTab(0);

        viewPager = rootView.findViewById(R.id.follow_ViewPager);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // onPageSelected also fires when setCurrentItem changes the page from a tab click. That
        // keeps the listening switch for swipes and clicks in one place.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageStates(position);
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        newsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlighting right away gives feedback before the smooth scroll finishes;
                // onPageSelected repeats it once the page changes.
                highlightTab(0);
                viewPager.setCurrentItem(0, true);
            }
        });

        programmeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(1);
                viewPager.setCurrentItem(1, true);
            }
        });
    }

    /**
     * Simple-mode wiring; the list contents are filled later by reloadItems in onResume.
     */
    private void setupSimpleViews(View rootView) {
        emptyView = rootView.findViewById(R.id.follow_TextView);
        listView = rootView.findViewById(R.id.follow_ListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is fetched again by id so the byte counts are current rather than those
                // in the visibleItems snapshot.
                DownloadItem item = DownloadManager.getInstance().getDownloadItem(visibleItems.get(position).id);
                // A row counts as finished only when both counts are positive and equal. For
                // example, 500 of 1000 or 0 of 0 shows the loading toast instead of opening a
                // detail screen.
                if(item.downloadedBytes <= 0 || item.totalBytes <= 0 || item.downloadedBytes != item.totalBytes){
                    Toast.makeText(getActivity(), getString(R.string.title_loading), Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if (item.type.equals(articleTypeName)) {
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), MyDownloadArticleDetailActivity.class);
                        intent.putExtra("articleid", item.articleId);
                        intent.putExtra("thumbnail", item.imagePath);
                        intent.putExtra("video", item.filePath);
                        intent.putExtra("url", item.url);
                        intent.putExtra("datetime", item.dateTime);
                        intent.putExtra("title", item.articleTitle);
                        intent.putExtra("story", item.articleStory);
                        startActivityForResult(intent, 0);
                    } else {
                        // Episode extras carry the item id as "itemid"; the article extras do not.
                        Intent intent = new Intent(getActivity(), MyDownloadEpisodeDetailActivity.class);
                        intent.putExtra("itemid", item.id);
                        intent.putExtra("programName", item.programName);
                        intent.putExtra("episodeId", item.episodeId);
                        intent.putExtra("thumbnail", item.imagePath);
                        intent.putExtra("audio", item.filePath);
                        intent.putExtra("url", item.url);
                        intent.putExtra("datetime", item.dateTime);
                        intent.putExtra("title", item.episodeName);
                        intent.putExtra("story", item.episodeStory);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
    }

    /**
     * Left empty: a newly scheduled item shows up only when reloadItems next runs (on resume or
     * after a delete).
     */
    @Override
    public void onNewItemScheduled(int itemId, String type, String imagePath, String dateTime, String articleId, String articleTitle, String articleStory, String programId, String episodeId, String programName, String episodeName, String programStory, String episodeStory, String filePath) {

    }

    @Override
    public void onItemDownloading(int itemId, int fileSizeDownloaded, int fileSize) {
        // Floating-point percentage of the bytes received, e.g. 350 of 1000 gives 35.0.
        double percentage = fileSizeDownloaded * 1.0 / fileSize * 100 ;
        int percent = (int) percentage;
        // The text is refreshed only at whole multiples of ten percent. For example, 35 leaves the
        // row alone, while 40 (400 of 1000) updates it.
        int configuredPercent = percent % 10;
        if(configuredPercent == 0) {
            //check download status
            if (DownloadManager.getInstance().itemDownloading(DownloadManager.getInstance().getDownloadItem(itemId).url) && itemViews.get(itemId)!=null) {
                // Looks the row up by the string tag set in getView; null when that row is not
                // currently laid out.
                View listItem = listView.findViewWithTag("" + itemId);
                if(listItem != null) {
                    TextView itemTitle = listItem.findViewById(R.id.follow_simplemode_progress_pause_TextView);
                    // The "#" pattern prints no decimals and rounds, e.g. 39.96 becomes "40".
                    DecimalFormat precision = new DecimalFormat("#");
                    String s = precision.format(percentage);

                    itemTitle.setText(AppUtils.toSpannable(getString(R.string.title_download_progress) + " " + s + "%"));
                }
            }
        }
    }

    /**
     * Restyles the visible row as finished in place, then notifies the adapter so the ListView
     * rebinds its rows through getView.
     */
    @Override
    public void onItemDownloadCompleted(final int itemId) {
        View listItem = listView.findViewWithTag("" + itemId);
        if(listItem != null) {
            final TextView itemTitle = listItem.findViewById(R.id.follow_simplemode_title_TextView);
            TextView itemDateTime = listItem.findViewById(R.id.follow_simplemode_datetime_TextView);
            final ImageView itemIcon = listItem.findViewById(R.id.follow_simplemode_progress_pause_ImageView);
            final TextView pauseTextView = listItem.findViewById(R.id.follow_simplemode_progress_pause_TextView);

            // Restores the normal text colours; getView dims them while a download is unfinished.
            itemTitle.setTextColor(getResources().getColor(R.color.Text));
            itemDateTime.setTextColor(getResources().getColor(R.color.SecondaryText));

            itemIcon.setImageResource(R.drawable.ic_check);
            pauseTextView.setText(getString(R.string.title_finish_download));


            ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The row goes back to the download icon and the pause label; no message is shown to the user.
     */
    @Override
    public void onItemDownloadFailed(int itemId, Exception e) {
        View listItem = listView.findViewWithTag("" + itemId);
        if(listItem != null) {
            final ImageView itemIcon = listItem.findViewById(R.id.follow_simplemode_progress_pause_ImageView);
            final TextView pauseTextView = listItem.findViewById(R.id.follow_simplemode_progress_pause_TextView);

            itemIcon.setImageResource(R.drawable.ic_download_circle_fill);
            pauseTextView.setText(getString(R.string.title_pause_download));
        }
    }

    /**
     * Same row lookup as the other callbacks; updateItemProgress redraws the row as paused, with a
     * tap that resumes.
     */
    @Override
    public void onItemDownloadPaused(final int itemId) {
        View listItem = listView.findViewWithTag("" + itemId);
        if (listItem != null) {
            updateItemProgress(listItem, itemId, false);
        }
    }

    /**
     * Redraws the row as downloading, with a tap that pauses.
     */
    @Override
    public void onItemDownloadResumed(int itemId) {
        View listItem = listView.findViewWithTag("" + itemId);
        if(listItem != null) {
            updateItemProgress(listItem, itemId, true);
        }
    }

    /**
     * Removing the first match and breaking at once avoids the ConcurrentModificationException
     * that the for-each iterator would throw on its next step.
     */
    @Override
    public void onItemDownloadDeleted(int itemId) {
        for (DownloadItem item: allItems) {
            if(item.id == itemId){
                allItems.remove(item);
                break;
            }
        }
        // reloadItems then rebuilds every list from DownloadManager and installs a new adapter,
        // which is the one notified below.
        reloadItems();
        ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

/////////////////////////////////////////////////// FUNCTIONS ////////////////////////////////////////////////////////////

    // Tab Pager Adapter
    public class TabPagerAdapter extends FragmentPagerAdapter{
        /**
         * The array length sets getCount, so the pager always has two pages: news/videos at 0 and
         * programmes at 1.
         */
        private String tabTitles[] = new String[] { getString(R.string.title_news_videos),
                getString(R.string.title_programmes)};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Pages are created lazily in getItem() and remembered by position, so getFragmentAt returns
            // null for a page not yet created. Each new adapter replaces the map.
            DownloadFragment.this.fm = fm;
            fragments = new HashMap<>();
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if (position == 0){
                // The article page is registered as soon as it is created, because page 0 is shown
                // first.
                fragment = ArticleDownloadFragment.newInstance();
                ((ArticleDownloadFragment)fragment).registerController(true);
            }
            else {
                // Every position other than 0 gets the episode list page.
                fragment = DownloadEpisodeListFragment.newInstance();
            }

            fragments.put(position, fragment);
            return fragment;
        }

        public Fragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Rebuilds all four lists from DownloadManager, swaps the empty view and list visibility, and
     * installs a fresh adapter.
     */
    private void reloadItems() {

        allItems.clear();
        articleItems.clear();
        episodeItems.clear();
        visibleItems.clear();

        // The cleared list is replaced by a new one; buildArticleList and buildEpisodeList
        // likewise assign new lists of their own.
        allItems = new ArrayList<DownloadItem>();

        // Items are collected in the key-set order of the manager's map.
        for(Integer key: DownloadManager.getInstance().getAllDownloadItems().keySet()) {
            allItems.add(DownloadManager.getInstance().getDownloadItem(key.intValue()));
        }

        // Items whose type is neither "article" nor "episode" are left out of visibleItems, yet
        // they still count here and keep the list visible.
        if(allItems.size() > 0) {

            buildArticleList();
            buildEpisodeList();

            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Articles come first and episodes after. getView's header logic depends on this order
            // and on articleItems.size().
            for (int i = 0; i < articleItems.size(); i++) {
                visibleItems.add(articleItems.get(i));
            }

            for (int i = 0; i < episodeItems.size(); i++) {
                visibleItems.add(episodeItems.get(i));
            }
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // The adapter is given no data of its own; its overridden getCount, getItem and getView
        // read visibleItems.
        DownloadItemAdapter adapter = new DownloadItemAdapter(getActivity(), R.layout.listitem_download_simplemode);
        listView.setAdapter(adapter);
    }

    /**
     * Reads the current byte counts from DownloadManager. When they are equal the row is left as
     * is; otherwise the icon, label and tap action are set for the downloading or paused state.
     */
    public void updateItemProgress(View listItem, final int itemId, boolean downloading) {
        LinearLayout itemProgressLayout = listItem.findViewById(R.id.follow_simplemode_progress_LinearLayout);
        final ImageView itemIcon = listItem.findViewById(R.id.follow_simplemode_progress_pause_ImageView);
        final TextView itemTitle = listItem.findViewById(R.id.follow_simplemode_progress_pause_TextView);

        int fileSizeDownloaded = DownloadManager.getInstance().getDownloadItem(itemId).downloadedBytes;
        int fileSize = DownloadManager.getInstance().getDownloadItem(itemId).totalBytes;

        // A finished item keeps whatever getView or onItemDownloadCompleted already drew.
        if (fileSizeDownloaded == fileSize) {

        } else {
            if (downloading) {
                if(AppUtils.getMode(getActivity()).equals("normal")){
                    // Icon drawables differ between normal and simple mode; the progress text does
                    // not.
                    itemIcon.setImageResource(R.drawable.ic_pause_circle_fill);
                }else{
                    itemIcon.setImageResource(R.drawable.btn_dl_pause);
                }
                DecimalFormat precision = new DecimalFormat("#");
                // For example, 250 of 1000 bytes gives 25.0, shown as "25%".
                double percentage = fileSizeDownloaded * 1.0 / fileSize * 100;
                String percentageString = precision.format(percentage);
                itemTitle.setText(AppUtils.toSpannable(getString(R.string.title_download_progress) + " " + percentageString + "%"));
                itemProgressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While downloading, tapping the progress area pauses the item.
                        DownloadManager.getInstance().pauseDownloadItem(itemId);
                    }
                });
            } else {
                if(AppUtils.getMode(getActivity()).equals("normal")){
                    itemIcon.setImageResource(R.drawable.ic_download_circle_fill);
                }else{
                    itemIcon.setImageResource(R.drawable.btn_dl_download);
                }
                itemTitle.setText(AppUtils.toSpannable(getString(R.string.title_resume_download)));
                itemProgressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resume is attempted only when a network is available; otherwise a toast
                        // says there is none.
                        if(AppUtils.isNetworkAvailable(getActivity())) {
                            DownloadManager.getInstance().resumeDownloadItem(itemId);
                        }
                        else {
                            Toast.makeText(getActivity(), getString(R.string.title_no_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        // Runs for both states and for the finished case alike.
        ArrayAdapter adapter = (ArrayAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * The selected tab gets black text, a visible indicator and a content description prefixed
     * with the "selected" string. The other tab gets the primary colour and a hidden indicator.
     * Indices other than 0 and 1 change nothing.
     */
    private void highlightTab(int index) {
        if (index == 0) {
            newsTabLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.Black));
            programmeTabLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.Primary));
            newsIndicator.setVisibility(View.VISIBLE);
            programmeIndicator.setVisibility(View.INVISIBLE);
            newsTab.setContentDescription(getString(R.string.selected)+newsTabLabel.getText() + ", ");
            programmeTab.setContentDescription(programmeTabLabel.getText() + ", ");
        } else if (index == 1) {
            newsTabLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.Primary));
            programmeTabLabel.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.Black));
            newsIndicator.setVisibility(View.INVISIBLE);
            programmeIndicator.setVisibility(View.VISIBLE);
            newsTab.setContentDescription(newsTabLabel.getText() + ", ");
            programmeTab.setContentDescription(getString(R.string.selected)+programmeTabLabel.getText() + ", ");
        }
    }

///////////////////////////////////////////////////// Article ///////////////////////////////////////////////////////////
    public void buildArticleIndex() {
        // Built after sorting, so the stored positions match the order in articleItems. A
        // duplicate id keeps its last position.
        articleIndexById = new HashMap<Integer, Integer>();
        for (int i = 0; i<articleItems.size(); i++){
            articleIndexById.put(articleItems.get(i).id, i);
        }
    }

    /**
     * Collects only items whose type equals "article", then sorts them and rebuilds the id index.
     */
    public void buildArticleList() {
        articleItems = new ArrayList<DownloadItem>();
        for(Integer key : DownloadManager.getInstance().getAllDownloadItems().keySet()) {
            if(DownloadManager.getInstance().getDownloadItem(key).type.equals("article")) {
                articleItems.add(DownloadManager.getInstance().getDownloadItem(key.intValue()));
            }
        }

        // dateTime is compared as a string, so the order is the lexicographic order of that text.
        Collections.sort(articleItems, new DateTimeComparator());
        buildArticleIndex();
    }

    public void buildEpisodeIndex() {
        episodeIndexById = new HashMap<Integer, Integer>();
        for (int i = 0; i<episodeItems.size(); i++){
            episodeIndexById.put(episodeItems.get(i).id, i);
        }
    }

    /**
     * Collects only items whose type equals "episode", then sorts them and rebuilds the id index.
     */
    public void buildEpisodeList() {
        episodeItems = new ArrayList<DownloadItem>();
        for(Integer key : DownloadManager.getInstance().getAllDownloadItems().keySet()) {
            if(DownloadManager.getInstance().getDownloadItem(key).type.equals("episode")) {
                episodeItems.add(DownloadManager.getInstance().getDownloadItem(key.intValue()));
            }
        }

        // Sorting by programName puts each programme's episodes next to each other, which the
        // header logic in getView relies on. Collections.sort is stable, so within a programme the
        // key-set order remains.
        Collections.sort(episodeItems, new ProgramNameComparator());
        buildEpisodeIndex();
    }

    /////////////// for simple mode
    public class DownloadItemAdapter extends ArrayAdapter<DownloadItem> {

        /**
         * Nothing is passed to the superclass as data; the overrides below read visibleItems
         * instead.
         */
        public DownloadItemAdapter(Context context, int id) {

            super(context, id);

        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public DownloadItem getItem(int position) {
            return visibleItems.get(position);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(final int row, View view, ViewGroup parent) {
            // Recycled views keep their earlier state, so every branch below sets the header
            // visibility, text, colours and listeners again.
            final DownloadItem item = visibleItems.get(row);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            if(view == null){
                view = inflater.inflate(R.layout.listitem_download_simplemode, parent, false);
            }

            TextView headerTitleTextView = view.findViewById(R.id.follow_simplemode_type_title__TextView);

            // set category type titles
            if (visibleItems.get(row).type.equals("article")) {
                // && binds tighter than ||. The header shows on row 0 when it holds the first
                // article, and on every article row when accessibility is enabled.
                if (row == 0 && visibleItems.get(row).id == articleItems.get(0).id ||
                        AppUtils.isAccessibilityEnabled(getContext())){ // Show news programme type title of the first article
                    String headerTitle = getActivity().getResources().getString(R.string.title_news_videos);
                    headerTitleTextView.setText(headerTitle);
                    headerTitleTextView.setVisibility(View.VISIBLE);
                }
                else
                    headerTitleTextView.setVisibility(View.GONE);
            }
            else { //episodeItems: default group by program name
                // The row equal to articleItems.size() is the first episode and always gets a
                // header, and short-circuiting then skips reading row - 1. For example, with two
                // articles and episodes of programmes A, A, B in rows 2 to 4: row 2 shows A, row 3
                // hides its header, and row 4 shows B.
                if (row != articleItems.size() && visibleItems.get(row).programName.equals(visibleItems.get(row - 1).programName)
                        && !AppUtils.isAccessibilityEnabled(getContext())) {
                    // a repeated program name below the first episode shows no headerTitle except in accessibility mode
                    headerTitleTextView.setVisibility(View.GONE);
                } else {
                    headerTitleTextView.setText(visibleItems.get(row).programName);
                    headerTitleTextView.setVisibility(View.VISIBLE);
                }
            }

            // The string tag is what the controller callbacks pass to findViewWithTag to reach
            // this row.
            view.setTag("" + item.id);
            itemViews.put(item.id, view);

            final TextView title = view.findViewById(R.id.follow_simplemode_title_TextView);
            final TextView datetime = view.findViewById(R.id.follow_simplemode_datetime_TextView);
            final ImageView progressImage = view.findViewById(R.id.follow_simplemode_progress_pause_ImageView);
            final TextView progressText = view.findViewById(R.id.follow_simplemode_progress_pause_TextView);
            TextView delete = view.findViewById(R.id.follow_simplemode_delete_TextView);

            // title by item type
            if (visibleItems.get(row).type.equals("article")) {
                title.setText(AppUtils.toSpannable(item.articleTitle));
            }
            else{
                title.setText(AppUtils.toSpannable(item.episodeName));
            }

            // set download time in UI
            datetime.setText(item.dateTime);

            // Plain equality here, so an item at 0 of 0 bytes is drawn as finished, while the
            // click handler still treats it as loading.
            if (item.downloadedBytes == item.totalBytes) { //download already finished
                title.setTextColor(getResources().getColor(R.color.Text));
                datetime.setTextColor(getResources().getColor(R.color.Text));
                progressImage.setImageResource(R.drawable.btn_dl_success);
                progressText.setText(getString(R.string.title_finish_download));
                progressText.setAlpha(0.5F);
            } else {
                title.setTextColor(getResources().getColor(R.color.DimText));
                datetime.setTextColor(getResources().getColor(R.color.DimSecondaryText));
                // Whether the manager reports the item's url as downloading decides between the
                // pause and resume presentation.
                if (DownloadManager.getInstance().itemDownloading(item.url)) { //download in progress
                    updateItemProgress(view, item.id, true);
                } else { //Download Paused
                    updateItemProgress(view, item.id, false);
                }
            }

            // The item is paused before it is removed from DownloadManager.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadManager.getInstance().pauseDownloadItem(item.id);
                    DownloadManager.getInstance().removeDownloadItem(item.id);
                }
            });
            delete.setText(AppUtils.toSpannable(getString(R.string.title_delete_this_item)));
            // The spoken description adds a button suffix to the visible delete text.
            delete.setContentDescription(AppUtils.getTextWithButtonSuffix(R.string.title_delete_this_item, getContext()));
            return view;
        }
    }

    /**
     * Ascending lexicographic order of the dateTime strings, used for the article list.
     */
    public class DateTimeComparator implements Comparator<DownloadItem>{
        @Override
        public int compare(DownloadItem a, DownloadItem b) {
            return a.dateTime.compareTo(b.dateTime);
        }
    }

    /**
     * Ascending lexicographic order of the programName strings, used to group the episode list by
     * programme.
     */
    public class ProgramNameComparator implements Comparator<DownloadItem>{
        @Override
        public int compare(DownloadItem a, DownloadItem b) {
            return a.programName.compareTo(b.programName);
        }
    }
}
