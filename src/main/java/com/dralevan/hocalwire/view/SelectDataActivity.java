/*
 * Lets the user write a description and attach camera images, camera videos or picked files to a
 * news item, uploading each attachment straight away and returning the description with a
 * temporary upload id to the caller. onClick registers this activity as an Observer on
 * RDConnectionManager for the matching event and then starts FileUtil.selectFile, and
 * onActivityResult hands camera and picker results to RDFileSelector. onNotify takes a file path
 * from those events, adds a preview tile with a donut progress ring, and starts
 * FileUtil.uploadFile with a FileUploadProgressListener that drives the ring. The draft's
 * description, temp id, upload type and news id live in static fields next to the static gallery
 * list, so reopening the screen for the same news item and upload type restores the draft, and
 * submitting clears it.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore.Video.Thumbnails;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.CommonConstants.ALL_EVENTS;
import com.dralevan.hocalwire.common.CommonConstants.UPLOAD_TYPE;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.file.FileUtil;
import com.dralevan.hocalwire.file.RDFileSelector;
import com.dralevan.hocalwire.file.RDProgressListener;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One OnClickListener, this activity, handles all six buttons by switching on the view id in
 * onClick; as an Observer it receives the capture and selection events in onNotify.
 */
public class SelectDataActivity extends BaseFragmentActivity implements OnClickListener, Observer,
        OnFocusChangeListener {


	private static final String TAG = "SelectDataActivity";
	private EditText description;
	/**
	 * Static draft fields outlive the activity: saveData fills them on the back key or cancel,
	 * clearData empties them after submit, and onCreate restores from them only when newsIdSaved
	 * and uploadTypeSaved match the new intent.
	 */
	private static String uploadTypeSaved;
	private static String newsIdSaved;
	private static String uploadTempIdSaved;
	private static String desciptionSaved;
	/**
	 * Most recently created instance; the upload failure dialog in FileUploadProgressListener is
	 * shown on it.
	 */
	private static SelectDataActivity instance = null;

	private String newsId;
	private String parentNewsId;
	private String newsHeading;

    private ProgressDialog progressDialog;
	/**
	 * Draft key made of "temp_" and the millisecond clock; it is sent as tempImageKey with every
	 * upload and returned as uploadId on submit.
	 */
	private String tempId;

	private RDItem newsItem;
	/**
	 * Upload type string from the intent extras, or IMAGE_TYPE_NEWS turned into a string when the
	 * extra is missing or invalid.
	 */
	private String uploadType;

	private boolean isActivityRunning;
	private TextView pageHeading;
	private LayoutInflater inflater;
	/**
	 * Static list of attachments, newest first, handed to GalleryActivity by reference; new tiles
	 * are inserted at the same front position, so a tile's child index in mediaPreviewLayout
	 * matches its list index.
	 */
	private static ArrayList<GalleryItem> galleryItems;
	/**
	 * The wrapper stays hidden until the first attachment is added; mediaPreviewLayout holds the
	 * tiles themselves.
	 */
	private LinearLayout mediaPreviewLayoutWrapper,  mediaPreviewLayout;

	private TextView cancelBtn;
	private TextView submitBtn;
	/**
	 * showProgress asks onPostResume to show progressDialog later; onNotify sets it when the
	 * activity was not yet marked running or had no dialog, and onPostExecute clears it.
	 */
	private boolean showProgress;

	/**
	 * "comment", any other non-empty value, or no value selects which analytics feature every
	 * event in this screen is logged under.
	 */
	private String callingActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_data);

		pageHeading = (TextView) findViewById(R.id.select_data_page_heading);
		// Without extras the heading keeps the layout's text and uploadType and newsItem stay
		// unset.
		Bundle b = getIntent().getExtras();
		if(b!=null){
			String itemId = b.getString("newsId");
			String pageHeadingString = b.getString("page_heading");
			callingActivity = b.getString("activity");
			newsHeading = b.getString("newsHeading");
			parentNewsId = b.getString("parentNewsId");
			if(CommonUtils.isValidString(itemId)){
				// The news item is looked up in RDNewsModel only for a valid id; otherwise
				// newsItem stays null.
				newsItem = RDNewsModel.getModel().getItem(itemId);
			}

			if(CommonUtils.isValidString(b.getString("uploadType"))){
				uploadType = b.getString("uploadType");
			}else{
				uploadType=""+CommonConstants.IMAGE_TYPE_NEWS;
			}
			// A missing heading extra falls back to "Enter Details".
			if(pageHeadingString == null)
				pageHeadingString = "Enter Details";
			pageHeading.setText(pageHeadingString);
		}


		instance = this;
		TextView newsHeadingTxtView= (TextView) findViewById(R.id.news_heading_select_data);
		// An empty news heading hides its view entirely so it takes no space.
		if(CommonUtils.isValidString(newsHeading)){
			newsHeadingTxtView.setText(newsHeading);
		}else{
			newsHeadingTxtView.setText("");
			newsHeadingTxtView.setVisibility(View.GONE);
		}


		cancelBtn =(TextView) findViewById(R.id.select_data_cancel_btn);
		submitBtn =(TextView) findViewById(R.id.select_data_save_btn);

		ImageView backBtn = (ImageView) findViewById(R.id.imageViewBack);
		LinearLayout imageCaptureBtn = (LinearLayout) findViewById(R.id.media_upload_image);
		LinearLayout videoCaptureBtn = (LinearLayout) findViewById(R.id.media_upload_video);
		LinearLayout selectFileBtn = (LinearLayout) findViewById(R.id.media_upload_file);

		int width = RDAppManager.getInstance().getScreenWidth();
		// Each of the three pick buttons becomes a square 2/11 of the screen wide, e.g. a 1080 px
		// screen gives 2160/11 = 196 px with integer division.
		int imageWidth = width *2/11;

		selectFileBtn.getLayoutParams().width  = imageWidth;
		selectFileBtn.getLayoutParams().height = imageWidth;
		imageCaptureBtn.getLayoutParams().width  = imageWidth;
		imageCaptureBtn.getLayoutParams().height = imageWidth;
		videoCaptureBtn.getLayoutParams().width  = imageWidth;
		videoCaptureBtn.getLayoutParams().height = imageWidth;

		description = (EditText)findViewById(R.id.data_description);
		
		mediaPreviewLayoutWrapper = (LinearLayout) findViewById(R.id.media_preview_scroll_view_wrapper);
		mediaPreviewLayout = (LinearLayout) findViewById(R.id.media_preview_scroll_layout);
		
		Logger.info(TAG, "activity recreate************************" + galleryItems);

		// The list is created once and then kept across activities, so a previous draft's items
		// may still be in it here.
		if(galleryItems == null){
			galleryItems = new ArrayList<GalleryItem>();
		}
		
		// The draft is restored only when the saved news id and upload type both equal this
		// screen's; a draft saved under one upload type is dropped when the screen opens with
		// another.
		if(CommonUtils.isValidString(newsIdSaved) && newsIdSaved.equals(newsItem.getItemId()) &&
				uploadTypeSaved != null && uploadTypeSaved.equals(uploadType)){
			Logger.info(TAG, "select data added for same news************************");
			description.setText(desciptionSaved);
			tempId = uploadTempIdSaved;
			
			if(galleryItems != null && galleryItems.size()>0){
				mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
				// Tiles are rebuilt in list order and appended, so tile i shows galleryItems[i],
				// newest first, as the live tiles did.
				for(int i=0;i<galleryItems.size();i++){
					addImageInView(galleryItems,i, mediaPreviewLayout);
				}
			}

			

		}else{
			// Any other draft is discarded: the shared list is emptied and a new temp id is made,
			// so the new draft's uploads carry a different tempImageKey.
			galleryItems.clear();
			tempId = "temp_"+System.currentTimeMillis();
		}

	

		cancelBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		imageCaptureBtn.setOnClickListener(this);
		videoCaptureBtn.setOnClickListener(this);
		selectFileBtn.setOnClickListener(this);



	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}


	/**
	 * Save current news data
	 */
	private void saveData() {
		// Called on the back key and on cancel so onCreate can restore the draft; the gallery list
		// needs no saving because it is static already.
		uploadTypeSaved = uploadType;
		newsIdSaved = newsItem.getItemId();
		uploadTempIdSaved = tempId;

		desciptionSaved = description.getText().toString();

	}

	/**
	 * Resets the draft after a submit, including the shared gallery list, so a later open has no
	 * tiles to rebuild.
	 */
	private void clearData(){
		uploadTypeSaved = "";
		newsIdSaved = "";
		uploadTempIdSaved = "";
		desciptionSaved = "";
		galleryItems.clear();

	}

	/**
	 * The hardware back key saves the draft before the default handling finishes the activity; the
	 * toolbar back arrow in onClick finishes without saving.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           	saveData(); 
        }
        return super.onKeyDown(keyCode, event);
	}


	/**
	 * Returns true, so the submit button always goes on to submitData, which does its own
	 * description check.
	 */
	private boolean saveSelectData(){
		return true;
	}


	/**
	 * An empty description keeps the screen open with a validation dialog; otherwise the caller
	 * receives uploadId, the temp id every attachment was uploaded under, and message.
	 */
	private void submitData(){
		Intent data = new Intent();
		String content = description.getText().toString();
		if(!CommonUtils.isValidString(content)){
			CommonUtils.showValidationDialogue(this,getResources().getString(R.string.select_data_required_text));
		}else{
			data.putExtra("uploadId",tempId);
			data.putExtra("message",content);
			// When this activity runs inside a parent activity, the result is set on the parent so
			// that the parent's result carries the data.
			if(getParent() == null){
				setResult(Activity.RESULT_OK,data);
			}else{
				getParent().setResult(Activity.RESULT_OK,data);
			}
			Logger.info(TAG, "finishing activity with result");
			// The draft is cleared before finishing so a successful submit is not restored on the
			// next open.
			clearData();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Each case first logs an analytics click under the feature chosen by callingActivity,
		// then does its own work.
		switch (v.getId()) {
		case R.id.imageViewBack:
			if(CommonUtils.isValidString(callingActivity)){
				if(callingActivity.equals("comment")){
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.clicked,"back");
				}else{
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.clicked,"back");

				}
			}else{
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.clicked,"back");

			}
			

			// The toolbar back arrow finishes without saveData, unlike cancel and the back key.
			finish();
			break;
		case R.id.media_upload_image:
			if(CommonUtils.isValidString(callingActivity)){
				if(callingActivity.equals("comment")){
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.clicked,"capture");
				}else{
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.clicked,"capture");

				}
			}else{
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.clicked,"capture");

			}
			// The observer is registered before the camera starts so the event carrying the
			// captured file path reaches onNotify.
			RDConnectionManager.getInstance().addListener(ALL_EVENTS.IMAGE_CAPTURED_FINISHED,this);
		
			FileUtil.selectFile(this, UPLOAD_TYPE.CAMERA_IMAGE,null);
			

			break;

		case R.id.media_upload_video:
			if(CommonUtils.isValidString(callingActivity)){
				if(callingActivity.equals("comment")){
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.clicked,"upload-video");
				}else{
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.clicked,"upload-video");

				}
			}else{
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.clicked,"upload-video");

			}
			RDConnectionManager.getInstance().addListener(ALL_EVENTS.VIDEO_RECORD_FINISHED,this);
			
			FileUtil.selectFile(this, UPLOAD_TYPE.CAMERA_VIDEO,null);

			break;

		case R.id.media_upload_file:

			if(CommonUtils.isValidString(callingActivity)){
				if(callingActivity.equals("comment")){
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.clicked,"upload");
				}else{
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.clicked,"upload");

				}
			}else{
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.clicked,"upload");

			}
			
			RDConnectionManager.getInstance().addListener(ALL_EVENTS.FILE_SELECTION_FINISHED,this);
			// The file button asks FileUtil for UPLOAD_TYPE.IMAGE but listens for
			// FILE_SELECTION_FINISHED, which onNotify handles as UPLOAD_TYPE.FILE.
			FileUtil.selectFile(this, UPLOAD_TYPE.IMAGE,null);
			break;

		case R.id.select_data_cancel_btn:
			if(CommonUtils.isValidString(callingActivity)){
				if(callingActivity.equals("comment")){
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.clicked,"cancel");
				}else{
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.clicked,"cancel");

				}
			}else{
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.clicked,"cancel");

			}
			// Cancel keeps the draft, including uploaded attachments, for the next open of the
			// same news item and upload type.
			saveData();
			finish();
			break;


		case R.id.select_data_save_btn:
			if(CommonUtils.isValidString(callingActivity)){
				if(callingActivity.equals("comment")){
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.clicked,"submit");
				}else{
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.clicked,"submit");

				}
			}else{
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.clicked,"submit");

			}
			
			boolean res = saveSelectData();
			Logger.info(TAG,"result of save feed is ************:" + res);

			if(res) {
				submitData();
			}
		}

	}


	/**
	 * Every upload carries the draft's temp id and the screen's upload type (8 comment, 9
	 * details). IMAGE matches no case here, so no "fileType" is added for it.
	 */
	private HashMap<String,String>  createUploadParams(UPLOAD_TYPE uploadType){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("tempImageKey",tempId);
		// this is needed because the parameter of the same name is the UPLOAD_TYPE enum, while the
		// field holds the upload type string from the intent.
		params.put("uploadType",""+this.uploadType);
		
		// The switch is on the enum parameter, which only chooses the fileType value.
		switch(uploadType){
		case CAMERA_VIDEO:
			params.put("fileType", "video");
			break;
		case CAMERA_IMAGE:
			params.put("fileType", "image");
			break;
		case FILE:
			params.put("fileType", "file");
			break;
		}
		
		return params;
	}
	
	
	
	
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG,"Inside onPause");
    }


	
    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.debug(TAG,"Inside onPostResume : "+showProgress + " : "+progressDialog);
        // Shows the dialog that onNotify prepared while the activity was not yet marked running.
        if(showProgress && progressDialog!=null){
         progressDialog.show();
        }
        isActivityRunning = true;
    }



	@Override
	public void onNotify(final EventData data) {
		Logger.debug(TAG,"onNotify : "+data.getEventName() + " : "+data.getModelName());
		// Events without a filePath property are ignored entirely, with no tile and no upload.
		final String filePath = (String)data.getProps("filePath");
		if(filePath!=null){
			// All tile and upload work is posted to the UI thread, because views may only be
			// touched there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is created once, on the first attachment, and reused afterwards.
					if(progressDialog==null){
						progressDialog = getProgressDialog();
					}

					if(ALL_EVENTS.VIDEO_RECORD_FINISHED == data.getEventName()){
						if(CommonUtils.isValidString(callingActivity)){
							if(callingActivity.equals("comment")){
								AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.submit,"upload-video");
							}else{
								AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.submit,"upload-video");

							}
						}else{
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.submit,"upload-video");

						}
						
						// The tile and its gallery entry are added before the listener is built,
						// because the listener takes galleryItems.get(0) as its own entry.
						FileUploadProgressListener l = new FileUploadProgressListener(addLocalVideoInTempView(filePath));
						FileUtil.uploadFile(filePath, createUploadParams(UPLOAD_TYPE.CAMERA_VIDEO), l);

					}else if(ALL_EVENTS.IMAGE_CAPTURED_FINISHED == data.getEventName()){
						if(CommonUtils.isValidString(callingActivity)){
							if(callingActivity.equals("comment")){
								AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.submit,"capture");
							}else{
								AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.submit,"capture");

							}
						}else{
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.submit,"capture");

						}
						
						FileUploadProgressListener l = new FileUploadProgressListener(addLocalImageInTempView(filePath,UPLOAD_TYPE.CAMERA_IMAGE));
						FileUtil.uploadFile(filePath, createUploadParams(UPLOAD_TYPE.CAMERA_IMAGE), l);
					}else if(ALL_EVENTS.FILE_SELECTION_FINISHED == data.getEventName()){
						if(CommonUtils.isValidString(callingActivity)){
							if(callingActivity.equals("comment")){
								AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.submit,"upload");
							}else{
								AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.submit,"upload");

							}
						}else{
							AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.submit,"upload");

						}
						
						// A picked file becomes an image tile, or a play-icon tile when
						// FileUtil.isImage says it is not an image.
						TempViewWrapper wrapper = addLocalImageInTempView(filePath,UPLOAD_TYPE.FILE);
						Logger.info(TAG,"Wrapper ohject we got "+ wrapper);

						FileUploadProgressListener l = new FileUploadProgressListener(wrapper);
						FileUtil.uploadFile(filePath, createUploadParams(UPLOAD_TYPE.FILE), l);
					}
									
					// The dialog is only deferred to onPostResume when the activity was not yet
					// running or no dialog existed.
					if((isActivityRunning) && progressDialog!=null){
						showProgress = false;
					}else{
						showProgress = true;
					}
				}
			});
		}
		
		

	}



	/**
	 * Wraps the preview image in the progressbar_with_thumb layout inside a new FrameLayout and
	 * returns that frame as the tile.
	 */
	public View getThumbView(ImageView imgView){
		FrameLayout main = new FrameLayout(this);
		View v = this.getLayoutInflater().inflate(R.layout.progressbar_with_thumb, null);
		LinearLayout imgLayout = (LinearLayout) v.findViewById(R.id.new_progressbar_img_view_wrapper);
		imgLayout.removeAllViews();
		// A view can have only one parent, so the image is detached first; adding it while
		// attached would throw.
		if(imgView.getParent()!=null){
			((ViewGroup)imgView.getParent()).removeView(imgView);
		}
		imgLayout.addView(imgView, 0);

		DonutProgress p = (DonutProgress) v.findViewById(R.id.new_progressbar);
		// A text size of 0 hides the percentage label, leaving only the ring.
		p.setTextSize(0);
		p.setUnfinishedStrokeWidth(CommonUtils.convertDpToPixel(7));
		p.setUnfinishedStrokeColor(getResources().getColor(R.color.white));
		p.setFinishedStrokeColor(getResources().getColor(R.color.app_main_color));
		p.setFinishedStrokeWidth(CommonUtils.convertDpToPixel(6));
		
		p.setTextColor(Color.RED);

		
		main.addView(v);


		// The tile tag, the creation millisecond as a string, is how getViewIndex later finds this
		// tile's position.
		main.setTag(""+System.currentTimeMillis());

		return main;
	}


	/**
	 * Receives one upload's callbacks and mirrors them on its tile's ring, posting every view
	 * change to the UI thread.
	 */
	class FileUploadProgressListener implements RDProgressListener{
		DonutProgress progress;
		View parentView;
		String type;
		GalleryItem item;

		public FileUploadProgressListener(TempViewWrapper v){
			progress = v.progress;
			this.parentView = v.view;
			// The tile's gallery item is the one just put in front of the list.
			item = galleryItems.get(0);
			// type is the lowercased UPLOAD_TYPE name, such as "camera_image", used as the
			// analytics label; picked non-image files carry the CAMERA_VIDEO name given by
			// addLocalVideoInTempView.
			type = v.type.toLowerCase();
		}

		@Override
		public void onPreExecute() {
			// A wrapper without a ring leaves the start, progress and finish callbacks with
			// nothing to do.
			if(progress!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.setVisibility(View.VISIBLE);
						progress.setProgress(0);
					}
				});
			}
		}

		@Override
		public void onPostExecute(String uid) {
			if(progress!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The ring is filled to 100 and then hidden, leaving only the preview on
						// the tile.
						progress.setProgress(100);
						progress.setVisibility(View.GONE);
						showProgress = false;
					}
				});
			}





		}

		@Override
		public void onProgressUpdate(final Integer... values) {
			if(progress!=null){
				// Only the first reported value is used as the percentage.
				final int prog = values[0];
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.info(TAG,"updating progress***:"+ prog);

						progress.setProgress(prog);
					}
				});
			}
		}

		@Override
		public void onUploadStatus(UPLOAD_STATUS uploadStatus) {
			// FINISHED and FAILED log a success or fail event under the caller's feature; any
			// other status does nothing here.
			if(uploadStatus.equals(UPLOAD_STATUS.FINISHED)){
				if(CommonUtils.isValidString(callingActivity)){
					if(callingActivity.equals("comment")){
						AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.success,type);
					}else{
						AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.success,type);

					}
				}else{
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.success,type);

				}

			}else if(uploadStatus.equals(UPLOAD_STATUS.FAILED)){
				if(CommonUtils.isValidString(callingActivity)){
					if(callingActivity.equals("comment")){
						AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_comment,AnalyticsTrackerUtils.Action.fail,type);
					}else{
						AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity_moreDetails,AnalyticsTrackerUtils.Action.fail,type);

					}
				}else{
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.selectDataActivity,AnalyticsTrackerUtils.Action.fail,type);

				}
				// A failed upload removes both its gallery entry and its tile. The entry is found
				// by itself, since a submit or another instance may have changed the shared list.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int index = galleryItems.indexOf(item);
						if(index>-1){
							galleryItems.remove(index);
						}
						Logger.info(TAG,":REmoving item from index:" + index);
						mediaPreviewLayout.removeView(parentView);
						// The dialog uses the static instance, the most recently created
						// SelectDataActivity, since this listener has no activity reference of its
						// own.
						CommonUtils.showValidationDialogue(SelectDataActivity.instance,"Upload Failed. Check network connectivity or try again later");
					}
				});
				// A separate createFeed upload-failed event is logged as well; it is sent on the
				// calling thread, not inside the posted UI work.
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),AnalyticsTrackerUtils.Feature.createFeed,AnalyticsTrackerUtils.Action.upload,"upload-failed");
			}
		}
		@Override
		public
		void onDownloadStatus(DOWNLOAD_STATUS downloadStatus) {
			
		}
	}

	/**
	 * Returns the position of the first child whose tag equals the given view's tag, or 0 when
	 * none matches.
	 */
	public int getViewIndex(View view){
		LinearLayout layout = mediaPreviewLayout;
		int ret = 0;
		int count = layout.getChildCount();
		for(int i=0;i<count;i++){
			if(layout.getChildAt(i).getTag().equals(view.getTag())){
				ret = i;
				break;
			}
			 
		}
		return ret;
	}


	/**
	 * Adds an image or video tile for the file and its gallery entry at the front; returns the
	 * tile wrapper, or null when no tile was built.
	 */
	private TempViewWrapper addLocalImageInTempView(final String filePath,final UPLOAD_TYPE type){
		Logger.debug(TAG, "addLocalImageInTempView  :"+filePath + " : "+type);
		TempViewWrapper wrapper = null;
		// A picked file that FileUtil does not recognise as an image is shown as a video tile
		// instead.
		if(type==UPLOAD_TYPE.FILE && !FileUtil.isImage(filePath) ){
			Logger.info(TAG,"Upload type file is received********************************************");
			wrapper = addLocalVideoInTempView(filePath);
		}else{
			if(type==UPLOAD_TYPE.CAMERA_IMAGE || (type==UPLOAD_TYPE.FILE && FileUtil.isImage(filePath)) || (type==UPLOAD_TYPE.IMAGE && FileUtil.isImage(filePath))){
				LayoutInflater layoutInflater = getLayoutInflater();
				View popupView = layoutInflater.inflate(R.layout.image_item_upload_thumb, null);
				LinearLayout imgLayout = (LinearLayout)popupView.findViewById(R.id.imgDisplayLayout);

				final ImageView imageView = new ImageView(this);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and height, a quarter of the pixels, to
				// keep the preview decode small.
				options.inSampleSize = 2;
				//Set preview bitmap
				Bitmap myBitmap = BitmapFactory.decodeFile(filePath,options);
				// The preview is scaled to 300 px wide with the decoded aspect ratio, e.g. a
				// 2000x1500 decode gives 1500/2000 = 0.75 and a 300x225 bitmap.
				Double width = 300.0;
				Float aspectRatio = new Float(myBitmap.getHeight())/new Float(myBitmap.getWidth());
				Double height = width*aspectRatio;
				Logger.debug(TAG, "WIdth = " + width.intValue() +" : " + height.intValue() + " : "+ myBitmap.getHeight() +" : " +myBitmap.getWidth() + ": "+aspectRatio);
				imageView.setImageBitmap(Bitmap.createScaledBitmap(myBitmap, width.intValue(), height.intValue(), true));

				//Set ImageView dimensions
				setDimen(imageView);
				//Add the progress bar on the top of it.
				View actionView = getThumbView(imageView);
				// Index 0 puts the tile at the front, matching galleryItems.add(0, ...) below.
				mediaPreviewLayout.addView(actionView, 0);

				DonutProgress p = (DonutProgress)actionView.findViewById(R.id.new_progressbar);
				final TempViewWrapper tempViewWrapper = new TempViewWrapper(p,actionView,type.name());
				wrapper = tempViewWrapper;
				wrapper.tag = (String) actionView.getTag();

				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The gallery opens at the tile's current position, looked up by tag at
						// click time so tiles added later do not shift it.
						GalleryActivity.setItems(galleryItems);
						int index = getViewIndex(tempViewWrapper);
						Intent i = new Intent(SelectDataActivity.this, GalleryActivity.class);
						i.putExtra("position", index);
						startActivity(i);
					}
				});
			}

			// Type 0 marks an image, matching addImageInView's case 0; the entry goes to the front
			// like the tile and is added even when no tile was built.
			GalleryItem item;
			item = new GalleryItem(filePath, 0);
			galleryItems.add(0,item);	
			mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
		}
		return wrapper;
	}

	/**
	 * Returns the position of the first child whose tag equals the wrapper's tag, or 0 when none
	 * matches; since tiles and gallery items both go to the front, it is also the item's list
	 * index.
	 */
	public int getViewIndex(TempViewWrapper view) {
		LinearLayout layout = mediaPreviewLayout;
		int ret = 0;
		int count = layout.getChildCount();
		for(int i=0;i<count;i++){
			if(layout.getChildAt(i).getTag().equals(view.tag)){
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Builds a tile from the bundled play_video icon rather than a frame of the file, and
	 * registers the file as gallery type 2.
	 */
	private TempViewWrapper addLocalVideoInTempView(final String filePath){
		Logger.debug(TAG, "addLocalVideoInTempView  :"+filePath);

		final ImageView imageView = new ImageView(this);
		Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.play_video);

		imageView.setImageBitmap(icon);
		setDimen(imageView);
		View actionView = getThumbView(imageView);
		mediaPreviewLayout.addView(actionView, 0);

		DonutProgress p = (DonutProgress)actionView.findViewById(R.id.new_progressbar);
		final TempViewWrapper wrapper = new TempViewWrapper(p,actionView,UPLOAD_TYPE.CAMERA_VIDEO.name());
		wrapper.tag = (String) actionView.getTag();

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.info(TAG, "image clicked for play");
				Logger.info(TAG, "gallery items are************" + galleryItems);
				GalleryActivity.setItems(galleryItems);
				Intent i = new Intent(SelectDataActivity.this, GalleryActivity.class);
				int index = getViewIndex(wrapper);
				i.putExtra("position", index);
				startActivity(i);
			}
		});

		GalleryItem item;
		// Type 2 is drawn by addImageInView from the thumb path, or with the play icon when no
		// thumb path is set.
		item = new GalleryItem(filePath, 2);
		galleryItems.add(0,item);
		mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
		Logger.info(TAG, "returnign wrapper:"+ wrapper);
		return wrapper;
	}




	/**
	 * Gives a preview image the fixed size from the horizontal_scroll_image dimensions, through
	 * layout params and maximum size, with 10 px padding on every side.
	 */
	public void setDimen(ImageView imageView){
		int width = CommonUtils.convertDpToPixel(getResources().getDimension(R.dimen.horizontal_scroll_image_width));
		int height = CommonUtils.convertDpToPixel(getResources().getDimension(R.dimen.horizontal_scroll_image_height));
		Logger.debug(TAG,"ImageView height = " + height +" : width = "+ width);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		imageView.setMaxWidth(width);
		imageView.setMaxHeight(height);
		imageView.setPadding(10, 10, 10, 10);
	}

	public void addThumbnail(GalleryItem item) {
		Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail("file:///" + item.getPath(), Thumbnails.FULL_SCREEN_KIND);
		Bitmap bmThumbnailMicro = ThumbnailUtils.createVideoThumbnail("file:///" + item.getPath(), Thumbnails.MICRO_KIND);
		item.setMicroThumb(bmThumbnailMicro);
		item.setThumb(bmThumbnail);
	}

	/**
	 * Builds a restored tile for items[index] and appends it, so calls from index 0 upward keep
	 * list order; its click opens the gallery at that fixed index.
	 */
	private void addImageInView(final ArrayList<GalleryItem> items, int index,LinearLayout mediaPreviewLayoutLocal){
		final ImageView imageView = new ImageView(this);
		final int finalIndex = index;


		GalleryItem item = items.get(index);

		Logger.debug(TAG, "addImageInView : " + item.getPath() +" : "+ item.getThumbPath() +" : "+ item.getType());

		String imageURL = null;
		// Type 0 loads the file path itself, types 1 and 2 load the thumb path, and any other type
		// leaves imageURL null and adds an empty view.
		switch(item.getType()){
		case 0:
			Logger.debug(TAG, "Image Type:");
			imageURL = item.getPath();
			break;
		case 1:
		case 2:
			imageURL = item.getThumbPath();
			// Without a thumb path the bundled play icon is shown instead.
			if(imageURL == null){
				imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.play_video));
				setDimen(imageView);
			}
			break;
		}
		Logger.debug(TAG, "Setting image bitmap: imageURL = " + imageURL);
		if(imageURL != null){
			setDimen(imageView);
			CommonUtils.setImageInView( this, imageView, imageURL);
		}
		Logger.debug(TAG, "addImageInView : Adding item to layout.");
		mediaPreviewLayoutLocal.addView(imageView);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.info(TAG, "image clicked for play");
				GalleryActivity.setItems(items);
				Intent i = new Intent(SelectDataActivity.this, GalleryActivity.class);
				i.putExtra("position", finalIndex);
				startActivity(i);
			}
		});




	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult ::::: ========================>" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Camera capture or file selection
		if(requestCode == RDFileSelector.ACTIVITY_SELECT_IMAGE || requestCode == RDFileSelector.PICTURE_RESULT ){
			Logger.info(TAG,"activity result received *************** passing it on");
			RDFileSelector.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	/**
	 * Horizontal dialog with a 0 to 100 range that the user can cancel; onNotify creates it and
	 * only onPostResume shows it.
	 */
	private ProgressDialog getProgressDialog() {
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Uploading. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCancelable(true);


		return pDialog;
	}

}
