/*
 * Shows the user's accepted feed items on a single-page ViewPager and keeps that list in step with
 * the shared news feed model. onCreate reads an optional "tab" extra and builds the pager adapter,
 * which inflates one layout kept in a static field of AcceptedViews. It then registers this
 * activity for four model events and fills the list through addAllViews. onNotify turns each model
 * event into a full rebuild, an append, a removal or an update of row views, run on the UI thread.
 * Tapping a row reads the item id stored as its tag and opens that feed's details.
 */
package com.dralevan.hocalwire.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsFeedModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AcceptedFeedsActivity extends BaseFragmentActivity implements ActionBar.TabListener, Observer,View.OnClickListener,ViewTreeObserver.OnScrollChangedListener {
	private static final String TAG = "AcceptedFeedsActivity";
	private AppSectionsPagerAdapter feedsViewAdapter;
	private ViewPager pager;
	private float lastScrollHeight = 0;
	/**
	 * Set in onCreate before the adapter is built, because AcceptedViews.init passes it as the
	 * scroll listener.
	 */
	private static AcceptedFeedsActivity instance;
	/**
	 * Defaults to PENDING and is replaced by the "tab" extra; its ordinal is used as the page
	 * index in onCreate.
	 */
	private CommonConstants.TAB_FEEDS currentTab = CommonConstants.TAB_FEEDS.PENDING;
	private ActionBar actionBar;
	
	/**
	 * Returning true makes the action bar show the inflated feed menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.feed_menu_option, menu);
	    super.onCreateOptionsMenu(menu);
	    return true;
	}
	
	/**
	 * Home and the prefs item each log an analytics click labelled with the user's locality before
	 * acting; any other item goes to the base class, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    boolean result = true;
	    switch (item.getItemId()) {
        case android.R.id.home:
	    	AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
	    			AnalyticsTrackerUtils.Feature.acceptedFeedsView, 
	    			AnalyticsTrackerUtils.Action.clicked, 
	    			"back-"+RDUserModel.getModel().getUserLocality());
        	finish();
	        break;
	    case R.id.menu_prefs:
	    	AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
	    			AnalyticsTrackerUtils.Feature.acceptedFeedsView, 
	    			AnalyticsTrackerUtils.Action.clicked, 
	    			"menu-"+RDUserModel.getModel().getUserLocality());
	    	openMenuActivity();
	        break;
	    default:
	        result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
    
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feeds);
        
        Bundle extras = getIntent().getExtras();
		String tab="";
		
		if(extras != null) {
			tab = extras.getString("tab");
		}
		// Enum.valueOf needs the exact constant name, so any other non-empty value throws
		// IllegalArgumentException here.
		if(CommonUtils.isValidString(tab)) currentTab = CommonConstants.TAB_FEEDS.valueOf(tab);
		
		// Must come before the adapter is created on the next line, since that constructor
		// inflates the shared view and registers instance as its scroll listener.
		instance = this;
        feedsViewAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager(),getLayoutInflater(),null);
        actionBar = getActionBar();
		
        actionBar.setHomeButtonEnabled(true);        
        actionBar.setLogo(R.drawable.arrow_back);
        actionBar.setTitle(R.string.heading_feeds_accepted);
        
        int titleId = 0;
        try {
	        // Below two lines are for the action bar title font
	         titleId = getResources().getIdentifier("action_bar_title", "id", "android");
	        TextView titleView = (TextView) findViewById(titleId);
	        titleView.setTypeface(myTypeface);
        } catch (Exception e) {
        	Logger.error(e);
        }
	    lastScrollHeight = 0;
        
   	    pager = (ViewPager) findViewById(R.id.feeds_pager);
        pager.setAdapter(feedsViewAdapter);
        
        // Listeners are added before the first fill; addAllViews relies on
        // AcceptedViews.storedView, which the adapter constructor inflated above while it was
        // null.
        addDataListeners();
        addAllViews();
        pager.setCurrentItem(currentTab.ordinal());
	}
	
	public void addDataListeners() {
	  	RDNewsFeedModel model = RDNewsFeedModel.getModel();
	  	model.addListener(CommonConstants.ALL_EVENTS.ADD_REVIEWED_FEED, this);
	  	model.addListener(CommonConstants.ALL_EVENTS.UPDATE_ALL_FEED_VIEWS, this);
	  	model.addListener(CommonConstants.ALL_EVENTS.UPDATE_REVIEWED_FEED, this);
	  	model.addListener(CommonConstants.ALL_EVENTS.DELETE_REVIEWED_FEED, this);
	}	
	public void openMenuActivity(){
		RDAppNavigation.openRightMenu(this);
	}
	
	
	/**
	 * Linear scan comparing each item's id with id; returns the first match, or null when none
	 * matches or the list is empty.
	 */
	public RDItem getItemById(ArrayList<RDItem> items, String id){
		for(int i=0; i < items.size(); i++){
			if(items.get(i).getItemId().equals(id)) {
				return items.get(i);
			}
		}
		return null;
	}
	
	public void acceptedViewClicked(String id){
		RDAppNavigation.openFeedDetails(this, id, CommonConstants.NEWS_TYPE.FEED);
	}
	
	
	/**
	 * Placeholder row shown when there are no accepted feeds.
	 */
	public View getEmptyChild(){
  		View child = getLayoutInflater().inflate(R.layout.feed_empty,null);
  		setFont(child);
  		return child;
  	}
	
	
	/**
	 * Builds one row: the heading falls back to the description when no heading is set, and keeps
	 * the layout's own text if neither is valid. The image loads only for a valid primaryImageUrl.
	 */
	public View getFeedRowView(RDItem item){
		View child = getLayoutInflater().inflate(R.layout.inflat_feed_item,null);
		
		TextView heading = (TextView) child.findViewById(R.id.feed_heading);
		String headingVal = item.getValueString("heading");
		
		if(!CommonUtils.isValidString(headingVal)) {
			headingVal = item.getValueString("description");
		}
		if(CommonUtils.isValidString(headingVal)) heading.setText(headingVal);
		
		
		TextView location = (TextView) child.findViewById(R.id.feed_sub_heading);
		String val = item.getValueString("location");
		location.setText(val);
			
		if(CommonUtils.isValidString(item.getValueString("primaryImageUrl"))){
			ImageView imageView = (ImageView) child.findViewById(R.id.feed_img);
						
			String imageURL = item.getValueString("primaryImageUrl");
			
			Logger.debug(TAG, "getFeedRowView setting image: "+item.getItemId()+" : imageURL = "+imageURL);
			
			CommonUtils.setImageInView(this, imageView, imageURL);
		}
		
		String state = item.getValueString("state");
		Logger.debug(TAG, "state = "+state +" : "+location);
		/** Status image is always hidden in the accepted list */
		ImageView statusImageView = (ImageView) child.findViewById(R.id.feed_status);
		statusImageView.setVisibility(View.GONE);
		RelativeLayout feedItemLayout = (RelativeLayout) child.findViewById(R.id.relativeLayout_feedItem);
		// The item id stored as the tag is what onClick reads to open the details.
		feedItemLayout.setTag(item.getItemId());
		feedItemLayout.setOnClickListener(this);
		
		setFont(child);
		return child;
	}
	
	/**
	 * Clears the list and adds one row per accepted item in model order, or a single empty
	 * placeholder when there are none, so it is safe to call repeatedly.
	 */
	public void addAllViews(){
		RDNewsFeedModel model = RDNewsFeedModel.getModel();
		
		LinearLayout submittedLayout = (LinearLayout)AcceptedViews.storedView.findViewById(R.id.feed_submitted);		
		
		ArrayList<RDItem> acceptedItems = model.getAcceptedFeeds();
		submittedLayout.removeAllViews();
		if(acceptedItems.size() > 0){
			for(int i=0; i < acceptedItems.size(); i++){
				submittedLayout.addView(getFeedRowView(acceptedItems.get(i)));
			}
		} else {
			submittedLayout.addView(getEmptyChild());
		}
		
		feedsViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * When the model's count is 1, the item just added is the only one, so the placeholder is
	 * cleared first. This relies on the model counting the new item before it notifies. The row is
	 * always appended at the end.
	 */
	public void addViewToCategory(RDItem item, int viewIndex){
		LinearLayout feedsLayout = getView();
		
		if(RDNewsFeedModel.getModel().getAcceptedFeedsCount()==1){
			feedsLayout.removeAllViews();			
		}
		feedsLayout.addView(getFeedRowView(item));
	}
	
	
	/**
	 * Removes the row at viewIndex and shows the placeholder once the model reports zero items. An
	 * out-of-range index throws inside the try and is only logged.
	 */
	public void removeViewFromCategory(int viewIndex){
		LinearLayout feedsLayout = getView();
		if(feedsLayout != null){
			try{
				feedsLayout.removeViewAt(viewIndex);
				
				if(RDNewsFeedModel.getModel().getAcceptedFeedsCount()==0){
					feedsLayout.addView(getEmptyChild());
				}
			}catch(Exception e){
				Logger.error(e);
			}
		}
	}
	
	/**
	 * Not Fragment.getView: returns the row container inside the shared static layout.
	 */
	private LinearLayout getView(){		
		return (LinearLayout)AcceptedViews.storedView.findViewById(R.id.feed_submitted);		
	}
	
	/**
	 * For an old index at or above the new one, the old row is removed before the new row is
	 * appended. Otherwise the new row is appended first. For example, old 0 and new 2 appends,
	 * then removes position 0.
	 */
	public void updateViewInCategory(RDItem item, int viewOldIndex, int viewIndex){
		if(viewOldIndex >= viewIndex) {
			removeViewFromCategory(viewOldIndex);
			addViewToCategory(item, viewIndex);
		} else {
			addViewToCategory(item, viewIndex);
			removeViewFromCategory(viewOldIndex);
		}
	}
	
	/**
	 * Fragment whose view is a single layout kept in a static field, so every instance, and the
	 * activity's row methods, work on the same inflated view.
	 */
	public static class AcceptedViews extends Fragment {
		public static View storedView;


		public void init(LayoutInflater inflater, ViewGroup container) {
			// Inflates only once; later calls keep the existing view and listener.
			if (storedView == null) {
				storedView = inflater.inflate(R.layout.feed_submitted,container, false);

				ScrollView scrollView = (ScrollView) storedView.findViewById(R.id.submitted_feed_scroll);
				scrollView.getViewTreeObserver().addOnScrollChangedListener(instance);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// Returns the shared view as is, so init must have run first or this is null.
			return storedView;
		}
	}
	
	/**
	 * A {@link FragmentPagerAdapter} that returns the single accepted feeds fragment.
	 */
	public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
		
		AcceptedViews acceptedViews = null;
		
		public AppSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			acceptedViews = new AcceptedViews();
		}
		
		/**
		 * Creates the single fragment and inflates its layout right away. From onCreate the
		 * container is null, so the layout is inflated without a parent.
		 */
		public AppSectionsPagerAdapter(FragmentManager fm, LayoutInflater inflater, ViewGroup container) {
			super(fm);			
			
			Logger.info(TAG, "in adapter constructor***********************");
			if (acceptedViews == null) {
				acceptedViews = new AcceptedViews();
				acceptedViews.init(inflater,container);
			}
			Logger.info(TAG, "all view adapter created ****************"+acceptedViews);
		}

		@Override
		public Fragment getItem(int i) {	
			return acceptedViews;
		}
		
		/**
		 * Always one page, the accepted list.
		 */
		@Override
		public int getCount() {
			return 1;
		}
	}

	/**
	 * Moves the pager to the selected tab's position and resets the stored scroll height.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		pager.setCurrentItem(tab.getPosition());
	    lastScrollHeight = 0;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Ignores events from other models. The "index" property falls back to "0" when missing or
	 * invalid; a non-numeric value makes Integer.valueOf throw NumberFormatException. Each view
	 * change is posted with runOnUiThread, using final copies of the values, because views must
	 * only be touched on the UI thread.
	 */
	@Override
	public void onNotify(EventData data) {
		
		Logger.info(TAG, "on notify in feeds activity"+ data.getEventName());
		
		if(data.getModelName().equals(RDNewsFeedModel.getModel().modelName)){
			String indexStr = (CommonUtils.isValidString((String)data.getProps("index")))?((String)data.getProps("index")):"0";
			final int index = Integer.valueOf(indexStr);
			
			
			switch(data.getEventName()){
			case UPDATE_ALL_FEED_VIEWS:
					runOnUiThread(new Runnable() {
						public void run() {
							addAllViews();
						}
					  });
				
				break;
			case ADD_REVIEWED_FEED:
				final RDItem item = data.getAddedItem();
				runOnUiThread(new Runnable() {
					public void run() {
						addViewToCategory(item, index);
					}
				});
				break;
			case DELETE_REVIEWED_FEED:
				runOnUiThread(new Runnable() {
					public void run() {
						removeViewFromCategory(index);
					}
				});
				break;
			case UPDATE_REVIEWED_FEED:
				// Parsed with no default, so a missing or non-numeric "oldIndex" throws
				// NumberFormatException before anything is posted.
				final int oldIndex = Integer.valueOf((String)data.getProps("oldIndex"));
				final RDItem updatedItem = data.getAddedItem();				
				
				runOnUiThread(new Runnable() {
					public void run() {						
						updateViewInCategory(updatedItem, oldIndex, index);
					}
				});				
				break;
			}
		}
	}

	/**
	 * Only views carrying a non-empty string tag, which getFeedRowView sets on each row, log a
	 * "feed-" analytics click and open that feed.
	 */
	@Override
	public void onClick(View v) {		
		Logger.info(TAG, "view clicked ***************************"+v);
		String tag = (String) v.getTag();
  	  if(tag != null && !tag.equals("") && CommonUtils.isValidString(tag)) {
			AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
								AnalyticsTrackerUtils.Feature.acceptedFeedsView, 
								AnalyticsTrackerUtils.Action.clicked, 
								"feed-"+tag+"-"+RDUserModel.getModel().getUserLocality());
			
  	  		acceptedViewClicked(tag) ;

  	  }
	}	
	
	/**
	 * Called for scrolls of the accepted list; it only logs.
	 */
	public void onScrollChanged() {
		Logger.info(TAG, "on scroll changed");
	}
	
	
}
