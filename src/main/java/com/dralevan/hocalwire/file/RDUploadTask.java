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
	 * Posts the single local file with params to serverUrl. A malformed URL or setup failure is
	 * only logged, so no listener callback fires.
	 */
	public void upload() {
		ArrayList<File> aFileList = new ArrayList<File>();
		File f = new File(localFilePath);
		aFileList.add(f);
		HttpConfiguration mConf = null;
		try {
			URL url = new URL(serverUrl);
			// The last two numbers are timeouts in milliseconds by their magnitude: 15000 and
			// 10000.
			mConf =	new HttpConfiguration(url, this.params, aFileList, this, null, 15000, 10000);
			HttpPoster task = new HttpPoster();
			task.execute( new HttpConfiguration[]{ mConf });
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onStartTransfer(int dInstance) {
		progressListener.onPreExecute();
		
	}

	@Override
	public void onProgress(int dInstance, int pnProgress) {
		progressListener.onProgressUpdate(pnProgress);
	}

	@Override
	public void onFailure(int dInstance, long pnResponseCode) {
		Logger.error(TAG, "onFailure : "+dInstance + " : "+ pnResponseCode);
		progressListener.onUploadStatus(RDProgressListener.UPLOAD_STATUS.FAILED);
	}

	@Override
	public void onResponse(int dInstance, int pnResponseCode, String responseString) {
		progressListener.onPostExecute(responseString);
	}
}
