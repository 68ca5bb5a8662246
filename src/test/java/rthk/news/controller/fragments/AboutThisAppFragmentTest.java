/*
 * Opens the drawer's web-page items and checks the URL each WebView loads. Rows 4, 7, 8 and 9 must
 * each show a visible WebView with its portal address. On the about page, a mailto link is handed
 * to a mail app while other links stay in the page. With the network reported inactive, the pages
 * show the no-network view instead of the WebView. Once the network is back, "try again" on the
 * report page hides that view and loads the address. Every page is reached through the drawer
 * list, and the view checked is whatever fragment sits in the main container.
 */
package rthk.news.controller.fragments;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import rthk.news.AppHost;
import rthk.news.R;
import rthk.news.controller.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages of the drawer: report news (4), about (7), copyright (8) and privacy (9). */
@RunWith(RobolectricTestRunner.class)
public class AboutThisAppFragmentTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    /**
     * The application is used both to reach the shared preferences and to read activities it
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static View page(MainActivity main, int row) {
        ListView list = main.findViewById(R.id.navigation_drawer_ListView);
        // The drawer row must be visible in the list, or getChildAt returns null for the clicked
        // view.
        list.performItemClick(list.getChildAt(row), row, row);
        AppHost.run(300);
        // The view of whichever fragment the click put in the container, rebuilt on each call.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static WebView webView(View view) {
        // Depth-first search for the first WebView; null if the page has none.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void eachPageLoadsItsAddressOrOffersToTryAgain() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firsttouse", false)
                .putBoolean("is_tutorial_done", true).putString("language", "zh").putString("mode", "normal").commit();
        AppHost.startServer();
        AppHost.launchApp();
        MainActivity main = (MainActivity) AppHost.next(5000);
        // Lets the main screen finish loading before the drawer is used.
        AppHost.run(1500);
        String portal = "https://portal.broadcaster.example/pages/";
        String[] urls = {portal + "report.html", portal + "about/1.3.6.html", portal + "copyright.html", portal + "privacy.html"};
        int[] rows = {4, 7, 8, 9};
        for (int i = 0; i < rows.length; i++) {
            WebView web = webView(page(main, rows[i]));
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, web.getVisibility());
        }

        // A mail link goes to a mail app; other links stay in the page.
        WebView web = webView(page(main, 7));
        // Returning true means the client handled the mailto link itself, so the WebView does not
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:news@mail.example"));
        Intent mail;
        // Drains the started intents until the mail one. If none has ACTION_SENDTO, mail ends as
        // null and getData fails.
        while ((mail = shadowOf(app).getNextStartedActivity()) != null && !Intent.ACTION_SENDTO.equals(mail.getAction())) { }
        assertEquals(Uri.parse("mailto:news@mail.example"), mail.getData());
        // A portal page link returns false, so the WebView loads it in place.
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, urls[2]));

        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The pages check connectivity when they open, so the change takes effect for pages opened
        // after this line.
        network.setDefaultNetworkActive(false);
        for (int row : new int[]{8, 4}) {
            View offline = page(main, row);
            assertEquals(View.VISIBLE, offline.findViewById(R.id.noNetworkView).getVisibility());
            assertEquals(View.GONE, webView(offline).getVisibility());
        }
        // The report page is opened again while offline, so it shows the no-network view before
        // the retry.
        View report = page(main, 4);
        network.setDefaultNetworkActive(true);
        // The retry runs after the network is back. It must hide the no-network view and load the
        // report address.
        report.findViewById(R.id.network_try_again_TextView).performClick();
        assertEquals(View.GONE, report.findViewById(R.id.noNetworkView).getVisibility());
        assertEquals(urls[0], shadowOf(webView(report)).getLastLoadedUrl());
    }
}
