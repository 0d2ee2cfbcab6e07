/*
 * Helpers for picking, uploading and locating files. uploadFile adds the app, partner and session
 * from RDAppManager to the request parameters. It then hands the file to RDAdvanceFileUploader
 * together with the upload URL from RDConnectionManager, and progress is reported through the
 * given listener.
 */
package com.dralevan.hocalwire.file;

import android.app.Activity;
import android.os.Environment;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.RDAdvanceFileUploader;

import java.io.File;
import java.util.HashMap;

public class FileUtil {
	private final static String TAG = "FileUtil";

	/**
	 * The params map is not used; only the upload type reaches the selector activity.
	 */
	public static void selectFile(Activity activity, CommonConstants.UPLOAD_TYPE type,
			HashMap<String, String> params) {
		RDFileSelector fileSelector = new RDFileSelector();
			fileSelector.createAndStartActivity(activity, type);
	}

	public static void uploadBase64Data(String dataPassed,String params, String listenerKey) {
		ImageUtils.convertBase64ToByteArray(dataPassed);
	}

	public static void uploadFile(String filePath, HashMap<String, String> params,
			RDProgressListener progressListener) {
		String serverUrl = RDConnectionManager.getInstance()
				.getFileUploadURL();
		if (params == null)
			params = new HashMap<String, String>();
		// A map passed in is changed in place, and these keys overwrite any values the caller set
		// under the same names.
		params.put("app", RDAppManager.getInstance().getApp());
		params.put("partner", RDAppManager.getInstance().getPartner());
		params.put("sessionId", RDAppManager.getInstance().getSessionId());
		// Defaults to a news image upload when the caller has not set a type.
		if (params.get("uploadType") == null)
			params.put("uploadType", CommonConstants.IMAGE_TYPE_NEWS.toString());
		RDAdvanceFileUploader fileUpload = new RDAdvanceFileUploader();
		fileUpload.uploadFile(filePath, serverUrl, progressListener, params);
	}

	/**
	 * A plain case-sensitive suffix check: "a.jpg" is true, "a.JPG" is false, and "xpng", which
	 * has no dot, is true.
	 */
	public static boolean isImage(String path) {
		return path != null
				&& (path.endsWith("png") || path.endsWith("jpg")
						|| path.endsWith("gif") || path.endsWith("jpeg"));
	}

	public static void startSelectFileActivity(Activity activity, CommonConstants.UPLOAD_TYPE type, HashMap<String,String> params) {
		
	}
	
	/**
	 * Only the directory is created here; the returned File may not exist yet.
	 */
	public static File getLocalFile(String localFileName) {
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root.getAbsolutePath() + "/hocalwire");
		if (!dir.exists()) {
			Logger.info(TAG, "dir does not exit, Creating it");
			dir.mkdirs();
		}
		File file = new File(dir, localFileName);
		return file;
	}
}
