/*
 * Builds a pull-to-refresh dashboard list of news categories, programmes, the radio and live-video
 * cards, and the top headlines, then opens the matching screen when a row is tapped. refresh()
 * starts a weather preload, a traffic preload for Chinese only, and the tile list load. The tile
 * callback rebuilds the shared tiles list in display order and notifies SimpleTileAdapter, which
 * draws each row from that list. The click listener maps the tapped position back into tiles and,
 * for headlines, into headNewsIds. onCreateView must run first, since refresh() and the callbacks
 * use the views it looks up.
 */
package rthk.news.controller.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.volley.VolleyError;
import com.calvidor.drapdroplistview.DisplayUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import rthk.news.R;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.article.ArticleListActivity;
import rthk.news.controller.audio.AudioControllerActivity;
import rthk.news.controller.live.VideoLiveActivity;
import rthk.news.controller.podcast.EpisodeListActivity;
import rthk.news.controller.traffic.TrafficNewsActivity;
import rthk.news.controller.traffic.TrafficNewsLoader;
import rthk.news.controller.weather.LocalWeatherActivity;
import rthk.news.controller.weather.WeatherForecastLoader;
import rthk.news.util.AppUtils;
import rthk.news.model.SimpleTile;
import rthk.news.model.Tile;
import rthk.news.model.TileData;

/**
 * Puts the dashboard in a single list, where some rows also carry a section header above their own
 * content.
 */
public class SimpleDashboardFragment extends BaseDashboardFragment {

    public SimpleDashboardFragment() {
    }

    /**
     * Looked up in onCreateView. refresh() and the tile callbacks toggle its visibility against
     * noNetworkView.
     */
    ListView dashboardListView;

    /**
     * Holds the rows in display order. The tile callback rebuilds it, the adapter reads it, and
     * the click handler indexes it by list position.
     */
    List<SimpleTile> tiles = new ArrayList<>();

    public static SimpleDashboardFragment newInstance() {
        return new SimpleDashboardFragment();
    }

