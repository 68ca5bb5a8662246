/*
 * Turns a URL into a file name: its path with slashes changed to underscores, behind a leading
 * slash.
 */
package rthk.news.utility.download;

import android.net.Uri;

public class DownloadUtil {

	public static String downloadVideoPathFromURL(String urlstr)
			{

		String downloadfile = urlstr;

		try {
			downloadfile = "/"
					+ Uri.parse(urlstr).getPath()
							.replace("/", "_");
		} catch (Exception e1) {
		}

		return downloadfile;
	}

}
