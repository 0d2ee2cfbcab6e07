/*
 * Uploads one local file with extra form parameters to a server URL through HttpPoster and relays
 * HttpPoster's callbacks to an RDProgressListener. upload() registers this task as the
 * HttpListener in the configuration. As a result, start, progress, failure and response all come
 * back through the four overrides. The whatId argument is ignored in every callback.
 */
package com.dralevan.hocalwire.file;

import com.dralevan.hocalwire.common.Logger;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to upload the specified file to the server.
 */
public class RDUploadTask implements HttpListener {
	private static final String TAG = "RDUploadTask";
	private RDProgressListener progressListener;
	private String localFilePath;
	private String uid;
	private long totalSize;
	private String serverUrl;
	private HashMap<String, String> params;

	
	public RDUploadTask(String pLocalFilePath,
			String pServerUrl,
			RDProgressListener pProgressListener,
			HashMap<String, String> pParams) {
		this.localFilePath = pLocalFilePath;
		this.serverUrl = pServerUrl;
		this.progressListener = pProgressListener;
		this.params = pParams;
	}

	/**
	 * A malformed serverUrl makes the URL constructor throw. The exception is printed, nothing is
	 * sent and the listener is never called.
	 */
	public void upload() {
		ArrayList<File> aFileList = new ArrayList<File>();
		File f = new File(localFilePath);
		aFileList.add(f);
		HttpConfiguration mConf = null;
		try {
			URL url = new URL(serverUrl);
			// Connect and read timeouts in milliseconds.
			mConf =	new HttpConfiguration(url, this.params, aFileList, this, null, 15000, 10000);
			HttpPoster task = new HttpPoster();
			task.execute( new HttpConfiguration[]{ mConf });
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onStartTransfer(int whatId) {
		progressListener.onPreExecute();
		
	}

	@Override
	public void onProgress(int whatId, int progress) {
		progressListener.onProgressUpdate(progress);
	}

	@Override
	public void onFailure(int whatId, long duration) {
		Logger.error(TAG, "onFailure : "+whatId + " : "+ duration);
		progressListener.onUploadStatus(RDProgressListener.UPLOAD_STATUS.FAILED);
	}

	/**
	 * Any response, whatever its code, is passed on only as the response string through
	 * onPostExecute; this class reports FAILED but never sends UPLOAD_STATUS.FINISHED.
	 */
	@Override
	public void onResponse(int whatId, int responseCode, String responseString) {
		progressListener.onPostExecute(responseString);
	}
}
