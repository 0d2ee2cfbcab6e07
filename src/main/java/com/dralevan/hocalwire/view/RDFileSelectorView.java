/*
 * A media picker strip. Four square tiles start image capture, video capture, file selection or
 * audio recording, and each finished file gets a thumbnail pushed to the front of a preview strip
 * and is uploaded at once. The host must call init after construction and pass its permission
 * results on to onRequestPermissionsResult. Capture and file results arrive through onNotify,
 * which a tile click subscribes to on RDConnectionManager. Thumbnails and galleryItems are both
 * inserted at index 0, so their positions line up. Each upload's FileUploadProgressListener drives
 * its thumbnail's donut and removes both the thumbnail and its gallery entry on failure.
 */
package com.dralevan.hocalwire.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.file.FileUtil;
import com.dralevan.hocalwire.file.RDProgressListener;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.RecordingUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener of its own tiles and as an Observer on RDConnectionManager; nothing
 * is wired up until init runs.
 */
public class RDFileSelectorView extends LinearLayout implements View.OnClickListener, Observer {

    private static final String TAG = "RDFileSelectorView";

    private Activity activity;
    private LinearLayout captureVideoLayout;
    private LinearLayout captureImageLayout;
    private LinearLayout uploadLayout;
    private LinearLayout audioLayout;
    /**
     * Starts as an empty map but is replaced by the caller's map in init, so getUploadParamsMap
     * writes fileType into that caller-owned map.
     */
    private HashMap<String, String> params;
    private LinearLayout mediaPreviewLayout;
    private LinearLayout mediaPreviewLayoutWrapper;
    /**
     * Gallery entries in the same order as the children of mediaPreviewLayout, newest first, so a
     * child index is also a gallery index.
     */
    private ArrayList<GalleryItem> galleryItems;
    /**
     * True between a successful startRecording and the next stopRecording; the audio tile toggles
     * on it.
     */
    private boolean isRecording;
    private boolean showProgress;
    /**
     * Built lazily by getProgressDialog on the first audio tap or the first notified file.
     */
    private ProgressDialog progressDialog;
    private FileUploadStatusListener uploadStatusListener;

    private boolean showUpload = true;
    private boolean showCaptureImage = true;
    private boolean showCaptureVideo = true;
    private boolean showAudio = false;


