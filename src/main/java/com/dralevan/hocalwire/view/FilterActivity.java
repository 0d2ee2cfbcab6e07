/*
 * Runs the news filter screen, where the user picks categories, a location with a radius, or the
 * bookmarked-news view, and then applies those choices to the shared models. onCreate wires the
 * views and loads the saved address, radius and lat/long from RDNewsModel. It builds category rows
 * from RDCategoriesModel's items, sorted by sorting_order, and registers the activity as an
 * observer. Choices stay in catList, currAddress, currentLatLong and radius until the reload
 * button writes them to RDCategoriesModel and requests news. Model events keep catItems and the
 * visible and collapsible row containers in step. Location picks arrive through onNotify or
 * through onActivityResult from PickPlaceActivity.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.maps.PlacesAutoCompleteAdapter;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

public class FilterActivity extends BaseActivity implements View.OnClickListener, Observer, CompoundButton.OnCheckedChangeListener, ToolTipView.OnToolTipViewClickedListener {

	TextView txtcategorymore, txtfeedmore;
	LinearLayout layoutitemshideshow, layoutfeeditemshideshow;
	LinearLayout layoutitems, layoutfeeditems;
	ImageView img;
	private final String TAG = "FilterActivity";
	
	ArrayList<RDItem> catItems = new ArrayList<RDItem>();
	/**
	 * Number of category rows shown before the rest go into the collapsible list. The index
	 * arithmetic in onNotify and balanceViews depends on this value.
	 */
	private int		openCatCount	= 5;
	/**
	 * Category IDs toggled on this screen. onCreate replaces it with the list returned by the
	 * model's getSelectedCats, and it is written back only when reload is pressed.
	 */
	private ArrayList<String> catList = new ArrayList<String>();

	ImageView             currentLocation;
	AutoCompleteTextView  currentLocationSelect;
	LinearLayout          currentLocationWrapper;
	 
	/**
	 * currAddress, currentLatLong and radius hold the pending location filter. They reach
	 * RDCategoriesModel only in the reload_news click.
	 */
	private String 		  currAddress;
	private LatLng 		  currentLatLong;
	private int 		  radius;
	/**
	 * Set from the "forResult" intent extra; when true, finishActivity reports RESULT_OK before
	 * closing.
	 */
	private boolean		  activityForResult =    false;
	private SeekBar 	  distanceSlider    =    null;
	private TextView      rangeSliderValue  =    null;
	private RelativeLayout parentLayout;
	/**
	 * Guards the USER_UPDATED branch of onNotify so the bookmark label is touched only between the
	 * end of onCreate and onDestroy.
	 */
	private boolean 	  isActivityCreated =    false;
	private TextView	  reloadNews;
	private LinearLayout  bookmarkedWrapper;
	private TextView      bookmarkedLabel;
	private ToolTip 	  toolTipNewNews;
	private ToolTip 	  toolTipDoneBtn;
	private ToolTip 	  toolTipSelectLoc;
	private ToolTipView   toolTipNewNewsView;
	private ToolTipView   toolTipSelectLocView;
	private ToolTipView   toolTipDoneBtnView;
	
	private ToolTipRelativeLayout toolTipRelativeLayout;
	FilterActivity activity;
	private LinearLayout bookmarkedNewsWrapper;
	private LinearLayout filterLocation;
	private ImageView iconBookmarkedNews;
	
	public FilterActivity() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		// Read before the views are built, so finishActivity knows whether to set a result.
		activityForResult = getIntent().getBooleanExtra("forResult", false);
		setContentView(R.layout.activity_filter);
		img = (ImageView) findViewById(R.id.imageViewBack);
		parentLayout = (RelativeLayout) findViewById(R.id.parent_filter);
		ScrollView s = (ScrollView) findViewById(R.id.scrollView_filter_main1);
		txtcategorymore = (TextView) findViewById(R.id.txt_caetorynmore);
		
		layoutitems = (LinearLayout) findViewById(R.id.layout_categoryitems);
		layoutitemshideshow = (LinearLayout) findViewById(R.id.layout_categoryitemshideshow);
		currentLocation =  (ImageView) findViewById(R.id.txt_location_img);
		currentLocationSelect =  (AutoCompleteTextView) findViewById(R.id.txt_location);
		bookmarkedNewsWrapper = (LinearLayout) findViewById(R.id.bookmarked_news_wrapper);
		iconBookmarkedNews = (ImageView) findViewById(R.id.bookmarked_news_icon);
		
		// setupAutoComplete looks up distanceSlider and rangeSliderValue, so it must run before
		// anything that uses them.
		setupAutoComplete();
		distanceSlider.setProgress(radius);
		currentLocationWrapper = (LinearLayout) findViewById(R.id.txt_location_wrapper);
		// Loads the last saved location state; setupLocationItems later shows it through
		// setCurrentLocation.
		currAddress = RDNewsModel.getModel().getCurrentAddress();
		radius = RDNewsModel.getModel().getCurrentRadius();
		currentLatLong = RDNewsModel.getModel().getCurrentLatLong();
		Logger.info(TAG, "user locality is:"+RDUserModel.getModel().getUserLocality());
		filterLocation = (LinearLayout) findViewById(R.id.filter_location); 
		setupScreen();
		// Rows are built from the sorted catItems, so refreshCatItems must come before addviews.
		refreshCatItems();
		addviews();
		img.setOnClickListener(this);
		reloadNews = (TextView) findViewById(R.id.reload_news);
		bookmarkedWrapper = (LinearLayout) findViewById(R.id.bookmarked_news_wrapper);
		bookmarkedLabel = (TextView) findViewById(R.id.bookmarked_news);
		setupBookmarkedView();
		
		// When the bookmark filter is already active, the button reads apply and the bookmark row
		// is highlighted; false means the model flag is not rewritten here.
		if(RDNewsModel.getModel().getShowBookMarkedNews()) {
			Logger.info(TAG, "News has book marked filter selected*****************************************" );
			reloadNews.setText(getResources().getString(R.string.text_apply));
			showBookmarkSelected(false);
		}else {
			reloadNews.setText(getResources().getString(R.string.text_refresh));
			hideBookMarkSelected(false);
		}
		Logger.info(TAG, "setting text " + reloadNews.getText());
		bookmarkedLabel.setOnClickListener(this);
		txtcategorymore.setOnClickListener(this);
		reloadNews.setOnClickListener(this);
		parentLayout.setOnClickListener(this);
		s.setOnClickListener(this);
		
		// The selection is copied in after the rows exist; getViewItem reads the highlight state
		// straight from the model.
		catList = RDCategoriesModel.getModel().getSelectedCats();
		// From here on, model and connection events reach this instance through onNotify, which
		// may update views.
		addModelListeners();
		setupLocationItems();
		toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(R.id.tooltipRelativeLayout);
		// Only builds the done-button and new-news tooltip configurations; nothing here attaches
		// them to toolTipRelativeLayout.
		createAndSetupToolTip();
		// Set last so USER_UPDATED events arriving during setup do not refresh the bookmark label
		// early.
		isActivityCreated = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so USER_UPDATED events after destruction no longer touch the views.
		isActivityCreated = false;
	}
	
	/**
	 * Highlights the bookmark row with a light grey background, grey text and the dark icon. When
	 * updateDB is true, it also turns on the model flag that switches the news list to bookmarks.
	 */
	private void showBookmarkSelected(boolean updateDB) {
		if(updateDB) {
			RDNewsModel.getModel().setShowBookMarkedNews(true);
		}
		bookmarkedNewsWrapper.setBackgroundColor(getResources().getColor(R.color.grey_light));
		bookmarkedLabel.setTextColor(Color.GRAY);
		iconBookmarkedNews.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_bookmark));
	}
	
	private void hideBookMarkSelected(boolean updateDB) {
		if(updateDB) {
			RDNewsModel.getModel().setShowBookMarkedNews(true);
		}
	
		RDNewsModel.getModel().setShowBookMarkedNews(false);

		bookmarkedNewsWrapper.setBackgroundColor(getResources().getColor(R.color.transparent));
		bookmarkedLabel.setTextColor(Color.WHITE);
		iconBookmarkedNews.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_bookmark_white));
	}
	
	/**
	 * Counts bookmarked IDs as comma-separated tokens, so "12,40,7" gives a label such as "heading
	 * (3)". An invalid or empty string gives 0.
	 */
	private void setupBookmarkedView() {
		String news = RDUserModel.getModel().getBookMarkedNews();
		int count = 0;
		if(CommonUtils.isValidString(news)) {
			String[] toks = news.split(",");
			if(toks!=null) {
				count = toks.length;
			}
		}
		bookmarkedLabel.setText(getResources().getString(R.string.view_bookmarked_news_heading) +  " ("+count+")");
	}

	private void createAndSetupToolTip() {
		toolTipDoneBtn = new ToolTip()
		.withText(getResources().getString(R.string.tooltip_done_btn))
		.withShadow()
		.withColor(getResources().getColor(R.color.tooltip_dark_screen_bg))
		.withTextColor(getResources().getColor(R.color.tooltip_dark_screen_foreground_color))
		.withAnimationType(ToolTip.AnimationType.FROM_TOP);
		
		toolTipNewNews = new ToolTip()
		.withText(getResources().getString(R.string.tooltip_new_news_cat))
		.withShadow()
		.withColor(getResources().getColor(R.color.tooltip_dark_screen_bg))
		.withTextColor(getResources().getColor(R.color.tooltip_dark_screen_foreground_color))
		.withAnimationType(ToolTip.AnimationType.FROM_TOP);
	}
	
	/**
	 * The icon and its wrapper share one listener that logs the click with the user's locality and
	 * opens the place picker. The stored location is then drawn.
	 */
	public void setupLocationItems() {
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.clicked, "location-"+RDUserModel.getModel().getUserLocality());
				  startPlacePickActivity();
		  		  }
		};
		currentLocation.setOnClickListener(mOnClickListener);
		currentLocationWrapper.setOnClickListener(mOnClickListener);
		setCurrentLocation();
	}
	
	/**
	 * Returns currAddress unless it is null, the literal "null", empty or "No Address Found", in
	 * which case it returns the choose-location prompt. The autocomplete click handler compares
	 * against this value to clear the prompt.
	 */
	private String getCurrentAddress() {
		String address = currAddress;
		if (currAddress == null || "null".equals(currAddress) || "".equals(currAddress) ||  currAddress.equals("No Address Found")) {
			address = getResources().getString(R.string.choos_locations);
		}
		return address;
	}
	
	/**
	 * Redraws the location widgets from the pending fields. disablePlaceRequest first pauses
	 * PickPlaceActivity.doPlaceRequest for 500 ms around the text update. The field is made
	 * non-focusable until it is tapped again.
	 */
	public void setCurrentLocation() {
		disablePlaceRequest();
		// Shows the pending radius, for example "Distance: 10 km ".
		rangeSliderValue.setText("Distance: " + radius+" km ");
		String address = currAddress;
		if (currAddress == null || "null".equals(currAddress) || "".equals(currAddress) ||  currAddress.equals("No Address Found")) {
			address = getResources().getString(R.string.choos_locations);
		} 
		currentLocationSelect.setText(address);
		currentLocationSelect.setFocusable(false);
		currentLocationSelect.setFocusableInTouchMode(true);
		currentLocationSelect.setSelected(false);
		// The slider is moved only when it differs, because setProgress with a new value fires
		// onProgressChanged, which rewrites radius.
		if(distanceSlider.getProgress() != radius ) {
			distanceSlider.setProgress(radius);
		}
	}
	
	/**
	 * Category events keep the rows in step, the PICK_PLACE events carry picker results, and
	 * USER_UPDATED refreshes the bookmark count. All of them are dispatched to onNotify.
	 */
	public void addModelListeners() {
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_UPDATE,
				this);
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_ADD, this);
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_REMOVE, this);
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR, this);
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
		
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.PICK_PLACE_ADDRESS_UPDATED, this);
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.PICK_PLACE_LOCATION_UPDATED, this);
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);
		RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_UPDATED, this);
	}
	
	/**
	 * Forces parentLayout to the full display width and keeps its current height. The FrameLayout
	 * params assume its parent is a FrameLayout.
	 */
	private void setupScreen() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				parentLayout.getLayoutParams().height);
		parentLayout.setLayoutParams(params);
		}
	
	/**
	 * This replaces catItems with a copy of the model's list, sorted by sorting_order, which the
	 * model events below then keep up to date. getItemIndex and getOldIndex assume this order.
	 */
	public void refreshCatItems() {
		catItems = new ArrayList<RDItem>(RDCategoriesModel.getModel().getItems());
		// Collections.sort is stable, so items whose comparison is 0 keep their model order.
		Collections.sort(catItems, new CustomComparator());
	}



	/**
	 * The first openCatCount (5) items go in the visible list and the rest go in the collapsible
	 * list. For example, 8 items split as 5 visible and 3 hidden. Both lists are cleared first, so
	 * rebuilding on MODEL_RELOAD starts afresh.
	 */
	private void addviews() {
		Logger.info(TAG, "ADD VIEWS CALLED");
		layoutitems.removeAllViews();
		layoutitemshideshow.removeAllViews();
		if (catItems.size() >= 0) {
			// Exactly 5 items gives false and hides the toggle; 6 or more splits the rows.
			boolean hasMore = catItems.size() > openCatCount ? true : false;
			if (hasMore) {
				for (int i = 0; i < openCatCount; i++) {
					layoutitems.addView(getViewItem(catItems.get(i)));
				}
				for (int i = openCatCount; i < catItems.size(); i++) {
					layoutitemshideshow.addView(getViewItem(catItems.get(i)));
				}
				findViewById(R.id.txt_caetorynmore).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.txt_caetorynmore).setVisibility(View.GONE);
				for (int i = 0; i < catItems.size(); i++) {
					layoutitems.addView(getViewItem(catItems.get(i)));
				}

			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.getId();
	}

	/**
	 * An empty result intent is sent only when the screen was opened for a result. It goes to the
	 * parent activity when this one is embedded (getParent non-null).
	 */
	public void finishActivity() {
		Intent data = new Intent();
		if (activityForResult) {
			if (getParent() == null) {
				setResult(Activity.RESULT_OK, data);
			} else {
				getParent().setResult(Activity.RESULT_OK, data);
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		RDCategoriesModel m = RDCategoriesModel.getModel();
		switch (v.getId()) {
	
			case R.id.imageViewBack: {
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.clicked, "back");
				finish();
			} break;
			
			// Tapping the background or the scroll container closes the screen without saving
			// anything.
			case R.id.parent_filter:
			case R.id.scrollView_filter_main1: {
				Logger.debug(TAG, "Inside onclick: ");
				finish();
			} break;
			
			// Leaves bookmark mode and copies the pending categories and location into
			// RDCategoriesModel before the location check. With no lat/long, a dialog appears and
			// the screen stays open, but the model already holds the new values. Otherwise
			// RDNewsModel is persisted, news is requested with arguments 0 and 20, and the screen
			// closes.
			case R.id.reload_news:{
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.clicked, 
						reloadNews.getText().toString()+"-"+RDNewsModel.getModel().getShowBookMarkedNews()+"-"+RDUserModel.getModel().getUserLocality());
				// updateDB is true, but the bookmark flag still ends false.
				hideBookMarkSelected(true);
				m.setSelectedCats(catList);
				m.setCurrentAddress(currAddress);
				m.setCurrentLatLong(currentLatLong);
				m.setCurrentRadius(radius);
				if(currentLatLong == null) {
					CommonUtils.showValidationDialogue(this, getResources().getString(R.string.must_choose_location));
				}else {
					RDNewsModel.getModel().saveAttributeToPersistence();
					RDCategoriesModel.getModel().requestNewsFromFilter(0,20);
					finishActivity();
				}
			}	break;
			// The toggle's own text acts as its state: it is compared case-insensitively with the
			// p_more string to decide whether to expand or collapse.
			case R.id.txt_caetorynmore: {
				if (txtcategorymore.getText().toString()
						.equalsIgnoreCase(getString(R.string.p_more))) {
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.clicked, "viewmore");
					layoutitemshideshow.setVisibility(View.VISIBLE);
					txtcategorymore.setText(getString(R.string.m_less));
				} else {
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.clicked, "viewless");
					layoutitemshideshow.setVisibility(View.GONE);
					txtcategorymore.setText(getString(R.string.p_more));
				}
			} break;
			// With no bookmarks, a dialog appears and the screen stays open. Otherwise the
			// bookmark flag is set, bookmarked news is loaded, and the screen closes.
			case R.id.bookmarked_news: {
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.clicked, 
						"bookmarked-"+RDNewsModel.getModel().getShowBookMarkedNews()+"-"+RDUserModel.getModel().getUserLocality());
				if (!CommonUtils.isValidString(RDUserModel.getModel()
						.getBookMarkedNews())) {
					CommonUtils
					.showValidationDialogue(
							this,
							"You have not bookmarked any news. Please bookmark some news first");
				}else {
					showBookmarkSelected(true);
					RDNewsModel.getModel().loadBookMarkedNews();
					finishActivity();
				}
			}
			break;
		}
	}
	

	/**
	 * Inflates one category row and tags the title with the item ID for the click handler. The row
	 * is highlighted when the model's selected list contains the item's "id" value. A click
	 * toggles the ID only in catList, not in the model.
	 */
	public View getViewItem(final RDItem item) {
		final View child = getLayoutInflater().inflate(R.layout.inflate_category_item, null);
		TextView count = (TextView) child.findViewById(R.id.textViewcount);
		TextView name = (TextView) child.findViewById(R.id.textView_title);
		name.setTag(item.getItemId());
		LinearLayout catIcon = (LinearLayout) child.findViewById(R.id.imageView1);
		String catColor = item.getValueString("catColor");
		if(CommonUtils.isValidString(catColor)) {
			try {
				// Color.parseColor throws on strings it cannot parse; the catch leaves the icon
				// with its layout background.
				catIcon.setBackgroundColor(Color.parseColor(catColor));
			}catch(Exception e) {}
		}

		// Set cat item background to selected color if it is selected
		RDCategoriesModel m = RDCategoriesModel.getModel();
		if (m.getSelectedCats().contains(item.getValueString("id"))) {
			RelativeLayout row_parent = (RelativeLayout) child.findViewById(R.id.row_parent);
			row_parent.setBackgroundColor(getResources().getColor(R.color.selected_category));
		}

		
		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
							
				TextView vv = (TextView) child.findViewById(R.id.textView_title);
				RelativeLayout row_parent = (RelativeLayout) child.findViewById(R.id.row_parent);
								
				// The ID comes from the tag set on the title view. The item is looked up in the
				// model again so the analytics label uses its current name.
				String id =(String) vv.getTag();
				Logger.info(TAG, "selected Cat id is" +id);
				// Check if item is already selected or not .. if item is not selected then
				// highlight . If item is selected the deselect the item.
				String name = "";
				RDItem item = RDCategoriesModel.getModel().getItem(id);
				// Any tap, select or deselect, marks changes as pending by switching the button to
				// apply.
				reloadNews.setText(getResources().getString(R.string.text_apply));
				if(item!=null && CommonUtils.isValidString(item.getValueString("name"))){
					name = item.getValueString("name");
				}
				
				// A second tap on the same row undoes the first, because membership in catList
				// decides the branch.
				if (catList.contains(id)) {
					Logger.info(TAG, "item already selected--- deselect it");
					row_parent.setBackgroundColor(getResources().getColor(R.color.transparent));
					catList.remove(id);
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.deselected, "category-"+name+"-"+RDUserModel.getModel().getUserLocality());
					
				} else {
					Logger.info(TAG, "item not selected--- select it");
					row_parent.setBackgroundColor(getResources().getColor(R.color.selected_category));
					AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.selected, "category-"+name+"-"+RDUserModel.getModel().getUserLocality());
					catList.add(id);
					v.invalidate();
				}

				Logger.info(TAG, "cat list is ****************" + String.valueOf(catList));
				
			}
		};
	
		count.setText(item.getValueString("count"));
		name.setText(item.getValueString("name"));
	    child.setOnClickListener(mOnClickListener); 
		setFont(child);
		return child;
	}
	
	/**
	 * The "filter" string passed to the adapter matches the only activity value that onNotify
	 * accepts for PICK_PLACE_ADDRESS_UPDATED.
	 */
	private void setupAutoComplete() {
		PlacesAutoCompleteAdapter adp = new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_item, currentLocationSelect, "filter");
		currentLocationSelect.setAdapter(adp);
		// The field starts non-focusable, so the keyboard does not open until the click handler
		// below enables focus.
		currentLocationSelect.setFocusable(false);
		
		View.OnClickListener myEditTextFocus  = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.clicked, "autocomplete-"+RDUserModel.getModel().getUserLocality());
				currentLocationSelect.setFocusable(true);
				currentLocationSelect.setFocusableInTouchMode(true);
			
				// If the field still shows the saved address or the prompt, it is cleared so the
				// user types a fresh query; any other text is kept.
				if(currentLocationSelect.getText().toString().equals(getCurrentAddress())) {
					currentLocationSelect.setText("");
				}else {
					Logger.info(TAG, "setting button display for auto complete");
				}
			}
		};
		currentLocationSelect.setOnClickListener(myEditTextFocus);

		// These lookups must happen here, because setupRangeSlider and every later
		// setCurrentLocation call use them.
		distanceSlider = (SeekBar) findViewById(R.id.filter_rangeSlider);
		rangeSliderValue = (TextView) findViewById(R.id.filter_rangeSliderValue);
		rangeSliderValue.setVisibility(View.VISIBLE);
		setupRangeSlider();
	}
	
	/**
	 * Slider progress is the radius in km. For example, dragging to 15 shows "Distance: 15 km" and
	 * sets radius to 15. The button switches to apply only when progress differs from the current
	 * radius, and releasing the slider logs the final distance.
	 */
	private void setupRangeSlider() {
		SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Logger.info(TAG, "on stop touch of seekbar");
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.clicked, 
						"distance-"+radius+"-"+RDUserModel.getModel().getUserLocality());	
				}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Logger.info(TAG, "on start touch of seekbar");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Logger.info(TAG, "ON seek bar change trigged");
				System.out.println("****************************88");
				int val = (progress * (seekBar.getWidth() - 2 * seekBar.getThumbOffset())) / seekBar.getMax();
				Logger.info(TAG, "seek bar porgress value"+progress);
				rangeSliderValue.setText("Distance: " + progress+" km");
				if (radius != progress) {
					reloadNews.setText(getResources().getString(R.string.text_apply));
				}
				radius = progress;
			}
		};
		distanceSlider.setOnSeekBarChangeListener(l);
		Logger.info(TAG, "Current radius is:"+radius);
		// setProgress fires onProgressChanged only if the value actually changes.
		distanceSlider.setProgress(radius);
	}
	
	/**
	 * Events may arrive off the UI thread. catItems is changed immediately on the calling thread,
	 * while view changes are posted with runOnUiThread, so row positions follow the same sequence
	 * as catItems.
	 */
	@Override
	public void onNotify(EventData data) {
		if(data.getModelName().equals(RDUserModel.getModel().modelName) && data.getEventName().equals(CommonConstants.ALL_EVENTS.USER_UPDATED) && isActivityCreated) {
			runOnUiThread(new Runnable() {
				public void run() {
					setupBookmarkedView();
				}
			});
		}
		if (data.getModelName().equals(
				RDCategoriesModel.getModel().modelName)) {
			if(data.getEventName().equals(CommonConstants.ALL_EVENTS.PICK_PLACE_ADDRESS_UPDATED)) {
				// A missing activity property defaults to "pickPlace". Any event not tagged
				// "filter" returns from onNotify here, skipping the remaining checks for that
				// event.
				String activity = (String) data.getProps("activity");
				if (!CommonUtils.isValidString(activity)) {
					activity = "pickPlace";
				}
				if (!activity.equals("filter")) {
					return;
				}

				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userFilter, AnalyticsTrackerUtils.Action.selected, "autocomplete-"+RDUserModel.getModel().getUserLocality());	
				currAddress = (String) data.getProps("address");
				runOnUiThread(new Runnable() {
					public void run() {
						setCurrentLocation();
						reloadNews.setText(getResources().getString(R.string.text_apply));
						
					}
				});
			}
			if (data.getEventName().equals(
					CommonConstants.ALL_EVENTS.PICK_PLACE_LOCATION_UPDATED)) {
				// The value is stored even when null, but the view is refreshed only for a
				// non-null location.
				currentLatLong = (LatLng) data.getProps("location");
				Logger.info(TAG, "current lat long received" + currentLatLong);
				if (currentLatLong != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setCurrentLocation();
						}

					});

				}
			}
		}
		if (data.getModelName().equals(
				RDCategoriesModel.getModel().modelName)) {
			// A reload re-sorts catItems from the model and rebuilds both lists, as addviews
			// clears them first.
			if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_RELOAD)) {
				Logger.info(TAG, "VIEW are being updated");
				refreshCatItems();
				runOnUiThread(new Runnable() {
					public void run() {
						addviews();
					}

				});
			} else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_ADD)) {
				// Inserts at the sorted position. Indexes 0 to 4 go into the visible list and
				// higher ones into the hidden list at index minus 5, so index 6 lands at hidden
				// position 1. balanceViews then pushes any sixth visible row down.
				final RDItem item = data.getAddedItem();
				final int index = getItemIndex(item);
				catItems.add(index, item);
				runOnUiThread(new Runnable() {
					public void run() {										
						if(index > (openCatCount - 1)){	
							layoutitemshideshow.addView(getViewItem(item), index - openCatCount);							
						} else {
							layoutitems.addView(getViewItem(item), index);

						}
						balanceViews();
					}

				});

			} else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_UPDATE)) {
				// The item is removed at its old position and reinserted at its new sorted
				// position, in catItems and in the views. Balancing after the removal restores
				// five visible rows, so the insert offset is right. For example, old 2 and new 7:
				// visible row 2 is removed, the first hidden row moves up, and the new row goes in
				// at hidden position 2.
				final RDItem item = data.getAddedItem();
				final int oldIndex = getOldIndex(item);
				catItems.remove(oldIndex);
				final int index = getItemIndex(item);
				Logger.info(TAG, "index of item" + index + "old index"
						+ oldIndex);			
				catItems.add(index, item);

				runOnUiThread(new Runnable() {
					public void run() {
						
						
						if (oldIndex > (openCatCount - 1)) {
							layoutitemshideshow.removeViewAt(oldIndex
									- openCatCount);
						} else {
							layoutitems.removeViewAt(oldIndex);
						}
						balanceViews();
						
						if (index > (openCatCount - 1)) {
							layoutitemshideshow.addView(getViewItem(item),
									index - openCatCount);
						} else {
							layoutitems.addView(getViewItem(item), index);
						}
						balanceViews();

					}

				});
			} else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_REMOVE)) {
				RDItem item = data.getAddedItem();
				Logger.info(TAG, "REMOVE item" + item.toString());
				// The position is found by "id", because the event's item may carry a changed
				// sorting_order.
				final int index = getOldIndex(item);
				catItems.remove(index);
				runOnUiThread(new Runnable() {
					public void run() {
						if (index > (openCatCount - 1)) {
							layoutitemshideshow.removeViewAt(index - openCatCount);
						} else {
							layoutitems.removeViewAt(index);
						}
						balanceViews();
					}

				});

			} else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CLEAR)) {
				// Only rows are cleared; catList keeps the selected IDs.
				catItems.clear();
				runOnUiThread(new Runnable() {
					public void run() {
						layoutitems.removeAllViews();
						layoutitemshideshow.removeAllViews();
					}

				});

			}
		}
	}

	/**
	 * After one row was added to or removed from either list, moves the row at the border so the
	 * first openCatCount rows are visible and the rest hidden, and shows the more toggle only when
	 * rows are hidden.
	 */
	private void balanceViews() {
		if (layoutitems.getChildCount() > openCatCount) {
			// The child at index openCatCount is the sixth row, the one that overflows the visible
			// list.
			View last = layoutitems.getChildAt(openCatCount);
			layoutitems.removeView(last);
			layoutitemshideshow.addView(last, 0);
		} else if (layoutitems.getChildCount() < openCatCount && layoutitemshideshow.getChildCount() > 0) {
			View first = layoutitemshideshow.getChildAt(0);
			layoutitemshideshow.removeView(first);
			layoutitems.addView(first);
		}
		txtcategorymore.setVisibility(layoutitemshideshow.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Linear search on the integer "id" field, matching null only to null. It returns -1 when the
	 * list is empty or the item is absent.
	 */
	public int getOldIndex(RDItem item) {
		int index = -1;
		if (catItems.size() != 0) {
			Integer itemId = item.getValueInteger("id");
			for (int i = 0; i < catItems.size(); i++) {
				Integer catId = catItems.get(i).getValueInteger("id");
				if (itemId == null ? catId == null : itemId.equals(catId)) {
					index = i;
					break;
				}
			}
			return index;
		}

		return index;
	}

	/**
	 * Returns the insertion point after every item whose sorting_order is less than or equal, so
	 * ties go after existing items. With orders [1,3,3,8], a new 3 gets index 3. An empty list
	 * gives 0, and a null sorting_order on either side throws NullPointerException on unboxing.
	 */
	public int getItemIndex(RDItem item) {
		int index = 0;
		if (catItems.size() != 0) {
			for (int i = 0; i < catItems.size(); i++) {
				if (item.getValueInteger("sorting_order") < catItems.get(i)
						.getValueInteger("sorting_order")) {
					index = i;
					break;
				} else {
					index = i + 1;
				}

			}
			return index;
		}

		return 0;
	}
	
	/**
	 * Orders ascending by sorting_order through subtraction, so 2 against 5 gives -3. A null on
	 * either side compares as equal.
	 */
	class CustomComparator implements Comparator<RDItem> {
		@Override
		public int compare(RDItem o1, RDItem o2) {
			Integer i1 = o1.getValueInteger("sorting_order");
			Integer i2 = o2.getValueInteger("sorting_order");
			return i1!=null && i2!=null ? i1-i2 : 0;

		}
	}
	
	/**
	 * Passes the model's saved location, not the pending fields, as string extras: lat/long only
	 * when set and radius only when above 0. Request code 1000 matches onActivityResult. Any
	 * exception is printed and the screen stays.
	 */
	public void startPlacePickActivity(){
		try {
			Intent intent = new Intent(this,PickPlaceActivity.class);
			intent.putExtra("hasSlider", true);
			RDCategoriesModel m = RDCategoriesModel.getModel();
			
			Logger.info(TAG,"current lat long passed************" + m.getCurrentLatLong());
			if(m.getCurrentLatLong()!=null) {
				intent.putExtra("point_lat", ""+m.getCurrentLatLong().latitude);
				intent.putExtra("point_long", ""+m.getCurrentLatLong().longitude);
			} 
			
			if(m.getCurrentAddress()!=null) {
				intent.putExtra("address", m.getCurrentAddress());
			}
			
			if(m.getCurrentRadius() > 0) {
				intent.putExtra("radius", ""+m.getCurrentRadius());
			}
			
			startActivityForResult(intent, 1000);
			overridePendingTransition(R.anim.diagslide_topright, R.anim.stable);
			}catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);		
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				boolean hasSlider = i.getBooleanExtra("hasSlider",false);
				if (hasSlider) {
					RDCategoriesModel m = RDCategoriesModel.getModel();
					String lat = i.getStringExtra("point_lat");
					String lng = i.getStringExtra("point_long");
					String address = i.getStringExtra("address");
					String radius = i.getStringExtra("radius");
					Logger.info(TAG, "point lat ************"+lat);
					if((lat!=null && !lat.equals("")) && (lng!=null && ! lng.equals(""))){
						// Double parses the string extras, so "12.97" becomes 12.97.
						currentLatLong = new LatLng(new Double(lat), new Double(lng));
						Logger.info(TAG,"current lat long received************" + m.getCurrentLatLong());
					}		
					if(address!=null && !"".equals(address)) {
						reloadNews.setText(getResources().getString(R.string.text_apply));
						currAddress = address;
					}
					if(radius !=null && ! "".equals(radius)) {
						this.radius = Integer.valueOf(radius);
						distanceSlider.setProgress(this.radius);
					}
					setCurrentLocation();
				}
			}
		}
	}

	@Override
	public void onToolTipViewClicked(ToolTipView toolTipView) {
		if(toolTipView.equals(toolTipDoneBtnView)) {
			setTooltipDisplayed("toolTipDoneBtn");
		} else if(toolTipView.equals(toolTipNewNewsView)) {
			setTooltipDisplayed("toolTipNewNews");
		} else if(toolTipView.equals(toolTipSelectLocView)) {
			setTooltipDisplayed("toolTipSelectLoc");
		}
	}
	
	/**
	 * Clears the static flag now, and a new Timer sets it back to true 500 ms later on the timer's
	 * own thread.
	 */
	public void disablePlaceRequest() {
		Logger.info(TAG,"disable place request called *************");
		PickPlaceActivity.doPlaceRequest = false;
		Timer t = new Timer();
		TimerTask tsk = new TimerTask() {
			@Override
			public void run() {
				PickPlaceActivity.doPlaceRequest = true;
			}
		}; 
		t.schedule(tsk, 500);
	}
}
