/*
 * Runs the screen for writing or editing a news story: heading, description, location, time, tags
 * and media attachments, with autosave and a final submit. It loads the story item by the "itemId"
 * extra or falls back to the model's temporary item, copies its values into the form, and writes
 * the form back into that same item whenever it saves. Media and location results arrive
 * asynchronously as events through RDConnectionManager and reach onNotify, which adds a preview
 * thumbnail and starts an upload whose progress listener updates that thumbnail. A completeness
 * bar is recomputed from the current form contents after most edits.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils.Action;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils.Feature;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.CommonConstants.UPLOAD_TYPE;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.file.FileUtil;
import com.dralevan.hocalwire.file.RDFileSelector;
import com.dralevan.hocalwire.file.RDProgressListener;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.maps.LocationClient;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsFeedModel;
import com.dralevan.hocalwire.model.RDTagsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;
import com.dralevan.hocalwire.utils.RecordingUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.maps.model.LatLng;
import com.ns.developer.tagview.entity.Tag;
import com.ns.developer.tagview.widget.TagCloudLinkView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Form activity for one story item. It listens for clicks on its own controls, for focus changes
 * that trigger autosave, and, as an Observer, for location and media-selection events.
 */
public class CreateFeedActivity extends BaseFragmentActivity implements View.OnClickListener, Observer, View.OnFocusChangeListener {

    /**
     * Log tag used for every Logger call in this class, including the inner listener and text
     * watcher.
     */
    private final static String TAG = "CreateFeedActivity";
    /**
     * Heading length limits in characters. The heading counter and the completeness score use
     * them, and submitNewsFeed rejects headings shorter than MIN_HEADER_CHAR or longer than
     * MAX_HEADER_CHAR.
     */
    private static final int MAX_HEADER_CHAR = 60;
    private static final int MIN_HEADER_CHAR = 20;
    /**
     * Points to the live activity from onCreate until onDestroy. onNotify checks it before
     * handling location events, and the upload-failure dialog uses it as its context.
     */
    private static CreateFeedActivity instance = null;

    private ProgressDialog progressDialog;
    private EditText heading;
    private EditText description;
    private ImageView infoImage;
    private TextView charCountHeading;
    private TextView location;
    private EditText time;
    private TextView searchLocation;
    private TextView searchLocationSelected;
    private TextView currentLocation;
    private TextView currentLocationSelected;
    private LinearLayout locationCurrentWrapper;
    private LinearLayout locationCurrentSelectedWrapper;
    private LinearLayout locationSearchWrapper;
    private LinearLayout locationSearchSelectedWrapper;
    private ArrayAdapter<String> adapter;
    private AutoCompleteTextView multiAutoComplete;
    private TagCloudLinkView tagDisplay;
    private LinearLayout recordAudio;
    /**
     * The story item the form edits. saveNewsFeedData writes every form field back into this
     * object before handing it to the news feed model.
     */
    private RDItem currentCreateFeedItem;
    private LinearLayout completenessGray;
    private LinearLayout completenessGreen;
    private LinearLayout mediaPreviewLayoutWrapper;
    private LinearLayout mediaPreviewLayout;
    /**
     * True between a successful startRecording and the next stopRecording. The audio tile click
     * handler reads it to decide whether to start or stop.
     */
    private boolean isRecording = false;
    /**
     * Address text from the last place-picker result that carried a non-empty address. It is
     * passed back to the picker so the picker can start from it.
     */
    private String address;
    /**
     * Snapshots of a field's text taken when it gains focus. When focus is lost, an autosave runs
     * only if the text differs from its snapshot.
     */
    private String lastSavedHeading;
    private String lastSavedDescription;
    private String lastSavedSource;
    private String lastSavedLocation;
    private String lastSavedTime;
    /**
     * Coordinates of the chosen location, from either the place picker or a current-location
     * event. They are saved as "point_lat"/"point_long" and passed to the picker. They stay null
     * until one of those sources supplies them.
     */
    private LatLng selectedLatLng;
    /**
     * Media added in this session. New entries go to index 0, the same position at which their
     * thumbnails are inserted into mediaPreviewLayout, so a thumbnail's child index matches its
     * list index. Its size, capped at 5, feeds the image part of the completeness score.
     */
    private ArrayList<GalleryItem> galleryItems;
    /**
     * Set in onPostResume. onNotify reads it, together with progressDialog, to decide whether
     * onPostResume should show the progress dialog later.
     */
    private boolean isActivityRunning;
    private boolean showProgress;
    /**
     * Number of tag names the adapter started with. The difference from the adapter's current
     * count is used as the number of suggested tags the user has picked.
     */
    private int tagsCount;
    private LayoutInflater inflater;
    /**
     * Completeness points per item. With the caps in updateCompletenessScore, the fixed parts
     * reach at most 10+10+10+5*9+5*2 = 85, plus 0.05 per description character.
     */
    private static final int COMPLETENESS_SCORE_HEADING = 10;
    private static final double COMPLETENESS_SCORE_DESC = .05; //Multiply this value with description length to get the score of description
    private static final int COMPLETENESS_SCORE_LOCATION = 10;
    private static final int COMPLETENESS_SCORE_TIME = 10;
    private static final int COMPLETENESS_SCORE_IMAGE = 9;
    private static final int COMPLETENESS_SCORE_TAG = 2;
    /**
     * Set to true when a current-location lookup returns no usable latitude.
     */
    private boolean requestingSelfLoc = false;
    LinearLayout fetchingLocationWrapper, fetchingLocationErrorWrapper;
    /**
     * Id of the latest current-location request, built from the system clock. onNotify uses it to
     * ignore responses to older or foreign requests.
     */
    String locationRequestId;

