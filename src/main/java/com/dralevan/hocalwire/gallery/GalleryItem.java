/*
 * Holds one gallery entry: a remote path, an optional local copy path, a media type code, a file
 * name and thumbnails. GalleryAdapter picks a page layout from the type and plays localPath when
 * it is set, falling back to path. The Bitmap fields are transient, so a deserialized item has
 * null thumbnails.
 */
package com.dralevan.hocalwire.gallery;

import android.graphics.Bitmap;

import java.io.Serializable;

public class GalleryItem implements Serializable {
	
	/**
	 * In GalleryAdapter, 0 gives an image page, 1 and 2 give VideoView pages, and 3 gives an empty
	 * page.
	 */
	public final static int MEDIA_TYPE_IMAGE=0;
	public final static int MEDIA_TYPE_AUDIO=1;
	public final static int MEDIA_TYPE_VIDEO=2;
	public final static int MEDIA_TYPE_YOUTUBE=3;
	
	private String mediaId;
	private String path;
	private String localPath;
	private int type;
	private String thumbPath;
	private transient Bitmap thumb;
	private transient Bitmap microThumb;
	private String fileName;
	
	public GalleryItem(String path,int type){
		setPath(path);
		setType(type);
	}
	
	/**
	 * Type stays at its default 0, so this item is treated as MEDIA_TYPE_IMAGE.
	 */
	public GalleryItem(String path){
		setPath(path);
	}
	
	public GalleryItem(String id, String path, int type){
		setMediaId(id);
		setPath(path);
		setType(type);
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath(){
		return path;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public Bitmap getThumb() {
		return thumb;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public Bitmap getMicroThumb() {
		return microThumb;
	}

	public void setMicroThumb(Bitmap microThumb) {
		this.microThumb = microThumb;
	}

	public void setLocalPath(String _path) {
		this.localPath = _path;
	}
	
	public String getLocalPath(){
		return localPath;
	}
	
	public void setFileName(String name){
		this.fileName = name;
	}
	
	public String getFileName(){
		return fileName;
	}
	
	/**
	 * Appends an extension chosen by type and stores the result back into fileName: "clip" with
	 * type video returns "clip.mp4". A null fileName gives "null.mp4", and YouTube or unknown
	 * types return the name unchanged.
	 */
	public String createLocalFileName(){
		String fName = fileName;
		if(type == GalleryItem.MEDIA_TYPE_VIDEO){
			fName += ".mp4";
		}else if(type == GalleryItem.MEDIA_TYPE_IMAGE){
			fName += ".png";
		}else if(type == GalleryItem.MEDIA_TYPE_AUDIO){
			fName += ".mp3";
		}
		fileName = fName;
		return fName;
	}
	
	public String getMediaId(){
		return mediaId;
	}
	
	public void setMediaId(String mediaId){
		this.mediaId = mediaId;
	}

	@Override
	public String toString() {
		return "GalleryItem{" +
				"mediaId='" + mediaId + '\'' +
				", path='" + path + '\'' +
				", localPath='" + localPath + '\'' +
				", type=" + type +
				", thumbPath='" + thumbPath + '\'' +
				", thumb=" + thumb +
				", microThumb=" + microThumb +
				", fileName='" + fileName + '\'' +
				'}';
	}
}
