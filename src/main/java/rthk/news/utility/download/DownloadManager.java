/*
 * Keeps a saved list of media downloads under integer ids, runs one transfer at a time on a
 * single-thread executor, and reports each change to the registered controllers. addDownloadItem
 * builds a record, derives its file path through DownloadUtil and may start it through
 * resumeDownloadItem. A started item gets a DownloadTask that pairs a stop flag with an AsyncTask.
 * When a transfer ends or is cancelled, its callback clears isDownloading and calls startNextTask.
 * Records are stored as JSON in the default shared preferences under "downloadRecord", so
 * initialize must set context before any load or save.
 */
package rthk.news.utility.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import rthk.news.util.AppUtils;

public class DownloadManager {

    /**
     * One worker thread means a second submitted transfer only queues behind the running one. The
     * isDownloading flag keeps submissions to one at a time, so the 200-slot queue is normally
     * empty.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            60L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(200));
    
    /**
     * Saved and restored through Gson. A totalBytes of -1 means the size is not yet known. An item
     * counts as complete only when downloadedBytes equals totalBytes.
     */
    public class DownloadItem {
        public int id;
        public String type;
        public String imagePath;
        public String url;
        public String filePath;
        public String dateTime;
        public String articleId;
        public String articleTitle;
        public String articleStory;
        public String programId;
        public String episodeId;
        public String programName;
        public String episodeName;
        public String programStory;
        public String episodeStory;
        public int totalBytes;
        public int downloadedBytes;
    }
    
    /**
     * An id is in mDownloadTasks while its item is queued or running. The transfer loop polls
     * shouldStop between reads.
     */
    public class DownloadTask {
    	boolean shouldStop = false;
    	DownloadFileAsync mDownloadFileAsync;
    }
    
    /**
     * Ids are never saved. Each restore re-adds the records and hands out fresh ids from this
     * counter.
     */
    private int autoIncKey = 0;
    /**
     * Set when a transfer is submitted. Only the AsyncTask callbacks reset it, and that reset lets
     * startNextTask run the next one.
     */
    Boolean isDownloading = false;
    
    private Vector<DownloadController> mDownloadControllers = new Vector<DownloadController>();
    private HashMap<Integer, DownloadItem> mDownloadItems = new HashMap<Integer, DownloadItem>(); 
    private HashMap<Integer, DownloadTask> mDownloadTasks = new HashMap<Integer, DownloadTask>();
    Context context; 

    public static DownloadManager getInstance() {
        return DownloadManagerHolder.instance;
    }
    
    private static class DownloadManagerHolder {
        public static final DownloadManager instance = new DownloadManager();
    }

    private DownloadManager() {
    }
    
    /**
     * Walks the keys in HashMap order, not the order items were added, and starts the first task
     * that is not marked to stop. Stopped tasks seen before it are collected and removed after the
     * loop, because removing while iterating keySet would throw ConcurrentModificationException.
     * For example, with task 3 stopped and task 5 active, key 3 is dropped and 5 starts. Stopped
     * tasks that come after the started key stay until a later call.
     */
    private void startNextTask() {
    	List<Integer> toRemove = new ArrayList<Integer>();
    	if(!isDownloading && !mDownloadTasks.isEmpty()) {
    		for(int key : mDownloadTasks.keySet()) {
    			if(!mDownloadTasks.get(key).shouldStop) {
					mDownloadTasks.get(key).mDownloadFileAsync.executeOnExecutor(executor,key);
					isDownloading = true;
					break;
    			}else {
    				toRemove.add(key);
    			}
        		
        	}
    		
    		for(int key : toRemove) {
				mDownloadTasks.remove(key);
			}
    	}
    }
    
    /**
     * Passes 0 downloaded bytes and a total of -1. The 0 makes any old file at the derived path be
     * deleted, and the -1 makes the new item start at once.
     */
    public int addDownloadItem(String newsType, String imagePath, String url, String dateTime,
            String articleId, String articleTitle, String articleStory,
            String programId, String episodeId, String programName, String episodeName,
            String programStory, String episodeStory) {
        synchronized (this) {
            return addDownloadItem(newsType, imagePath, url, dateTime, articleId, articleTitle, articleStory, programId, episodeId, programName, episodeName, programStory, episodeStory, 0, -1);
        }
    }
    
