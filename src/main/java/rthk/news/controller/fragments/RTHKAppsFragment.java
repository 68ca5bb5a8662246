/*
 * Lists apps fetched as XML from the apps URL, as a grid when the mode is "normal" and as a list
 * otherwise. onCreateView picks the layout by mode and calls loadGrid or loadList. Those methods
 * check the network, show the spinner, start AppsLoader and set a click handler that launches the
 * tapped app or opens its store listing. AppsLoader parses the response into the shared apps field
 * and calls updateAdapter, which creates or refreshes one AppsAdapter that reads apps directly.
 * onResume logs a page view whose path depends on the language.
 */
package rthk.news.controller.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import rthk.news.ApiUrls;
import rthk.news.R;
import rthk.news.model.rthkapp.RTHKApps;
import rthk.news.model.rthkapp.RTHKAppsData;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class RTHKAppsFragment extends Fragment {
    private TextView tryAgainText;
    private GridView appsGrid;
    /**
     * Null until the first successful parse; each later successful parse replaces it. The adapter
     * and the click handlers both read this field.
     */
    RTHKApps apps;
    private ListView appsList;
    private ProgressBar progressBar;
    private View noNetworkView;

    public static RTHKAppsFragment newInstance() {
        return new RTHKAppsFragment();
    }
    /**
     * Bypasses ArrayAdapter's own item storage: getItem and getCount read apps, so calling
     * notifyDataSetChanged after apps changes is enough to refresh the view.
     */
    private class AppsAdapter extends ArrayAdapter<RTHKAppsData> {

        public AppsAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public RTHKAppsData getItem(int position) {
            if (apps != null) {
                return apps.getItem().get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // While apps is null the count is 0, so getView is not asked for any position and
            // getItem's null branch is not reached through the view.
            if (apps != null) {
                return apps.getItem().size();
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep the layout they were inflated with; a new row's layout is chosen
            // by the current mode.
            if (convertView == null) {
                if (AppUtils.getMode(getActivity()).equals("normal")) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.griditem_rthkapp, parent, false);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_rthkapp, parent, false);
                }
            }
            NetworkImageView ivAppIcon = convertView.findViewById(R.id.riv_appicon);
            TextView tvAppName = convertView.findViewById(R.id.tv_appname);
            ImageView btnAppLink = convertView.findViewById(R.id.btn_applink);

            // Non-null here because positions are below getCount, which is 0 while apps is null.
            RTHKAppsData data = getItem(position);

            ivAppIcon.setImageUrl(data.getThumbnail(), RequestManager.getInstance(getActivity()).getImageLoader());
            if (AppUtils.getMode(getActivity()).equals("normal")) {
                tvAppName.setText(data.getName().trim());
            } else {
                // Simple mode shows the name through AppUtils.toSpannable instead of as plain
                // text.
                tvAppName.setText(AppUtils.toSpannable(data.getName().trim()));
            }
            // The content description is built from the text just set plus a button suffix from
            // AppUtils.
            tvAppName.setContentDescription(AppUtils.appendButtonSuffix(tvAppName.getText(), convertView.getContext()));
            return convertView;
        }

    }

    /**
     * Returns early when the fragment is detached. Otherwise it creates the adapter on the first
     * call and only notifies it on later calls. It picks appsGrid or appsList by the same mode
     * check as onCreateView, which binds only one of them.
     */
    private void updateAdapter() {
        if (getActivity() == null) {
            return;
        }

        if (AppUtils.getMode(getActivity()).equals("normal")) {
            if (appsGrid.getAdapter() == null) {
                appsGrid.setAdapter(new AppsAdapter(getActivity(), R.layout.griditem_rthkapp));
            } else {
                ((RTHKAppsFragment.AppsAdapter)appsGrid.getAdapter()).notifyDataSetChanged();
            }
        } else {
            if (appsList.getAdapter() == null) {
                appsList.setAdapter(new AppsAdapter(getActivity(), R.layout.listitem_rthkapp));
            } else {
                ((RTHKAppsFragment.AppsAdapter) appsList.getAdapter()).notifyDataSetChanged();
            }
        }
        // The spinner shown by loadGrid or loadList is hidden here on success or after a parse
        // failure.
        progressBar.setVisibility(View.GONE);
    }

    private class AppsLoader  {
        public void load() {
            // Skipped when the fragment is not attached, since building the URL and the queue
            // needs the activity.
            if (getActivity() == null) {
                return;
            }

            Request<String> request = new TextRequest(Request.Method.GET, ApiUrls.getRthkAppsUrl(getActivity()), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Serializer serializer = new Persister();
                    try {
                        // On a parse failure, apps keeps its earlier value, null on first load,
                        // and the cannot-connect toast is shown. The adapter is still updated and
                        // the spinner hidden.
                        apps = serializer.read(RTHKApps.class, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.title_cannot_connect_server, Toast.LENGTH_SHORT).show();
                        }
                    }
                    updateAdapter();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike a parse failure, a request error leaves the adapter untouched: it
                    // only hides the spinner and shows a toast, and only while the fragment is
                    // attached.
                    error.printStackTrace();
                    if (getActivity() == null) {
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.title_cannot_connect_server, Toast.LENGTH_SHORT).show();
                }
            }
            );
            RequestQueue queue = RequestManager.getInstance(getActivity()).getRequestQueue();
            queue.add(request);
        }
    }

    /**
     * Offline, it shows the no-network view, whose try-again text calls loadGrid again, and hides
     * the grid and spinner. Online, it starts the asynchronous load and shows the spinner, which
     * updateAdapter or the error listener hides later.
     */
    public void loadGrid() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            noNetworkView.setVisibility(View.VISIBLE);
            tryAgainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadGrid();
                }
            });
            progressBar.setVisibility(View.GONE);
            appsGrid.setVisibility(View.GONE);
        } else {
            new AppsLoader().load();
            noNetworkView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            appsGrid.setVisibility(View.VISIBLE);

            appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // apps is read at tap time; a tap needs a visible item, which requires apps to
                    // be non-null.
                    String packagename = apps.getItem().get(position).getPackageName();
                    try {
                        // getLaunchIntentForPackage returns null when the package has no launch
                        // activity. The NullPointerException from starting it is what sends the
                        // flow to the store listing.
                        startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(packagename));
                    } catch (NullPointerException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packagename));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException noStore) {
                            noStore.printStackTrace();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does for simple mode what loadGrid does, using appsList and retrying through loadList.
     */
    public void loadList() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            noNetworkView.setVisibility(View.VISIBLE);
            tryAgainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadList();
                }
            });
            progressBar.setVisibility(View.GONE);
            appsList.setVisibility(View.GONE);
        } else {
            new AppsLoader().load();
            noNetworkView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            appsList.setVisibility(View.VISIBLE);
            appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String packagename = apps.getItem().get(position).getPackageName();
                    try {
                        startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(packagename));
                    } catch (NullPointerException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packagename));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException noStore) {
                            noStore.printStackTrace();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public RTHKAppsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView;
        // "normal" selects the grid layout and any other mode the simple list layout; both layouts
        // use the id gv_moreapps for the collection view.
        if (AppUtils.getMode(getActivity()).equals("normal")) {

            rootView = inflater.inflate(R.layout.fragment_rthkapps, container, false);
            noNetworkView = rootView.findViewById(R.id.noNetworkView);
            tryAgainText = noNetworkView.findViewById(R.id.network_try_again_TextView);
            progressBar = rootView.findViewById(R.id.progressBar);
            appsGrid = rootView.findViewById(R.id.gv_moreapps);
            loadGrid();
        } else {
            rootView = inflater.inflate(R.layout.fragment_rthkapps_simplemode, container, false);
            noNetworkView = rootView.findViewById(R.id.noNetworkView);
            tryAgainText = noNetworkView.findViewById(R.id.network_try_again_TextView);
            progressBar = rootView.findViewById(R.id.progressBar);
            appsList = rootView.findViewById(R.id.gv_moreapps);
            loadList();
        }

        return rootView;
    }
    /**
     * Runs on every resume, so each return to the page logs a view. "zh" selects the Chinese page
     * path and any other language the English one.
     */
    @Override
    public void onResume() {
        super.onResume();
        String currentLanguage = AppUtils.getLanguage(getActivity());
        AppUtils.trackUserEvent("RTHKapps", "RTHKapps",
                currentLanguage.equals("zh") ? "/page/cnca/rthkappsstore" : "/page/enca/rthkappsstore");
    }
}
