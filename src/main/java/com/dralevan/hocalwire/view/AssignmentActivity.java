/*
 * Shows assignments in one swipeable page per TAB_ASSIGNMENTS value and keeps the pages and the
 * action bar tabs in step both ways. A swipe selects the matching tab through the page-change
 * listener, and a tab click moves the pager through onTabSelected. AssignmentPagerAdapter builds
 * an AssignmentPageFragment for each tab, and each fragment fills its list from
 * RDAssignmentModel.getAssignmentsByTab. The activity registers with the model as an Observer.
 * onNotify maps each add, update or delete event to its tab and, on the UI thread, has the pager
 * adapter reload that page, or every page for the update-all event. The starting page comes from
 * the intent's "tab" extra and is NEW otherwise.
 */
package com.dralevan.hocalwire.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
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
import com.dralevan.hocalwire.adapter.AssignmentAdapter;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants.ALL_EVENTS;
import com.dralevan.hocalwire.common.CommonConstants.TAB_ASSIGNMENTS;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AssignmentActivity extends BaseFragmentActivity implements ActionBar.TabListener, Observer, View.OnClickListener {

    private static final String TAG = "AssignmentActivity";

    private ActionBar actionBar;
    /**
     * Page opened first. onCreate replaces it with the intent's "tab" extra when
     * CommonUtils.isValidString accepts that extra, and its ordinal is used as the pager position.
     */
    private TAB_ASSIGNMENTS currentTab = TAB_ASSIGNMENTS.NEW;
    private ViewPager pager;
    /**
     * Owns the page fragments, and onNotify reaches the pages only through its reloadViews, so it
     * must exist before addDataListeners registers this activity.
     */
    private AssignmentPagerAdapter assignmentViewAdapter;

    @Override
    /**	
     * Function to call the activity view. 
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);

        String tab = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tab = extras.getString("tab");
        }
        if (CommonUtils.isValidString(tab)) {
            // valueOf needs the exact constant name, such as "IN_PROGRESS", and throws
            // IllegalArgumentException for any other string.
            currentTab = TAB_ASSIGNMENTS.valueOf(tab);
        }

        assignmentViewAdapter = new AssignmentPagerAdapter(getSupportFragmentManager());
        actionBar = getActionBar();
        Logger.info(TAG, "action bar**************" + actionBar);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setLogo(R.drawable.arrow_back); // Backbutton
        actionBar.setTitle(R.string.heading_assignments);

        try {
            // The platform action bar title has no public id, so it is looked up by name in the
            // android package. If the lookup fails, the title keeps the default typeface and the
            // exception is only logged.
            int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
            TextView titleView = (TextView) findViewById(titleId);
            titleView.setTypeface(myTypeface);
        } catch (Exception e) {
            Logger.error(e);
        }

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        pager = (ViewPager) findViewById(R.id.assignment_pager);
        // Pages up to two positions from the current one stay attached, so moving between nearby
        // tabs does not rebuild their lists.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(assignmentViewAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between different app sections, select the
                // corresponding tab.
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.assignment,
                        AnalyticsTrackerUtils.Action.clicked, "tab-" + position + "-" + RDUserModel.getModel().getUserLocality());
                // Selects the tab for the swiped page. The tracked label joins the page index and
                // the user's locality, as in "tab-1-" followed by the locality.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        setupTabs();

        // register the listeners for data models.
        addDataListeners();

        // Runs after setupTabs because adding the first tab selects it, which moves the pager to
        // page 0 through onTabSelected. Setting the requested page last overrides that, and the
        // page-change listener then selects the matching tab.
        pager.setCurrentItem(currentTab.ordinal());

    }

    /**
     * Function to set up different tab.
     */
    private void setupTabs() {
        // One tab per pager page. Titles are chosen by position: 0, 1 and 2 get the new,
        // in-progress and completed strings, and any later position gets an empty title.
        for (int i = 0; i < assignmentViewAdapter.getCount(); i++) {
            String title;
            switch (i) {
            case 0:
                title = getResources().getString(R.string.assignment_new);
                break;
            case 1:
                title = getResources().getString(R.string.assignment_in_progress);
                break;
            case 2:
                title = getResources().getString(R.string.assignment_completed);
                break;
            default:
                title = "";
                break;
            }
            // Each tab uses a custom TextView so the shared myTypeface can be applied to its
            // title.
            TextView t = new TextView(this);
            t.setText(title);
            t.setTypeface(myTypeface);
            // replace tab with view
            actionBar.addTab(actionBar.newTab().setCustomView(t).setTabListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.assignment_menu_option, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    /**	
     * Function to set on click listener to options. 
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. The common-board item opens that page, asks the model for
        // each tab's assignments and logs the combined items. Both cases return true to mark the
        // item handled, and all other items go to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.assignment,
                    AnalyticsTrackerUtils.Action.clicked, "back-" + RDUserModel.getModel().getUserLocality());
            finish();
            break;
        case R.id.commonboard:
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.assignment,
                    AnalyticsTrackerUtils.Action.clicked, "common-board-" + RDUserModel.getModel().getUserLocality());
            RDAppNavigation.openCommonBoardsPage(this);
            RDAssignmentModel.getModel().getAssignmentsByTab(TAB_ASSIGNMENTS.COMPLETED);
            RDAssignmentModel.getModel().getAssignmentsByTab(TAB_ASSIGNMENTS.NEW);
            RDAssignmentModel.getModel().getAssignmentsByTab(TAB_ASSIGNMENTS.IN_PROGRESS);

            Logger.debug(TAG, "All Items = " + RDAssignmentModel.getModel().getItems());
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * One list page for a single tab. It can get its tab from init before or after its view
     * exists, because setupContent runs once both the tab and rootView are set, from whichever of
     * init and onCreateView comes second.
     */
    public static class AssignmentPageFragment extends Fragment {
        private ViewGroup rootView;
        private TAB_ASSIGNMENTS tab;
        private AssignmentAdapter adapter;
        private Activity activity;
        private ListView listView;
        private TextView noitemMessage;
        /**
         * Handed to AssignmentAdapter and refilled in place by setupContent and updateViews, never
         * replaced, so it stays the same list object the adapter was given.
         */
        private ArrayList<RDItem> items = new ArrayList<RDItem>();

        /**
         * The pager adapter also calls this for pages the pager restores. That rebinds the tab and
         * activity and, if the view already exists, rebuilds the list.
         */
        public void init(TAB_ASSIGNMENTS _tab, Activity activity) {
            tab = _tab;
            this.activity = activity;
            if (rootView != null) {
                setupContent();
            }
        }

        /**
         * Function to call setupContent
         */
        private void setupContent() {
            try {

                listView = (ListView) rootView.findViewById(R.id.listView);
                noitemMessage = (TextView) rootView.findViewById(R.id.empty_message);
                // A null result keeps the previous items. An exception before the adapter is
                // created is logged and leaves adapter null, so updateViews then does nothing for
                // this page.
                ArrayList<RDItem> _items = RDAssignmentModel.getModel().getAssignmentsByTab(tab);

                if (_items != null) {
                    items.clear();
                    items.addAll(_items);
                }
                adapter = new AssignmentAdapter(activity, android.R.layout.simple_list_item_1, items, tab);
                listView.setAdapter(adapter);
                if (items == null || items.size() == 0) {
                    showhideListView(false);
                } else {
                    showhideListView(true);
                }

            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        /**	
         * Function to create a list. 
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Logger.debug(TAG, "inside onCreateView :::: ==================> " + tab);
            rootView = (ViewGroup) inflater.inflate(R.layout.commonboard_list, container, false);
            if (tab != null) {
                setupContent();
            }
            return rootView;
        }

        /**
         * Function to update the view with the listview.
         */
        public void updateViews(ArrayList<RDItem> _items) {
            // Does nothing until setupContent has created the adapter. A page that has not built
            // its view yet gets current data from setupContent instead.
            if (adapter != null) {

                if (_items != null) {
                    items.clear();
                    items.addAll(_items);
                }
                if (items == null || items.size() == 0) {
                    showhideListView(false);
                } else {
                    showhideListView(true);
                }

                // Called after the in-place refill so the list view redraws from the updated
                // items.
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Getter method for the adapter.
         */
        public AssignmentAdapter getAdapter() {
            return adapter;
        }

        /**
         * Getter method for the tab.
         */
        public TAB_ASSIGNMENTS getTab() {
            return tab;
        }

        /**
         * Function to hide/show the listview as per the tab.
         */
        public void showhideListView(boolean isShow) {
            // Needs the views found by setupContent, because listView and noitemMessage are null
            // before it runs.
            if (isShow) {
                listView.setVisibility(View.VISIBLE);
                noitemMessage.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                noitemMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter class for the pager.
     */
    private class AssignmentPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds one fragment per tab, indexed by ordinal, and is filled completely in the
         * constructor. A page the pager restores after recreation takes its place.
         */
        private ArrayList<AssignmentPageFragment> pages = new ArrayList<AssignmentPageFragment>();

        /**
         * Builds and initialises one fragment per TAB_ASSIGNMENTS value in ordinal order, so
         * pages.get(i) holds the page for values()[i] and reloadViews can walk the pages right
         * after construction.
         */
        public AssignmentPagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < TAB_ASSIGNMENTS.values().length; i++) {
                Logger.info(TAG, "Creating TAB for assingment pager" + i);
                AssignmentPageFragment page = new AssignmentPageFragment();
                page.init(TAB_ASSIGNMENTS.values()[i], AssignmentActivity.this);
                pages.add(page);
            }
        }

        @Override
        /**	
         * Function to get page according to position 
         */
        public Fragment getItem(int position) {
            // The constructor fills pages, so a new fragment is made only if the stored slot is
            // null. That fragment is returned but not stored.
            AssignmentPageFragment fragment = pages.get(position);
            Logger.debug(TAG, "getItem ------------------------>" + position + " : " + fragment);
            if (fragment == null) {
                Logger.debug(TAG, "getItem ------------------------11111 >" + position + " : " + fragment);
                AssignmentPageFragment page = new AssignmentPageFragment();
                page.init(TAB_ASSIGNMENTS.values()[position], AssignmentActivity.this);
                fragment = page;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager restores its saved pages without getItem, so they get
            // their tab here.
            AssignmentPageFragment page = (AssignmentPageFragment) super.instantiateItem(container, position);
            page.init(TAB_ASSIGNMENTS.values()[position], AssignmentActivity.this);
            // Storing the fragment the pager returned replaces the one built in the constructor,
            // so reloadViews reaches the fragment that is actually shown.
            pages.set(position, page);
            return page;
        }

        @Override
        public int getCount() {
            // The page count follows the enum, so each added TAB_ASSIGNMENTS value adds a page and
            // a tab. setupTabs gives an empty title to any tab past position 2.
            return TAB_ASSIGNMENTS.values().length;
        }

        /**
         * The relevant page tag updated depends on the event Notified
         * 
         * @param tab
         */
        public void reloadViews(TAB_ASSIGNMENTS tab) {
            // A null tab reloads every page. Otherwise only the matching page reloads: passing
            // IN_PROGRESS refreshes just the in-progress page with fresh model data.
            for (int i = 0; i < TAB_ASSIGNMENTS.values().length; i++) {
                AssignmentPageFragment page = pages.get(i);
                if (tab == null || tab == page.getTab()) {
                    ArrayList<RDItem> items = RDAssignmentModel.getModel().getAssignmentsByTab(page.getTab());
                    Logger.debug(TAG, "Inside reloadViews");
                    page.updateViews(items);
                }
            }
        }
    }

    private void fillPageData() {
    }

    @Override
    public void onClick(View v) {

        // Reads the tag as a number and a name joined by "#", such as "12#Name". A missing or
        // empty tag returns at once, a tag without "#" is ignored, and a non-numeric first part is
        // caught and ignored.
        String tag = (String) v.getTag();
        Logger.info(TAG, "view clicked ***************************" + tag);
        if (tag == null || tag.equals("")) {
            return;
        }
        String[] parts = tag.split("#");
        if (parts.length > 1) {
            try {
                int topicid = Integer.valueOf(parts[0]);
                String topicName = parts[1];

            } catch (NumberFormatException ne) {

            }
        }

    }

    /**	
     * Function to register the listeners for data models. 
     */
    public void addDataListeners() {
        Logger.debug(TAG,"Inside addDataListeners ");
        // Registers for the ten events that onNotify handles. An event registered here without a
        // case there reaches the default branch and is ignored. onCreate calls this once, after
        // the pager adapter exists.
        RDAssignmentModel model = RDAssignmentModel.getModel();
        model.addListener(ALL_EVENTS.ADD_NEW_ASSIGNMENT, this);
        model.addListener(ALL_EVENTS.ADD_IN_PROGRESS_ASSIGNMENT, this);
        model.addListener(ALL_EVENTS.ADD_COMPLETED_ASSIGNMENT, this);

        model.addListener(ALL_EVENTS.UPDATE_ALL_ASSIGNMENT_VIEWS, this);

        model.addListener(ALL_EVENTS.UPDATE_NEW_ASSIGNMENT, this);
        model.addListener(ALL_EVENTS.UPDATE_IN_PROGRESS_ASSIGNMENT, this);
        model.addListener(ALL_EVENTS.UPDATE_COMPLETED_ASSIGNMENT, this);

        model.addListener(ALL_EVENTS.DELETE_NEW_ASSIGNMENT, this);
        model.addListener(ALL_EVENTS.DELETE_IN_PROGRESS_ASSIGNMENT, this);
        model.addListener(ALL_EVENTS.DELETE_COMPLETED_ASSIGNMENT, this);

    }

    @Override
    /**	
     * Function to receive the callbacks coming in the observer pattern.	 	
     */
    public void onNotify(final EventData data) {
        Logger.debug(TAG, "Inside onNotify ====>" + data.getEventName() + " : " + data.getModelName());
        // Each reload is posted with runOnUiThread, so view changes happen on the main thread
        // whichever thread calls onNotify. The three events of one tab reload only that tab, and
        // UPDATE_ALL_ASSIGNMENT_VIEWS passes null to reload every page.
        switch (data.getEventName()) {

        case ADD_NEW_ASSIGNMENT:
        case UPDATE_NEW_ASSIGNMENT:
        case DELETE_NEW_ASSIGNMENT:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assignmentViewAdapter.reloadViews(TAB_ASSIGNMENTS.NEW);
                }
            });
            break;
        case ADD_IN_PROGRESS_ASSIGNMENT:
        case UPDATE_IN_PROGRESS_ASSIGNMENT:
        case DELETE_IN_PROGRESS_ASSIGNMENT:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assignmentViewAdapter.reloadViews(TAB_ASSIGNMENTS.IN_PROGRESS);
                }
            });
            break;
        case ADD_COMPLETED_ASSIGNMENT:
        case UPDATE_COMPLETED_ASSIGNMENT:
        case DELETE_COMPLETED_ASSIGNMENT:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assignmentViewAdapter.reloadViews(TAB_ASSIGNMENTS.COMPLETED);
                }
            });
            break;
        case UPDATE_ALL_ASSIGNMENT_VIEWS:
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assignmentViewAdapter.reloadViews(null);
                }
            });
            break;
        default:
            break;
        }
    }
    

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
