/*
 * Downloads one URL into a local file on an AsyncTask worker, first writing a "temp_"-prefixed
 * file and then passing both files to CommonUtils.renameFile. Progress goes to the optional dialog
 * and listener as a percent on the UI thread. At the end, onPostExecute dismisses the dialog and
 * gives the listener the local path with FINISHED, or null with FAILED.
 */
package com.dralevan.hocalwire.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dralevan.hocalwire.file.FileUtil;
import com.dralevan.hocalwire.file.RDProgressListener;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileTask extends AsyncTask<URL, Integer, Long> {

	private static final String TAG = DownloadFileTask.class.getName();

	/**
	 * The listener and dialog may be null and are checked before each use; localFile is read for
	 * the temp name and the reported path.
	 */
	private RDProgressListener progressListener;
	private ProgressDialog pDialog;
	private File localFile;

	/**
	 * Constructor that is used to create task instance
	 */
	public DownloadFileTask(RDProgressListener progressListener,ProgressDialog pDialog, File localFile) {

		this.progressListener = progressListener;
		this.pDialog = pDialog;
		this.localFile = localFile;

		Logger.debug(TAG,"DownloadFileTask");
	}

	@Override
	protected Long doInBackground(URL... sUrl) {
		// Never changed, so a successful run returns 0; onPostExecute only checks whether the
		// result is null.
		long totalSize = 0L;
		InputStream input = null;
		FileOutputStream output = null;
		BufferedInputStream bi = null;
		try {
			// An empty argument list fails on sUrl[0] here, is caught below and ends as FAILED;
			// only the first URL is ever downloaded.
			Logger.debug("DownloadFilesTask","doInBackground : " + sUrl[0]);
			// This STARTED callback runs on the worker thread, unlike the listener calls in
			// onProgressUpdate and onPostExecute.
			if (progressListener != null) {
				progressListener.onDownloadStatus(RDProgressListener.DOWNLOAD_STATUS.STARTED);
			}

			URL url = sUrl[0];
			URLConnection connection = url.openConnection();
			connection.setDoInput(true);
			input = connection.getInputStream();
			bi = new BufferedInputStream(input);
			byte data[] = new byte[2048];
			long total = 0;
			int count;

			// download into a temp file first, then move it over the target file
			File tempFile = FileUtil.getLocalFile("temp_" + localFile.getName());
			output = new FileOutputStream(tempFile);
			// -1 when no length is known, which turns off progress reporting below.
			int fileLength = connection.getContentLength();
			while ((count = input.read(data)) != -1) {
				// On cancel the method returns null; AsyncTask then calls onCancelled instead of
				// onPostExecute.
				if (isCancelled()) {
					input.close();
					return null;
				}
				total += count;
				// publish the progress....
				if (fileLength > 0) {// only if total length is known
					// total is a long, so total * 100 cannot overflow an int; e.g. 2048 of 4096
					// bytes gives 50.
					publishProgress((int) (total * 100 / fileLength));
				}
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			bi.close();
			CommonUtils.renameFile(localFile, tempFile);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, so the streams are closed after errors and cancels too; failures
			// while closing are dropped.
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
				if (bi != null)
					bi.close();
			} catch (Exception e) {
			}
		}
		return totalSize;
	}


	@Override
	protected void onProgressUpdate(Integer... progress) {
		Logger.debug("DownloadFilesTask", "onProgressUpdate : " + progress[0]);

		if (pDialog != null) {
			pDialog.setProgress(progress[0]);
		}

		if (progressListener != null) {
			progressListener.onProgressUpdate(progress);
		}
	}

	@Override
	protected void onPostExecute(Long result) {
		if (pDialog != null) {
			pDialog.dismiss();
		}
		// A null result is a failed download: no path is passed on.
		if (progressListener != null) {
			progressListener.onPostExecute(result != null ? localFile.getAbsolutePath() : null);
			progressListener.onDownloadStatus(result != null ? RDProgressListener.DOWNLOAD_STATUS.FINISHED : RDProgressListener.DOWNLOAD_STATUS.FAILED);
		}
	}

}
