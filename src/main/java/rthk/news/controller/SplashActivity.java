/*
 * Shows a full-screen splash while deciding where the app goes next, after resetting the playback
 * state and keeping the "id" query parameter of a launching URI as a redirect id. When a network
 * is available, it fetches a version-check XML and compares the server's three-part Android
 * version against the literal "1.3.6". A newer server version opens a dialog that can send the
 * user to the store and then closes the activity. Every other outcome ends in navigateNext: no
 * network, an older or equal version, a request error, or a parse or compare failure. After 500
 * ms, navigateNext opens either the first-use start-up screen or the main page.
 */
package rthk.news.controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.Locale;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import rthk.news.ApiUrls;
import rthk.news.PlaybackState;
import rthk.news.R;
import rthk.news.controller.startup.StartUpActivity;
import rthk.news.model.checkversion.Platform;
import rthk.news.util.AppUtils;
import rthk.news.util.image.RequestManager;
import rthk.news.util.image.TextRequest;

public class SplashActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private RequestQueue requestQueue;
    /**
     * Stays empty unless onCreate finds a non-empty "id" query parameter on the launch URI;
     * navigateNext forwards it to MainActivity only when non-empty.
     */
    private String redirectId = "";

    /**
     * The "firsttouse" preference picks the destination, and a missing key counts as first use.
     * Both branches wait 500 ms on a Handler and then finish, so the splash does not stay on the
     * back stack.
     */
    private void navigateNext() {
        if (!prefs.getBoolean("firsttouse", true)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainPageIntent = new Intent(SplashActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK makes the main page the root of a fresh
                    // task, dropping the splash and any activities that were under it.
                    mainPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (!TextUtils.isEmpty(redirectId)) {
                        mainPageIntent.putExtra("redirectId", redirectId);
                    }
                    // The launch extras are merged after redirectId is put, so an incoming extra
                    // also named "redirectId" replaces the value taken from the URI.
                    if (getIntent().getExtras() != null) {
                        mainPageIntent.putExtras(getIntent().getExtras());
                    }
                    startActivity(mainPageIntent);
                    finish();
                }
            }, 500);
        } else {
            // Make dir
            File file;
            // mkdir creates only the last path segment, so each directory is made only if its
            // parent already exists; its boolean result is not checked.
            file = new File(AppUtils.getExternalFilesPath(this));
            if (!file.exists()) {
                file.mkdir();
            }
            file = new File(AppUtils.getThumbnailDir(this));
            if (!file.exists())
                file.mkdir();

            // Goto first use
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainPageIntent = new Intent(SplashActivity.this, StartUpActivity.class);
                    startActivity(mainPageIntent);
                    finish();
                }
            }, 500);
        }

    }

    /**
     * Tries the market: scheme first; if no installed app handles it, ActivityNotFoundException
     * switches to the web store page. The fallback launch is not wrapped in a catch.
     */
    private void openStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=rthk.news")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=rthk.news")));
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to press a button. Both buttons finish the
     * activity, so navigateNext is not reached on the update path.
     */
    public void showUpdateDialog(final String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(R.string.dialog_button_confirm), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                openStore();
                dialog.dismiss();
                finish();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.storeScreenSize(this);
        AppUtils.toggleLanguage(this);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        //Clear playback state
        PlaybackState.getInstance().reset();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // For example, a launch URI ending in ?id=123 sets redirectId to "123"; a missing or empty
        // parameter leaves it as "".
        if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().getQueryParameter("id"))) {
            this.redirectId = getIntent().getData().getQueryParameter("id");
        }

        // Without a network, the version check is skipped and the app moves on directly.
        if (!AppUtils.isNetworkAvailable(this)) {
            navigateNext();
        } else {
            requestQueue = RequestManager.getInstance(this).getRequestQueue();
            Request<String> request = new TextRequest(Request.Method.GET, ApiUrls.getCheckVersionUrl(SplashActivity.this), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Serializer serializer = new Persister();
                    try {
                        Platform checkversion = serializer.read(Platform.class, response);
                        // The installed version is this fixed literal; it is not read from the
                        // package.
                        String currentversion = "1.3.6";
                        String[] splitversion = currentversion.split("\\.");
                        String[] splitversionAPI = checkversion.getAndroid().getVersion().split("\\.");

                        // Each part is compared as an integer. Update when the server major is
                        // greater; or major >= and minor greater; or major and minor >= and patch
                        // greater. Server 1.4.0 against 1.3.6: majors are equal and 4 > 3, so
                        // update. Server 1.3.6: no clause holds, so no update. Server 1.2.9: minor
                        // 2 is not >= 3, so no update. Fewer than three parts or a non-numeric
                        // part throws, and the catch below moves on.
                        boolean bUpdate = Integer.parseInt(splitversionAPI[0]) > Integer.parseInt(splitversion[0]) ||
                                (Integer.parseInt(splitversionAPI[0]) >= Integer.parseInt(splitversion[0]) &&
                                        Integer.parseInt(splitversionAPI[1]) > Integer.parseInt(splitversion[1])) ||
                                (Integer.parseInt(splitversionAPI[0]) >= Integer.parseInt(splitversion[0]) &&
                                        Integer.parseInt(splitversionAPI[1]) >= Integer.parseInt(splitversion[1]) &&
                                        Integer.parseInt(splitversionAPI[2]) > Integer.parseInt(splitversion[2]));

                        if (bUpdate) {
                            String message;

                            // An empty language preference means follow the device locale, where
                            // any "zh…" language picks the Chinese message. A missing key defaults
                            // to "zh". Any stored value other than "zh" gives English.
                            if (prefs.getString("language", "zh").equals("")) {
                                if (Locale.getDefault().getLanguage().startsWith("zh")) {
                                    message = checkversion.getMessage_zh();
                                } else {
                                    message = checkversion.getMessage_en();
                                }
                            } else {
                                if (prefs.getString("language", "zh").equals("zh")) {
                                    message = checkversion.getMessage_zh();
                                } else {
                                    message = checkversion.getMessage_en();
                                }
                            }

                            showUpdateDialog(message);
                        } else {
                            navigateNext();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        navigateNext();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure is also treated as no update.
                    navigateNext();
                }
            });
            // Caching is off, so each launch asks the server rather than reusing a stored
            // response.
            request.setShouldCache(false);
            requestQueue.add(request);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and does nothing else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
