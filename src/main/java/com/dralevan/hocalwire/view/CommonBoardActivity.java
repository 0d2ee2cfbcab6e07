/*
 * Shows common-board assignments in a ViewPager with one page per TAB_COMMON_BOARD value, kept in
 * step with matching action-bar tabs. Each page fragment lists the model's assignments for its tab
 * through a CommonBoardAdapter and shows an empty message when there are none. The activity
 * registers with RDAssignmentModel for add, delete, update, reload and clear events and answers
 * each by reloading every page on the UI thread. An optional tab extra naming an enum constant
 * picks the first page shown, and the options menu offers going back or opening the user's own
 * assignments, asking non-logged-in users to log in first.
 */
package com.dralevan.hocalwire.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.adapter.CommonBoardAdapter;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CommonBoardActivity extends BaseFragmentActivity implements
		ActionBar.TabListener, Observer, View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignment);
		// A user who is not logged in and has no open common-board assignments in the model
		// triggers a getMyAssignments load before the pages are built.
		if (!RDConnectionManager.getInstance().isLoggedInUser() && RDAssignmentModel.getModel().getCommonBoardAssignments(TAB_COMMON_BOARD.OPEN).size() == 0  ) {
			RDAssignmentModel.getModel().getMyAssignments();
		}
		
		Bundle b = this.getIntent().getExtras();
		String tab = "";
		if(b != null)
		{
			tab = b.getString("tab");
		}
		
		// The tab extra must be an exact TAB_COMMON_BOARD constant name, because valueOf throws
		// IllegalArgumentException for any other non-empty text; without the extra the start page
		// stays OPEN.
		if(CommonUtils.isValidString(tab))
		{
			currentTab = TAB_COMMON_BOARD.valueOf(tab);
		}
		
		commonBoardViewAdapter = new CommonBoardPagerAdapter(
				getSupportFragmentManager());

		actionBar = getActionBar();
		Logger.info(TAG,"action bar**************" + actionBar);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setLogo(R.drawable.arrow_back);
		actionBar.setTitle(R.string.heading_common_board);
		
		// Applies the app typeface to the platform action-bar title view found by its system id;
		// if that view cannot be found or set, the exception is logged and the default font stays.
		try {
			
		      int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		      TextView titleView = (TextView) findViewById(titleId);
		      titleView.setTypeface(myTypeface);
		      } catch(Exception e)
		      {
		    	  Logger.error(e);
		      }
		actionBar.setDisplayHomeAsUpEnabled(false);
		// Specify that we will be displaying tabs in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		pager = (ViewPager) findViewById(R.id.assignment_pager);
		pager.setAdapter(commonBoardViewAdapter);
		// Swiping selects the matching tab and records the chosen page position for analytics.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int position) 
			{
				AnalyticsTrackerUtils.trackEvent(
  						RDAppManager.getInstance().getContext(),
  						AnalyticsTrackerUtils.Feature.commonBoard,
  						AnalyticsTrackerUtils.Action.clicked,
  						"tab-"+position);
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Tabs are added before the pager is moved, because adding the first tab selects it and
		// onTabSelected sends the pager to page 0. The later setCurrentItem then moves to the
		// requested tab, whose enum ordinal equals its page position.
		setupTabs();
		addDataListeners();
		pager.setCurrentItem(currentTab.ordinal());
	}

	/**
	 * Adds one tab per pager page, using a TextView as the custom view so tab titles use the app
	 * typeface. Position 0 is titled open and 1 completed; any further page would get an empty
	 * title.
	 */
	private void setupTabs() {
		for (int i = 0; i < commonBoardViewAdapter.getCount(); i++) {

			String title= null; 

			switch(i){
			case 0: title = getResources().getString(R.string.commonboard_open);	
			break;		
			case 1: title = getResources().getString(R.string.commonboard_completed);	
			break;		
			default: title = ""; 
			break;
			}

			final TextView t = new  TextView(this);

			t.setText(title);
			t.setTypeface(myTypeface);

			actionBar.addTab(actionBar.newTab().setCustomView(t)
					.setTabListener(this));

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.commonboard_menu_option, menu);
	    super.onCreateOptionsMenu(menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		switch (item.getItemId()) {

		// Home logs the back action with the user's locality and then leaves the screen.
		case android.R.id.home: {
			
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.commonBoard,
					AnalyticsTrackerUtils.Action.clicked,
					"back-"+RDUserModel.getModel().getUserLocality());
			this.finish();
			break;
		}

		case R.id.my_assignments: {

			// A user who is not logged in gets a confirm dialog whose Login button opens
			// LoginActivity, passing the assignment screen name as its activity extra; logged-in
			// users go straight to their assignments page.
			if (!RDConnectionManager.getInstance().isLoggedInUser()) {
				CommonUtils
						.showConfirmDialogue(
								this,
								"Please login to see personal assignments",
								"Login",
								"Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

										
										Intent intent = new Intent(CommonBoardActivity.this,
												LoginActivity.class);
										intent.putExtra("activity",
												CommonConstants.SCREEN.ASSIGNMENT.name());
										AnalyticsTrackerUtils.trackEvent(
  												RDAppManager.getInstance().getContext(),
  												AnalyticsTrackerUtils.Feature.commonBoard,
  												AnalyticsTrackerUtils.Action.submit,
  												"my-assginment-login-"+RDUserModel.getModel().getUserLocality());
										startActivity(intent);
									}
								}

						);

			}
			else{
				AnalyticsTrackerUtils.trackEvent(
						RDAppManager.getInstance().getContext(),
						AnalyticsTrackerUtils.Feature.commonBoard,
						AnalyticsTrackerUtils.Action.clicked,
						"my-assignment-"+RDUserModel.getModel().getUserLocality());
				RDAppNavigation.openMyAssignmentsPage(this);	
			}
			
			break;
		}

		// Menu items not handled here go to the base activity.
		default: {
			handled = super.onOptionsItemSelected(item);
		}

		}
		return handled;

	}
	
	/**
	 * Registers for the same five events that onNotify handles; adding or removing one here has to
	 * match that switch.
	 */
	public void addDataListeners() {
		Logger.debug(TAG,
				"Inside addDataListeners ");
		
		RDAssignmentModel.getModel().addListener(
				CommonConstants.ALL_EVENTS.ADD_COMMONBOARD_ASSIGNMENT, this);
		RDAssignmentModel.getModel().addListener(
				CommonConstants.ALL_EVENTS.DELETE_COMMONBOARD_ASSIGNMENT, this);
		RDAssignmentModel.getModel().addListener(
				CommonConstants.ALL_EVENTS.UPDATE_COMMONBOARD_ASSIGNMENT,
				this);
		RDAssignmentModel.getModel().addListener(
				CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
		RDAssignmentModel.getModel().addListener(
				CommonConstants.ALL_EVENTS.MODEL_CLEAR, this);

	}

	@Override
	public void onNotify(EventData data) {
		Logger.debug(
				TAG,
				"Inside onNotify ====>" + data.getEventName() + " : "
						+ data.getModelName());
		switch (data.getEventName()) {

		case  ADD_COMMONBOARD_ASSIGNMENT:
		case DELETE_COMMONBOARD_ASSIGNMENT: 
		case UPDATE_COMMONBOARD_ASSIGNMENT: 
		case MODEL_RELOAD: 
		case MODEL_CLEAR: {
			// The reload is posted with runOnUiThread so page views are touched on the UI thread
			// whichever thread the model notifies from; a null tab reloads every page.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					commonBoardViewAdapter.reloadViews(null);
				}
			});
		}
			break;
		default:
			break;
		}

	}


	@Override
	public void onClick(View v) {
		// The clicked view's tag must be a String; null or empty tags are ignored.
		String tag = (String)v.getTag();
		Logger.info(TAG, "view clicked ***************************"+tag);
		if(tag == null || tag.equals(""))
		{
			return;
		}
		// A tag such as 2#x splits into 2 and x, giving index 2; with fewer than two parts or a
		// non-numeric first part, index stays 0.
		String[] parts = tag.split("#");
		int index=0;
		if(parts.length > 1)
		{
			try
			{
				 index = Integer.valueOf(parts[0]);
				String part = parts[1];
			}
			catch(NumberFormatException nfe)
			{
				
			}
		}
	}

	/**
	 * One fragment per TAB_COMMON_BOARD value is built up front in enum order, so position i
	 * always maps to values()[i]. A page the pager restores after recreation takes its place.
	 */
	private class CommonBoardPagerAdapter extends FragmentStatePagerAdapter {

		private ArrayList<CommonBoardPageFragment> pages = new ArrayList<CommonBoardPageFragment>();

		public CommonBoardPagerAdapter(FragmentManager fm) {
			super(fm);
			for (int i = 0; i < TAB_COMMON_BOARD.values().length; i++) {
				CommonBoardPageFragment page = new CommonBoardPageFragment();

				page.init(TAB_COMMON_BOARD.values()[i], CommonBoardActivity.this);
				pages.add(page);			}

		}

		@Override
		public Fragment getItem(int position) {

			CommonBoardPageFragment fragment = pages.get(position);
			
			// Pages are filled in the constructor, so a replacement is built only if a slot holds
			// null.
			if(fragment == null)
			{
				CommonBoardPageFragment page = new CommonBoardPageFragment();
				page.init(TAB_COMMON_BOARD.values()[position],
						CommonBoardActivity.this);
				fragment = page;
				
			}
			
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the pager restores its saved pages without getItem, so they get
			// their tab here.
			CommonBoardPageFragment page = (CommonBoardPageFragment) super.instantiateItem(container, position);
			page.init(TAB_COMMON_BOARD.values()[position], CommonBoardActivity.this);
			pages.set(position, page);
			return page;
		}

		@Override
		public int getCount() {

			return TAB_COMMON_BOARD.values().length;
		}

		/**
		 * A null tab reloads every page; otherwise only the page whose tab matches gets fresh
		 * items from the model, so CLOSED refreshes page 1 alone.
		 */
		public void reloadViews(TAB_COMMON_BOARD tab) {
			
			for (int i = 0; i < TAB_COMMON_BOARD.values().length; i++) {
				CommonBoardPageFragment page = pages.get(i);
				if(tab == null || tab == page.getTab())
				{
					ArrayList<RDItem> items = RDAssignmentModel.getModel().getCommonBoardAssignments(page.getTab());
					
					page.updateViews(items);
					
				}
			}
		}
	}

	/**
	 * Constant order fixes page and tab positions: OPEN is 0 and CLOSED is 1.
	 */
	public enum TAB_COMMON_BOARD {

		OPEN, CLOSED;
	}

	/**
	 * Selecting a tab moves the pager to the same position, the reverse of onPageSelected.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		pager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * One page of the board. init and onCreateView may come in either order, and whichever runs
	 * second calls setupContent, which needs both the tab and the inflated root view.
	 */
	public static class CommonBoardPageFragment extends Fragment {
		/**
		 * The adapter is built over this list, so updates clear and refill it in place rather than
		 * replacing it.
		 */
		private ArrayList<RDItem> items = new ArrayList<RDItem>();

		private ViewGroup rootView;
		private ListView listView;
		private CommonBoardAdapter adapter;
		private TAB_COMMON_BOARD tab;
		private Activity activity;
		private TextView noitemMessage;

		public void init(TAB_COMMON_BOARD tab, Activity activity) {
			this.tab = tab;
			this.activity = activity;

			// if we're already attached, update the content
			if (rootView != null) {
				setupContent();
			}
		}

		private void setupContent() {
			listView = (ListView) rootView.findViewById(R.id.listView);

			noitemMessage = (TextView) rootView.findViewById(R.id.empty_message);

			// A null result from the model keeps whatever items the page already holds.
			ArrayList<RDItem> _items = RDAssignmentModel.getModel().getCommonBoardAssignments(tab);
			
			if (_items != null) 
			{
				this.items.clear();
				this.items.addAll(_items);
			}

			// A new adapter is built each time content is set up, always over the page's own items
			// list.
			adapter = new CommonBoardAdapter(activity,
				android.R.layout.simple_list_item_1, items, tab);

			adapter.setAdapterActivity(activity);
			listView.setAdapter(adapter);

			if (items == null || items.size() == 0) 
			{
				showhideListView(false);
			}
			else
			{
				showhideListView(true);
			}

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Logger.debug(TAG,
					"inside onCreateView :::: ");

			// inflate the view and cache the root view for later
			rootView = (ViewGroup) inflater.inflate(
					R.layout.commonboard_list, container, false);

			if (tab != null) {
				setupContent();
			}

			return rootView;
		}

		public void updateViews(final ArrayList<RDItem> _items) {

			// Does nothing until setupContent has created the adapter. A null list keeps the
			// current items but still refreshes the empty-state toggle and the list.
			if (adapter != null) {

				if (_items != null) {

					items.clear();
					items.addAll(_items);
				}
				if (items == null || items.size() == 0) 
				{
					showhideListView(false);
				}
				else
				{
					showhideListView(true);
				}
				adapter.notifyDataSetChanged();
			}
		}

		public CommonBoardAdapter getAdapter() {

			return adapter;
		}

		public TAB_COMMON_BOARD getTab() {

			return tab;
		}

		/**
		 * Switches between the list and the empty message; it needs setupContent to have found
		 * both views.
		 */
		public void showhideListView(boolean isShow) {
			Logger.debug(TAG,
					"Inside showhideListView : " + isShow);
			if(isShow)
			{
				listView.setVisibility(View.VISIBLE);
				noitemMessage.setVisibility(View.GONE);
			}else
			{
				listView.setVisibility(View.GONE);
				noitemMessage.setVisibility(View.VISIBLE);
			}
			
		}
	}

	private static final String TAG = "CommonBoardActivity";

	private ActionBar actionBar;
	private CommonBoardPagerAdapter commonBoardViewAdapter;
	private ViewPager pager;
	/**
	 * Page shown first unless the tab extra names another.
	 */
	private TAB_COMMON_BOARD currentTab = TAB_COMMON_BOARD.OPEN;
}
