package rthk.news.utility.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends AsyncTask<String, Integer, String> {

    private File file;
    private Context mContext;
    private String mFilePath;
    private String mFileName;
    private static String TAG = "WK DownloadFile";

    //constructor
    public DownloadFile(Context context,String filepath,String filename){
        this.mContext = context;
        this.mFilePath = filepath;
        this.mFileName = filename;
    }

    //before start download
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //download the file at the first url in background
    @Override
    protected String doInBackground(String... mURL) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // set url
            URL url = new URL(mURL[0]);
            // open url
            connection = (HttpURLConnection) url.openConnection();
            // connect Url and check
            connection.connect();
            // Any status other than 200 returns before a file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }
            // get connect file length
            int fileLength = connection.getContentLength();
            // download the file
            input = connection.getInputStream();
            // create new file save into directory
            file = new File(mFilePath, mFileName);
            // Replaces any existing file of that name.
            output = new FileOutputStream(file);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow cancel
                if (isCancelled()) {
                    input.close();
                    // Returns the same null as success, with the partial file deleted.
                    file.delete();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) {// only if total length is known
                    // total is long so total * 100 cannot overflow. For example, 2048 of 8192
                    // bytes gives 25.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    //download progress
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        // A failed transfer leaves no partial file behind.
        if (result != null && file != null) file.delete();
    }}