    /**
     * Any styleable attribute left unset keeps the field default shown above.
     */
    public RDFileSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isRecording = false;
        params = new HashMap<>();
        // attrs is null when the view is built in code through the one-argument constructor, so
        // the defaults stand.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.RDFileSelectorView);
            if(a!=null){
                showUpload = a.getBoolean(R.styleable.RDFileSelectorView_showUpload, showUpload);
                showCaptureImage = a.getBoolean(R.styleable.RDFileSelectorView_showCaptureImage, showCaptureImage);
                showCaptureVideo = a.getBoolean(R.styleable.RDFileSelectorView_showCaptureVideo, showCaptureVideo);
                showAudio = a.getBoolean(R.styleable.RDFileSelectorView_showAudio, showAudio);
            }
            a.recycle();
        }
        Logger.debug(TAG, " showUpload = "+showUpload+" : " +
                "showCaptureImage = "+showCaptureImage+" : " +
                "showCaptureVideo = "+showCaptureVideo+" : " +
                "showAudio = "+showAudio);
    }

    public RDFileSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public RDFileSelectorView(Context context) {
        this(context, null);


    }

    /**
     * Must run before any tile click or notification, because it sets the activity, params and
     * listener that every later step uses. It inflates the layout into this view and sizes the
     * tiles. In the layout editor it does nothing, so the view stays empty there.
     */
    public void init(Activity _activity, HashMap<String, String> uploadParams, FileUploadStatusListener _uploadStatusListener) {
        Logger.debug(TAG, "ALEX::::: attrs = init");
        if (!isInEditMode()) {
            activity = _activity;
            params = uploadParams;
            this.uploadStatusListener = _uploadStatusListener;
            inflate(getContext(), R.layout.media_select_layout, this);
            captureVideoLayout = (LinearLayout) findViewById(R.id.layout_capture_video);
            captureImageLayout = (LinearLayout) findViewById(R.id.layout_capture_image);
            uploadLayout = (LinearLayout) findViewById(R.id.layout_upload);
            audioLayout = (LinearLayout) findViewById(R.id.layout_audio);
            mediaPreviewLayoutWrapper = (LinearLayout) findViewById(R.id.media_preview_scroll_view_wrapper);
            mediaPreviewLayout = (LinearLayout) findViewById(R.id.media_preview_scroll_layout);
            galleryItems = new ArrayList<>();
            int screenWidth = RDAppManager.getInstance().getScreenWidth();
            // Each tile is a square two elevenths of the screen width; a 1080 px screen gives
            // (1080*2)/11 = 196 px, with integer division dropping the remainder.
            int viewWidth = (screenWidth * 2) / 11;
            captureVideoLayout.getLayoutParams().width = viewWidth;
            captureVideoLayout.getLayoutParams().height = viewWidth;
            captureImageLayout.getLayoutParams().width = viewWidth;
            captureImageLayout.getLayoutParams().height = viewWidth;
            uploadLayout.getLayoutParams().width = viewWidth;
            uploadLayout.getLayoutParams().height = viewWidth;
            audioLayout.getLayoutParams().width = viewWidth;
            audioLayout.getLayoutParams().height = viewWidth;
            // Clicks on all four tiles come back to onClick, which dispatches on the view id.
            captureVideoLayout.setOnClickListener(this);
            captureImageLayout.setOnClickListener(this);
            uploadLayout.setOnClickListener(this);
            audioLayout.setOnClickListener(this);
        }
    }

    /**
     * The image and video tiles subscribe for their finished event, then either open the picker or
     * go through the camera permission flow. The upload tile subscribes and opens the picker. The
     * audio tile toggles recording and its banner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_capture_image:
                // The listener is added before the permission check, so it is in place whichever
                // branch runs.
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.IMAGE_CAPTURED_FINISHED, this);
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA)) {

                        // After an earlier denial only a toast is shown and no request is made.
                        Toast.makeText(activity,
                                "Camera Permission is not granted. Please check your permissions",
                                Toast.LENGTH_LONG).show();

                    } else {

                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE.ordinal());

                    }
                } else {
                    // Permission is already held, so the camera picker opens at once; the
                    // subscribed IMAGE_CAPTURED_FINISHED event is what onNotify then handles.
                    FileUtil.selectFile(activity, CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE, null);
                }

                break;
            case R.id.layout_capture_video:
                // Same flow as the image tile, but with VIDEO_RECORD_FINISHED and the CAMERA_VIDEO
                // type.
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.VIDEO_RECORD_FINISHED, this);

                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA)) {

                        Toast.makeText(activity,
                                "Camera Permission is not granted. Please check your permissions",
                                Toast.LENGTH_LONG).show();

                    } else {

                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                CommonConstants.UPLOAD_TYPE.CAMERA_VIDEO.ordinal());

                    }

                }else {
                    FileUtil.selectFile(activity, CommonConstants.UPLOAD_TYPE.CAMERA_VIDEO, null);
                }
                break;
            case R.id.layout_upload:
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.FILE_SELECTION_FINISHED, this);
                // File selection needs no permission check here; the result is expected as
                // FILE_SELECTION_FINISHED.
                FileUtil.selectFile(activity, CommonConstants.UPLOAD_TYPE.FILE, null);
                break;
            case R.id.layout_audio:
                if (progressDialog == null) {
                    progressDialog = getProgressDialog();
                }
                // The banner shown while recording; it is looked up again on each tap.
                LinearLayout layout = (LinearLayout) findViewById(R.id.media_recording_on_message);
                if (!isRecording) {
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.start, "recording-" + RDUserModel.getModel().getUserLocality());
                    // startRecording sets isRecording from the result of RecordingUtils, so the
                    // next tap stops only if a recording began.
                    startRecording();
                    layout.setVisibility(View.VISIBLE);
                } else {
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.stop, "recording-" + RDUserModel.getModel().getUserLocality());
                    // stopRecording uploads the recording before the banner is hidden.
                    stopRecording();
                    layout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The host activity must call this with its own permission results, because a view receives
     * none directly. Request code 0 opens the image camera picker and code 1 the video one; other
     * codes are ignored. An empty grantResults array, as on a cancelled request, is treated as a
     * denial.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.selectFile(activity, CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE, null);
                } else {
                    Toast.makeText(activity,
                            "Camera Permission is not granted. Please check your permissions",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FileUtil.selectFile(activity, CommonConstants.UPLOAD_TYPE.CAMERA_VIDEO, null);
                } else {
                    Toast.makeText(activity,
                            "Camera Permission is not granted. Please check your permissions",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Events without a filePath prop are ignored and keep their subscription. When a path is
     * present, the listener is dropped, and on the UI thread a thumbnail is added and the upload
     * starts with a progress listener bound to that thumbnail.
     */
    @Override
    public void onNotify(final EventData data) {
        Logger.debug(TAG, "onNotify : " + data.getEventName()+" : "+data.getModelName());
        final String filePath = (String) data.getProps("filePath");
        if (filePath != null) {
            // Each tile click registers again, so one file is taken per click.
            RDConnectionManager.getInstance().removeListener(data.getEventName(), this);
            // Thumbnail views are built here, so the work is moved onto the UI thread instead of
            // running on the notifier's thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = getProgressDialog();
                    }
                    // Event names are matched with ==, so an event must carry the same constant
                    // instance from CommonConstants.
                    if (CommonConstants.ALL_EVENTS.VIDEO_RECORD_FINISHED == data.getEventName()) {
                        // Camera videos get the play-icon thumbnail rather than a frame from the
                        // file.
                        FileUploadProgressListener listener = new FileUploadProgressListener(addLocalVideoInTempView(filePath));
                        FileUtil.uploadFile(filePath, getUploadParamsMap(CommonConstants.UPLOAD_TYPE.CAMERA_VIDEO), listener);
                    } else if (CommonConstants.ALL_EVENTS.IMAGE_CAPTURED_FINISHED == data.getEventName()) {
                        FileUploadProgressListener listener = new FileUploadProgressListener(addLocalImageInTempView(filePath, CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE));
                        FileUtil.uploadFile(filePath, getUploadParamsMap(CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE), listener);
                    } else if (CommonConstants.ALL_EVENTS.FILE_SELECTION_FINISHED == data.getEventName()) {
                        // Chosen files go through addLocalImageInTempView, which passes non-images
                        // on to the video-style thumbnail.
                        TempViewWrapper wrapper = addLocalImageInTempView(filePath, CommonConstants.UPLOAD_TYPE.FILE);
                        Logger.info(TAG, "Wrapper ohject we got "+wrapper);
                        FileUploadProgressListener listener = new FileUploadProgressListener(wrapper);
                        FileUtil.uploadFile(filePath, getUploadParamsMap(CommonConstants.UPLOAD_TYPE.FILE), listener);
                    }
                    if (activity != null && progressDialog != null) {
                        showProgress = false;
                    } else {
                        showProgress = true;
                    }

                }
            });
        }
    }

    /**
     * Adds a thumbnail at the front of the strip and a matching GalleryItem at the front of
     * galleryItems, and returns the wrapper the upload listener binds to. A FILE that is not an
     * image goes to addLocalVideoInTempView, which adds its own gallery entry. On this branch only
     * CAMERA_IMAGE and image files produce a thumbnail.
     */
    private TempViewWrapper addLocalImageInTempView(String filePath, CommonConstants.UPLOAD_TYPE type) {
        TempViewWrapper wrapper = null;
        Logger.showCallStack();
        Logger.debug(TAG, "addLocalImageInTempView  :" + filePath+" : "+type);
        if (type == CommonConstants.UPLOAD_TYPE.FILE && !FileUtil.isImage(filePath)) {
            Logger.info(TAG, "Upload type file is received********************************************");
            wrapper = addLocalVideoInTempView(filePath);
        } else {
            if ((type == CommonConstants.UPLOAD_TYPE.CAMERA_IMAGE) || (type == CommonConstants.UPLOAD_TYPE.FILE && FileUtil.isImage(filePath))) {
                View v = activity.getLayoutInflater().inflate(R.layout.image_item_upload_thumb, null);
                LinearLayout layout = (LinearLayout) v.findViewById(R.id.imgDisplayLayout);
                final ImageView imageView = new ImageView(activity);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 keeps every second pixel in each direction, so a 4000x3000 photo
                // loads as 2000x1500.
                options.inSampleSize= 2;
                Bitmap myBitmap = BitmapFactory.decodeFile(filePath, options);
                Double width = 300.0;
                // Height over width keeps the shape: for 2000x1500 the ratio is 0.75 and the
                // scaled bitmap is 300x225.
                float aspectRatio = new Float(myBitmap.getHeight()) / new Float(myBitmap.getWidth());
                Double height = width * aspectRatio;
                Logger.debug(TAG, "WIdth = "+width.intValue()+" : "+height.intValue()+" : "+myBitmap.getHeight()+" : "+myBitmap.getWidth()+": "+aspectRatio);
                // The bitmap is scaled with filtering, then setSmallImageScrollDimensions sizes
                // the view within the strip.
                imageView.setImageBitmap(Bitmap.createScaledBitmap(myBitmap, width.intValue(), height.intValue(), true));
                CommonUtils.setSmallImageScrollDimensions(imageView);
                View actionView = getThumbView(imageView);

                // Index 0 puts the newest thumbnail first, matching galleryItems.add(0, ...)
                // below.
                mediaPreviewLayout.addView(actionView, 0);
                DonutProgress p = (DonutProgress) actionView.findViewById(R.id.new_progressbar);
                wrapper = new TempViewWrapper(p, actionView, type.name());
                // The tag is the outer frame's creation-time string from getThumbView, and
                // getViewIndex matches on it.
                wrapper.tag = (String) actionView.getTag();
                final TempViewWrapper tempViewWrapper = wrapper;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery gets the shared list and this thumbnail's position, looked
                        // up at click time so that later inserts are counted.
                        GalleryActivity.setItems(galleryItems);
                        int index = getViewIndex(tempViewWrapper);
                        Intent i = new Intent(activity, GalleryActivity.class);
                        i.putExtra("position", index);
                        activity.startActivity(i);
                    }
                });
            }
            // Images use type 0 here; the video-style path uses 2.
            GalleryItem item = new GalleryItem(filePath, 0);
            galleryItems.add(0, item);
            // The strip wrapper is revealed on the first add.
            mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
        }
        return wrapper;
    }


    /**
     * isRecording takes whatever RecordingUtils.getRecording returns for the .mp4 extension.
     */
    public void startRecording() {
        isRecording = RecordingUtils.getRecording(".mp4");
    }

    /**
     * Does nothing unless a recording is running. The finished file gets a video-style thumbnail
     * and is uploaded with the params map, its "fileType" set to "audio".
     */
    public void stopRecording() {
        if (isRecording) {
            // Cleared first so that the next audio tap starts a new recording.
            isRecording = false;
            String path = RecordingUtils.getRecordingPath();
            HashMap<String, String> uploadParams = getUploadParamsMap(CommonConstants.UPLOAD_TYPE.AUDIO);
            RDProgressListener progressListener = new FileUploadProgressListener(addLocalVideoInTempView(path));
            // The submit action is logged before the upload begins.
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.submit, "recording-" + RDUserModel.getModel().getUserLocality());
            FileUtil.uploadFile(path, uploadParams, progressListener);
        }
    }

    /**
     * A cancelable horizontal dialog scaled from 0 to 100.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Uploading. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        return pDialog;
    }

    /**
     * Writes the fileType for the given type into the shared params map and returns that same map,
     * not a copy, so each call overwrites the previous fileType.
     */
    private HashMap<String, String> getUploadParamsMap(CommonConstants.UPLOAD_TYPE uploadType) {
        switch (uploadType) {
            case CAMERA_VIDEO:
                params.put("fileType", "video");
                break;
            case CAMERA_IMAGE:
                params.put("fileType", "image");
                break;
            case FILE:
                params.put("fileType", "file");
                break;
            case AUDIO:
                params.put("fileType", "audio");
                break;
        }

        return params;
    }

    /**
     * Finds a thumbnail's position in the strip by matching tags. Because thumbnails and gallery
     * items are both inserted at index 0, this position is also the gallery position. It returns -1
     * when there is no match. Every child must have a tag, or equals throws.
     */
    public int getViewIndex(View view) {
        LinearLayout layout = mediaPreviewLayout;
        int count = layout.getChildCount();
        int i = 0;
        for (i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            if (child.getTag().equals(view.getTag())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same tag match as above, but on the wrapper's stored tag. When nothing matches it
     * returns 0, so a gallery click then opens at the first item.
     */
    public int getViewIndex(TempViewWrapper view) {
        LinearLayout layout = mediaPreviewLayout;
        int count = layout.getChildCount();
        int i = 0;
        for (i = 0; i < count; i++) {
            View child = layout.getChildAt(i);
            if (child.getTag().equals(view.tag)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Binds one upload to one thumbnail. Progress callbacks update its donut on the UI thread, and
     * a failure removes the thumbnail and its gallery item. Each UI callback first checks whether
     * progress is null.
     */
    class FileUploadProgressListener implements RDProgressListener {

        DonutProgress progress;
        View parentView;
        String type;

        public FileUploadProgressListener(TempViewWrapper v) {
            progress = v.progress;
            parentView = v.view;
            // The wrapper's upload type name, lowercased for analytics labels such as
            // camera_video-<locality>.
            type = v.type.toLowerCase();
        }

        @Override
        public void onPreExecute() {
            // Resets the donut to 0 and shows it before the transfer starts.
            if (progress != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(VISIBLE);
                        progress.setProgress(0);
                    }
                });
            }
        }

        @Override
        public void onPostExecute(String uid) {
            if (progress != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fills the donut, then hides it; the thumbnail itself stays in the strip.
                        progress.setProgress(100);
                        progress.setVisibility(GONE);
                        showProgress = false;
                    }
                });
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // show progress
            if (progress != null) {
                // Only the first value is used, copied to a final local for the runnable.
                final int prog = values[0];
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "updating progress***:" + prog);
                        progress.setProgress(prog);
                    }
                });
            }
        }

        @Override
        public void onUploadStatus(UPLOAD_STATUS uploadStatus) {
            // FINISHED and FAILED each log an analytics event; other statuses only reach the outer
            // listener.
            if (uploadStatus.equals(UPLOAD_STATUS.FINISHED)) {
                // set analytics for every success
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.success, type + "-" + RDUserModel.getModel().getUserLocality());
            } else if (uploadStatus.equals(UPLOAD_STATUS.FAILED)) {
                // set analytics for every failure.
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.fail, type + "-" + RDUserModel.getModel().getUserLocality());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The parent view's tag gives its position, and because the strip and
                        // galleryItems share order, the same index removes the gallery entry. If
                        // no tag matches, -1 skips the list removal.
                        int index = getViewIndex(parentView);
                        if (index > -1) {
                            galleryItems.remove(index);
                        }
                        Logger.info(TAG, ":REmoving item from index:" + index);
                        mediaPreviewLayout.removeView(FileUploadProgressListener.this.parentView);
                        CommonUtils.showValidationDialogue(activity, "Upload Failed. Check network connectivity or try again later");
                    }
                });
                // A second, generic failure event is logged as well as the typed one.
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.fileSelectorView, AnalyticsTrackerUtils.Action.upload, "upload-failed");
            }
            // Every status is passed on to the listener given in init, if there is one.
            if (uploadStatusListener != null) {
                uploadStatusListener.onUploadStatus(uploadStatus);
            }
        }

        @Override
        public void onDownloadStatus(DOWNLOAD_STATUS downloadStatus) {

        }
    }

    /**
     * Adds a play-icon thumbnail for videos, audio and non-image files, at the front of the strip,
     * with a type-2 GalleryItem at the front of galleryItems. The wrapper's type is always
     * CAMERA_VIDEO.
     */
    private TempViewWrapper addLocalVideoInTempView(String filePath) {
        Logger.showCallStack();
        Logger.debug(TAG, "addLocalVideoInTempView  :" + filePath);
        ImageView imageView = new ImageView(activity);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.play_video);
        imageView.setImageBitmap(icon);
        CommonUtils.setSmallImageScrollDimensions(imageView);
        View v = getThumbView(imageView);
        mediaPreviewLayout.addView(v, 0);

        DonutProgress p = (DonutProgress) v.findViewById(R.id.new_progressbar);
        TempViewWrapper wrapper = new TempViewWrapper(p, v, CommonConstants.UPLOAD_TYPE.CAMERA_VIDEO.name());

        wrapper.tag = (String) v.getTag();
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "image clicked for play");
                Logger.info(TAG, "gallery items are************" + String.valueOf(galleryItems));
                GalleryActivity.setItems(galleryItems);
                Intent i = new Intent(activity, GalleryActivity.class);

                // The position is looked up at click time, since newer thumbnails shift this one
                // to the right.
                int index = getViewIndex(wrapper);
                i.putExtra("position", index);
                activity.startActivity(i);
            }
        });
        GalleryItem item = new GalleryItem(filePath, 2);
        galleryItems.add(0, item);
        mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
        Logger.info(TAG, "returnign wrapper:" + wrapper);
        return wrapper;

    }

    /**
     * Places an image in the progress-with-thumbnail layout inside a new FrameLayout and returns
     * the frame. Any earlier parent is detached first, since a view can have only one parent. Text
     * size 0 hides the donut's text; its colours come from resources and its stroke widths from dp
     * conversion.
     */
    public View getThumbView(ImageView imgView) {
        FrameLayout main = new FrameLayout(activity);
        View v = activity.getLayoutInflater().inflate(R.layout.progressbar_with_thumb, null);
        LinearLayout imgLayout = (LinearLayout) v.findViewById(R.id.new_progressbar_img_view_wrapper);
        // Clears whatever the layout already holds so that the image is its only child.
        imgLayout.removeAllViews();
        if (imgView.getParent() != null) {
            ((ViewGroup) imgView.getParent()).removeView(imgView);
        }
        imgLayout.addView(imgView, 0);
        DonutProgress p = (DonutProgress) v.findViewById(R.id.new_progressbar);
        p.setTextSize(0);
        p.setUnfinishedStrokeWidth(CommonUtils.convertDpToPixel(7));
        p.setUnfinishedStrokeColor(getResources().getColor(R.color.white));
        p.setFinishedStrokeColor(getResources().getColor(R.color.app_main_color));
        p.setFinishedStrokeWidth(CommonUtils.convertDpToPixel(6));
        p.setTextColor(Color.RED);
        main.addView(v);
        // the creation time tags each thumb so it can be found again later
        main.setTag(System.currentTimeMillis() + "");
        return main;
    }

    /**
     * Callback through which the host learns each upload's status; it is passed to init.
     */
    interface FileUploadStatusListener {
        void onUploadStatus(RDProgressListener.UPLOAD_STATUS uploadStatus);
    }

}
