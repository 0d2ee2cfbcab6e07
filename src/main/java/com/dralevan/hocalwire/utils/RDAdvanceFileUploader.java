/*
 * Gives HttpPoster a single file, the form fields and this object as its HttpListener, then passes
 * the poster's callbacks on to one RDProgressListener. A setup error goes through the same
 * onFailure path as a failed transfer.
 */
package com.dralevan.hocalwire.utils;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.file.HttpConfiguration;
import com.dralevan.hocalwire.file.HttpListener;
import com.dralevan.hocalwire.file.HttpPoster;
import com.dralevan.hocalwire.file.RDProgressListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uploads one file with form fields as a multipart POST, off the calling thread. The listener hears
 * onPreExecute, onProgressUpdate(percent), then onPostExecute(reply body, or null on failure) and
 * onUploadStatus(FINISHED or FAILED), all from the upload thread.
 */
public class RDAdvanceFileUploader implements HttpListener
{

	private static final String TAG = "RDAdvanceFileUploader";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Replaced on each uploadFile call and read by every callback, so one instance serves one
	 * upload at a time.
	 */
	private RDProgressListener progressListener;


	public void uploadFile(String filePath, String serverUrl, RDProgressListener listener, HashMap<String, String> params)
	{
		// Set before the poster starts, so the first callback already finds the listener.
		this.progressListener = listener;
		try
		{
			ArrayList<File> files = new ArrayList<File>();
			files.add(new File(filePath));
			HttpConfiguration conf = new HttpConfiguration(new URL(serverUrl), params, files, this, null, CONNECT_TIMEOUT, READ_TIMEOUT);
			new HttpPoster().execute(conf);
		}
		catch (Exception e)
		{
			Logger.error(TAG, "uploadFile " + filePath + " : " + e);
			// A bad URL or other setup error reports zero id and duration, and the listener still
			// gets onPostExecute(null) and FAILED.
			onFailure(0, 0);
		}
	}


	@Override
	public void onStartTransfer(int whatId)
	{
		// The listener may be null; the progress is then dropped.
		if (progressListener != null)
		{
			progressListener.onPreExecute();
		}
	}


	@Override
	public void onProgress(int whatId, int progress)
	{
		if (progressListener != null)
		{
			progressListener.onProgressUpdate(progress);
		}
	}


	@Override
	public void onResponse(int whatId, int responseCode, String responseMsg)
	{
		Logger.debug(TAG, "upload done : " + responseCode + " : " + responseMsg);
		if (progressListener != null)
		{
			// The response code is only logged: the body is passed on and FINISHED is reported for
			// any code.
			progressListener.onPostExecute(responseMsg);
			progressListener.onUploadStatus(RDProgressListener.UPLOAD_STATUS.FINISHED);
		}
	}


	@Override
	public void onFailure(int whatId, long duration)
	{
		Logger.error(TAG, "upload failed after " + duration + " ms");
		if (progressListener != null)
		{
			progressListener.onPostExecute(null);
			progressListener.onUploadStatus(RDProgressListener.UPLOAD_STATUS.FAILED);
		}
	}
}
