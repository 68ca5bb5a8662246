/*
 * Callback interface for a list of downloads. It gets one call when an item is added, with the
 * item's descriptive strings, then progress, pause, resume, completion, deletion or failure calls.
 * All of these are keyed by the same int id.
 */
package rthk.news.utility.download;

/**
 * Receives the DownloadManager's events for every download item. Registered with
 * DownloadManager.registerDownloadController and removed with unregisterDownloadController.
 */
public interface DownloadController {

    /**
     * A new item is in the list. The strings come in DownloadManager's order: type, imagePath,
     * dateTime, articleId, articleTitle, articleStory, programId, episodeId, programName,
     * episodeName, programStory, episodeStory, filePath.
     */
    void onNewItemScheduled(int id, String type, String imagePath, String dateTime,
                            String articleId, String articleTitle, String articleStory,
                            String programId, String episodeId, String programName,
                            String episodeName, String programStory, String episodeStory,
                            String filePath);

    /**
     * The id is the one given in onNewItemScheduled; downloadedBytes over totalBytes gives the
     * progress, so 512 of 2048 is a quarter.
     */
    void onItemDownloading(int id, int downloadedBytes, int totalBytes);

    void onItemDownloadCompleted(int id);

    void onItemDownloadPaused(int id);

    void onItemDownloadResumed(int id);

    void onItemDownloadDeleted(int id);

    /**
     * The exception carries the cause of the failure of this id's download.
     */
    void onItemDownloadFailed(int id, Exception e);
}
