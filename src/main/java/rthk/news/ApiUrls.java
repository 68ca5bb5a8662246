/*
 * Builds service URLs from string resources using three patterns. Some resources are returned
 * whole. Others are appended to a fixed host prefix written in code. Several are format strings,
 * filled either with a language code from the caller or with the app's fixed version string. Every
 * call reads its resource again.
 */
package rthk.news;

import android.content.Context;

public class ApiUrls {

    public static String getAboutUrl(Context context) {
        String url = context.getString(R.string.about_this_app_api);
        // String.format fills the resource's format specifier with the version string. A resource
        // with no specifier comes back unchanged, while one with more specifiers than arguments
        // throws.
        url = String.format(url, "1.3.6");
        return url;
    }

    public static String getArticleDetailUrl(Context context) {
        // The resource supplies only what follows the host. It is appended exactly as stored, with
        // no separator added.
        String url = "https://portal.broadcaster.example";
        url += context.getString(R.string.article_detail_api);
        return url;
    }

    public static String getArticleListUrl(Context context) {
        String url = "https://portal.broadcaster.example";
        url += context.getString(R.string.article_list_api);
        return url;
    }

    public static String getCheckVersionUrl(Context context) {
        // The resource value is returned as is, with no host prefix or formatting.
        return context.getString(R.string.check_version_api);
    }

    public static String getCopyrightUrl(Context context) {
        return context.getString(R.string.copyright_api);
    }

    public static String getCurrentWeatherUrl(Context context) {
        return context.getString(R.string.current_weather_api);
    }

    public static String getDefaultTileUrl(Context context, String lang) {
        String url = "https://portal.broadcaster.example";
        // lang is substituted into the resource's format string first, and only then is the host
        // prepended, so the host text never passes through String.format.
        url += String.format(context.getString(R.string.default_tile_api), lang);
        return url;
    }

    public static String getEpisodeListUrl(Context context) {
        String url = "https://portal.broadcaster.example";
        url += context.getString(R.string.episode_list_api);
        return url;
    }

    public static String getEpisodeDetailUrl(Context context) {
        String url = "https://portal.broadcaster.example";
        url += context.getString(R.string.episode_detail_api);
        return url;
    }

    public static String getFaqUrl(Context context) {
        String url = context.getString(R.string.faq_api);
        url = String.format(url, "1.3.6");
        return url;
    }

    public static String getHomeUrl(Context context, String lang) {
        String url = "https://portal.broadcaster.example";
        url += String.format(context.getString(R.string.home_api), lang);
        return url;
    }

    public static String getLatestArticleUrl(Context context) {
        String url = "https://portal.broadcaster.example";
        url += context.getString(R.string.article_latest_api);
        return url;
    }

    public static String getLocalWeatherForecastUrl(Context context) {
        return context.getString(R.string.local_weather_forecast_api);
    }

    public static String getPrivacyPolicyUrl(Context context) {
        return context.getString(R.string.privacy_policy_api);
    }

    public static String getRthkAppsUrl(Context context) {
        return context.getString(R.string.rthk_apps_api);
    }

    public static String getCurrentRegionWeatherUrl(Context context) {
        return context.getString(R.string.current_region_weather_api);
    }

    public static String getSendToRthkUrl(Context context) {
        return context.getString(R.string.send_to_rthk_api);
    }

    public static String getSeveralDaysWeatherForecastUrl(Context context) {
        return context.getString(R.string.several_days_weather_forecast_api);
    }

    public static String getNotificationUrl(Context context, String lang) {
        String url = "https://portal.broadcaster.example";
        url += String.format(context.getString(R.string.notification_api), lang);
        return url;
    }

    public static String getTrafficNewsUrl(Context context) {
        // With a null context this returns an empty string instead of reading the resource.
        if (context == null)
            return "";
        return context.getString(R.string.traffic_news_api);
    }

    public static String getVideoLiveUrl(Context context, String lang) {
        String url = "https://portal.broadcaster.example";
        url += String.format(context.getString(R.string.video_live_api), lang);
        return url;
    }
}
