/*
 * Static helpers shared across the app's screens, covering several areas: audio playback, screen
 * navigation, stored settings, localized accessible text, and file and date utilities.
 * togglePlayback reads the PlaybackState singleton and sends play, pause, resume or stop to the
 * background audio adapter. Before that, it can check the network and the stored "usemobiledata"
 * flag; when mobile data is not yet allowed, it asks through ensureMobileDataAllowed and calls
 * itself again once the user agrees. Settings such as "language", "mode", "fontsize" and the
 * cached tiles (stored as Gson JSON) live in the default SharedPreferences, which saveSetting and
 * getPreferenceValue write and read through a string-typed interface. The static screenWidth and
 * screenHeight stay zero until storeScreenSize runs.
 */
package rthk.news.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.LocaleSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rthk.news.R;
import rthk.news.LocaleContext;
import rthk.news.NewsStreamInfo;
import rthk.news.PlaybackState;
import rthk.news.callback.ActionCallback;
import rthk.news.controller.SplashActivity;
import rthk.news.controller.article.ArticleDetailActivity;
import rthk.news.controller.live.VideoLiveActivity;
import rthk.news.controller.player.VideoPlayerActivity;
import rthk.news.controller.podcast.EpisodeListActivity;
import rthk.news.customview.AnimatedAudioView;
import rthk.news.model.traffic.HomeTrafficTile;
import rthk.news.model.videolive.HomeVideoLiveTile;
import rthk.news.service.AudioServiceListener.BgAudioServiceAdapter;

public class AppUtils {

    private static String logTag = "Utility";

