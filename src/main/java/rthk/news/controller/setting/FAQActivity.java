/*
 * Shows the FAQ page in a WebView when a network connection is available, and otherwise swaps in a
 * no-network panel whose try-again text re-runs the same check. onCreate sets up the views and
 * sends mailto links to an email app, then calls refreshNetworkState once. The action bar's up
 * button closes the screen.
 */
package rthk.news.controller.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import rthk.news.ApiUrls;
import rthk.news.R;
import rthk.news.controller.abs.AbsActivity;
import rthk.news.util.AppUtils;

public class FAQActivity extends AbsActivity {
    private WebView aboutWebView;
    private View noNetworkView;
    private TextView tryAgainText;

    @Override
    protected String getExtraName() {
        return getString(R.string.title_faq);
    }

    /**
     * The WebView and the no-network panel always get opposite visibility. The URL is reloaded on
     * every successful call, so tapping try-again after the connection returns fetches the page
     * afresh.
     */
    public void refreshNetworkState() {
        if (AppUtils.isNetworkAvailable(this)) {
            noNetworkView.setVisibility(View.GONE);
            aboutWebView.loadUrl(ApiUrls.getFaqUrl(this));
            aboutWebView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            // Setting the listener again on each offline pass replaces the previous one, and a tap
            // repeats this whole check.
            tryAgainText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshNetworkState();
                }
            });
            aboutWebView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Outside "normal" mode a different back-arrow drawable is used.
        if (!AppUtils.getMode(this).equals("normal")) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sm_back_normal);
        }
        getSupportActionBar().setHomeActionContentDescription(getResources().getString(R.string.title_return));

        noNetworkView = findViewById(R.id.noNetworkView);
        tryAgainText = noNetworkView.findViewById(R.id.network_try_again_TextView);
        aboutWebView = findViewById(R.id.about_this_app_WebView);
        aboutWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Email links go to an email app through ACTION_SENDTO and are reported as
                // handled. Returning false for every other URL lets the WebView load it itself.
                if (url != null && url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Must come after the three views above are assigned, since it touches all of them.
        refreshNetworkState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_no_network, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this activity rather than navigating to a parent.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
