/*
 * Runs once when the process starts. It initializes the download manager, migrates older
 * downloads, and clears the watched-episode and watched-article lists if a day has passed. It then
 * runs startup tasks and sets up push notifications, either starting the registration service or
 * refreshing the stored token. The Cast context is created only when Google Play services report
 * success.
 */
package rthk.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.GoogleApiAvailability;

import rthk.news.notification.AwsSnsManager;
import rthk.news.notification.RTHKNewsRegistrationIntentService;
import rthk.news.util.AppUtils;
import rthk.news.util.StartupTasks;
import rthk.news.migration.DownloadMigration;
import rthk.news.utility.download.DownloadManager;

/**
 * Main application class that is used to initialize libs and various components.
 */
public class RTHKNewsApplication extends MultiDexApplication {

    public static AwsSnsManager notificationHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadManager.getInstance().initialize(this);
        DownloadMigration.migrateLegacyDownloads(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // 1000*60*60*24 is 86,400,000 ms, which is one day. With no stored time the clear runs at
        // once, so a first launch stores the current time and empties both lists. A stored time 25
        // hours old also exceeds the limit and triggers a clear.
        if ((!prefs.contains(getResources().getString(R.string.clear_time_pref_key))) ||
                (System.currentTimeMillis() - prefs.getLong(getResources().getString(R.string.clear_time_pref_key), 0)) > 1000 * 60 * 60 * 24) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(getResources().getString(R.string.clear_time_pref_key), System.currentTimeMillis());
            editor.putString(getResources().getString(R.string.watched_episode_pref_key), "");
            editor.putString(getResources().getString(R.string.watched_article_id_pref_key), "");
            editor.commit();
        }

        StartupTasks.run(this);
        notificationHandler = new AwsSnsManager(this);

        // The version key defaults to null, so an install that never stored it counts as empty and
        // goes through registration again.
        if (TextUtils.isEmpty(prefs.getString("registration_id", ""))
                || TextUtils.isEmpty(prefs.getString(getString(R.string.version_1_2_0_pref_key), null))) {
            AppUtils.log("RTHKNewsApplication", "Token is empty / upgrade to version 1.2.0");
            startService(new Intent(this, RTHKNewsRegistrationIntentService.class));
        } else {
            AppUtils.log("RTHKNewsApplication", "Stored EndPoint: " + prefs.getString("aws_endpoint_arn", ""));
            AppUtils.log("RTHKNewsApplication", "Token is exist, need to update token");

            notificationHandler.updateToken(prefs.getString("registration_id", ""));

        }

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            CastContext.getSharedInstance(this);
        }
    }
}
