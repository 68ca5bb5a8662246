/*
 * Shows a simple-mode menu list built from a string array and forwards taps to the hosting
 * MainActivity. Row highlighting comes from selectedPosition, which the host sets. A tap only
 * marks the row checked in the ListView and does not change selectedPosition. The adapter reads
 * selectedPosition every time it draws a row.
 */
package rthk.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import rthk.news.controller.MainActivity;
import rthk.news.util.AppUtils;

public class SimpleNavigationFragment extends Fragment {

    private ListView listView;
    String[] titles;
    /**
     * Read when the view is created and on every getView call. The value 1000 is special: it
     * highlights the last row.
     */
    private int selectedPosition = 0;

    public static SimpleNavigationFragment newInstance() {
        return new SimpleNavigationFragment();
    }

    /**
     * The host must be a MainActivity; any other activity causes a ClassCastException here.
     */
    private void selectItem(int position) {
        listView.setItemChecked(position, true);
        // Position 10 is passed on as 1000, every other position unchanged.
        if(position == 10)
        {
            position=1000;
        }
        ((MainActivity) getActivity()).onNavigationDrawerItemSelected(position);

    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_navigation_drawer_simplemode, container, false);
        listView = fragView.findViewById(R.id.menu_ListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                selectItem(position);
            }
        });
        titles = getResources().getStringArray(R.array.title_navigation_drawer_section_simplemode);
        List<String> drawerItems = new ArrayList<String>();
        for (int i = 0; i < titles.length; i++) {
            drawerItems.add(titles[i]);
        }
        listView.setAdapter(new SimpleMenuAdapter(drawerItems));
        // setSelectedPosition must be called before this point for the first checked row to match.
        // Later calls change highlighting only after the rows are redrawn.
        listView.setItemChecked(selectedPosition, true);
        return fragView;
    }

    public class SimpleMenuAdapter extends BaseAdapter {
        List<String> items;

        public SimpleMenuAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_navigation_drawer_simplemode, parent, false);
            }

            LinearLayout linearLayout = convertView.findViewById(R.id.menu_LinearLayout);
            TextView textView = convertView.findViewById(R.id.menu_TextView);

            // Row 5 is never highlighted, even when it equals selectedPosition. Any other row is
            // highlighted when its index equals selectedPosition. The last row is also highlighted
            // when selectedPosition is 1000. For example, with 11 rows, 1000 highlights row 10,
            // matching the mapping from 10 to 1000 in selectItem.
            if (position == 5) {
                linearLayout.setSelected(false);
            } else if (position == SimpleNavigationFragment.this.selectedPosition) {
                linearLayout.setSelected(true);
            } else if (position == items.size() - 1 && SimpleNavigationFragment.this.selectedPosition == 1000) {
                linearLayout.setSelected(true);
            } else
                linearLayout.setSelected(false);

            textView.setText(items.get(position));
            convertView.setContentDescription(AppUtils.appendButtonSuffix(items.get(position), getContext()));
            return convertView;
        }
    }
}
