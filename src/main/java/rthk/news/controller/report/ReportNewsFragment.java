/*
 * Shows a web page for sending news in a WebView, or a no-network panel whose try-again text
 * reruns the check. updateContent picks between the two on each call and needs the views found in
 * onCreateView, so it only works once the view exists. Mailto links from the page go to an
 * ACTION_SENDTO intent instead of loading in the WebView, and each resume logs a page view with a
 * language-specific path.
 */
package rthk.news.controller.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import rthk.news.ApiUrls;
import rthk.news.R;
import rthk.news.util.AppUtils;

public class ReportNewsFragment extends Fragment {
	
	private WebView webView;
	private View noNetworkView;
	private TextView tryAgainView;

	public ReportNewsFragment() {
	}
	
	public static ReportNewsFragment newInstance() {
        return new ReportNewsFragment();
    }

	public void updateContent(){
	    boolean isNetworkAvailable = AppUtils.isNetworkAvailable(getActivity());
		if(!isNetworkAvailable){
			noNetworkView.setVisibility(View.VISIBLE);
			// The listener is set again on each offline check, and a tap simply reruns the whole
			// check.
			tryAgainView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateContent();
				}
			});

			webView.setVisibility(View.GONE);
		} else {
			noNetworkView.setVisibility(View.GONE);
			// The page is reloaded each time the network check passes, including after a retry.
			webView.loadUrl(ApiUrls.getSendToRthkUrl(getActivity()));
			webView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reporter, container, false);

        noNetworkView = view.findViewById(R.id.noNetworkView);
		tryAgainView = noNetworkView.findViewById(R.id.network_try_again_TextView);
	    webView = view.findViewById(R.id.report_news_WebView);
	    
	    webView.setWebViewClient(new WebViewClient() {
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Returning true stops the WebView from loading the mailto URL itself; every other
		    	// URL returns false and loads in place.
		    	if (url != null && url.startsWith("mailto:")) {
		            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
		            startActivity(i);
		            return true;
		        } else
		            return false;
		    }
	    });
	    updateContent();
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.trackUserEvent("Reportnews",
				"Reportnews", AppUtils.getLanguage(getActivity()).equals("zh") ?
						"/page/cnca/reportnews":
						"/page/enca/reportnews");
	}
}
