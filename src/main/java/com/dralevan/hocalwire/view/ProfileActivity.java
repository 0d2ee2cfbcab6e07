/*
 * Shows the signed-in user's profile from RDUserModel and lets the user change the avatar by
 * camera, gallery or removal, or change the location through a place picker. onCreate binds the
 * views, fills them from the model's user item and subscribes to USER_UPDATED. onClick routes taps
 * and checks runtime permissions before FileUtil.selectFile opens a picker. Selection results come
 * back as events in onNotify, which starts the upload and drives a progress dialog through
 * FileUploadProgressListener. The fields progressDialog, showProgress and isActivityRunning are
 * shared by onNotify, onPostResume and the listener, so a dialog requested before the activity is
 * resumed is shown later.
 */
package com.dralevan.hocalwire.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.CommonConstants.ALL_EVENTS;
import com.dralevan.hocalwire.common.CommonConstants.UPLOAD_TYPE;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.file.FileUtil;
import com.dralevan.hocalwire.file.RDFileSelector;
import com.dralevan.hocalwire.file.RDProgressListener;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * Registers itself as an Observer with RDUserModel and RDConnectionManager, and every notification
 * comes back through onNotify.
 */
public class ProfileActivity extends BaseActivity implements OnClickListener, Observer{

	private static final String TAG = ProfileActivity.class.getName();
	
	private ImageView profilePicture;
	private TextView profileName;
	private TextView profileEmail;
	private TextView paymentEmail;
	private TextView paymentPhone;
	private TextView profileDescription;
	private TextView profileDob;
	private TextView profileQualification;
	private TextView profileExperience;
	private TextView profileLinkedIn;
	private TextView profileFacebook;
	private TextView profileLocation;
	private TextView editProfile;
	private ProgressDialog progressDialog; 
	/**
	 * Set true in onPostResume and false only in onDestroy. onNotify shows the upload dialog right
	 * away only while it is true.
	 */
	private boolean isActivityRunning;
	/**
	 * Marks an upload dialog that could not be shown yet. onPostResume shows it, and the listener
	 * clears the flag when the upload ends.
	 */
	private boolean showProgress;
	private FrameLayout relativeLayoutTop;
	/**
	 * Current address and point, handed to the place picker as its starting value and replaced by
	 * its result.
	 */
	private String address; 
	private LatLng selectedLatLng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		
		relativeLayoutTop = (FrameLayout) findViewById(R.id.relativeLayoutTop);
		
		ImageView back = (ImageView) findViewById(R.id.imageViewBack);
		
		profilePicture = (ImageView) findViewById(R.id.profile_picture);
		
		// Square size from a shared helper, applied before any image is loaded into the view.
		profilePicture.getLayoutParams().width = CommonUtils.getProfileImageSize();
		profilePicture.getLayoutParams().height = CommonUtils.getProfileImageSize();
		
		ImageView editImageIcon = (ImageView) findViewById(R.id.editImageIcon);
		TextView camera = (TextView) findViewById(R.id.select_image_camera);
		TextView gallery = (TextView) findViewById(R.id.select_image_gallery);
		TextView removeAvatar = (TextView) findViewById(R.id.select_image_remove);
		
		profileName = (TextView) findViewById(R.id.profile_name);
		profileEmail = (TextView) findViewById(R.id.profile_name_email);
		profileLocation = (TextView) findViewById(R.id.profile_location);
		profileDescription = (TextView) findViewById(R.id.profile_description);
		profileQualification = (TextView) findViewById(R.id.profile_qualification);
		
		profileDob = (TextView) findViewById(R.id.profile_dob);
		profileExperience = (TextView) findViewById(R.id.profile_experience);
		
		profileLinkedIn = (TextView) findViewById(R.id.profile_linkedIn);
		profileFacebook = (TextView) findViewById(R.id.profile_facebook);
		
		paymentEmail = (TextView) findViewById(R.id.profile_payment_email);
		paymentPhone = (TextView) findViewById(R.id.profile_payment_phone);
		
		
		back.setOnClickListener(this);
		editImageIcon.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		removeAvatar.setOnClickListener(this);
		editProfile = (TextView)findViewById(R.id.edit_profile);
		editProfile.setOnClickListener(this);
		findViewById(R.id.profile_location_layout).setOnClickListener(this);
		
