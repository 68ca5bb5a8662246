package rthk.news;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import rthk.news.util.AppUtils;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_NAVIGATION_DRAWER_POSITION =
            "selected_navigation_drawer_position";
    /**
     * Shared preference tracking whether the user has opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainer;

    private int currentPosition = 0;
    private boolean fromSavedInstanceState;
    private boolean userLearnedDrawer;

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public boolean isDrawerOpen() {
        // False until setUp has supplied the drawer layout.
        return (drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainer));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreate, so callbacks is set by the time onCreate calls
            // selectItem.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // Restores the position written by onSaveInstanceState.
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION);
            fromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(currentPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null && drawerLayout != null) {
            isDrawerOpen();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        TextView versionNameTextView = fragView.findViewById(R.id.versionNameTextView);
        // The same literal is formatted into the about and FAQ URLs in ApiUrls, so change both
        // together.
        versionNameTextView.setText("1.3.6");

        drawerListView = fragView.findViewById(R.id.navigation_drawer_ListView);
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        String[] navigationDrawerTitles = getResources().getStringArray(R.array.title_navigation_drawer_section);
        List<String> drawerItems = new ArrayList<String>();
        for (int i = 0; i < navigationDrawerTitles.length; i++) {
            drawerItems.add(navigationDrawerTitles[i]);
        }

        drawerListView.setAdapter(new DrawerAdapter(drawerItems));
        // Reapplies the position chosen in onCreate, which could not be checked earlier because
        // the list did not exist yet.
        drawerListView.setItemChecked(currentPosition, true);

        return fragView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // drawerToggle is assigned only in setUp, so setUp must come before any menu item
        // selection.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_NAVIGATION_DRAWER_POSITION, currentPosition);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must be called after the fragment is attached, because it uses getActivity() and the
        // support action bar.
        fragmentContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The drawer toggle ties together the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(getActivity(),                    // host Activity
                drawerLayout,                    // DrawerLayout object
                R.drawable.ic_menu,             // nav drawer image to replace 'Up' caret
                R.string.navigation_drawer_open,  // "open drawer" description for accessibility
                R.string.navigation_drawer_close  // "close drawer" description for accessibility
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The drawer can report open or closed after the fragment is detached, when
                // getActivity() would be null.
                if (!isAdded()) {
                    return;
                }

                // Written to preferences only once. Later opens skip the write.
                if (!userLearnedDrawer) {
                    // The user opened the drawer; remember this flag.
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public void selectItem(int position) {
        // Position 2 never becomes the current or highlighted row, but the callback below is still
        // told about it.
        if (position != 2) {
            currentPosition = position;
            if (drawerListView != null) {
                drawerListView.setItemChecked(position, true);
                ((DrawerAdapter) drawerListView.getAdapter()).notifyDataSetChanged();
            }
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainer);
        }

        // Null before onAttach and after onDetach. Selection then only updates the list.
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    public class DrawerAdapter extends BaseAdapter {
        List<String> items;

        public DrawerAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the title string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_navigation_drawer, parent, false);
            }

            LinearLayout drawerLinearLayout = convertView.findViewById(R.id.navigation_drawer_LinearLayout);
            ImageView drawerImageView = convertView.findViewById(R.id.navigation_drawer_ImageView);
            TextView drawerTextView = convertView.findViewById(R.id.navigation_drawer_TextView);

            // Views are recycled, so both branches must set every visual state, or a reused row
            // keeps a stale highlight.
            if (position == currentPosition) {
                drawerImageView.setSelected(true);
                drawerLinearLayout.setSelected(true);
                drawerTextView.setTypeface(null, Typeface.BOLD);
            } else {
                drawerImageView.setSelected(false);
                drawerLinearLayout.setSelected(false);
                drawerTextView.setTypeface(null, Typeface.NORMAL);
            }

            drawerTextView.setText(items.get(position));
            convertView.setContentDescription(AppUtils.appendButtonSuffix(items.get(position), getContext()));
            return convertView;
        }
    }
}