    /**
     * When checkNetwork is true, playback goes ahead only if some network is connected and either
     * Wi-Fi is up or mobile data has been allowed. After that, the current PlaybackState picks the
     * action: Playing switches streams, pauses or resumes; Buffering stops; Idle starts this
     * stream. Any other status does nothing.
     */
    public static void togglePlayback(Context context, final NewsStreamInfo streamInfo, final BgAudioServiceAdapter bgAudioServiceAdapter, final boolean checkNetwork) {
        if (checkNetwork) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (!AppUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.title_no_network), Toast.LENGTH_LONG).show();
                return;
            }
            else if (!AppUtils.isWifiConnected(context) && !prefs.getBoolean("usemobiledata", false)) {
                //mobile network
                AppUtils.ensureMobileDataAllowed(context, new ActionCallback() {
                    @Override
                    public void onAction() {
                        AppUtils.togglePlayback(context, streamInfo, bgAudioServiceAdapter, checkNetwork);
                    }
                });
                // The dialog does not block, so this return stops playback from starting before
                // the user has answered.
                return;
            }
        }


        PlaybackState playbackState = PlaybackState.getInstance();
        if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Playing) {
            // Streams are matched by URL. While playing, a tap on a different stream replaces the
            // current one instead of pausing it.
            if (playbackState.getStreamInfo() == null || !playbackState.getStreamInfo().getUrl().equals(streamInfo.getUrl())) {
                playItem(streamInfo, bgAudioServiceAdapter);
            }
            else if (playbackState.getPlayPauseStatus() == PlaybackState.PlayPauseStatus.Pause) {
                bgAudioServiceAdapter.resumeAudio();
            }
            else {
                bgAudioServiceAdapter.pauseAudio();
            }
        }
        else if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Buffering) {
            // While buffering, any tap stops audio, even one for a different stream. A further tap
            // then starts from the Idle state.
            bgAudioServiceAdapter.stopAudio();
        }
        else if (playbackState.getPlayerStatus() == PlaybackState.PlayerStatus.Idle) {
            playItem(streamInfo, bgAudioServiceAdapter);
        }
    }

    /**
     * Starting playback means only handing the stream info to the adapter through setAudioInfo.
     */
    public static void playItem(final NewsStreamInfo streamInfo, final BgAudioServiceAdapter bgAudioServiceAdapter) {
        bgAudioServiceAdapter.setAudioInfo(streamInfo);
    }


    /**
     * Builds a Cast MediaInfo with the title as both title and subtitle, a buffered stream type
     * and an "video/mp4" content type. It is sent to VideoPlayerActivity as a Bundle extra named
     * "mediainfo", together with "liveid" and "local_file".
     */
    public static void startVideoPlayer(Context context, String url, String title, boolean isLocalFile, String live_id, String imageUrl) {
        MediaMetadata videoMeta = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        videoMeta.putString(MediaMetadata.KEY_SUBTITLE, title);
        videoMeta.putString(MediaMetadata.KEY_TITLE, title);
        // An image is attached only for a non-empty URL; otherwise the metadata carries no image.
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            videoMeta.addImage(new WebImage(Uri.parse(imageUrl)));
        }

        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(videoMeta)
                .build();

        Bundle b = MediaInfoUtils.toBundle(mediaInfo);

        Intent playIntent = new Intent(context, VideoPlayerActivity.class);
        playIntent.putExtra("mediainfo", b);
        playIntent.putExtra("liveid", live_id);
        playIntent.putExtra("local_file", isLocalFile);
        context.startActivity(playIntent);
    }

    // Width-to-height ratio of the header images
    public static double getImageAspectRatio() {
        // Used by fitImageHeight. For example, a screen 1080 px wide gives an image height of 1080
        // / 1.6363… = 660 px.
        return 1.6363636363636365;
    }

    /**
     * Shared process-wide and zero until storeScreenSize has run for some activity.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Returns the width in pixels of the default display for the current rotation, as reported by
     * Display.getSize.
     */
    public static int getScreenWidth(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        return screenSize.x;
    }

    /**
     * The meaning of each param depends on pushtype. For "news", param2 is the name and param3 is
     * the only article id, shown with title. For "programme", param1 is the category id and param2
     * the name. For "live", param1 is the live id. When stackBuilder is given, the target's parent
     * stack from the manifest is added so Back leads to the parent screen.
     */
    public static Intent buildPushIntent(Context context, String title, String message, String param1, String param2, String param3, String pushtype, TaskStackBuilder stackBuilder) {

        Intent intent = new Intent();
        switch (pushtype) {
            case "news":
                intent.setClass(context, ArticleDetailActivity.class);
                // Index 0 selects the only entry in the one-item id and title lists built below.
                intent.putExtra("index", 0);
                intent.putExtra("name", param2);
                intent.putExtra("isPush",true);

                ArrayList<String> headNewsIds = new ArrayList<String>();
                ArrayList<String> headNewsTitles = new ArrayList<>();
                headNewsIds.add(param3);
                headNewsTitles.add(title);
                intent.putStringArrayListExtra("headNewsIds", headNewsIds);
                intent.putStringArrayListExtra("headNewsTitles", headNewsTitles);
                if (stackBuilder != null) stackBuilder.addParentStack(ArticleDetailActivity.class);
                break;

            case "programme":
                intent.setClass(context, EpisodeListActivity.class);
                intent.putExtra("cat_id", param1);
                intent.putExtra("name", param2);
                // Push-opened programme lists start with an empty image URL.
                intent.putExtra("imageURL", "");
                intent.putExtra("isPush",true);
                if (stackBuilder != null) stackBuilder.addParentStack(EpisodeListActivity.class);
                break;

            case "live":
                intent.setClass(context, VideoLiveActivity.class);
                intent.putExtra("liveId", param1);
                intent.putExtra("isPush",true);
                if (stackBuilder != null) stackBuilder.addParentStack(VideoLiveActivity.class);

                break;


            // Unknown push types open the splash screen with no extras.
            default:
                intent.setClass(context, SplashActivity.class);
                break;
        }

        return intent;
    }

    /**
     * A null view leaves the menu untouched. Otherwise the menu must contain
     * action_animattedaudio, whose action view becomes the clickable animated audio view.
     */
    public static void setupAudioMenuItem(AnimatedAudioView aav, View.OnClickListener onClickListener, Menu menu) {

        if (aav == null) return;

        MenuItem menuItem =  menu.findItem(R.id.action_animattedaudio);

        aav.setOnClickListener(onClickListener);
        menuItem.setActionView(aav);
    }


    /**
     * The type string picks how value is stored. "boolean" stores true only for exactly "true" and
     * false for anything else. "int" goes through Integer.valueOf, which throws
     * NumberFormatException for non-numeric text. An unknown type stores nothing, though commit
     * still runs. commit writes synchronously.
     */
    public static void saveSetting(Context context, String key, String value, String type) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPref.edit();

        if (type.equals("string")) {
            editor.putString(key, value);
        }
        else if (type.equals("boolean")) {
            if (value.equals("true")) {
                editor.putBoolean(key, true);
            }
            else {
                editor.putBoolean(key, false);
            }
        }
        else if (type.equals("int")) {
            editor.putInt(key, Integer.valueOf(value));
        }

        editor.commit();
    }

    /**
     * Combines a 250 ms fade from transparent with a slide down from 100 px above. setAnimation
     * does not start it at once; it runs when the view is next drawn.
     */
    public static void fadeIn(View v) {
        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        Animation animation2 = new TranslateAnimation(0f, 0f, -100f, 0f);
        int duration = 250;
        animation1.setDuration(duration);
        animation2.setDuration(duration);

        AnimationSet s = new AnimationSet(false);//false means don't share interpolators
        s.addAnimation(animation1);
        s.addAnimation(animation2);
        v.setAnimation(s);
    }

    /**
     * Does the reverse of fadeIn: a 250 ms fade to transparent while sliding 100 px up. Without
     * fillAfter, the view is drawn normally again when the animation ends unless the caller hides
     * it.
     */
    public static void fadeOut(View v) {
        Animation fadeout = new AlphaAnimation(1.f, 0.f);
        Animation animation2 = new TranslateAnimation( 0f, 0f, 0f, -100f);
        int duration = 250;
        fadeout.setDuration(duration);
        animation2.setDuration(duration);

        AnimationSet s = new AnimationSet(false);//false means don't share interpolators
        s.addAnimation(fadeout);
        s.addAnimation(animation2);

        v.setAnimation(s);
    }

    /**
     * Sets the image height from the screen width and the fixed ratio, truncating to whole pixels.
     * For example, 720 px wide gives 720 / 1.6363… = 440 px.
     */
    public static void fitImageHeight(WindowManager windowManager, ImageView imageView) {
        int windowWidth = AppUtils.getScreenWidth(windowManager);
        double imageRatio = AppUtils.getImageAspectRatio();
        int height = (int) (windowWidth / imageRatio);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }

    /**
     * Takes seconds and multiplies by 1000 as a long to get milliseconds. The result shows the
     * date, a literal "HKT" and a 24-hour time, always in the Asia/Hong_Kong zone whatever the
     * device's zone is.
     */
    public static String formatHkDateTime(long epochSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epochSeconds*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 'HKT' HH:mm");
        java.util.Date time = cal.getTime();
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return sdf.format(time);
    }

    /**
     * Returns only the calendar day, as seen in the Hong Kong time zone, so the result can differ
     * from the device's local day near midnight.
     */
    public static String formatHkDate(long epochSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epochSeconds*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date time = cal.getTime();
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return sdf.format(time);
    }

    /**
     * Below API 24 the builder is left without a locale span. Otherwise a span covering the whole
     * text sets the language preference for text-to-speech and rendering. When the check against
     * "en" passes, English comes first with Cantonese after it; otherwise Cantonese comes first.
     */
    private static void applyLocaleSpan(SpannableStringBuilder builder, CharSequence text, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Comma-separated language tags, in order of preference.
            if (locale != null && locale.getLanguage() == "en") {
                builder.setSpan(
                        new LocaleSpan(
                                LocaleList.forLanguageTags("en,zh-yue")),
                        0, text.length(), 0);
            }
            else {
                builder.setSpan(
                        new LocaleSpan(
                                LocaleList.forLanguageTags("zh-yue,en")),
                        0, text.length(), 0);
            }

        }
    }


    /**
     * Normalizes the stored language and applies it to this activity's resources only, for screens
     * whose base context was not wrapped by LocaleContext; the default locale stays the device's.
     */
    public static void toggleLanguage(Activity activity) {
        normalizeLanguage(activity);
        Locale locale = LocaleContext.toLocale(getLanguage(activity));
        Resources resources = activity.getResources();
        // Works on a copy of the current configuration so that only the locale changes, keeping
        // other settings such as orientation and density.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // Stores "zh" if the current language is "zh", otherwise "en".
    public static void normalizeLanguage(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = sharedPref.getString("language", "zh");
        // Any stored value other than exactly "zh" (for example "en", "" or "fr") becomes "en".
        // The value is written back even when unchanged.
        String normalizedLang = (!lang.equals("zh")) ? "en" : "zh";
        AppUtils.saveSetting(context, "language", normalizedLang,"string");
    }

    /**
     * A device without a mobile network returns null here, which is reported as not connected.
     */
    public static boolean isMobileDataConnected(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(netInfo != null) return netInfo.isConnected();
        else return false;
    }

    /**
     * True as soon as any network reports CONNECTED. A missing ConnectivityManager or an empty
     * list gives false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conMan==null)
            return false;
        NetworkInfo[] netInfo = conMan.getAllNetworkInfo();

        if (netInfo != null)
        {
            for (int i=0; i<netInfo.length; i++)
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                    return true;
        }
        return false;
    }

    /**
     * Looks only at the Wi-Fi network; null info, for example on a device without Wi-Fi, counts as
     * not connected.
     */
    public static boolean isWifiConnected(Context context)
    {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(netInfo == null) return false;
        else return netInfo.isConnected();
    }


    /**
     * True only when accessibility and touch exploration are both on, which is the state of a
     * touch screen reader. A null context or missing manager gives false.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) return false;

        boolean enabled = false;
        boolean touchExplorationEnabled = false;

        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            enabled = accessibilityManager.isEnabled();
            touchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();
        }

        return enabled && touchExplorationEnabled;
    }
    
    /**
     * Replaces any accessibility delegate already on the view. The content description is copied
     * each time node info is built, so later changes to it are picked up.
     */
    public static void setAccessibilityHeading(View view) {
        if (view == null) return;

        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
                info.setContentDescription(host.getContentDescription());
            }
        });
    }
    
    /**
     * Always uses the key "traffic_tile_zh". A null tile removes the key instead of storing JSON
     * for it.
     */
    public static void saveTrafficTile(Context context, HomeTrafficTile tile) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (tile == null) {
            sharedPref.edit().remove("traffic_tile_zh").commit();
        }
        else {
            Gson gson = new Gson();
            String json = gson.toJson(tile);
            sharedPref.edit().putString("traffic_tile_zh",json).commit();
        }
    }


    /**
     * lang "zh" maps to the _zh key, and any other value maps to the _en key. A null or empty list
     * removes that key; otherwise the list is stored as a JSON array.
     */
    public static void saveVideoLiveTiles(Context context, String lang, List<HomeVideoLiveTile> tiles) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (tiles == null || tiles.size() == 0) {
            sharedPref.edit().remove(lang.equals("zh") ? "video_live_tile_zh" : "video_live_tile_en").commit();
        }
        else {
            Gson gson = new Gson();
            String json = gson.toJson(tiles);
            sharedPref.edit().putString(lang.equals("zh") ? "video_live_tile_zh" : "video_live_tile_en",json).commit();
        }
    }

    /**
     * Sends the event on to StartupTasks.trackEvent; the log call before it has no effect.
     */
    public static void trackUserEvent(String category, String action, String label) {
        log(logTag, "userTrack: " + label);
        StartupTasks.trackEvent(category,action, label);
    }


    /**
     * Converts using the display density and truncates. For example, 16 dp at density 2.0 gives 32
     * px, and 10 dp at 1.5 gives 15.
     */
    public static int dpToPx(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }



    // TextView

    public static void setLocalizedText(TextView textView, int textId) {
        // The resource text is wrapped with a locale span chosen from the JVM default locale, not
        // from the stored "language" setting.
        textView.setText(AppUtils.getLocalizedText(textId, textView.getContext()));
    }

    public static void setSpannableText(TextView textView, String text) {
        textView.setText(AppUtils.toLocalizedSpannable(text));
    }


    //Localizable text display
    public static SpannableStringBuilder getLocalizedText(int id, Context context) {
        // context.getText keeps any styling spans defined in the string resource, and the locale
        // span is added on top of them.
        return toLocalizedSpannable(context.getText(id));
    }



    /**
     * Locale.getDefault decides the span order. toggleLanguage does not change the default locale,
     * so this follows the device language.
     */
    public static SpannableStringBuilder toLocalizedSpannable(CharSequence text) {
        Locale locale = Locale.getDefault();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        applyLocaleSpan(builder, text, locale);
        return builder;
    }

    /**
     * The text and the button suffix each get their own locale span. The appended suffix keeps its
     * span, so each part is spoken with its own language preference.
     */
    public static SpannableStringBuilder getTextWithButtonSuffix(int id, Context context) {
        CharSequence text = context.getText(id);
        SpannableStringBuilder suffix = getLocalizedText(R.string.button_class_name , context);

        return toLocalizedSpannable(text).append(suffix);
    }

    public static SpannableStringBuilder appendButtonSuffix(CharSequence text, Context context) {
        SpannableStringBuilder suffix = getLocalizedText(R.string.button_class_name, context);
        return toLocalizedSpannable(text).append(suffix);
    }

    // The spoken text of a button: the text with the button suffix.
    public static CharSequence getAccessibilityText(String text, Context context) {
        return appendButtonSuffix(text, context);
    }

    // The localized spoken description of a text.
    public static CharSequence getContentDescription(CharSequence text) {
        return toLocalizedSpannable(text);
    }

    /**
     * Works like appendButtonSuffix, but adds the title suffix resource instead.
     */
    public static SpannableStringBuilder appendTitleSuffix(CharSequence text, Context context) {
        SpannableStringBuilder suffix = getLocalizedText(R.string.title_class_name, context);
        return toLocalizedSpannable(text).append(suffix);
    }


    /**
     * Wraps the text without any locale span, unlike the localized helpers above.
     */
    public static SpannableString toSpannable(String text) {
        return new SpannableString(text);
    }

    /**
     * If mobile data is already allowed, the callback runs at once on the caller's thread and no
     * dialog is shown. Otherwise the context must be able to show a dialog, such as an Activity.
     */
    public static void ensureMobileDataAllowed(final Context context, final ActionCallback callback) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean allow = prefs.getBoolean("usemobiledata", false);

        if (allow) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }


        log(logTag, "context " + context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //Setting title manually and performing action on button click
        builder.setTitle(context.getResources().getString(R.string.title_use_mobile_data));

        // Not cancelable, so Back or an outside touch cannot dismiss it; one of the two buttons
        // must be chosen.
        builder.setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.title_use), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor sharedPrefEditor =
                                PreferenceManager.getDefaultSharedPreferences(context).edit();
                        // The stored true value makes later calls skip the dialog entirely before
                        // the callback runs.
                        sharedPrefEditor.putBoolean("usemobiledata", true).apply();
                        sharedPrefEditor.commit();
                        if (callback != null) {
                            callback.onAction();
                        }
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(context.getResources().getString(R.string.title_not_to_use), new DialogInterface.OnClickListener() {
                    // Declining leaves the setting unchanged and never runs the callback, so the
                    // question is asked again next time.
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.dismiss();
                    }
                });

        log(logTag, "builder " + builder);
        //Creating dialog box
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The output starts as the current time in outformat, so any parse failure returns "now"
     * instead of throwing. ctr "zh" uses the Traditional Chinese locale for both parsing and
     * formatting; anything else uses English.
     */
    public static String reformatDate(String inputDate, String informat, String outformat, String ctr) {
        String outputdate = "";
        SimpleDateFormat df = new SimpleDateFormat(outformat, ctr.equals("zh") ? Locale.TRADITIONAL_CHINESE: Locale.ENGLISH);
        outputdate = df.format(Calendar.getInstance().getTime());
        try {
            Calendar c = Calendar.getInstance();
            Date date = new SimpleDateFormat(informat, ctr.equals("zh") ? Locale.TRADITIONAL_CHINESE: Locale.ENGLISH).parse(inputDate);
            c.setTime(date);
            outputdate = df.format(c.getTime());

        } catch (Exception e) {
        }
        return outputdate;
    }

    /**
     * clear() moves the calendar to the start of the epoch in the default zone, and the formatter
     * uses that same zone. Formatting therefore shows the offset as a time of day. For example,
     * 90500 ms with "mm:ss" gives "01:30", and 3723000 ms with "HH:mm:ss" gives "01:02:03".
     * Offsets of 24 hours or more wrap in HH.
     */
    public static String formatTimeOffset(int timeOffset, String formatin) {
        String outputdate = "";
        SimpleDateFormat df = new SimpleDateFormat(formatin, Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.add(Calendar.MILLISECOND, timeOffset);
        outputdate = df.format(Calendar.getInstance().getTime());
        try {
            outputdate = df.format(c.getTime());
        } catch (Exception e) {
        }
        return outputdate;
    }


    /**
     * Copies in 1 KB chunks until read returns -1, creating or overwriting desFile. The nested
     * finally blocks close the output before the input, and still close the input if the output
     * cannot be opened.
     */
    public static void copyFile(File srcFile, File desFile) throws IOException {
        InputStream inStream = new FileInputStream(srcFile);
        try {
            OutputStream outStream = new FileOutputStream(desFile);
            try {
                byte[] buffer = new byte[1024];

                int length;
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0){
                    outStream.write(buffer, 0, length);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * mkdir creates only the last directory level, so the external files directory must already
     * exist. On a successful write the bitmap is recycled and must not be used by the caller
     * afterwards. Errors are printed, not thrown, and then the bitmap is not recycled.
     */
    public static void saveThumbnail(Context context, String filename, Bitmap image) {
        File mftDirFile = new File(AppUtils.getThumbnailDir(context));
        if (!mftDirFile.exists()) {
            mftDirFile.mkdir();
        }
        File fileObj = new File(mftDirFile.getPath() + File.separator, filename);
        if (mftDirFile.exists()){
            try (FileOutputStream fos = new FileOutputStream(fileObj)) {
                // JPEG quality 100 keeps the most detail and gives the largest file.
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
                image.recycle();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    //Setting
    public static void storeScreenSize(Activity context) {
        // Fills the shared screenWidth and screenHeight fields that other code reads later.
        WindowManager wm = context.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        log(logTag, "screenWidth=" + screenWidth + " screentHeight="+screenHeight);
    }
    /**
     * DateUtils.formatElapsedTime gives "MM:SS" under an hour and "H:MM:SS" from an hour up, so
     * the number of pieces matches each branch. For example, 45 gives "00:45" and uses seconds 45;
     * 125 gives "02:05", which becomes 2 min 5 s; 3725 gives "1:02:05", which becomes 1 h 2 min 5
     * s.
     */
    public static String formatDuration(Context context, int totalsec) {
        String  timeInString = DateUtils.formatElapsedTime( totalsec);
        String duration_str = timeInString;
        String[] pieces = timeInString.split(":");
        if (totalsec < 60) {
            duration_str = context.getString(R.string.player_time_sec_desc, Integer.parseInt(pieces[1]));
        }
        else if (totalsec < 3600) {
            duration_str = context.getString(R.string.player_time_min_sec_desc, Integer.parseInt(pieces[0]), Integer.parseInt(pieces[1]));
        }
        else if (totalsec >= 3600) {
            duration_str = context.getString(R.string.player_time_hr_min_sec_desc,Integer.parseInt(pieces[0]),Integer.parseInt(pieces[1]),Integer.parseInt(pieces[2]));
        }
        return duration_str;
    }

    /**
     * An absent "mode" key defaults to "normal", so this is true until another mode is stored.
     */
    public static Boolean isNormalMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String currentmode = getMode(context);
        return (currentmode.equals("normal"));
    }

    public static String getMode(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return  sharedPref.getString("mode", "normal");
    }

    public static String getThumbnailDir(Context context) {
        // Thumbnails go in a "thumbnail" folder under the app's external files directory;
        // saveThumbnail creates it when needed.
        return  AppUtils.getExternalFilesPath(context) + "/thumbnail";
    }

    public static String getExternalFilesPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }



    /**
     * Reads back what saveSetting stores, returning text in every case. Booleans come back as
     * "true" or "false" and ints as decimal text. defaultvalue is parsed as the same type. An
     * unknown type returns "".
     */
    public static String getPreferenceValue(Context context, String key, String defaultvalue, String type) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String retval = "";
        if (type.equals("string")) {
            retval =  sharedPref.getString(key, defaultvalue);
        }
        else if (type.equals("boolean")) {
            boolean b =  sharedPref.getBoolean(key, defaultvalue.equals("true"));
            if (b) retval = "true";
            else retval = "false";
        }
        else if (type.equals("int")) {
            int i =  sharedPref.getInt(key, Integer.valueOf(defaultvalue));
            retval = "" + i;
        }

        return retval;
    }

    public static int getFontSize(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 18 when no font size has been stored; 20 and 22 are the medium and large
        // options.
        return sharedPref.getInt("fontsize", getDefaultFontSize());
    }

    public static int getDefaultFontSize() {
        return 18;
    }

    public static int getMediumFontSize() {
        return 20;
    }

    public static int getLargeFontSize() {
        return 22;
    }


    public static String getLanguage(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "zh" when unset. Any other stored value is returned as-is until
        // normalizeLanguage rewrites it.
        return  sharedPref.getString("language", "zh");
    }

    // Logging is disabled.
    public static void log(String tag, String msg) {
    }
}