		RDItem myItem = RDUserModel.getModel().getMyUserItem();
		
		String avatarURL = RDUserModel.getModel().getMyAvatarURL();
		Logger.debug(TAG, "avatarURL = " + avatarURL);
		
		// Only a valid URL is loaded, so when there is none the layout's default image stays.
		if(CommonUtils.isValidString(avatarURL)){
			CommonUtils.setImageInView(this, profilePicture, avatarURL);
		}
		// Subscribing here means later USER_UPDATED events refill the fields through onNotify.
		RDUserModel.getModel().addListener(ALL_EVENTS.USER_UPDATED, this);
		setProfileDetails(myItem);
	}
	
	/**
	 * Fills the text views from the item's string values. An invalid value leaves the view's
	 * current text in place, so a refresh never wipes a field, email excepted.
	 */
	private void setProfileDetails(RDItem myItem){
		if(myItem != null){
			if(CommonUtils.isValidString(myItem.getValueString("firstName"))){
				profileName.setText(myItem.getValueString("firstName"));
			}
			// Email is shown only when it is valid and differs from the model's getPhoneEmail
			// value. Otherwise it is cleared, unlike the other fields.
			if(CommonUtils.isValidString(myItem.getValueString("email")) && !RDUserModel.getModel().getPhoneEmail().equals(myItem.getValueString("email"))){
				profileEmail.setText(myItem.getValueString("email"));
			}else{
				profileEmail.setText("");
			}
			if(CommonUtils.isValidString(myItem.getValueString("description"))){
				profileDescription.setText(myItem.getValueString("description"));
			}
			if(CommonUtils.isValidString(myItem.getValueString("dob"))){
				profileDob.setText(myItem.getValueString("dob"));
			}
			if(CommonUtils.isValidString(myItem.getValueString("qualification"))){
				profileQualification.setText(myItem.getValueString("qualification"));
			}
			if(CommonUtils.isValidString(myItem.getValueString("location"))){
				profileLocation.setText(myItem.getValueString("location"));
			}
			if(CommonUtils.isValidString(myItem.getValueString("experience"))){
				profileExperience.setText(myItem.getValueString("experience"));
			}
			if(CommonUtils.isValidString(myItem.getValueString("linkedIn"))){
				profileLinkedIn.setText(myItem.getValueString("linkedIn"));
			}
			if(CommonUtils.isValidString(myItem.getValueString("facebook"))){
				profileFacebook.setText(myItem.getValueString("facebook"));
			}
			if(CommonUtils.isValidString(myItem.getValueString("payment_phone"))){
				paymentPhone.setText(myItem.getValueString("payment_phone"));
			}
			if(CommonUtils.isValidString(myItem.getValueString("payment_email"))){
				paymentEmail.setText(myItem.getValueString("payment_email"));
			}
			
			
			// The location point and address come from the model, not the item, and seed the place
			// picker.
			selectedLatLng = RDUserModel.getModel().getUserLocation();
			address = RDUserModel.getModel().getUserAddress();
		}
	}

	@Override
	public void onClick(View v) {
		Logger.debug(TAG, "View Clicked : " + v);
		// Every branch logs an analytics click whose label ends with the user locality, for
		// example "back-" followed by the locality.
		switch (v.getId()) {
		case R.id.imageViewBack:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
					AnalyticsTrackerUtils.Feature.profileActivity, 
					AnalyticsTrackerUtils.Action.clicked, "back-" + RDUserModel.getModel().getUserLocality());
			finish();
			break;

		case R.id.imageViewMenu:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
					AnalyticsTrackerUtils.Feature.profileActivity, 
					AnalyticsTrackerUtils.Action.clicked, "menu-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openRightMenu(this);
			break;

		case R.id.editImageIcon:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
					AnalyticsTrackerUtils.Feature.profileActivity, 
					AnalyticsTrackerUtils.Action.clicked, "edit-image-" + RDUserModel.getModel().getUserLocality());
			showHideEditAvatarImageDialog();
			break;
		case R.id.profile_location_layout:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
					AnalyticsTrackerUtils.Feature.profileActivity, 
					AnalyticsTrackerUtils.Action.clicked, "edit-location-" + RDUserModel.getModel().getUserLocality());
			startPlacePickActivity();
			break;
			
		case R.id.edit_profile:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
					AnalyticsTrackerUtils.Feature.profileActivity, 
					AnalyticsTrackerUtils.Action.clicked, "edit-profile-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openEditProfile(this);
			break;
		case R.id.select_image_camera:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
					AnalyticsTrackerUtils.Feature.profileActivity, 
					AnalyticsTrackerUtils.Action.clicked, "edit-image-camera-" + RDUserModel.getModel().getUserLocality());
			// Registration comes before the permission check, so the captured-image event is
			// received even when the camera opens later from onRequestPermissionsResult.
			RDConnectionManager.getInstance().addListener(ALL_EVENTS.IMAGE_CAPTURED_FINISHED, ProfileActivity.this);
			// Without CAMERA, a toast appears if the system says a rationale is due; otherwise
			// permission is requested with the CAMERA_IMAGE ordinal as request code. With the
			// permission, the camera picker opens at once.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			    // Should we show an explanation?
			    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			            Manifest.permission.CAMERA)) {
			        Toast.makeText(this, "Camera Permission is not granted. Please check your permissions", 
										Toast.LENGTH_LONG).show();
			    	
			    } else {

			        ActivityCompat.requestPermissions(this,
			                new String[]{Manifest.permission.CAMERA},
			                CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE.ordinal());
			    }
			}else{
				FileUtil.selectFile(this, UPLOAD_TYPE.CAMERA_IMAGE, null);
			}
			// Toggles the avatar choice panel once the choice has been acted on.
			showHideEditAvatarImageDialog();
		    break;
		case R.id.select_image_gallery:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
					AnalyticsTrackerUtils.Feature.profileActivity, 
					AnalyticsTrackerUtils.Action.clicked, "edit-image-gallery-" + RDUserModel.getModel().getUserLocality());
			// Gallery selection waits on FILE_SELECTION_FINISHED. The permission request uses the
			// IMAGE ordinal, while the picker is opened as UPLOAD_TYPE.FILE.
			RDConnectionManager.getInstance().addListener(ALL_EVENTS.FILE_SELECTION_FINISHED, ProfileActivity.this);
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			    // Should we show an explanation?
			    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			            Manifest.permission.READ_EXTERNAL_STORAGE)) {
			        Toast.makeText(this, "Camera Permission is not granted. Please check your permissions", 
										Toast.LENGTH_LONG).show();
			    	
			    } else {

			        ActivityCompat.requestPermissions(this,
			                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
			                CommonConstants.UPLOAD_TYPE.IMAGE.ordinal());
			    }
			}else{
				FileUtil.selectFile(this, UPLOAD_TYPE.FILE, null);
			}
			
			showHideEditAvatarImageDialog();
			break;
		case R.id.select_image_remove:
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
					AnalyticsTrackerUtils.Feature.profileActivity, 
					AnalyticsTrackerUtils.Action.clicked, "edit-image-remove-" + RDUserModel.getModel().getUserLocality());
			// Removal is only a request to the server; the visible picture is not changed here.
			removeAvatarImage();
			showHideEditAvatarImageDialog();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		// Request codes are matched as literals: 0 opens the camera picker and 4 the file picker
		// when the first result is granted. An empty result array, as when the request is
		// interrupted, counts as denied.
		switch(requestCode){
			case 0: {
			       if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				       	FileUtil.selectFile(this, UPLOAD_TYPE.CAMERA_IMAGE, null);
				    } else{
				       	Toast.makeText(this, "Camera Permission is not granted. Please check your permissions", 
								Toast.LENGTH_LONG).show();
				    }
			       break;
				}
			   case 4: {
			       if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				       	FileUtil.selectFile(this, UPLOAD_TYPE.FILE, null);
				    } else{
				       	Toast.makeText(this, "Camera Permission is not granted. Please check your permissions", 
								Toast.LENGTH_LONG).show();
				    }
			       break;
				}
			   default:
				   break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug(TAG, "Inside onPause");
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		Logger.debug(TAG, "Inside onPostResume : " + showProgress + " : " + progressDialog);
		// Shows a dialog that onNotify had to defer because the activity was not running yet.
		if(showProgress && progressDialog != null){
			progressDialog.show();
		}
		isActivityRunning = true;
	}
	
	/**
	 * Toggles the panel: if it is visible, bottom_down plays and it hides; otherwise bottom_up
	 * plays and it shows. Each call flips the state.
	 */
	private void showHideEditAvatarImageDialog(){
		
		final ViewGroup hiddenPanel = (ViewGroup)findViewById(R.id.selectImage);
		
		if(hiddenPanel.getVisibility() == View.VISIBLE){
			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
			hiddenPanel.startAnimation(bottomUp);
			hiddenPanel.setVisibility(View.GONE);
		}else{
			Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
			hiddenPanel.startAnimation(bottomUp);
			hiddenPanel.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onNotify(final EventData data) {
		Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A null filePath means nothing was captured, and no upload starts.
				if(ALL_EVENTS.IMAGE_CAPTURED_FINISHED == data.getEventName()){
					String filePath = (String)data.getProps("filePath");
					
					if(filePath != null){
						// One dialog is reused across events until onPostExecute clears the field.
						if(progressDialog == null){
							progressDialog = getProgressDialog();
						}
						
						RDProgressListener progressListener = new FileUploadProgressListener(progressDialog);
						FileUtil.uploadFile(filePath, createUploadParams(UPLOAD_TYPE.CAMERA_IMAGE), progressListener);
						// AVATAR_CHANGED is watched only once an upload has started. Its handler
						// reloads the picture from the model's avatar URL.
						RDUserModel.getModel().addListener(ALL_EVENTS.AVATAR_CHANGED, ProfileActivity.this);
						// Example: an event that arrives before onPostResume finds
						// isActivityRunning false and sets showProgress, and onPostResume later
						// calls show().
						if(isActivityRunning && progressDialog != null){
							progressDialog.show();
							showProgress = false;
						}else{
							showProgress = true;
						}
					}
				}else if(ALL_EVENTS.FILE_SELECTION_FINISHED == data.getEventName()){
					// Same flow as the camera branch, with the listener registered before the
					// upload call and the same CAMERA_IMAGE parameters.
					String filePath = (String)data.getProps("filePath");
					
					if(filePath != null){
						if(progressDialog == null){
							progressDialog = getProgressDialog();
						}
						
						RDProgressListener progressListener = new FileUploadProgressListener(progressDialog);
						RDUserModel.getModel().addListener(ALL_EVENTS.AVATAR_CHANGED, ProfileActivity.this);
						FileUtil.uploadFile(filePath, createUploadParams(UPLOAD_TYPE.CAMERA_IMAGE), progressListener);
						if(isActivityRunning && progressDialog != null){
							progressDialog.show();
							showProgress = false;
						}else{
							showProgress = true;
						}
					}
				}else if(ALL_EVENTS.AVATAR_CHANGED == data.getEventName()){
					String avatarURL = RDUserModel.getModel().getMyAvatarURL();
					CommonUtils.setImageInView(ProfileActivity.this, profilePicture, avatarURL);
				}else if(ALL_EVENTS.USER_UPDATED == data.getEventName()){
					// Refills the fields from the model's current user item; blank values keep the
					// existing text.
					setProfileDetails(RDUserModel.getModel().getMyUserItem());
				}
			}
		});
	}
	
	private void showLoadingImage(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.loading_icon_ring);
				profilePicture.setImageBitmap(icon);
			}
		});
		
	}
	
	/**
	 * Builds upload parameters. uploadType always holds IMAGE_TYPE_AVATAR as text, and fileType
	 * depends on the type: CAMERA_IMAGE gives "image", FILE gives "file", AUDIO gives "audio", and
	 * any other type adds no fileType.
	 */
	private HashMap<String, String> createUploadParams(UPLOAD_TYPE uploadType){
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("uploadType", ""+CommonConstants.IMAGE_TYPE_AVATAR);
			
		switch(uploadType){
			case CAMERA_IMAGE:
				params.put("fileType", "image");
				break;
			case FILE:
				params.put("fileType", "file");
				break;
			case AUDIO:
				params.put("fileType", "audio");
				break;
			default:
				break;
		}
		return params;
	}
	
	private void removeAvatarImage(){
		// The message names a server handler and carries the same avatar uploadType used for
		// uploads.
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#removeImage");
		rdm.setRDMProperty("uploadType", ""+CommonConstants.IMAGE_TYPE_AVATAR);
		RDConnectionManager.getInstance().sendRDM(rdm);
	}
	
	/**
	 * Reports upload progress into the activity's progressDialog field. The constructor argument
	 * is not kept, so the callbacks act on whatever dialog the field holds when they run.
	 */
	class FileUploadProgressListener implements RDProgressListener {

		
		public FileUploadProgressListener(ProgressDialog pDialog){
			
		}
		
		@Override
		public void onPreExecute() {
			
		}

		@Override
		public void onPostExecute(String uid) {
			// Dialog calls are posted with runOnUiThread so they run on the main thread. Clearing
			// the field makes the next upload build a fresh dialog, and resetting showProgress
			// stops onPostResume from reshowing a finished upload.
			if(progressDialog != null){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
						progressDialog = null;
						showProgress = false;
					}
				});
			}

		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			if(progressDialog != null){
				// The first value is copied into a final local so the Runnable can read it. The
				// dialog's max is 100, so a value of 42 draws a 42% bar.
				final int prog = progress[0];
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Logger.info(TAG, "progress on dialog is***************" + prog);
						progressDialog.setProgress(prog);
					}
				});
				
			}
		}

		@Override
		public void onUploadStatus(UPLOAD_STATUS uploadStatus) {
			
		}

		@Override
		public void onDownloadStatus(DOWNLOAD_STATUS downlodStatus) {
			
		}


	}
	
	/**
	 * Opens the place picker with request code 1000, which onActivityResult matches. It passes
	 * hasSlider=false, the current point as strings, and the address when one is known. Any
	 * exception is printed and the screen stays as it is.
	 */
	public void startPlacePickActivity(){
		try{
			
			Intent intent = new Intent(this, PickPlaceActivity.class);
			intent.putExtra("hasSlider", false);
			
			if(selectedLatLng != null){
				intent.putExtra("point_lat", ""+selectedLatLng.latitude);
				intent.putExtra("point_long", ""+selectedLatLng.longitude);
			}
			
			if(address != null){
				intent.putExtra("address", address);
			}
			
			startActivityForResult(intent, 1000);
			overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stable);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.debug(TAG, "onActivityResult : " + requestCode + " : resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, intent);
		
		// File-picker and camera results go to RDFileSelector; the upload itself starts later in
		// onNotify when the registered event arrives.
		if(requestCode == RDFileSelector.ACTIVITY_SELECT_IMAGE 
				|| requestCode == RDFileSelector.PICTURE_RESULT){
			RDFileSelector.onActivityResult(this, requestCode, resultCode, intent);
		}else if(requestCode == 1000){
			if(resultCode == RESULT_OK){
				boolean hasSlider = intent.getBooleanExtra("hasSlider", false);
				
				// Only a result whose hasSlider extra is false is applied.
				if(!hasSlider){
					String lat = intent.getStringExtra("point_lat");
					String lng = intent.getStringExtra("point_long");
					
					String address = intent.getStringExtra("address");
					
					// The point is replaced only when both strings are non-empty. For example,
					// "12.5" and "77.1" are each parsed with new Double into one LatLng.
					if(lat != null && !lat.equals("") && lng != null && !lng.equals("")){
						this.selectedLatLng = new LatLng(new Double(lat), new Double(lng));
					}
					// A non-empty address replaces the stored one. Otherwise the old address stays
					// and is shown again below.
					if(address != null && !"".equals(address)){
						this.address= address;
					} 
					
					profileLocation.setText(this.address);
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), 
							AnalyticsTrackerUtils.Feature.profileActivity, 
							AnalyticsTrackerUtils.Action.submit, 
							"edit-location-" + RDUserModel.getModel().getUserLocality());
					// The model is sent the strings exactly as the picker returned them.
					RDUserModel.getModel().sendUserLocation(lat, lng, address);
				
				}
	
			}
		}
	}
	
	/**
	 * A determinate horizontal dialog on a 0 to 100 scale, matching the values passed to
	 * setProgress. It is cancelable, so the back key dismisses it.
	 */
	private ProgressDialog getProgressDialog(){
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Uploading. Please wait...");
		pDialog.setIndeterminate(false);
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setCancelable(true);
		
		return pDialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag keeps onNotify from showing a dialog on a destroyed activity; only
		// onPostResume sets it true again.
		isActivityRunning = false;
	}

}
