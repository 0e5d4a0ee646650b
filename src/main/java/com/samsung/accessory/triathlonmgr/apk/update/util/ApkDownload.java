/*
 * Downloads an APK from a URL on a background thread into a temporary file and shows progress in
 * the dialog StubUtil holds. It checks the file against an expected signature before handing its
 * path to a StubListener. Callers set the URL, signature and listener, then call run. onPreExecute
 * posts message 1 to the settings activity's handler; onPostExecute posts message 2, then reports
 * success with the path or failure when doInBackground returned null.
 */
package com.samsung.accessory.triathlonmgr.apk.update.util;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.accessory.triathlonmgr.R;
import com.samsung.accessory.triathlonmgr.activity.settings.TriathlonSettingsAppVersionActivity;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ApkDownload extends AsyncTask<String, Integer, String> {

	private static final String TAG = "ApkDownload";
	private String url;
	private StubListener listener;
	private String signature;
	public static boolean isApkDownloading = false;
	
	public void setUrl(String url){
		this.url= url;
	}
	
	public void setSignature( String signature){
		this.signature=signature;
	}
	
	public void setListener(StubListener listener){
		this.listener=listener;
	}
	
	/**
	 * Uses the thread-pool executor so the download runs alongside other AsyncTasks instead of
	 * queueing on the default serial executor.
	 */
	public void run(){
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.url);
	}
	
	Handler apkHandler;
	
	protected void onPreExecute() {
        super.onPreExecute();
		
		 // Kept in a field so onPostExecute posts to the same handler.
		 apkHandler =TriathlonSettingsAppVersionActivity.apkHandler;
		 apkHandler.obtainMessage(1).sendToTarget();
		 Log.d(TAG, "irin ==> download start");
		    
    }
	
	/**
	 * progress holds the percent, the received size and the total size, the last two in tenths of
	 * a megabyte; dividing by 10 gives one decimal, e.g. 125 and 250 show as 12.5MB/25.0MB.
	 */
	protected void onProgressUpdate(final Integer... progress) {
		super.onProgressUpdate(progress);

		Dialog mDialog= StubUtil.detailsDialog;

		if (mDialog != null) {
			final TextView percentAPKCopied = (TextView) mDialog.findViewById(R.id.percentage_copied_apk);
			final TextView sizeAPKCopied = (TextView) mDialog.findViewById(R.id.size_copied_apk);
			ProgressBar progressBar = (ProgressBar) mDialog.findViewById(R.id.progress_bar_apk);

			progressBar.setProgress(progress[0]);

			if (percentAPKCopied != null) {
				percentAPKCopied.setText(progress[0] + "%");
			}
			if (sizeAPKCopied != null) {		
				String receivedSize = String.format("%.1f", (float) progress[1] / 10) + "MB";
				String totalSize = String.format("%.1f", (float) progress[2] / 10) + "MB";
				sizeAPKCopied.setText(receivedSize + "/" + totalSize );
			}
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		File tempFile = null;
		String downloadedPath = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(params[0]);
			StubUtil.log(params[0]);
			conn = (HttpURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(true);
			// Request properties are read before getHeaderFields, which connects;
			// HttpURLConnection refuses to return them once connected.
			Map<String, List<String>> prop = conn.getRequestProperties();
			for (String key : prop.keySet()) {
				StubUtil.log(key + ": " + prop.get(key).get(0));
			}
			StubUtil.log("\n");
			Map<String, List<String>> headers = conn.getHeaderFields();
			for (String key : headers.keySet()) {
				// The null key holds the HTTP status line.
				if (key == null) {
					StubUtil.log(headers.get(key).get(0));
				} else {
					for (String value : headers.get(key)) {
						StubUtil.log(key + ": " + value);
					}
				}
			}
			StubUtil.log("\n");

			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				throw new IOException("status code " + conn.getResponseCode() + " != " + HttpURLConnection.HTTP_OK);
			}

			// getContentLength returns -1 when the length is unknown, in which case no progress is
			// published below.
			long fileLength =conn.getContentLength();

			// Sizes are tracked in tenths of a megabyte
			int totalSizeMBUnit = (int) (10 * ( fileLength/1024.0f/1024.0f ));   

			tempFile = File.createTempFile(StubUtil.APK_FILE_PREFIX, StubUtil.APK_FILE_SUFFIX, StubUtil.APK_DOWNLOAD_PATH);
			tempFile.deleteOnExit();

			Log.d(TAG, "irin length ==> " + fileLength + ", " + (float)totalSizeMBUnit/10+ "MB");

			is = new BufferedInputStream(conn.getInputStream(), 8192);
			os = new FileOutputStream(tempFile);

			long total = 0;
			int count;

			byte data[] = new byte[1024];
			while ((count = is.read(data)) != -1 ) {
				total += count;

				// Same tenths-of-MB unit as the total, e.g. 1572864 bytes gives 15 (1.5MB).
				int curSizeMBUnit = (int) (10 * (total/1024.0f/1024.0f));

				Log.d(TAG, "irin total ==> " + total);

				if (fileLength > 0) {
					// total is a long, so total*100 does not overflow before the division; e.g.
					// 13107200 of 26214400 bytes publishes 50.
					publishProgress((int)(total*100/fileLength),curSizeMBUnit,totalSizeMBUnit);
				}
				os.write(data, 0, count);
			}

			os.flush();

			if (os != null)
				os.close();
			if (is != null)
				is.close();
			if (conn != null)
				conn.disconnect();

			// Streams are closed first so the whole file is on disk before the signature check
			// reads it.
			if (StubUtil.validateApkSignature(tempFile.getAbsolutePath(), signature)) {
				downloadedPath = tempFile.getAbsolutePath();
				StubUtil.log(downloadedPath);	
			}

			else {
				StubUtil.log("Validation failed !!");
				downloadedPath = null;
				if (tempFile != null) {
					tempFile.delete();
				}
			}
		}

		catch (Exception e) {
			// Covers bad URLs, a non-200 status and I/O errors; closes whatever was opened and
			// removes the partial file so the result is null.
			StubUtil.log(e);
			closeQuietly(os);
			closeQuietly(is);
			if (conn != null)
				conn.disconnect();
			downloadedPath = null;
			if (tempFile != null) {
				tempFile.delete();
			}
		}
		return downloadedPath;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "irin ==> " + result);
		// Message 2 with Integer 0 as obj is posted before the listener runs, whatever the result.
		apkHandler.obtainMessage(2, 0).sendToTarget();
		if (result == null) {
			listener.onDownloadApkFail();
		}

		else {
			listener.onDownloadApkSuccess(result);
		}
	}

	
}
