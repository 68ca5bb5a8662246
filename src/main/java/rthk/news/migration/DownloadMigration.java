/*
 * Moves the media of saved downloads into the app's own folders in a one-time pass.
 * migrateLegacyDownloads walks every item held by the DownloadManager singleton. It builds each
 * video's legacy path under RTHK_News on external storage and reads the thumbnail from the item's
 * stored imagePath. Each existing file is copied to the target picked by the two resolve helpers,
 * and the item's path is rewritten when the copy succeeds. The updated items are then saved, and a
 * preference flag stops the pass from running again.
 */
package rthk.news.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import rthk.news.util.AppUtils;
import rthk.news.utility.download.DownloadManager;
import rthk.news.utility.download.DownloadUtil;

public class DownloadMigration {

    /**
     * Keeps the source's last path segment with its slash: for /storage/emulated/0/RTHK_News/a.mp4
     * the name is /a.mp4, which File(parent, child) joins as outdir/a.mp4. mkdirs creates any
     * missing parent folders.
     */
    private static File resolveVideoTarget(Context context, File source){
        File outdir = new File(AppUtils.getExternalFilesPath(context));

        if (!outdir.exists()) {
            outdir.mkdirs();
        }

        int index = source.getAbsolutePath().lastIndexOf("/");
        String fileName = source.getAbsolutePath().substring(index);
        return new File(outdir, fileName);

    }

    private static File resolveImageTarget(Context context, File source){

        File outdir = new File(AppUtils.getThumbnailDir(context));
        if (!outdir.exists()) {
            // mkdir creates only the final folder, so it succeeds only when the thumbnail folder's
            // parent already exists.
            outdir.mkdir();
        }

        int index = source.getAbsolutePath().lastIndexOf("/");
        String fileName = source.getAbsolutePath().substring(index);
        return new File(outdir.getPath() + File.separator, fileName);
    }

    // Copies downloaded videos and thumbnails from the legacy external folder once, then records that in the preferences.
    public static void migrateLegacyDownloads(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean migrated = prefs.getBoolean("MIGRATION_V1", false);
        if(!migrated) {

            // The size is re-read on every pass, and null items are skipped. Both targets are
            // resolved, and their folders created, before the existence checks.
            for (int i = 0; i < DownloadManager.getInstance().getAllDownloadItems().size(); i++) {
                DownloadManager.DownloadItem item = DownloadManager.getInstance().getDownloadItem(i);
                if(item!=null){

                    File video = new File(Environment.getExternalStorageDirectory() + "/RTHK_News",
                            DownloadUtil.downloadVideoPathFromURL(item.url));
                    File videoTarget = resolveVideoTarget(context, video);

                    if (video.exists()) {

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                long result;
                                try (FileInputStream in = new FileInputStream(video); FileOutputStream out = new FileOutputStream(videoTarget)) {
                                    result = FileUtils.copy(in, out);
                                }
                                // A copy of zero bytes, as from an empty source, leaves the item
                                // pointing at the old file.
                                if(result>0){
                                    item.filePath = videoTarget.getAbsolutePath();
                                }
                            } else {
                                AppUtils.copyFile(video, videoTarget);
                                item.filePath = videoTarget.getAbsolutePath();
                            }
                        } catch (IOException e) {
                            // A failed copy keeps the old path and the loop moves on. The flag
                            // below is still set, so this file is not tried again.
                            e.printStackTrace();
                        }
                    }

                    File img = new File(item.imagePath);
                    File imgTarget = resolveImageTarget(context, img);
                    if (img.exists()) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                long result;
                                try (FileInputStream in = new FileInputStream(img); FileOutputStream out = new FileOutputStream(imgTarget)) {
                                    result = FileUtils.copy(in, out);
                                }
                                if(result>0){
                                    item.imagePath = imgTarget.getAbsolutePath();
                                }
                            } else {
                                AppUtils.copyFile(img, imgTarget);
                                item.imagePath = imgTarget.getAbsolutePath();
                            }
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            // The new paths are stored, so later starts read the copies in the app's folder.
            DownloadManager.getInstance().saveDownloadInfo();
            // commit writes synchronously. The flag is written after the save, so if the app stops
            // between the two, the copies run again on the next start.
            prefs.edit().putBoolean("MIGRATION_V1",true).commit();
        }
    }
}
