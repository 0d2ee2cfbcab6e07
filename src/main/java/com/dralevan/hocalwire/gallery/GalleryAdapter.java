/*
 * Supplies a ViewPager with one page per GalleryItem: images go into a zoomable TouchImageView,
 * audio and video go into a VideoView covered by a play icon, and any other type gets an empty
 * RelativeLayout. A single static instance is built by getImageAdapter and dropped by
 * clearAdapter. Tapping a media page plays the item's local path if one is set. Otherwise, for an
 * external URL, downloadFile fetches the item to a local file through DownloadFileTask behind a
 * progress dialog, and then startVideo hides the icon and starts playback. writeInputStreamToFile
 * is the disk writer used by DownloadTask.
 */
package com.dralevan.hocalwire.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.DownloadFileTask;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.file.FileUtil;
import com.dralevan.hocalwire.file.RDProgressListener;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class GalleryAdapter extends PagerAdapter {
	
	private static final String TAG = "GalleryAdapter";
	int IMAGE_MAX_SIZE=1024;
	private static int currentPosition=0;
	private Activity activity;
	public static Bitmap bm=null;
	private ArrayList<GalleryItem> items;
	private LayoutInflater inflater;
	/**
	 * Static, so it keeps its items and activity alive until clearAdapter resets it.
	 */
	private static GalleryAdapter instance=null;
	/**
	 * Created on first use and shared by every video page this adapter builds.
	 */
	private	MediaController mediaControls;
	private String currentMediaUrl;
	
	private GalleryAdapter(ArrayList<GalleryItem>items,Activity a){ 
		this.items=items;
		this.activity=a;
		Logger.info(TAG, "activity is *******************"+activity);
	}
	
	
	/**
	 * Without this reset, every later getImageAdapter call keeps returning the first items list
	 * and activity.
	 */
	public static void clearAdapter(){
		instance=null;
	}
	
	/**
	 * When an instance already exists, images and a are ignored; only the first call after a clear
	 * uses them.
	 */
	public static GalleryAdapter getImageAdapter(ArrayList<GalleryItem>images,Activity a){
		if(instance==null){
			instance=new GalleryAdapter(images,a);
		}
		return instance;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity against the object instantiateItem returned; the cast
		// expects that object to be a RelativeLayout.
		return view ==  (RelativeLayout)object;
	}
	
	
	public boolean isLocalPath(String path){
		return false;
	}
	
	/**
	 * The page is inflated unattached (attachToRoot false) because instantiateItem adds it to the
	 * pager; loading the picture from the item's path is left to CommonUtils.setImageInView.
	 */
	public View getImageItem(ViewGroup container,int position){
	if (inflater == null)
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	GalleryItem item=items.get(position);
	View viewLayout = inflater.inflate(R.layout.gallery_image_item, container,
			false);

	TouchImageView imgView = (TouchImageView) viewLayout
			.findViewById(R.id.imgDisplay);
	imgView.setMaxZoom(10f);
		CommonUtils.setImageInView(activity, imgView,item.getPath());
	
		return viewLayout;
	}
	
	/**
	 * Builds a page for audio or video in which the play_video icon covers the VideoView until
	 * tapped. The prepared listener rewinds to 0 and starts playback each time the player reports
	 * prepared.
	 */
	public View getVideoItem(ViewGroup container,int position){
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  final GalleryItem item=items.get(position);
		if(mediaControls == null) {
			mediaControls = new MediaController(activity);
		}
		View viewLayout = inflater.inflate(R.layout.gallery_video_item, container,
				false);
		
		final VideoView view=(VideoView)viewLayout.findViewById(R.id.video_view);
		Logger.info(TAG, "getting video item");
		view.requestFocus();
		
		final ImageView imgView=(ImageView)viewLayout.findViewById(R.id.imgDisplay);
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.play_video);
		Logger.info(TAG, "icon bitmap is****************"+icon);
		imgView.setImageBitmap(icon);
		
		MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer ) {
							Logger.info(TAG,"video prepared ******************0");
							view.seekTo( 0 );
							Logger.info(TAG, "starting video ******************");
							view.start();
			}
		};
		view.setOnPreparedListener(preparedListener);
		  
		// The MediaController is attached only on tap, so untapped pages show no controls.
		imgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view.setMediaController(mediaControls);
				try {
					Logger.debug(TAG, "Local file path = " + item.getLocalPath());
					String path = item.getLocalPath();
					// With no local copy and an external URL, the file is downloaded before
					// playing; exceptions from either branch are only logged.
					if (path == null && CommonUtils.isExternalURL(item.getPath())) {
						Logger.debug(TAG, "Item  = " + item);
						downloadFile(item, view, imgView);
					} else {
						// With no local copy and a non-external path, the item's own path is
						// handed to the VideoView as is.
						if (path == null)
							path = item.getPath();
						startVideo(view, imgView, path);
						return;
					}
				} catch (Exception e) {
					Logger.info(TAG, "exception in running");
					e.printStackTrace();
				}}
		});
		
		
		return viewLayout;
	}
	
	/**
	 * Paths that URLUtil does not treat as http/https URLs are set directly. Network URLs are
	 * first copied in full to a temp file named with the prefix mediaplayertmp and suffix dat,
	 * which is marked for deletion on exit, and the VideoView then gets that file's path; the copy
	 * runs on the calling thread.
	 */
	public static void getDataSource(String path,VideoView view) throws IOException{
		if (!URLUtil.isNetworkUrl(path)) {
		      view.setVideoURI(Uri.parse(path));
		  } 
		  else {
		      URL url = new URL(path);
		      URLConnection cn = url.openConnection();
		      cn.connect();
		      InputStream stream = cn.getInputStream();
		      if (stream == null) 
		    	  throw new RuntimeException("stream is null");
		      File temp = File.createTempFile("mediaplayertmp", "dat");
		      temp.deleteOnExit();
		      temp.getAbsolutePath();
		      FileOutputStream out = new FileOutputStream(temp);
		      byte buf[] = new byte[128];
		      do {
		      	int numread = stream.read(buf);
		      	// read returns -1 at end of stream, which ends the copy.
		      	if (numread <= 0)
		      		break;
		      	out.write(buf, 0, numread);
		          } while (true);
		      // Errors while closing are swallowed, so the temp file is still handed to the view.
		      try {
		      	stream.close();
		      	out.close();
		      } catch (IOException ex) {
		      	
		      }
		      view.setVideoURI(Uri.parse(temp.getAbsolutePath()));
		    }
	}
	
	
	

	/**
	 * Items whose type is not image, audio or video, such as MEDIA_TYPE_YOUTUBE, get an empty page.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Logger.showCallStack();
		// Fetched on every call, so getImageItem and getVideoItem always find a non-null inflater
		// here.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final GalleryItem item=items.get(position);
		Logger.info(TAG, "instantiate item called ********************" +position+"path is"+item.getPath());
		 View v=null;
		Logger.info(TAG, "instantiate item"+item.getType());
		 // Audio reuses the video page; MEDIA_TYPE_YOUTUBE and unknown codes fall to default.
		 switch (item.getType()) {
			case GalleryItem.MEDIA_TYPE_IMAGE:
				v=getImageItem(container, position);
				break;
			 case GalleryItem.MEDIA_TYPE_AUDIO:
				 v=getVideoItem(container, position);
				 break;
			 case GalleryItem.MEDIA_TYPE_VIDEO:
				 Logger.info(TAG, "getting video item");
				 v=getVideoItem(container, position);
				break;

			default:
				v=new RelativeLayout(activity);
				break;
				
				
			}  
          
	  ((ViewPager) container).addView(v);
	  // The page view doubles as the key object later passed to isViewFromObject and destroyItem.
	  return v;
	}

	/**
	 * Removes the view added by instantiateItem; the object must be a RelativeLayout for the cast
	 * to pass.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
	

    /**
     * Writes the input stream to the given path, going through a temporary file.
     */
    public synchronized boolean writeInputStreamToFile(InputStream inputStream, final String path) {
        // A bare name such as "clip.mp4" has no parent directory, so it returns false before the
        // stream is read.
        File file = new File(path);
        String dirPath = file.getParent();
        if(dirPath == null) {
            return false;
        } else {
            // check if the dir exists , if not create it
            File dir = new File(dirPath);
            // Missing parent directories are created, and a failed mkdirs returns false.
            if(!dir.exists()) {
                boolean result = dir.mkdirs();
                if(!result) {
                    return false;
                }
            }
            // Check if the file already exists
            try {
                // An existing file counts as success; the stream is neither read nor closed here.
                if(file.exists()) {
                    return true;
                } else {

                    Logger.info(TAG, "downloading resurce to path"+path);
                    int byteBuffer = 0;
                    byte[] buffer = new byte[512];

                    // Posted to the UI thread because DownloadTask calls this method from
                    // doInBackground.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Downloading ...", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Bytes are written to the path with "1" appended (clip.mp4 becomes
                    // clip.mp41), and CommonUtils.renameFile then receives both files; its result
                    // becomes this method's result.
                    FileOutputStream fos = new FileOutputStream(new File(path+"1"));
                    try {
                        // Copies in 512-byte chunks until read returns -1.
                        while ((byteBuffer = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, byteBuffer);
                        }
                        fos.close();
                        fos.flush();
                        inputStream.close();
                        return CommonUtils.renameFile(file, new File(path+"1"));
                    } catch (FileNotFoundException e) {
                        fos.close();
                        fos.flush();
                        inputStream.close();
                        e.printStackTrace();
                        return false;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        fos.close();
                        fos.flush();
                        inputStream.close();
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
    
    
	/**
	 * Opens urls[0] off the UI thread and, depending on type, either writes it to localPath or
	 * decodes it into view. The result is a Boolean, true only on success; exceptions are logged
	 * and leave it false. The view-only constructor leaves type at 0, which equals
	 * MEDIA_TYPE_IMAGE.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Object>{

		ImageView view;
		String localPath;
		int type=0;

		public DownloadTask(View v){
			view=(ImageView)v;
		}
		public DownloadTask(String path,int type){
			this.localPath=path;
			this.type=type;
		}
		public DownloadTask(String path,View v){
			this.localPath=path;
			view=(ImageView)v;
		}

		@Override
		protected Object doInBackground(String... urls) {
			String urldisplay = urls[0];
			InputStream in=null;
			Boolean result=false;
			try {
				if(urldisplay.startsWith("http") || urldisplay.startsWith("www")){
				}
				else{
					urldisplay="file:///"+urldisplay;
				}
				in = new java.net.URL(urldisplay).openStream();
				
				switch (type) {
				case GalleryItem.MEDIA_TYPE_AUDIO:
					if(localPath!=null)
						result=writeInputStreamToFile(in, localPath);
					break;
				case GalleryItem.MEDIA_TYPE_IMAGE:
					// For images, localPath takes priority over view; with neither set the result
					// is false.
					if(localPath==null && view==null){
						result=false;
					}
					else if(localPath!=null){
						result=writeInputStreamToFile(in, localPath);
					}
					else if(view!=null){
						// Decoded on the background thread, then set on the UI thread, since views
						// may only be touched there.
						final Bitmap bitmap=CommonUtils.getBitmapFromInputStream(in);
						if(bitmap!=null){
							activity.runOnUiThread(new Runnable() {	
								@Override
								public void run() {
									view.setImageBitmap(bitmap);
								}
							});
							result=true;
						}
						else{
							result=false;
						}
					}

					break;
				case GalleryItem.MEDIA_TYPE_VIDEO:
					if(localPath!=null){
						result=writeInputStreamToFile(in, localPath);}
					break;
				// YouTube and unknown types open the stream but write nothing, so the result stays
				// false.
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			finally {
				// The stream is closed here on every path, including the early-success branch of
				// writeInputStreamToFile.
				if(in!=null){
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			return result;
		}
	}

	/**
	 * The target file comes from createLocalFileName and FileUtil.getLocalFile. If it already
	 * exists it plays at once; otherwise DownloadFileTask fetches item.getPath() into it, and only
	 * onPostExecute acts, starting playback when the returned path is non-null.
	 */
	private void downloadFile(GalleryItem item,final VideoView videoView, final ImageView imgView) {
		try {
			String fileName = item.createLocalFileName();

			File localFile = FileUtil.getLocalFile(fileName);

			if (localFile.exists()) {
				startVideo(videoView, imgView, localFile.getAbsolutePath());
			} else {

				DownloadFileTask fileTask = new DownloadFileTask(new RDProgressListener() {

					@Override
					public void onUploadStatus(UPLOAD_STATUS uploadStatus) {
					}

					@Override
					public void onProgressUpdate(Integer... values) {
					}

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(String filePath) {
						if (filePath != null) {
							startVideo(videoView, imgView, filePath);
						}
					}

					@Override
					public void onDownloadStatus(DOWNLOAD_STATUS downloadStatus) {
					}
				}, getProgressDialog(), localFile);

				fileTask.execute(new URL(item.getPath()));
			}
		} catch (Exception e) {
			Logger.error("downloadFile", e);
			return;
		}
	}

	/**
	 * Hides the play icon and reveals the VideoView before parsing the path as a Uri and starting
	 * playback; it touches views, so callers must be on the UI thread.
	 */
	private void startVideo(final VideoView videoView, final ImageView imgView, String filePath) {
		imgView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		Logger.debug(TAG, "onPostExecute: filePath = " + filePath);
		videoView.setVideoURI(Uri.parse(filePath));
		videoView.start();
	}


	/**
	 * The dialog is shown immediately, with a horizontal bar over 0 to 100 that the user may
	 * cancel, and is handed to DownloadFileTask to manage.
	 */
	private ProgressDialog getProgressDialog() {
		ProgressDialog pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Downloading file. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCancelable(true);
		pDialog.show();
		return pDialog;
	}
}