    /**
     * Clears the static instance so that onNotify and the upload-failure dialog stop referring to
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        instance = null;
    }

    /**
     * Builds the form. The order matters: the tag adapter must exist before populatePreviousData
     * sets the heading text, because the heading watcher then calls updateCompletenessScore, which
     * reads the adapter count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_feed);
        // An "itemId" extra selects an existing story from RDNewsFeedModel for editing. If the id
        // is missing, invalid or unknown, the model's temporary create item is used instead.
        Bundle bndl = getIntent().getExtras();
        if (bndl != null) {
            String itemId = bndl.getString("itemId");
            if (CommonUtils.isValidString(itemId)) {
                currentCreateFeedItem = RDNewsFeedModel.getModel().getItem(itemId);
            }
        }

        if (currentCreateFeedItem == null) {
            Logger.info(TAG, "current feed item is null**************************");
            currentCreateFeedItem = RDNewsFeedModel.getModel().getTempCreateFeedItem();
        }
        // Published only after currentCreateFeedItem is non-null, so event handlers using instance
        // always find an item to work on.
        instance = this;

        TextView save = (TextView)findViewById(R.id.create_feed_save);
        TextView cancel = (TextView)findViewById(R.id.create_feed_cancel);
        TextView submit = (TextView)findViewById(R.id.create_feed_submit);
        ImageView back = (ImageView)findViewById(R.id.imageViewBack);
        LinearLayout mediaUploadImage = (LinearLayout)findViewById(R.id.media_upload_image);
        LinearLayout mediaUploadVideo = (LinearLayout)findViewById(R.id.media_upload_video);
        LinearLayout mediaUploadFile = (LinearLayout)findViewById(R.id.media_upload_file);
        recordAudio = (LinearLayout)findViewById(R.id.media_upload_audio);
        int availableWidth = RDAppManager.getInstance().getScreenWidth();

        tagDisplay = (TagCloudLinkView)findViewById(R.id.create_feed_tag_display);
        // Deleting a tag chip puts its text back into the suggestion adapter, which raises the
        // adapter count and so lowers the number of tags counted as picked in the completeness
        // score.
        tagDisplay.setOnTagDeleteListener(new TagCloudLinkView.OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int i) {
                Logger.debug(TAG, "Inside remove ....." + tag + " : " + i + " : " + tag.getText());
                tagDisplay.drawTags();
                adapter.add(tag.getText());
                updateCompletenessScore(COMPLETENESS_SCORE.TAG, false);
            }
        });

        // Each of the four media tiles is a square two elevenths of the screen width. For example,
        // 1080 px gives 2160 / 11 = 196 px per side in integer division, so the four tiles take
        // 784 px.
        availableWidth = (availableWidth * 2) / 11;
        mediaUploadFile.getLayoutParams().width = availableWidth;
        mediaUploadFile.getLayoutParams().height = availableWidth;
        mediaUploadImage.getLayoutParams().width = availableWidth;
        mediaUploadImage.getLayoutParams().height = availableWidth;
        mediaUploadVideo.getLayoutParams().width = availableWidth;
        mediaUploadVideo.getLayoutParams().height = availableWidth;
        recordAudio.getLayoutParams().width = availableWidth;
        recordAudio.getLayoutParams().height = availableWidth;
        heading = (EditText)findViewById(R.id.create_feed_heading);
        description = (EditText)findViewById(R.id.create_feed_description);
        location = (TextView)findViewById(R.id.create_feed_location);
        time = (EditText)findViewById(R.id.create_feed_time);
        infoImage = (ImageView)findViewById(R.id.info_image);
        charCountHeading = (TextView)findViewById(R.id.char_count_heading);
        locationCurrentWrapper = (LinearLayout)findViewById(R.id.layout_create_feed_location_current);
        locationCurrentSelectedWrapper = (LinearLayout)findViewById(R.id.layout_create_feed_location_current_selected);
        locationSearchWrapper = (LinearLayout)findViewById(R.id.layout_create_feed_location_search);
        locationSearchSelectedWrapper = (LinearLayout)findViewById(R.id.layout_create_feed_location_search_selected);
        completenessGray = (LinearLayout)findViewById(R.id.completeness_gray);
        completenessGreen = (LinearLayout)findViewById(R.id.completeness_green);

        // The heading watcher updates the "n/60" counter and its colour on every keystroke and
        // recomputes the completeness bar.
        RDTextWatcher headingTW = new RDTextWatcher();
        headingTW.setType(TYPE.HEADING);
        headingTW.setView(charCountHeading);
        heading.addTextChangedListener(headingTW);
        heading.setOnFocusChangeListener(this);
        time.setOnFocusChangeListener(this);
        description.setOnFocusChangeListener(this);
        searchLocation = (TextView)findViewById(R.id.create_feed_location_search);
        currentLocation = (TextView)findViewById(R.id.create_feed_location_current);
        searchLocationSelected = (TextView)findViewById(R.id.create_feed_location_search_selected);
        currentLocationSelected = (TextView)findViewById(R.id.create_feed_location_current_selected);

        mediaPreviewLayoutWrapper = (LinearLayout)findViewById(R.id.media_preview_scroll_view_wrapper);
        mediaPreviewLayout = (LinearLayout)findViewById(R.id.media_preview_scroll_layout);
        multiAutoComplete = (AutoCompleteTextView)findViewById(R.id.multiAutoComplete);
        // The tag field reuses RDTextWatcher in TAG mode, which turns text ending in whitespace
        // into a tag chip.
        RDTextWatcher tagTW = new RDTextWatcher();
        tagTW.setType(TYPE.TAG);
        tagTW.setView(charCountHeading);      //Because It is not required for tag so passing heading here intead of chrCount
        multiAutoComplete.addTextChangedListener(tagTW);

        // Suggestions come from every tag name known to RDTagsModel. tagsCount keeps the starting
        // size so picked tags can be counted later.
        String[] response = RDTagsModel.getModel().getTagNamesArray();
        tagsCount = response.length;
        Logger.debug(TAG, "Tags ========> " + response);
        for (int i = 0; i < response.length; i++) {
            Logger.debug(TAG, "Tags 11111111 ========> " + response[i]);

        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, response);
        // Suggestions appear only after three characters are typed, which includes the leading "#"
        // the field is reset to.
        multiAutoComplete.setThreshold(3);
        multiAutoComplete.setAdapter(adapter);
        // Picking a suggestion removes it from the adapter, so it cannot be picked twice and adds
        // one to the picked-tag count. The field is then reset to a lone "#" ready for the next
        // tag.
        multiAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected = (String)parent.getItemAtPosition(position);
                adapter.remove(selected);
                tagDisplay.add(new Tag(1, selected));
                tagDisplay.drawTags();
                multiAutoComplete.setText("");
                multiAutoComplete.append("#");
                updateCompletenessScore(COMPLETENESS_SCORE.TAG, true);
            }
        });

        // Runs after galleryItems was last assigned, so the score it triggers treats the gallery
        // as empty. The null check below then creates the session list.
        populatePreviousData(currentCreateFeedItem);
        Logger.info(TAG, "activity recreate************************" + galleryItems);
        if (this.galleryItems == null) {
            this.galleryItems = new ArrayList<GalleryItem>();
        }
        submit.setOnClickListener(this);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        back.setOnClickListener(this);
        mediaUploadImage.setOnClickListener(this);
        mediaUploadVideo.setOnClickListener(this);
        mediaUploadFile.setOnClickListener(this);
        time.setOnClickListener(this);
        recordAudio.setOnClickListener(this);
        searchLocation.setOnClickListener(this);
        currentLocation.setOnClickListener(this);
        searchLocationSelected.setOnClickListener(this);
        currentLocationSelected.setOnClickListener(this);
        infoImage.setOnClickListener(this);
        findViewById(R.id.completeness_info_wrapper).setOnClickListener(this);

        // Media saved earlier with the item is shown as plain thumbnails appended after any
        // session thumbnails. These thumbnails are not added to galleryItems.
        ArrayList<GalleryItem> items = (ArrayList<GalleryItem>)currentCreateFeedItem.getValueObject("mediaItems");
        Logger.info(TAG, "media items are ************" + items);
        if (items != null) {
            mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++) {
                addImageInView(items, i, mediaPreviewLayout);
            }
        }
        // Both location status banners start hidden. fetchCurrentLocation shows the "fetching"
        // banner straight away.
        fetchingLocationWrapper = (LinearLayout)findViewById(R.id.fetching_self_location_wrapper);
        fetchingLocationErrorWrapper = (LinearLayout)findViewById(R.id.fetching_self_location_error_wrapper);
        fetchingLocationErrorWrapper.setVisibility(View.GONE);
        fetchingLocationWrapper.setVisibility(View.GONE);
        // Registration must come before fetchCurrentLocation, so the CURRENT_LOCATION_CHANGED
        // reply to the new request id can reach onNotify.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);
        fetchCurrentLocation();
        // Initial bar computation after every field has been populated.
        updateCompletenessScore(null, true);
    }

    /**
     * Copies saved values into the form, and only non-empty ones, so a blank stored heading leaves
     * the field empty. Location falls back to the user's stored address, and time falls back to
     * the current time, so a new story opens with both filled in.
     */
    private void populatePreviousData(RDItem currentCreateFeedItem) {

        if (currentCreateFeedItem != null) {
            if (CommonUtils.isValidString(currentCreateFeedItem.getValueString("heading"))) {
                heading.setText(currentCreateFeedItem.getValueString("heading"));
            }
            if (CommonUtils.isValidString(currentCreateFeedItem.getValueString("description"))) {
                description.setText(currentCreateFeedItem.getValueString("description"));
            }
            if (CommonUtils.isValidString(currentCreateFeedItem.getValueString("location"))) {
                location.setText(currentCreateFeedItem.getValueString("location"));
            } else {
                String userAddress = RDUserModel.getModel().getUserAddress();
                if (CommonUtils.isValidString(userAddress)) {
                    location.setText(userAddress);
                }
            }
            if (CommonUtils.isValidString(currentCreateFeedItem.getValueString("date_news_local"))) {
                time.setText(currentCreateFeedItem.getValueString("date_news_local"));
            } else {

                time.setText(DateTimeUtil.getCurrentTime());
            }

            if (CommonUtils.isValidString(currentCreateFeedItem.getValueString("source"))) {

            }
        }

    }