    /**
     * Returns -1 and adds nothing when a record with the same URL already exists, or when deriving
     * the file name throws. Otherwise it returns the new id.
     */
    public int addDownloadItem(String type, String imagePath, String url, String dateTime,
            String articleId, String articleTitle, String articleStory,
            String programId, String episodeId, String programName, String episodeName,
            String programStory, String episodeStory, int downloadedBytes, int totalByte) {
        synchronized (this) {
        for(int key:mDownloadItems.keySet()){
            DownloadItem item  = mDownloadItems.get(key); 
            if(item.url.contentEquals(url)) return -1;
        }
        int id = autoIncKey;
        autoIncKey++;
        
        DownloadItem item = new DownloadItem();
        item.id = id;
        item.type = type;
        item.imagePath = imagePath;
        item.url = url;
        item.dateTime = dateTime;
        item.articleId = articleId;
        item.articleTitle = articleTitle;
        item.articleStory = articleStory;
        item.programId = programId;
        item.episodeId = episodeId;
        item.programName = programName;
        item.episodeName = episodeName;
        item.programStory = programStory;
        item.episodeStory = episodeStory;
        item.downloadedBytes = downloadedBytes;
        item.totalBytes = totalByte;
        
        String cPath = AppUtils.getExternalFilesPath(context);
        
        File folder = new File(cPath);
        if(!folder.exists()){
        	folder.mkdirs();
        }
		
		String downloadfile ="";
		try {
			downloadfile = DownloadUtil.downloadVideoPathFromURL(url);
		} catch (Exception e1) {
			return -1;
		}
		
		item.filePath = folder.getPath() + downloadfile;

        File mFile = new File(item.filePath);
        // A fresh add clears leftover bytes, so the transfer does not send a Range request for a
        // file it did not write. Restored records pass their real length, which keeps partial
        // files.
        if(mFile.exists() && downloadedBytes == 0) {
			mFile.delete();
		}
        
        mDownloadItems.put(id, item);

        for(int i=0; i<mDownloadControllers.size(); i++) {
            mDownloadControllers.get(i).onNewItemScheduled(id, type, imagePath, dateTime, articleId, articleTitle, articleStory, programId, episodeId, programName, episodeName, programStory, episodeStory, cPath+downloadfile);
        }
        
        // Only items whose size is still unknown start automatically. Restored items with a known
        // size wait for resumeDownloadItem or resumeAll.
        if(totalByte == -1) resumeDownloadItem(id);
        
        saveDownloadInfo();

        return id;
        }
    }
    
    public HashMap<Integer, DownloadItem> getAllDownloadItems() {
        return mDownloadItems;
    }
    
    public DownloadItem getDownloadItem(int id) {
        return mDownloadItems.get(id);
    }
    
    public void initialize(Context c) {
        context = c;
        retrieveDownloadInfo();
    }
    
    /**
     * An item with an unknown size (-1) never counts as complete here.
     */
    public boolean itemDownloadComplete(String url) {
        for(int key:mDownloadItems.keySet()){
            DownloadItem item  = mDownloadItems.get(key); 
            if(item.url.contentEquals(url) && mDownloadItems.get(key).downloadedBytes == mDownloadItems.get(key).totalBytes) return true;
        } 
        return false;
    }

    /**
     * True only while the item is queued or running and has not been asked to stop.
     */
    public boolean itemDownloading(String url) {
        for(int key:mDownloadItems.keySet()){
            DownloadItem item  = mDownloadItems.get(key); 
            if(item.url.contentEquals(url) && mDownloadTasks.containsKey(key) && !mDownloadTasks.get(key).shouldStop) return true;
        }
        return false;
    }

    public boolean itemExist(String url) {
        for(int key:mDownloadItems.keySet()){
            DownloadItem item  = mDownloadItems.get(key); 
            if(item.url.contentEquals(url)) return true;
        }
        return false;
    }

