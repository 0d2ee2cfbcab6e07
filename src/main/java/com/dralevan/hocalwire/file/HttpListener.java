/*
 * Callbacks for an HTTP transfer, each tagged with the caller's whatId to tell transfers apart.
 */
package com.dralevan.hocalwire.file;

public interface HttpListener {
	void onStartTransfer(int whatId);
	void onResponse(int whatId, int responseCode, String responseMsg);
	void onProgress(int whatId, int progress);
	void onFailure(int whatId, long duration);
}