    /**
     * Starts audio capture through RecordingUtils with an ".mp4" extension. isRecording takes the
     * returned flag, so a failed start leaves the next tile click trying to start again.
     */
    public void startRecording() {

        isRecording = RecordingUtils.getRecording(".mp4");

    }

    /**
     * Does nothing unless a recording is active. Otherwise it fetches the recorded file path,
     * shows a play-icon thumbnail with a progress ring, and uploads the file as "audio". The
     * thumbnail wrapper carries the CAMERA_VIDEO type, so its success and failure analytics labels
     * begin with "camera_video".
     */
    public void stopRecording() {

        if (isRecording) {
            isRecording = false;
            final String recordingPath = RecordingUtils.getRecordingPath();
            Logger.info(TAG, "recording path is**************" + recordingPath);
            HashMap<String, String> uploadParams = createUploadParams(UPLOAD_TYPE.AUDIO);
            uploadParams.put("fileType", "audio");
            FileUploadProgressListener progressListener = new FileUploadProgressListener(addLocalVideoInTempView(recordingPath));

            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.submit, "recording" + "-" + RDUserModel.getModel().getUserLocality());
            FileUtil.uploadFile(recordingPath, uploadParams, progressListener);
        }
    }

    /**
     * Autosave trigger. Gaining focus records the field's current text, and losing focus saves
     * without validation only if the text changed since then, so tabbing through unchanged fields
     * sends nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        Logger.debug(TAG, "onFocusChange: onFocusChange :" + hasFocus + " : " + v);
        if (!hasFocus) {
            Logger.debug(TAG, "onFocusChange Going to Save ===================================================================== " + hasFocus);
            switch (v.getId()) {
                case R.id.create_feed_heading:
                    final String heading = this.heading.getText().toString();
                    if (!CommonUtils.isStringSame(heading, lastSavedHeading)) {
                        // Passes submit=false and doValidation=false, so even an empty heading is
                        // saved as a draft.
                        saveNewsFeedData(false, null, null, false, true);
                    }
                    break;

                case R.id.create_feed_description:
                    final String desc = this.description.getText().toString();
                    if (!CommonUtils.isStringSame(desc, lastSavedDescription)) {
                        saveNewsFeedData(false, null, null, false, true);
                    }
                    break;

                case R.id.create_feed_location:
                    final String location = this.location.getText().toString();
                    if (!CommonUtils.isStringSame(location, lastSavedLocation)) {
                        saveNewsFeedData(false, null, null, false, true);
                    }
                    break;

                default:
                    break;
            }
        } else {
            Logger.debug(TAG, "onFocusChange Going to Save ===================================================================== " + hasFocus);
            switch (v.getId()) {
                case R.id.create_feed_heading:
                    lastSavedHeading = this.heading.getText().toString();
                    break;

                case R.id.create_feed_description:
                    lastSavedDescription = this.description.getText().toString();
                    // Focusing the description also refreshes the completeness bar, because
                    // description length counts toward the score.
                    updateCompletenessScore(COMPLETENESS_SCORE.DESC, true);
                    break;

                case R.id.create_feed_location:
                    lastSavedLocation = this.location.getText().toString();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Shows the "fetching" banner and asks LocationClient for the last known position under a
     * fresh request id. The reply arrives later in onNotify as a CURRENT_LOCATION_CHANGED event.
     */
    private void fetchCurrentLocation() {
        fetchingLocationWrapper.setVisibility(View.VISIBLE);
        // The id is the current time in milliseconds as a string. Each new request replaces the
        // stored id, so onNotify acts only on the newest request.
        locationRequestId = "" + System.currentTimeMillis();
        fetchingLocationErrorWrapper.setVisibility(View.GONE);
        LocationClient.getHandler(this).getLastLocation(locationRequestId);
    }

    /**
     * Dispatches every click on the form. Most branches also send an analytics event labelled with
     * the action and the user's locality, for example "save-<locality>".
     */
    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
            case R.id.imageViewBack:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "back" + "-" + RDUserModel.getModel().getUserLocality());
                finish();
                break;

            case R.id.info_image:
            case R.id.completeness_info_wrapper:
                Logger.debug(TAG, "Inside info_image click:");
                CommonUtils.showCustomDialog(this, "Completeness Score", getResources().getString(R.string.create_news_completeness_info_message), "Close", null);
                break;

            // The three media tiles register for their matching completion event before opening
            // the selector. The chosen file path comes back through onNotify, not through this
            // method.
            case R.id.media_upload_image:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "image" + "-" + RDUserModel.getModel().getUserLocality());
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.IMAGE_CAPTURED_FINISHED, this);
                FileUtil.selectFile(this, UPLOAD_TYPE.CAMERA_IMAGE, null);
                break;

            case R.id.media_upload_video:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "video" + "-" + RDUserModel.getModel().getUserLocality());
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.VIDEO_RECORD_FINISHED, this);
                FileUtil.selectFile(this, UPLOAD_TYPE.CAMERA_VIDEO, null);
                break;
            case R.id.media_upload_file:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "upload" + "-" + RDUserModel.getModel().getUserLocality());
                RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.FILE_SELECTION_FINISHED, this);
                FileUtil.selectFile(this, UPLOAD_TYPE.FILE, null);
                break;

            // Toggles audio recording. The same tile starts and stops capture, and the "recording
            // on" banner follows the state. A progress dialog is created on the first tap so that
            // later upload notifications have one to show.
            case R.id.media_upload_audio:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "audio" + "-" + RDUserModel.getModel().getUserLocality());
                if (progressDialog == null) {
                    progressDialog = getProgressDialog();
                }

                LinearLayout recordOnMessage = (LinearLayout)findViewById(R.id.media_recording_on_message);
                if (!isRecording) {
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.start, "recording" + "-" + RDUserModel.getModel().getUserLocality());
                    startRecording();
                    recordOnMessage.setVisibility(View.VISIBLE);
                } else {
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.stop, "recording" + "-" + RDUserModel.getModel().getUserLocality());
                    stopRecording();
                    recordOnMessage.setVisibility(View.GONE);
                }

                break;

            // Shows the current-location option as selected and the search option as unselected,
            // then starts a fresh location lookup.
            case R.id.create_feed_location_current:
            case R.id.create_feed_location_current_selected:
                locationCurrentWrapper.setVisibility(View.GONE);
                locationCurrentSelectedWrapper.setVisibility(View.VISIBLE);
                locationSearchWrapper.setVisibility(View.VISIBLE);
                locationSearchSelectedWrapper.setVisibility(View.GONE);
                currentLocation.setSelected(true);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "my-location" + "-" + RDUserModel.getModel().getUserLocality());
                fetchCurrentLocation();
                break;

            // Shows the search option as selected and opens the place picker. Its result is
            // handled under request code 1000 in onActivityResult.
            case R.id.create_feed_location_search:
            case R.id.create_feed_location_search_selected:
                locationSearchWrapper.setVisibility(View.GONE);
                locationSearchSelectedWrapper.setVisibility(View.VISIBLE);
                locationCurrentWrapper.setVisibility(View.VISIBLE);
                locationCurrentSelectedWrapper.setVisibility(View.GONE);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "search-location" + "-" + RDUserModel.getModel().getUserLocality());
                startPlacePickActivity();
                break;

            case R.id.create_feed_time:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "time" + "-" + RDUserModel.getModel().getUserLocality());
                // Opens the picker that writes into the time field. The score is recomputed
                // straight away from the field's current text.
                CommonUtils.startDateTimePicker(this, time, null);
                updateCompletenessScore(COMPLETENESS_SCORE.TIME, true);
                break;

            case R.id.create_feed_cancel:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "cancel" + "-" + RDUserModel.getModel().getUserLocality());
                finish();
                break;

            case R.id.create_feed_save:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "save" + "-" + RDUserModel.getModel().getUserLocality());
                // An explicit save validates that the heading is non-empty. The confirmation
                // dialog with a way to the dashboard appears only when the save went through.
                boolean res = saveNewsFeedData(false, null, null, true, false);
                Logger.info(TAG, "result of save feed is ************:" + res);
                if (res) {
                    showFeedSavedMessage(this, getResources().getString(R.string.feed_saved_message), getResources().getString(R.string.feed_saved_button1), getResources().getString(R.string.feed_saved_button2));
                }
                break;

            case R.id.create_feed_submit:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "submit" + "-" + RDUserModel.getModel().getUserLocality());
                submitNewsFeed();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a cancelable dialog titled "debug" with an OK button. It omits the message when msg is
     * empty.
     */
    private void addAlertDialog1(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.dialogBox));
        if (CommonUtils.isValidString(msg)) {
            builder.setMessage(msg);
        }

        builder.setCancelable(true);
        builder.setTitle("debug");
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();

        // Any exception from show is caught and ignored, so a failed display does not crash the
        // caller.
        try {
            alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Checks the form in a fixed order: heading present, heading length, location, then time. Only
     * the first failing check shows its dialog and sends its error event. Only a fully valid form
     * reaches the terms-and-publish dialog.
     */
    private void submitNewsFeed() {

        Logger.info(TAG, "heading is:" + heading.getText().toString());
        if (!CommonUtils.isValidString(heading.getText().toString())) {
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.error, "heading-empty");
            CommonUtils.showValidationDialogue(CreateFeedActivity.this, getResources().getString(R.string.create_feed_required_heading));

        } else {
            String heading = this.heading.getText().toString();
            // For example, a 15-character heading fails the minimum of 20 and a 61-character
            // heading exceeds the maximum of 60. A heading of 20 to 60 characters passes.
            if (heading.length() < MIN_HEADER_CHAR) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.error, "heading-length-less");
                CommonUtils.showValidationDialogue(CreateFeedActivity.this, getResources().getString(R.string.create_feed_heading_length_less));
            } else if (heading.length() > MAX_HEADER_CHAR) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.error, "heading-length-more");
                CommonUtils.showValidationDialogue(CreateFeedActivity.this, getResources().getString(R.string.create_feed_heading_length_more));
            } else if (!CommonUtils.isValidString(location.getText().toString())) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.error, "location-empty");
                CommonUtils.showValidationDialogue(CreateFeedActivity.this, getResources().getString(R.string.create_feed_required_location));
            } else if (!CommonUtils.isValidString(time.getText().toString())) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.error, "time-empty");
                CommonUtils.showValidationDialogue(CreateFeedActivity.this, getResources().getString(R.string.create_feed_required_time));
            } else {
                showSaveAlertDialog();
            }

        }
    }

    /**
     * Writes the form into currentCreateFeedItem and passes it to RDNewsFeedModel.createNewsFeed
     * with the submit flag. It returns true when the item was handed over. With doValidation false
     * the heading is not checked, which is how autosave stores drafts. The isAutoSave argument is
     * not read in this body.
     */
    private boolean saveNewsFeedData(boolean submit, String postAs, String pricing, boolean doValidation, boolean isAutoSave) {
        boolean ret = false;
        String heading = this.heading.getText().toString();
        String description = this.description.getText().toString();
        String location = this.location.getText().toString();

        // The only validation here is a non-empty heading. Length rules live in submitNewsFeed.
        if (!doValidation || CommonUtils.isValidString(heading)) {

            final List<Tag> allTags = this.tagDisplay.getTags();
            String tagsStr = "";
            // Joins the chip texts with commas and no spaces. For example, chips "#flood" and
            // "#rain" become "#flood,#rain", and no chips gives an empty string.
            for (int i = 0; i < allTags.size(); i++) {
                final Tag tg = allTags.get(i);
                if (tagsStr.length() != 0) {
                    tagsStr += ",";
                }
                tagsStr += tg.getText();
            }

            currentCreateFeedItem.addValue("tags", tagsStr);
            currentCreateFeedItem.addValue("description", description);
            currentCreateFeedItem.addValue("heading", heading);
            currentCreateFeedItem.addValue("location", location);

            // Drafts pass null for both values. Only the submit dialog supplies real choices.
            currentCreateFeedItem.addValue("postAs", postAs);
            currentCreateFeedItem.addValue("pricing", pricing);
            // Coordinates are written only when known. An item that already holds earlier values
            // keeps them when no location has been chosen in this session.
            if (this.selectedLatLng != null) {
                currentCreateFeedItem.addValue("point_lat", "" + this.selectedLatLng.latitude);
                currentCreateFeedItem.addValue("point_long", "" + this.selectedLatLng.longitude);
            }

            // Keeps both forms of the time: the text as shown to the user in "date_news_local",
            // which populatePreviousData reads back, and a GMT conversion of it in "date_news".
            currentCreateFeedItem.addValue("date_news", DateTimeUtil.getGMTTimeStringFromCurrent(this.time.getText().toString()));
            currentCreateFeedItem.addValue("date_news_local", this.time.getText().toString());

            currentCreateFeedItem.addValue("feedId", currentCreateFeedItem.getItemId());
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.attempt, "save-feed");
            RDNewsFeedModel.getModel().createNewsFeed(currentCreateFeedItem, submit);
            ret = true;
        } else {
            CommonUtils.showValidationDialogue(CreateFeedActivity.this, getResources().getString(R.string.create_feed_required_heading));
        }

        return ret;
    }

    /**
     * Final publish dialog. It shows the terms-and-privacy text as HTML with clickable links, and
     * requires the terms box to be ticked before it saves with submit=true.
     */
    public void showSaveAlertDialog() {

        final View dialogView = View.inflate(this, R.layout.feed_submit_dialog, null);
        TextView tncPrivacyMsg = (TextView)dialogView.findViewById(R.id.feed_submit_tnc_privacy_message);
        String str = getResources().getString(R.string.tnc_privacy);
        Logger.debug(TAG, "showSaveAlertDialog tnc =  " + str);
        tncPrivacyMsg.setText(Html.fromHtml(str));
        tncPrivacyMsg.setMovementMethod(LinkMovementMethod.getInstance());
        final AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.CustomThemeDate)).create();
        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // On confirm, the post-as and pricing values are read from the tag attributes of the
        // checked radio buttons. The story is saved with validation and submission, then the
        // dashboard opens. Any exception while reading the selections or saving is caught and
        // reported with a generic error dialog.
        dialogView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Logger.info(TAG, "confirm clicked");
                    CheckBox chkTncPrivacy = (CheckBox)dialogView.findViewById(R.id.feed_submit_tnc_privacy);
                    if (!chkTncPrivacy.isChecked()) {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.error, "tnc-missing");
                        CommonUtils.showValidationDialogue(CreateFeedActivity.this, CreateFeedActivity.this.getResources().getString(R.string.feed_submit_tnc_missing));
                    } else {
                        RadioGroup rg = (RadioGroup)dialogView.findViewById(R.id.radioPostAs);
                        int selected = rg.getCheckedRadioButtonId();
                        RadioButton rbtn = (RadioButton)dialogView.findViewById(selected);
                        String postAs = rbtn.getTag().toString();

                        RadioGroup rg1 = (RadioGroup)dialogView.findViewById(R.id.radioPricing);
                        int selected1 = rg1.getCheckedRadioButtonId();
                        RadioButton rbtn1 = (RadioButton)dialogView.findViewById(selected1);
                        String pricing = rbtn1.getTag().toString();

                        Logger.debug(TAG, "SUBMIT  = " + selected + " : " + selected1 + " -- " + postAs + " : " + pricing);
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.clicked, "dialog-submit-feed");
                        // The return value is not checked here. submitNewsFeed has already
                        // confirmed the heading is non-empty, so the validation inside will pass.
                        saveNewsFeedData(true, postAs, pricing, true, false);
                        RDAppNavigation.openDashboard(CreateFeedActivity.this);
                        alertDialog.dismiss();
                    }

                } catch (Exception e) {
                    CommonUtils.showValidationDialogue(CreateFeedActivity.this, "Error submitting story");
                }
            }
        });
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Opens PickPlaceActivity for request code 1000 with "hasSlider" false, plus the current
     * coordinates and address as text extras when known, so the picker can start from the last
     * choice.
     */
    public void startPlacePickActivity() {

        try {
            Intent intent = new Intent(this, PickPlaceActivity.class);
            intent.putExtra("hasSlider", false);
            if (this.selectedLatLng != null) {
                intent.putExtra("point_lat", "" + this.selectedLatLng.latitude);
                intent.putExtra("point_long", "" + this.selectedLatLng.longitude);
            }
            if (address != null) {
                intent.putExtra("address", address);
            }
            this.startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes results by request code. File and camera selections go to RDFileSelector, which later
     * raises the completion events handled in onNotify. Code 1000 carries the place-picker result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        Logger.debug(TAG, "onActivityResult ::::: ========================>" + requestCode);
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        switch (requestCode) {
            // With no break, ACTIVITY_SELECT_IMAGE falls through to PICTURE_RESULT, and both results
            // go to RDFileSelector.
            case RDFileSelector.ACTIVITY_SELECT_IMAGE: {
            }

            case RDFileSelector.PICTURE_RESULT: {
                Logger.info(TAG, "activity result received *************** passing it on");
                RDFileSelector.onActivityResult(this, requestCode, resultCode, returnedIntent);
                break;
            }
            // Only an OK result is read. Any other result just recomputes the score, so cancelling
            // the picker keeps the existing location text.
            case 1000: {
                if (resultCode == Activity.RESULT_OK) {
                    // Results flagged with a slider are ignored. Only results with "hasSlider"
                    // false update the form.
                    boolean isSliderSet = returnedIntent.getBooleanExtra("hasSlider", false);
                    if (!isSliderSet) {

                        String point_lat = returnedIntent.getStringExtra("point_lat");
                        String point_long = returnedIntent.getStringExtra("point_long");
                        String address = returnedIntent.getStringExtra("address");
                        Logger.info(TAG, "point lat ************" + point_lat);

                        // Both coordinate strings must be non-empty before a LatLng is built. A
                        // result missing either keeps the previous selectedLatLng.
                        if (point_lat != null && !point_lat.equals("") && point_long != null && !point_long.equals("")) {
                            this.selectedLatLng = new LatLng(new Double(point_lat), new Double(point_long));
                        }

                        // An empty returned address keeps the previous this.address, so the field
                        // below shows the last good address, or nothing if none was ever picked.
                        if (address != null && !"".equals(address)) {
                            this.address = address;
                        }

                        Logger.info(TAG, "address got from activity is *************" + this.address);
                        location.setText(this.address);
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.fetched, "my-location" + "-" + RDUserModel.getModel().getUserLocality());
                        updateCompletenessScore(COMPLETENESS_SCORE.LOCATION, true);
                        fetchingLocationErrorWrapper.setVisibility(View.GONE);
                    }
                } else {
                    updateCompletenessScore(COMPLETENESS_SCORE.LOCATION, false);
                }
            }
        }
    }

    /**
     * Builds the form fields sent with a media upload: the story's "feedId", a "fileType" label
     * chosen from the upload type, and "tempImageKey" when the item id starts with "temp_". For
     * example, an id "temp_42" is sent as both feedId and tempImageKey.
     */
    private HashMap<String, String> createUploadParams(UPLOAD_TYPE uploadType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("feedId", currentCreateFeedItem.getItemId());
        if (currentCreateFeedItem.getItemId() != null && currentCreateFeedItem.getItemId().indexOf("temp_") == 0) {
            params.put("tempImageKey", currentCreateFeedItem.getItemId());
        }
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
            default:
                break;
        }
        return params;
    }

    /**
     * Upload callbacks tied to one preview thumbnail. Each callback may arrive off the UI thread,
     * so every view change is posted through runOnUiThread. The listener keeps the donut ring, the
     * whole thumbnail view for removal on failure, and a lowercase type used in analytics labels.
     */
    class FileUploadProgressListener implements RDProgressListener {

        DonutProgress progress;
        View parentView;
        String type;

        public FileUploadProgressListener(TempViewWrapper wrapper) {
            this.progress = wrapper.progress;
            this.parentView = wrapper.view;
            // For example, the wrapper type "CAMERA_IMAGE" becomes "camera_image", so a success is
            // tracked as "camera_image-<locality>".
            this.type = wrapper.type.toLowerCase();
        }

        /**
         * Resets the ring to 0 and shows it as the upload starts.
         */
        @Override
        public void onPreExecute() {
            if (progress != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(0);
                    }
                });
            }

        }

        /**
         * Fills the ring, hides it, and clears showProgress, so onPostResume will not show the
         * progress dialog for a finished upload.
         */
        @Override
        public void onPostExecute(String item) {
            Logger.error(TAG, "updating onPostExecuteonPostExecuteonPostExecuteonPostExecuteonPostExecute***:======>>>>> " + item);
            if (progress != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.setProgress(100);
                        progress.setVisibility(View.GONE);
                        showProgress = false;
                    }
                });
            }

        }

        /**
         * Only the first value is used, as the percentage for the ring.
         */
        @Override
        public void onProgressUpdate(final Integer... values) {
            if (progress != null) {
                final int prog = values[0];
                Logger.error(TAG, "updating progress***:======>>>>> " + prog);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Logger.debug(TAG, "updating progress***:" + prog);
                        progress.setProgress(prog);
                    }
                });
            }
        }

        /**
         * Tracks success or failure. On failure it also removes the thumbnail and the gallery
         * entry at the thumbnail's child index, then tells the user the upload failed.
         */
        @Override
        public void onUploadStatus(UPLOAD_STATUS uploadStatus) {
            if (uploadStatus.equals(UPLOAD_STATUS.FINISHED)) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.success, this.type + "-" + RDUserModel.getModel().getUserLocality());
            } else if (uploadStatus.equals(UPLOAD_STATUS.FAILED)) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.fail, this.type + "-" + RDUserModel.getModel().getUserLocality());
                Logger.showCallStack();
                // The gallery entry is removed before the view, because the index is found by
                // looking the view up among the preview layout's children.
                runOnUiThread(new Runnable() {
                    public void run() {
                        int index = getViewIndex(parentView);
                        if (index > -1) {
                            galleryItems.remove(index);
                        }
                        Logger.info(TAG, ":REmoving item from index:" + index);
                        mediaPreviewLayout.removeView(parentView);
                        CommonUtils.showValidationDialogue(instance, "Upload Failed. Check network connectivity or try again later");
                    }
                });
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.upload, "upload-failed");
            }
        }

        @Override
        public void onDownloadStatus(DOWNLOAD_STATUS uploadStatus) {

        }

    }

    /**
     * Only logs. The flags that drive the progress dialog are not changed here.
     */
    @Override
    protected void onPause() {

        super.onPause();
        Logger.debug(TAG, "Inside onPause");
    }

    /**
     * Shows the progress dialog if an upload notification arrived while the activity was not
     * marked running, then marks it running.
     */
    @Override
    protected void onPostResume() {

        super.onPostResume();
        Logger.debug(TAG, "Inside onPostResume : " + showProgress + " : " + this.progressDialog);
        if (showProgress && this.progressDialog != null) {
            this.progressDialog.show();
        }
        isActivityRunning = true;
    }

    /**
     * Handles two event families. A current-location reply for the latest request id fills the
     * location field or shows the error banner. Any other event carrying a "filePath" is a
     * finished capture or selection, which gets a thumbnail, an upload and a score update. All
     * view work is posted to the UI thread because events may arrive on other threads.
     */
    @Override
    public void onNotify(final EventData data) {

        if (instance != null && data.getEventName().equals(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED)) {

            // Replies to any other request id are dropped, so an older lookup cannot overwrite the
            // result of a newer one.
            if (CommonUtils.isMyLocationRequest(data, this.locationRequestId)) {
                Logger.debug(TAG, "Current Location == " + data.getProps("point_lat") + " -- " + data.getProps("point_long"));
                final String pointLatString = (String)data.getProps("point_lat");
                // A null latitude or the string "0" counts as no fix.
                if (pointLatString != null && !"0".equals(pointLatString)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            double point_lat = CommonUtils.getDouble(pointLatString);
                            double point_long = CommonUtils.getDouble((String)data.getProps("point_long"));
                            selectedLatLng = new LatLng( point_lat, point_long );
                            location.setText((String)data.getProps("address"));
                            fetchingLocationWrapper.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Marks the self-location request as failed, hides the spinner, shows the
                    // error banner and clears the location text, so the form cannot be submitted
                    // until a location is entered.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            requestingSelfLoc = true;
                            fetchingLocationWrapper.setVisibility(View.GONE);
                            fetchingLocationErrorWrapper.setVisibility(View.VISIBLE);
                            location.setText("");
                        }
                    });

                }
            }
        } else {
            Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
            // Events without a file path are ignored. The event name then picks the upload type: a
            // recorded video gets the play-icon thumbnail, a camera image a scaled preview, and a
            // selected file either a preview or a play icon depending on whether it is an image.
            final String filePath = (String)data.getProps("filePath");
            if (filePath != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog == null) {
                            progressDialog = getProgressDialog();
                        }
                        if (CommonConstants.ALL_EVENTS.VIDEO_RECORD_FINISHED == data.getEventName()) {
                            FileUploadProgressListener progressListener = new FileUploadProgressListener(addLocalVideoInTempView(filePath));
                            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.submit, "video" + "-" + RDUserModel.getModel().getUserLocality());
                            FileUtil.uploadFile(filePath, createUploadParams(UPLOAD_TYPE.CAMERA_VIDEO), progressListener);
                            updateCompletenessScore(COMPLETENESS_SCORE.VIDEO, true);
                        } else if (CommonConstants.ALL_EVENTS.IMAGE_CAPTURED_FINISHED == data.getEventName()) {
                            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.submit, "image" + "-" + RDUserModel.getModel().getUserLocality());
                            FileUploadProgressListener progressListener = new FileUploadProgressListener(addLocalImageInTempView(filePath, UPLOAD_TYPE.CAMERA_IMAGE));
                            FileUtil.uploadFile(filePath, createUploadParams(UPLOAD_TYPE.CAMERA_IMAGE), progressListener);
                            updateCompletenessScore(COMPLETENESS_SCORE.IMAGE, true);
                        } else if (CommonConstants.ALL_EVENTS.FILE_SELECTION_FINISHED == data.getEventName()) {
                            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.submit, "upload" + "-" + RDUserModel.getModel().getUserLocality());
                            TempViewWrapper wrapper = addLocalImageInTempView(filePath, UPLOAD_TYPE.FILE);
                            Logger.info(TAG, "Wrapper ohject we got " + wrapper);
                            FileUploadProgressListener progressListener = new FileUploadProgressListener(wrapper);
                            FileUtil.uploadFile(filePath, createUploadParams(UPLOAD_TYPE.FILE), progressListener);
                            updateCompletenessScore(COMPLETENESS_SCORE.IMAGE, true);
                        }
                        // When the activity is not marked running or has no progress dialog,
                        // showProgress is set so that onPostResume shows the dialog.
                        if (isActivityRunning && progressDialog != null) {
                            showProgress = false;
                        } else {
                            showProgress = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * Whenever data changes such as location, heading, desc the score will be updated
     * This method recalculates the score and updates the progress bar
     *
     * @param scoreType Element whose data changed
     * @param isAdded   TRUE=If data is added, FALSE= if data is removed
     */
    private void updateCompletenessScore(COMPLETENESS_SCORE scoreType, boolean isAdded) {

        // The score is rebuilt from the current field contents on every call rather than adjusted
        // by the change. For example, a 30-character heading (10), a 200-character description
        // (200 x 0.05 = 10), location and time set (20), two gallery items (18) and three picked
        // tags (6) give 64.
        String heading = this.heading.getText().toString();
        String description = this.description.getText().toString();
        String location = this.location.getText().toString();
        String time = this.time.getText().toString();
        int size = 0;
        // At most five gallery items count, so media adds no more than 5 x 9 = 45.
        if (this.galleryItems != null) {
            size = this.galleryItems.size() > 5 ? 5 : this.galleryItems.size();
        }
        int totalScoreCount = size * COMPLETENESS_SCORE_IMAGE;

        // The heading earns points only at 20 to 59 characters, the same range in which its
        // counter turns green.
        if (heading != null && heading.length() >= MIN_HEADER_CHAR && heading.length() < MAX_HEADER_CHAR) {
            totalScoreCount += COMPLETENESS_SCORE_HEADING;
        }
        // The compound assignment converts the sum back to int, dropping the fraction. For
        // example, 7 characters add 0.35, which truncates away when the running total is otherwise
        // whole.
        totalScoreCount += (description.length() * COMPLETENESS_SCORE_DESC);
        if (CommonUtils.isValidString(location)) {
            totalScoreCount += COMPLETENESS_SCORE_LOCATION;
        }
        if (CommonUtils.isValidString(time)) {
            totalScoreCount += COMPLETENESS_SCORE_TIME;
        }
        // Picked tags are counted as suggestions removed from the adapter, capped at 5, so at most
        // 10 points. Tags typed by hand do not change the adapter and add nothing.
        int addedTags = (this.tagsCount - this.adapter.getCount());
        if (addedTags > 5) {
            addedTags = 5;
        }
        totalScoreCount += (addedTags * COMPLETENESS_SCORE_TAG);
        Logger.debug(TAG, "totalScoreCount == Tag = " + totalScoreCount);
        Logger.debug(TAG, "totalScoreCount == " + totalScoreCount);

        // The bar spans the screen width, so the green part is the score as a percentage of it.
        // For example, 64 on a 1080 px screen gives 1080 x 64 / 100 = 691 px green and 389 px
        // gray.
        int screenWidth = RDAppManager.getInstance().getScreenWidth();
        int greenwidth = (screenWidth * totalScoreCount) / 100;

        Logger.debug(TAG, "updateCompletenessScore : " + screenWidth + " : " + greenwidth + " : " + CommonUtils.convertDpToPixel(greenwidth) + " : " + CommonUtils.convertPixelsToDp(greenwidth));
        ViewGroup.LayoutParams params = this.completenessGreen.getLayoutParams();
        // The green width is clamped to the range 0 to screenWidth, so the gray remainder is never
        // negative.
        if (greenwidth > screenWidth) {
            greenwidth = screenWidth;
        }
        if (greenwidth < 0) {
            greenwidth = 0;
        }
        params.width = greenwidth;
        this.completenessGreen.setLayoutParams(params);

        ViewGroup.LayoutParams paramsGray = this.completenessGray.getLayoutParams();
        paramsGray.width = screenWidth - greenwidth;
        this.completenessGray.setLayoutParams(paramsGray);

    }

    /**
     * Names the form element whose change triggers a score update.
     */
    private enum COMPLETENESS_SCORE {
        HEADING, DESC, LOCATION, TIME, IMAGE, VIDEO, AUDIO, TAG
    }

    /**
     * Selects how RDTextWatcher reacts: HEADING drives the counter and the score, and TAG turns
     * typed text into chips.
     */
    private enum TYPE {
        HEADING, DESC, TAG
    }

    /**
     * Wraps an image in the thumbnail-with-progress layout. The image is detached from any
     * previous parent first, because a View can have only one parent. The donut ring has its text
     * size set to 0, a white 7 dp unfinished stroke and the app colour for the 6 dp finished
     * stroke. The returned FrameLayout is tagged with the current time in milliseconds, and
     * getViewIndex uses that tag to find it again.
     */
    public View getThumbView(ImageView fi) {
        FrameLayout ft = new FrameLayout(this);
        View root = getLayoutInflater().inflate(R.layout.progressbar_with_thumb, null);
        LinearLayout imgLayout = (LinearLayout)root.findViewById(R.id.new_progressbar_img_view_wrapper);
        imgLayout.removeAllViews();
        if (fi.getParent() != null) {
            ((ViewGroup)fi.getParent()).removeView(fi);
        }
        imgLayout.addView(fi, 0);
        DonutProgress p = (DonutProgress)root.findViewById(R.id.new_progressbar);
        p.setTextSize(0);

        p.setUnfinishedStrokeWidth(CommonUtils.convertDpToPixel(7));
        p.setUnfinishedStrokeColor(getResources().getColor(R.color.white));
        p.setFinishedStrokeColor(getResources().getColor(R.color.app_main_color));
        p.setFinishedStrokeWidth(CommonUtils.convertDpToPixel(6));
        p.setTextColor(Color.RED);

        ft.addView(root);
        ft.setTag("" + System.currentTimeMillis());
        return ft;
    }

    /**
     * Creates and inserts the preview for a captured image or a selected file, records a gallery
     * entry at index 0, and returns the wrapper the upload listener needs. A selected file that
     * FileUtil does not recognise as an image is shown with the play icon instead.
     */
    private TempViewWrapper addLocalImageInTempView(final String imgPath, UPLOAD_TYPE type) {

        TempViewWrapper ret = null;
        Logger.debug(TAG, "addLocalImageInTempView  :" + imgPath + " : " + type);
        if (type == UPLOAD_TYPE.FILE && !FileUtil.isImage(imgPath)) {
            Logger.info(TAG, "Upload type file is received********************************************");
            ret = addLocalVideoInTempView(imgPath);
        } else {
            if (type == UPLOAD_TYPE.CAMERA_IMAGE || (type == UPLOAD_TYPE.FILE && FileUtil.isImage(imgPath))) {

                View ll = getLayoutInflater().inflate(R.layout.image_item_upload_thumb, null);
                LinearLayout llImg = (LinearLayout)ll.findViewById(R.id.imgDisplayLayout);
                final ImageView img = new ImageView(this);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half width and height, a quarter of the pixels, before scaling down
                // to the 300 px preview.
                options.inSampleSize = 2;
                Bitmap bmp = BitmapFactory.decodeFile(imgPath, options);
                // The preview keeps the decoded aspect ratio at a width of 300. For example, a
                // 2000 x 1500 decode gives 1500 / 2000 = 0.75 and a 300 x 225 preview.
                Double imageWidth = 300.0;
                Float aspect = (new Float(bmp.getHeight()) / new Float(bmp.getWidth()));
                Double imageHeight = imageWidth * aspect;
                Logger.debug(TAG, "WIdth = " + imageWidth.intValue() + " : " + imageHeight.intValue() + " : " + bmp.getHeight() + " : " + bmp.getWidth() + ": " + aspect);
                img.setImageBitmap(Bitmap.createScaledBitmap(bmp, imageWidth.intValue(), imageHeight.intValue(), true));

                setDimen(img);
                View v = getThumbView(img);

                // Inserted at position 0 to match galleryItems.add(0, ...) below, so the newest
                // media comes first in both.
                mediaPreviewLayout.addView(v, 0);
                DonutProgress p = (DonutProgress)v.findViewById(R.id.new_progressbar);
                TempViewWrapper tempViewWrapper = ret = new TempViewWrapper(p, v, type.name());
                tempViewWrapper.tag = (String)v.getTag();
                // Tapping the preview opens GalleryActivity on the session list, at the
                // thumbnail's current child position.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryActivity.setItems(galleryItems);
                        int index = getViewIndex(tempViewWrapper);
                        Intent i = new Intent(CreateFeedActivity.this, GalleryActivity.class);
                        i.putExtra("position", index);
                        startActivity(i);
                    }

                });

            }
            // Type 0 marks an image entry. addImageInView reads this code for items saved with the
            // story.
            GalleryItem item = new GalleryItem(imgPath, 0);
            galleryItems.add(0, item);
            mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
        }
        return ret;
    }

    /**
     * Returns the child index of the preview whose tag equals the wrapper's time tag. It returns 0
     * when no child matches.
     */
    public int getViewIndex(TempViewWrapper wrapper) {
        LinearLayout imgLayout = mediaPreviewLayout;
        int childs = imgLayout.getChildCount();
        for (int i = 0; i < childs; i++) {
            View fl = imgLayout.getChildAt(i);

            if (fl.getTag().equals(wrapper.tag)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup as the wrapper version, but it compares the tag of the given view itself. It
     * returns 0 when no child matches.
     */
    public int getViewIndex(View v) {
        LinearLayout imgLayout = mediaPreviewLayout;
        int childs = imgLayout.getChildCount();
        for (int i = 0; i < childs; i++) {
            View fl = imgLayout.getChildAt(i);

            if (fl.getTag().equals(v.getTag())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Adds a play-icon preview for a video, an audio recording or a non-image file, inserts it
     * first in the preview strip and records a type 2 gallery entry at index 0. The wrapper is
     * labelled CAMERA_VIDEO whatever the actual media is.
     */
    private TempViewWrapper addLocalVideoInTempView(final String vdoPath) {
        Logger.debug(TAG, "addLocalVideoInTempView  :" + vdoPath);
        ImageView fi = new ImageView(this);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.play_video);

        fi.setImageBitmap(bmp);

        setDimen(fi);
        View v = getThumbView(fi);
        mediaPreviewLayout.addView(v, 0);
        DonutProgress p = (DonutProgress)v.findViewById(R.id.new_progressbar);
        TempViewWrapper tempViewWrapper = new TempViewWrapper(p, v, UPLOAD_TYPE.CAMERA_VIDEO.name());
        tempViewWrapper.tag = (String)v.getTag();
        fi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "image clicked for play");
                Logger.info(TAG, "gallery items are************" + galleryItems);
                GalleryActivity.setItems(galleryItems);
                Intent i = new Intent(CreateFeedActivity.this, GalleryActivity.class);
                int index = getViewIndex(tempViewWrapper);
                i.putExtra("position", index);
                startActivity(i);
            }
        });
        GalleryItem item = new GalleryItem(vdoPath, 2);
        galleryItems.add(0, item);
        mediaPreviewLayoutWrapper.setVisibility(View.VISIBLE);
        Logger.info(TAG, "returnign wrapper:" + tempViewWrapper);
        return tempViewWrapper;
    }

    /**
     * Gives a preview image the fixed size from the scroll-image dimension resources, as both its
     * layout size and its maximum size, plus 10 px padding on every side.
     */
    public void setDimen(ImageView v) {
        int width = CommonUtils.convertDpToPixel(getResources().getDimension(R.dimen.horizontal_scroll_image_width));
        int height = CommonUtils.convertDpToPixel(getResources().getDimension(R.dimen.horizontal_scroll_image_height));
        Logger.debug(TAG, "ImageView height = " + height + " : width = " + width);
        v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        v.setMaxWidth(width);
        v.setMaxHeight(height);

        v.setPadding(10, 10, 10, 10);
    }

    public void addThumbnail(GalleryItem galleryItem) {
        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail("file:///" + galleryItem.getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        Bitmap bmThumbnailMicro = ThumbnailUtils.createVideoThumbnail("file:///" + galleryItem.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND);
        galleryItem.setMicroThumb(bmThumbnailMicro);
        galleryItem.setThumb(bmThumbnail);

    }

    /**
     * Appends a preview for a media item saved with the story. Type 0 loads its path directly.
     * Types 1 and 2 load the thumbnail path, or show the play icon when there is none. Tapping it
     * opens GalleryActivity on the saved list at this item's index.
     */
    private void addImageInView(final ArrayList<GalleryItem> items, final int index, LinearLayout imgLayout) {

        ImageView fi = new ImageView(this);
        GalleryItem currentItem = items.get(index);
        Logger.debug(TAG, "addImageInView : " + currentItem.getPath() + " : " + currentItem.getThumbPath() + " : " + currentItem.getType());

        String newsImageURL = null;
        switch (currentItem.getType()) {
            case 0:
                Logger.debug(TAG, "Image Type:");
                newsImageURL = currentItem.getPath();
                break;

            case 1:
            case 2:
                newsImageURL = currentItem.getThumbPath();
                if (newsImageURL == null) {
                    fi.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.play_video));
                    setDimen(fi);
                }
                break;

            default:
                break;
        }
        Logger.debug(TAG, "Setting image bitmap: imageURL = " + newsImageURL);
        if (newsImageURL != null) {
            setDimen(fi);
            CommonUtils.setImageInView(this, fi, newsImageURL);
        }

        Logger.debug(TAG, "addImageInView : Adding item to layout.");
        // Added without an index, so saved items keep their saved order after any session previews
        // already inserted at the front.
        imgLayout.addView(fi);
        final ArrayList<GalleryItem> finalItems = items;
        final int finalIndex = index;
        fi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "image clicked for play");
                GalleryActivity.setItems(finalItems);
                Intent i = new Intent(CreateFeedActivity.this, GalleryActivity.class);
                i.putExtra("position", finalIndex);
                startActivity(i);
            }
        });

    }

    /**
     * One watcher class serves both the heading and the tag field, switched by its TYPE. In tag
     * mode the counter view passed to setView is never touched.
     */
    private class RDTextWatcher implements TextWatcher {

        private TextView tv;

        private TYPE type;

        public void setView(TextView tv) {
            this.tv = tv;
        }

        public void setType(TYPE type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Reacts to each text change. The heading counter shows the length against 60, for example
         * "35/60". The colour is gray below 20 characters, green at 20 to 59 and red at 60 or
         * more, and each change recomputes the bar.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.debug(TAG, "Inside onTextChanged : " + count + " : " + s + " : " + start + " : " + before);
            if (this.type == TYPE.HEADING) {
                tv.setText(s.length() + "/" + CreateFeedActivity.MAX_HEADER_CHAR);
                if (s.length() < CreateFeedActivity.MIN_HEADER_CHAR) {
                    tv.setTextColor(android.graphics.Color.GRAY);
                    updateCompletenessScore(COMPLETENESS_SCORE.HEADING, false);
                } else if (s.length() < CreateFeedActivity.MAX_HEADER_CHAR) {
                    tv.setTextColor(android.graphics.Color.GREEN);
                    updateCompletenessScore(COMPLETENESS_SCORE.HEADING, true);
                } else {
                    tv.setTextColor(android.graphics.Color.RED);
                    updateCompletenessScore(COMPLETENESS_SCORE.HEADING, false);
                }
            } else if (this.type == TYPE.TAG) {
                // A tag ends when the raw text differs from its trimmed form, usually after the
                // user types a space. For example, "#flood " trims to "#flood", six characters
                // against seven, so "#flood" becomes a chip.
                String str = s.toString();
                str = str.trim();
                Logger.debug(TAG, "string = " + str + ": " + str.trim() + " : " + str.length() + " : " + s.length());
                if (str.length() != s.length()) {
                    if (str.length() > 1) {//Avoid displaying #
                        tagDisplay.add(new Tag(1, str));
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), Feature.createFeed, Action.added, "tag" + "-" + str + "-" + RDUserModel.getModel().getUserLocality());
                        tagDisplay.drawTags();
                        // Resetting the field fires this watcher twice more, first with "" and
                        // then with "#". Neither has surrounding whitespace, so neither adds a
                        // tag.
                        multiAutoComplete.setText("");
                        multiAutoComplete.append("#");
                    }
                }

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Confirms a manual save. The positive button opens the dashboard, and the negative button
     * only closes the dialog.
     */
    public void showFeedSavedMessage(final Activity thisAct, String message, String buttonPositive, String buttonNegative) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(thisAct, R.style.dialogBox));
        builder1.setMessage(message);
        builder1.setPositiveButton(buttonPositive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Logger.debug(TAG, "On Positive dialogue");
                        RDAppNavigation.openDashboard(thisAct);
                    }

                }).setNegativeButton(buttonNegative, null).show();
    }

    /**
     * Builds a cancelable progress dialog with an upload message and a maximum of 100. The caller
     * decides when to show it.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Uploading. Please wait...");

        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(-2);
        pDialog.setCancelable(true);

        return pDialog;
    }

}