    /**
     * Skips finished items. pauseDownloadItem ignores any id without a task.
     */
    public void pauseAll() {
        for(int key:mDownloadItems.keySet()){
            if(mDownloadItems.get(key).downloadedBytes != mDownloadItems.get(key).totalBytes) {
                pauseDownloadItem(key);
            }
        }
    }

    /**
     * Only sets the flag. A running transfer sees it at its next read and cancels itself, and a
     * queued one is dropped later by startNextTask. Controllers are told only when a task exists.
     */
    public void pauseDownloadItem(int id) {
        synchronized (this) {
            if(mDownloadTasks.containsKey(id)) {
                mDownloadTasks.get(id).shouldStop = true;
                for(int i=0; i<mDownloadControllers.size(); i++) {
                    mDownloadControllers.get(i).onItemDownloadPaused(id);
                }
            }
        }
    }
    
    public void registerDownloadController(DownloadController mController) {
        if(!mDownloadControllers.contains(mController)) {
            mDownloadControllers.add(mController);
        }
    }

    /**
     * Pauses first, so a running transfer stops its loop when it next sees the flag. The record is
     * then deleted along with its image and media files, and the list is saved.
     */
    public void removeDownloadItem(int id) {
        synchronized (this) {
            pauseDownloadItem(id);
            File mImageFile = new File(mDownloadItems.get(id).imagePath);
            if(mImageFile.exists()) mImageFile.delete();
            File mFile = new File(mDownloadItems.get(id).filePath);
            if(mFile.exists()) mFile.delete();
            mDownloadItems.remove(id);
            for(int i=0; i<mDownloadControllers.size(); i++) {
                mDownloadControllers.get(i).onItemDownloadDeleted(id);
            }
            saveDownloadInfo();
        }
    }

    public void resumeAll() {
        for(int key:mDownloadItems.keySet()){
            if(mDownloadItems.get(key).downloadedBytes != mDownloadItems.get(key).totalBytes) {
                resumeDownloadItem(key);
            }
        }
    }
    
    /**
     * Makes a new task, or clears the stop flag on an existing one. The task is submitted only
     * when nothing is running. Otherwise it waits for startNextTask to pick it when the current
     * transfer finishes.
     */
    public void resumeDownloadItem(int id) {
    	synchronized (this) {
            if(!mDownloadTasks.containsKey(id)) {
            	
            	DownloadTask task = new DownloadTask();
            	task.shouldStop = false;
            	task.mDownloadFileAsync = new DownloadFileAsync();
            	mDownloadTasks.put(id, task);
            	
            	for(int i=0; i<mDownloadControllers.size(); i++) {
                    mDownloadControllers.get(i).onItemDownloadResumed(id);
                }

                if(!isDownloading) {
                	isDownloading = true;
                	task.mDownloadFileAsync.executeOnExecutor(executor,id);
                }

                
            } else {
                // A task that is already running keeps going, because isDownloading is true. One
                // that was already cancelled gets a fresh AsyncTask in onCancelled.
                mDownloadTasks.get(id).shouldStop = false;
                for(int i=0; i<mDownloadControllers.size(); i++) {
                    mDownloadControllers.get(i).onItemDownloadResumed(id);
                }
                
                if(!isDownloading) {
                	isDownloading = true;
                	mDownloadTasks.get(id).mDownloadFileAsync.executeOnExecutor(executor,id);
                }

               
            }
        }
    }
    
    public void retrieveDownloadInfo() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        // An empty stored string makes Gson return null, which the next line turns into an empty
        // list.
        DownloadItem[] dItems = gson.fromJson(mPrefs.getString("downloadRecord", ""), DownloadItem[].class);
        if(dItems == null) dItems = new DownloadItem[0];
        
