/*
 * Callback contract for upload progress, the server's response string and download or upload
 * status, with enums naming each reportable state.
 */
package com.dralevan.hocalwire.file;

public interface RDProgressListener
{
    enum DOWNLOAD_STATUS {STARTED,FINISHED,FAILED};
    enum UPLOAD_STATUS {UPLOADING,FINISHED,FAILED};
    public void onPreExecute();
    public void onProgressUpdate(Integer... values);
    public void onPostExecute(String result);
    public void onDownloadStatus(DOWNLOAD_STATUS status);
    public void onUploadStatus(UPLOAD_STATUS status);
}