    /**
     * Each call starts a new round of loads. On a pull the refresh layout calls it, and so does
     * the try-again text and onCreateView when a network is present.
     */
    @Override
    public void refresh() {
        // Shows the spinner and the list before loading starts. Each tile-load outcome hides the
        // spinner again.
        progressBar.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        dashboardListView.setVisibility(View.VISIBLE);

        // The stored language, "zh" by default, picks the category ids and decides whether traffic
        // rows are built. Click handling uses AppUtils.getLanguage instead.
        final String lang = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("language", "zh");

        // Only warms the forecast data. The listener ignores the result, so a weather failure does
        // not change this screen.
        WeatherForecastLoader loader = new WeatherForecastLoader(getActivity(), AppUtils.getLanguage(getActivity()));
        loader.setResultListener(new WeatherForecastLoader.ResultListener() {
            @Override
            public void onResult(boolean success) {

            }
        });
        loader.loadAll();

        //preload traffic news
        if (lang.equals("zh")) {
            // Traffic news is fetched ahead of time only for Chinese, matching the traffic card,
            // which is added only when lang is "zh".
            TrafficNewsLoader trafficLoader = new TrafficNewsLoader(getActivity());
            trafficLoader.setCallback(new TrafficNewsLoader.TrafficNewsLoaderCallback() {
                        @Override
                        public void onNewsReady() {

                        }
                    });
            trafficLoader.fetchNews();
        }

        // Only this loader's callbacks change the list, the spinner and the error view.
        TileListLoader tileLoader = new TileListLoader(getActivity(), lang);
        tileLoader.setCallback(new TileListLoader.TileListCallback() {
            @Override
            public void onTilesLoaded(ArrayList<Tile> tileList, ArrayList<Tile> newTiles) {
                // Stops a late response from touching a fragment that is no longer attached,
                // because the code below calls getString and getActivity.
                if(!isAdded()) return;
                // All three lists are cleared together, so a repeat refresh does not duplicate
                // rows or headline ids.
                headNewsIds.clear();
                headNewsTitles.clear();
                tiles.clear();

                //Traffic news card
                SimpleTile trafficCard = new SimpleTile(getTrafficCatId(lang), getActivity().getResources().getString(R.string.name_traffic), "news", false, getActivity().getResources().getString(R.string.header_news), "", "", "", "", "", "", null);
                // The weather and traffic cards carry type "news", so a tap routes them through
                // the news branch, which then tells them apart by cat id.
                SimpleTile weatherCard = new SimpleTile(getWeatherCatId(lang), getString(R.string.name_weather), "news", false, getString(R.string.header_news), "", "", "", "", "", "", null);
                SimpleTile radioCard = null;
                SimpleTile liveCard = null;

                // Takes the radio and live tiles out ahead of the main pass so they can be pinned
                // to the top later. If several share a type, the last one wins.
                for (int i = 0; i < tileList.size(); i++) {
                    if (tileList.get(i).getType().equals("radio")) {
                        radioCard = new SimpleTile(tileList.get(i).getCat_id(), tileList.get(i).getName(), tileList.get(i).getType(), true, getString(R.string.header_radio), tileList.get(i).getRadio_api_ios(), tileList.get(i).getRadio_api_android(), tileList.get(i).getLive_prog_api(), tileList.get(i).getSchedule_api(), "", "", tileList.get(i).getData());
                    } else if (tileList.get(i).getType().equals("live")) {
                        liveCard = new SimpleTile(tileList.get(i).getCat_id(), tileList.get(i).getName(), tileList.get(i).getType(), true, getString(R.string.header_live_video_news), "", "", "", "", tileList.get(i).getIs_enable(), tileList.get(i).getOn_air(), tileList.get(i).getData());
                    }
                }

                // Lists each type already given a header. "topnews" is recorded too, so headlines
                // count as a seen section.
                List<String> seenTypes = new ArrayList<>();
                for (int i = 0; i < tileList.size(); i++) {
                    // The headline category is expanded into one row per headline instead of one
                    // row for the category.
                    if (tileList.get(i).getCat_id().equals(getHeadNewsCatId(lang))) {
                        for (int j = 0; j < tileList.get(i).getData().size(); j++) {
                            if (!seenTypes.contains("topnews")) {
                                seenTypes.add("topnews");
                            }
                            TileData data = tileList.get(i).getData().get(j);
                            // Only the first headline (j == 0) shows a header, and that header's
                            // text is the category name.
                            SimpleTile simpleTile = new SimpleTile(data.getId(), data.getTitle(), "topnews", j == 0, tileList.get(i).getName(), "", "", "", "", "", "", null);
                            // Inserting at index j puts the headlines at the very start, ahead of
                            // any rows added earlier in this loop. For example, a news tile at
                            // index 0 is pushed down by two headlines to index 2.
                            tiles.add(j, simpleTile);

                            headNewsIds.add(data.getId());
                            headNewsTitles.add(data.getTitle());
                        }
                    } else {
                        // Only a row's first type change gets a header.
                        boolean isHeader = false;
                        // seenTypes records types already seen, so only the first tile of each
                        // type gets a header row.
                        if (!seenTypes.contains(tileList.get(i).getType())) {
                            isHeader = true;
                            seenTypes.add(tileList.get(i).getType());
                        }
                        // The weather card, and for Chinese the traffic card, go just before the
                        // first programme row, which places them at the end of the news rows. If
                        // there is no programme tile, neither card is added.
                        if (isHeader && tileList.get(i).getType().toLowerCase().equals("programme")) {
                            if (!tiles.contains(weatherCard))
                                tiles.add(weatherCard);
                            if (lang.equals("zh") && !tiles.contains(trafficCard)) {
                                tiles.add(trafficCard);
                            }
                        }
                        // Turns the tile type into a localized section title, matched without
                        // case. Unknown types get an empty header.
                        String header = tileList.get(i).getType().toLowerCase().equals("news") ? getString(R.string.header_news) : tileList.get(i).getType().toLowerCase().equals("programme") ? getString(R.string.header_programme) : tileList.get(i).getType().toLowerCase().equals("radio") ? getString(R.string.header_radio) : tileList.get(i).getType().toLowerCase().equals("live") ? getString(R.string.header_live_video_news) : "";
                        SimpleTile simpleTile = new SimpleTile(tileList.get(i).getCat_id(), tileList.get(i).getName(), tileList.get(i).getType(), isHeader, header, tileList.get(i).getRadio_api_ios(), tileList.get(i).getRadio_api_android(), tileList.get(i).getLive_prog_api(), tileList.get(i).getSchedule_api(), tileList.get(i).getIs_enable(), tileList.get(i).getOn_air(), tileList.get(i).getData());
                        // Radio and live tiles are skipped here because they were captured in the
                        // first pass and are pinned to the top below.
                        if (!tileList.get(i).getType().equals("radio") && !tileList.get(i).getType().equals("live")) {
                            tiles.add(simpleTile);
                        }
                    }

                }
                // Radio is inserted first and live second, both at index 0, so the final order is
                // live, radio, then headlines.
                if (radioCard != null) {
                    tiles.add(0, radioCard);
                }
                // The live card appears only when its enable flag is exactly "1". The radio card
                // has no such check.
                if (liveCard != null && liveCard.getIs_enable().equals("1")) {
                    tiles.add(0, liveCard);
                }

                ((BaseAdapter) dashboardListView.getAdapter()).notifyDataSetChanged();

                // Ends the pull-to-refresh animation whether a pull or a direct call started the
                // refresh.
                refreshLayout.refreshComplete();

                progressBar.setVisibility(View.GONE);

                // Writes a timestamp of the last successful tile load under "tileUpdateTime",
                // using a synchronous commit.
                prefs.edit().putLong("tileUpdateTime", System.currentTimeMillis()).commit();
            }

            // A failed load swaps the list for the no-network view and stops both progress
            // indicators. Rows from an earlier load stay in tiles, only hidden.
            @Override
            public void onLoadFailed(VolleyError error) {
                refreshLayout.refreshComplete();

                noNetworkView.setVisibility(View.VISIBLE);
                dashboardListView.setVisibility(View.GONE);

                progressBar.setVisibility(View.GONE);
            }
        });
        // Starts the tile request. Its callbacks drive every visible state change made above.
        tileLoader.load(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds the shared views that refresh() and the callbacks use. They must be assigned
        // before the first refresh() call at the end of this method.
        View root = inflater.inflate(R.layout.fragment_simple_dashboard, container, false);

        progressBar = root.findViewById(R.id.progressBar);

        noNetworkView = root.findViewById(R.id.noNetworkView);
        noNetworkView.setVisibility(View.GONE);

        refreshLayout = root.findViewById(R.id.pullRefreshFrameLayout);
        // Blocks touches to the content while a refresh runs, and drops the pull gesture when the
        // user's movement is horizontal.
        refreshLayout.setInterceptEventWhileWorking(true);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View pullableView, View headerView) {
                // Allows a pull only when the content is scrolled to the top, as the library's
                // default check decides.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, pullableView, headerView);
            }
        });

        dashboardListView = root.findViewById(R.id.dashboardListView);
        dashboardListView.setVisibility(View.VISIBLE);
        dashboardListView.setDividerHeight(0);
        // The adapter reads the tiles field directly, so updates only need notifyDataSetChanged.
        dashboardListView.setAdapter(new SimpleTileAdapter());
        dashboardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Scans the current rows for pinned live and radio cards, because the headline
                // index offset below depends on which of them are present.
                boolean hasLive = false;
                boolean hasRadio = false;
                for (Tile t : tiles) {
                    if (t.getType().equals("live")) {
                        hasLive = true;
                    } else if (t.getType().equals("radio")) {
                        hasRadio = true;
                    }
                }
                SimpleTile tile = tiles.get(position);
                if (tile.getType().equals("topnews")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ArticleDetailActivity.class);
                    // The offset subtracts the live and radio cards placed ahead of the headlines,
                    // so the index points into headNewsIds. With both at the top, position 2 maps
                    // to headline index 0.
                    intent.putExtra("index", position - (hasLive ? 1 : 0) - (hasRadio ? 1 : 0));
                    intent.putExtra("name", tile.getHeader());
                    intent.putStringArrayListExtra("headNewsIds", headNewsIds);
                    intent.putStringArrayListExtra("headNewsTitles", headNewsTitles);
                    startActivity(intent);
                } else {
                    // Rows of type news, programme, radio and live are routed below. A row of any
                    // other type does nothing on tap.
                    String catId = tile.getCat_id();
                    String catName = tile.getName();
                    if (tile.getType().equals("news")) {
                        // The traffic and weather cards are found by their synthetic cat ids, so
                        // they open their own screens instead of an article list.
                        if (tile.getCat_id().equals(getTrafficCatId(AppUtils.getLanguage(getActivity())))) {
                            Intent intent = new Intent(getActivity(), TrafficNewsActivity.class);
                            startActivity(intent);
                        } else if (tile.getCat_id().equals(getWeatherCatId(AppUtils.getLanguage(getActivity())))) {
                            Intent intent = new Intent(getActivity(), LocalWeatherActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ArticleListActivity.class);
                            intent.putExtra("cat_id", catId);
                            intent.putExtra("name", catName);
                            startActivity(intent);
                        }
                    } else if (tile.getType().equals("programme")) {
                        // Programme rows pass their square thumbnail URL along, so the episode
                        // list can show it.
                        String imageURL = tile.getThumbnail_sqr();
                        Intent intent = new Intent(getActivity(), EpisodeListActivity.class);
                        intent.putExtra("cat_id", catId);
                        intent.putExtra("name", catName);
                        intent.putExtra("imageURL", imageURL);
                        startActivity(intent);
                    } else if (tile.getType().equals("radio")) {
                        // Logs a radio-live event before opening the player. The tracked path
                        // depends on whether the language is Chinese.
                        String key = "Multimedia_radiolive";
                        if (AppUtils.getLanguage(getActivity()).equals("zh"))
                            AppUtils.trackUserEvent(key, key, "/media/cnca/radio_live/radio1");
                        else
                            AppUtils.trackUserEvent(key, key, "/media/enca/radio_live/radio3");
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AudioControllerActivity.class);
                        intent.putExtra("isRadio", true);
                        intent.putExtra("id", tile.getCat_id());
                        intent.putExtra("name", tile.getName());
                        intent.putExtra("radioAPI", tile.getRadio_api_android());
                        intent.putExtra("liveAPI", tile.getLive_prog_api());
                        intent.putExtra("scheduleAPI", tile.getSchedule_api());
                        intent.putExtra("radioIcon", tile.getThumbnail_sqr());
                        startActivity(intent);
                    } else if (tile.getType().equals("live")) {
                        // Opens the live player only while the on-air flag is exactly "1".
                        // Otherwise it announces that no live broadcast is available, and the
                        // screen does not change.
                        if (tile.getOn_air().equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), VideoLiveActivity.class);
                            intent.putExtra("liveId", tile.getCat_id());
                            startActivity(intent);
                        } else {
                            view.announceForAccessibility(AppUtils.getLocalizedText(R.string.video_live__no_live, getContext()));
                        }
                    }
                }
            }
        });

        // Retrying after a failure runs the same refresh as a pull.
        tryAgainTextView = root.findViewById(R.id.network_try_again_TextView);
        tryAgainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        // Loads at once only if a network is available. Otherwise it shows the no-network view,
        // and the user starts the load with the try-again text.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            refresh();
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            dashboardListView.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Draws the rows straight from tiles. Positions match list indices, so getItemId returns the
     * index.
     */
    private class SimpleTileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tiles.size();
        }

        @Override
        public SimpleTile getItem(int i) {
            // Returns null past the end, and getView then returns the row without binding any
            // data.
            if (tiles.size() > i) {
                return tiles.get(i);
            } else
                return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so every optional part is reset below before the current tile is
            // applied.
            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.listitem_dashboard_simplemode, viewGroup, false);
            }

            // The header line and text default to hidden, so a recycled header row does not show
            // its header again on a plain row.
            final View headerLineView = view.findViewById(R.id.headerLineView);
            headerLineView.setVisibility(View.GONE);

            final TextView headerTextView = view.findViewById(R.id.headerTextView);
            headerTextView.setVisibility(View.GONE);

            final View dividerView = view.findViewById(R.id.dividerView);
            dividerView.setVisibility(View.VISIBLE);

            // An out-of-range index yields null, and the row then keeps only the reset state
            // above.
            SimpleTile tile = getItem(i);
            if (tile == null)
                return view;
            // Header rows show the section title with a rule above it, and screen readers announce
            // that title as a heading.
            if (tile.isHeader()) {
                headerLineView.setVisibility(View.VISIBLE);

                headerTextView.setText(tile.getHeader());
                headerTextView.setContentDescription(tile.getHeader());
                headerTextView.setVisibility(View.VISIBLE);
                // Sets the header's padding in dp, 16 left and right, 8 on top and 0 at the
                // bottom, converted to pixels for the device.
                headerTextView.setPadding((int) (DisplayUtils.dpToPx(16, getActivity())), (int) (DisplayUtils.dpToPx(8, getActivity())), (int) (DisplayUtils.dpToPx(16, getActivity())), (int) (DisplayUtils.dpToPx(0, getActivity())));
                ViewCompat.setAccessibilityDelegate(headerTextView, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setHeading(true);
                    }
                });
            }

            //Category icon
            ImageView iconImageView = view.findViewById(R.id.catImageView);
            iconImageView.setVisibility(View.GONE);
            // Only news rows show a category icon. If getDrawableIdByCatId returns -1, the view is
            // made visible but keeps whatever image it already had.
            if (tile.getType().toLowerCase().equals("news")) {
                iconImageView.setVisibility(View.VISIBLE);
                int resId = tile.getDrawableIdByCatId();
                if (resId != -1) {
                    iconImageView.setImageResource(resId);
                }
            }

            //Title
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            // A live row shows the title of its first data entry, so a live tile needs at least
            // one data item here.
            if (tile.getType().equals("live")) {
                if (!TextUtils.isEmpty(tile.getData().get(0).getTitle())) {
                    titleTextView.setText(tile.getData().get(0).getTitle());
                    titleTextView.setContentDescription(titleTextView.getText());
                } else {
                    // A blank live title leaves a single space on screen, while the content
                    // description tells screen readers that no live broadcast is on.
                    titleTextView.setText(" ");
                    titleTextView.setContentDescription(AppUtils.getLocalizedText(R.string.video_live__no_live, getContext()));
                }
            } else {
                titleTextView.setText(tile.getName());
                titleTextView.setContentDescription(AppUtils.appendButtonSuffix(titleTextView.getText(), getContext()));
            }
            // Adds a click action to the title's accessibility info so screen readers present it
            // as something that can be activated.
            ViewCompat.setAccessibilityDelegate(titleTextView, new AccessibilityDelegateCompat() {

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            });
            //Body padding
            View bodyView = view.findViewById(R.id.bodyLayout);
            // Sets 16dp padding on all four sides of the row body, converted to pixels.
            bodyView.setPadding((int) (DisplayUtils.dpToPx(16, getActivity())), (int) (DisplayUtils.dpToPx(16, getActivity())), (int) (DisplayUtils.dpToPx(16, getActivity())), (int) (DisplayUtils.dpToPx(16, getActivity())));
            return view;
        }
    }

}