        // Delete files in the download folder that no saved record refers to
        String downdloadPath = Environment.getExternalStorageDirectory() + "/RTHK_News";
        File folder = new File(downdloadPath);
        // Derives a name from each record's URL in the same way as DownloadUtil, and deletes any
        // folder entry that matches none of them. If parsing throws, the name falls back to the
        // last URL segment, starting at the final slash.
        if(folder.exists() && folder.list() != null){
        	String[] filelist = folder.list();
        	 for(int i=0;i<filelist.length;i++){
        		 boolean shouldclear = true;
        		 for(int j=0;j<dItems.length;j++){
        			 String playurl = dItems[j].url;
                     String downloadfile =  playurl.substring(playurl.lastIndexOf("/"));
            		 
            		 try {
            		 	downloadfile = "/" + Uri.parse(playurl).getPath().replace("/", "_");
            		 } catch (Exception e1) {}
            		 if(downloadfile.contentEquals("/" +filelist[i])){
            			 shouldclear = false;
            			 break;
            		 }
        		 }
        		 if(shouldclear){
        			 File newfile = new File(folder,filelist[i]);
        			 newfile.delete();
        		 }
        		 
     		}
        }
        
        // Rebuilds the map from the saved records. downloadedBytes comes from the real file
        // length, which is 0 when the file is missing. A record saved with a total of -1 restarts
        // on its own inside addDownloadItem.
        mDownloadItems.clear();
        for(int i=0; i<dItems.length; i++) { 
        	
        	
            File f = new File(dItems[i].filePath);
            addDownloadItem(dItems[i].type, dItems[i].imagePath, dItems[i].url, dItems[i].dateTime, dItems[i].articleId, dItems[i].articleTitle, dItems[i].articleStory, dItems[i].programId, dItems[i].episodeId, dItems[i].programName, dItems[i].episodeName, dItems[i].programStory, dItems[i].episodeStory, (int)f.length(), dItems[i].totalBytes);
        }
    }
    
    /**
     * Writes every record in HashMap order. commit writes synchronously, so the stored list
     * matches memory when this returns.
     */
    public synchronized void saveDownloadInfo() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        DownloadItem[] mItems = new DownloadItem[mDownloadItems.size()];
        int i=0;
        for(int key:mDownloadItems.keySet()){
            mItems[i] = mDownloadItems.get(key);
            i++;
        }
        String json = gson.toJson(mItems);
        if(json != null) {
            mPrefs.edit().putString("downloadRecord", json).commit();
        }
    }
    
    /**
     * An AsyncTask runs only once, so each resume that creates a task also creates a new instance.
     */
    private class DownloadFileAsync extends AsyncTask<Integer, String, String> {
        int itemId;
        /**
         * Number of bytes from the last read, or -1 at end of stream.
         */
        int count = 0; 
        DefaultHttpClient httpClient; 
        HttpGet httpGet;
        HttpResponse httpResponse;
        InputStream httpInputStream;
        HttpEntity httpEntity;
        OutputStream output;
        File file; 
        @Override
        protected void onPreExecute() {
        	isDownloading = true;
            super.onPreExecute();            
        } 

        @Override
        protected String doInBackground(Integer... ids) { 
            try {

                itemId = ids[0]; 

                httpClient = new DefaultHttpClient(); 
                // If the record was removed before this runs, nothing is fetched and the method
                // returns null.
                if(mDownloadItems.get(itemId) != null) {
                    httpGet = new HttpGet(mDownloadItems.get(itemId).url);
                     file = new File(mDownloadItems.get(itemId).filePath);
                    // Resume a partial download from where the file ends
                    if(file.exists()) httpGet.addHeader("Range", "bytes="+file.length()+"-");
                    
                    // For example, a 5000-byte partial file sends "bytes=5000-", and a server that
                    // honours it replies 206 with the rest.
                    httpResponse = httpClient.execute(httpGet);
                    httpEntity = httpResponse.getEntity();
                    // Any other status carries no part of the file, so nothing is written.
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if(status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) return null;
                    
                    // A full 200 body restarts the count. The total comes from the content length,
                    // which is -1 when the server does not send one. On a 206 the earlier total is
                    // kept.
                    if(status==HttpStatus.SC_OK){
                    	 if(mDownloadItems.get(itemId) != null) {
                             mDownloadItems.get(itemId).totalBytes = (int) httpEntity.getContentLength();
                             mDownloadItems.get(itemId).downloadedBytes = 0;
                             saveDownloadInfo();
                         }
                    }
                    
                    httpInputStream = httpEntity.getContent();

                    // Only a 206 reply continues the bytes already on disk; a full 200 body
                    // replaces them.
                    output = new FileOutputStream(file, status == HttpStatus.SC_PARTIAL_CONTENT);

                    byte data[] = new byte[1024]; 

                    

                    // When shouldStop is seen, cancel(true) makes isCancelled true. The loop then
                    // ends at its next check, dropping the chunk just read, and onCancelled runs
                    // instead of onPostExecute.
                    while((count = httpInputStream.read(data)) != -1 && !isCancelled()) {
                    	
                    	if (mDownloadTasks.get(itemId).shouldStop) {
                    		this.cancel(true);
                        }
                    	else{
                    		// The value is unused. It only triggers onProgressUpdate on the UI
                    		// thread with the current counts.
                    		publishProgress("");
                    		output.write(data, 0, count);
                            if(mDownloadItems.get(itemId) != null) {
                                mDownloadItems.get(itemId).downloadedBytes += count;
                            }
                    	}
                        
                    } 

                    output.flush();
                    output.close();
                    if(mDownloadItems.get(itemId) != null) {
                        // Replaces the running sum with the real file length, so the saved count
                        // matches the bytes on disk.
                        mDownloadItems.get(itemId).downloadedBytes = (int)file.length();
                    } 
                    publishProgress("");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(output != null) output.close();
                } catch (IOException ignored) {
                }
                // Releases the connection whether the transfer finished, failed or was stopped.
                if(httpClient != null) httpClient.getConnectionManager().shutdown();
            }

            return null; 
        } 
        
        
        

        @Override
        protected void onCancelled(String result) {
        	super.onCancelled(result);
        	// A task resumed while this one was stopping stays, with a fresh transfer for
        	// startNextTask to run.
        	DownloadTask task = mDownloadTasks.get(itemId);
        	if(task != null && !task.shouldStop) task.mDownloadFileAsync = new DownloadFileAsync();
        	else mDownloadTasks.remove(itemId);
        	// Cleared before startNextTask, which does nothing while this flag is set.
        	isDownloading = false;
        	startNextTask();
        }

        @Override 
        protected void onPostExecute(String unused) {
        	
        	
        	// Completion is judged by file length against the total. With a total of 1000, a
        	// 1000-byte file is reported complete and a 600-byte file is reported as failed. An
        	// early return on another status code also ends here as a failure.
        	if(mDownloadItems.get(itemId) != null) {
                mDownloadItems.get(itemId).downloadedBytes= (int)file.length();
                
                if(mDownloadItems.get(itemId).downloadedBytes == mDownloadItems.get(itemId).totalBytes) {
                    for(int i=0; i<mDownloadControllers.size(); i++) {
                        mDownloadControllers.get(i).onItemDownloadCompleted(itemId);
                    }
                } else {
                    for(int i=0; i<mDownloadControllers.size(); i++) {
                        mDownloadControllers.get(i).onItemDownloadFailed(itemId, null);
                    }
                }
            }
            // The task is dropped even after a failure, so a failed item runs again only through
            // resumeDownloadItem or resumeAll.
            mDownloadTasks.remove(itemId);
            isDownloading = false;
            saveDownloadInfo();
            startNextTask();
        } 

        @Override 
        protected void onProgressUpdate(String... progress) { 
            for(int i=0; i<mDownloadControllers.size(); i++) {
                // Null controllers and removed records are skipped, because the record can vanish
                // while the transfer is still reporting.
                if(mDownloadItems.get(itemId) != null && mDownloadControllers.get(i) != null) {
                    mDownloadControllers.get(i).onItemDownloading(itemId, mDownloadItems.get(itemId).downloadedBytes, mDownloadItems.get(itemId).totalBytes);
                }
            }
           
        } 

    }
    
    public void unregisterDownloadController(DownloadController mController) {
        mDownloadControllers.remove(mController);
    }
}
