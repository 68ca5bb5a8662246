/*
 * Loads the privacy policy page from ApiUrls into a WebView when the device reports a network, and
 * otherwise shows a no-network view. The try-again text on that view calls loadContent again, so
 * the user can retry once connectivity returns. mailto: links are passed to the system as an
 * ACTION_SENDTO intent rather than opened in the WebView. loadContent uses the view fields, so it
 * works only after onCreateView has bound them.
 */
package rthk.news.controller.fragments;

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

public class PrivacyPolicyFragment extends Fragment {

    private TextView tryAgainText;
    private WebView webView;
    private View noNetworkView;
    public static PrivacyPolicyFragment newInstance() {
        return new PrivacyPolicyFragment();
    }

    /**
     * Swaps visibility between the WebView and the no-network view. The retry listener is set
     * again on each offline call, so at most one listener is active at a time.
     */
    public void loadContent() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            noNetworkView.setVisibility(View.GONE);
            webView.loadUrl(ApiUrls.getPrivacyPolicyUrl(getActivity()));
            webView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            tryAgainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadContent();
                }
            });
            webView.setVisibility(View.GONE);
        }
    }

    public PrivacyPolicyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        noNetworkView = rootView.findViewById(R.id.noNetworkView);
        tryAgainText = noNetworkView.findViewById(R.id.network_try_again_TextView);
        webView = rootView.findViewById(R.id.privacy_policy_WebView);
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only mailto: URLs are handled outside the WebView; true stops the WebView from
                // trying to load that scheme itself.
                if (url != null && url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(i);
                    return true;
                } else {
                    return false;
                }
            }
        };
        webView.setWebViewClient(client);
        // Called once the views and client are bound; later retries come only from the try-again
        // text.
        loadContent();
        return rootView;

    }
}
