/*
 * Shows the reporter's stories on three swipeable pages that stay in step with RDNewsFeedModel.
 * onCreate inflates one page per tab, registers the activity for ten model events, fills every
 * page and selects the starting tab. onNotify maps each event to one tab, or to all tabs for other
 * events, and rebuilds those pages on the UI thread. showTabs and showFeeds each read their own
 * copy of the model's lists, taken under its MUTEXOBJECT lock. Every tap goes through one onClick
 * that dispatches on the view id; row and delete views carry the story id as their tag.
 */
package com.dralevan.hocalwire.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsFeedModel;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The reporter's own stories in three tabs, PENDING, SUBMITTED and REVIEWED (the "tab" extra picks
 * the first one shown), each a feed_submitted page of inflat_feed_item rows built from
 * RDNewsFeedModel's pending, submitted and reviewed views. A row opens the story's details; its
 * delete icon (not on an accepted story) removes the story after a confirmation. The page of a tab is rebuilt on each of the
 * model's events for it.
 */
public class FeedsActivity extends BaseActivity implements Observer, View.OnClickListener {

    private static final String TAG = "FeedsActivity";
    /**
     * TAB_IDS and TAB_NAMES must list the tabs in this enum order and have this length, because
     * index i, tab.ordinal() and the pager position are used interchangeably.
     */
    private static final CommonConstants.TAB_FEEDS[] TABS = CommonConstants.TAB_FEEDS.values();
    private static final int[] TAB_IDS = {R.id.feeds_tab_pending, R.id.feeds_tab_submitted, R.id.feeds_tab_reviewed};
    private static final int[] TAB_NAMES = {R.string.tab_feeds_pending, R.string.tab_feeds_submitted, R.string.tab_feeds_reviewed};

    private ViewPager pager;
    /**
     * Each page is inflated once and reused by the adapter, so it keeps its rows while the pager
     * detaches and re-adds it.
     */
    private final View[] pages = new View[TABS.length];
    private final TextView[] tabs = new TextView[TABS.length];
    /**
     * Kept when the intent has no usable "tab" extra.
     */
    private CommonConstants.TAB_FEEDS currentTab = CommonConstants.TAB_FEEDS.PENDING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feeds);
        Logger.debug(TAG, "onCreate");

        Bundle extras = getIntent().getExtras();
        String tab = extras == null ? null : extras.getString("tab");
        // valueOf throws IllegalArgumentException for a name that is not a TAB_FEEDS constant.
        if (CommonUtils.isValidString(tab)) currentTab = CommonConstants.TAB_FEEDS.valueOf(tab);

        for (int i = 0; i < TABS.length; i++) {
            pages[i] = getLayoutInflater().inflate(R.layout.feed_submitted, null);
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
        findViewById(R.id.imageViewBack).setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.feeds_pager);
        // The adapter hands out the prebuilt pages instead of creating views; instantiateItem
        // returns the page itself as its key, so isViewFromObject compares identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // This only detaches the view; the pages array still holds it for the next
                // instantiateItem.
                container.removeView((View) object);
            }
        });
        // This fires for swipes and for setCurrentItem calls from tab taps, so currentTab and the
        // tab styling follow the pager either way.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = TABS[position];
                showTabs();
            }
        });

        RDNewsFeedModel model = RDNewsFeedModel.getModel();
        CommonConstants.ALL_EVENTS[] events = {CommonConstants.ALL_EVENTS.UPDATE_ALL_FEED_VIEWS,
                CommonConstants.ALL_EVENTS.ADD_PENDING_FEED, CommonConstants.ALL_EVENTS.UPDATE_PENDING_FEED, CommonConstants.ALL_EVENTS.DELETE_PENDING_FEED,
                CommonConstants.ALL_EVENTS.ADD_SUBMITTED_FEED, CommonConstants.ALL_EVENTS.UPDATE_SUBMITTED_FEED, CommonConstants.ALL_EVENTS.DELETE_SUBMITTED_FEED,
                CommonConstants.ALL_EVENTS.ADD_REVIEWED_FEED, CommonConstants.ALL_EVENTS.UPDATE_REVIEWED_FEED, CommonConstants.ALL_EVENTS.DELETE_REVIEWED_FEED};
        for (CommonConstants.ALL_EVENTS event : events) {
            model.addListener(event, this);
        }
        // Every page gets its rows before the pager shows one.
        for (CommonConstants.TAB_FEEDS t : TABS) {
            showFeeds(t);
        }
        // When the start tab is PENDING the pager is already at 0, so onPageSelected may not fire;
        // the showTabs call below styles the tabs regardless.
        pager.setCurrentItem(currentTab.ordinal());
        showTabs();
        // fetches the stories when none are held yet
        model.refreshModelData();
    }

    /**
     * Returns a copy, so callers can iterate without holding the lock while the model changes its
     * lists; the default branch serves REVIEWED.
     */
    private ArrayList<RDItem> getFeeds(CommonConstants.TAB_FEEDS tab) {
        RDNewsFeedModel model = RDNewsFeedModel.getModel();
        // the lists change under the model's lock on its event threads
        synchronized (model.MUTEXOBJECT) {
            switch (tab) {
                case PENDING:
                    return new ArrayList<>(model.getPendingViews());
                case SUBMITTED:
                    return new ArrayList<>(model.getSubmittedViews());
                default:
                    return new ArrayList<>(model.getReViewedViews());
            }
        }
    }

    /** each tab's name with its number of stories, the current one underlined by its colour */
    private void showTabs() {
        for (int i = 0; i < TABS.length; i++) {
            // Each label takes a fresh copy just to count it; with 3 pending stories, the first
            // label is the pending name followed by " (3)".
            tabs[i].setText(getString(TAB_NAMES[i]) + " (" + getFeeds(TABS[i]).size() + ")");
            // Opaque white marks the current tab; the others use alpha 0xB3, 179/255, about 70%
            // opacity.
            tabs[i].setTextColor(TABS[i] == currentTab ? 0xFFFFFFFF : 0xB3FFFFFF);
            tabs[i].setSelected(TABS[i] == currentTab);
        }
    }

    private void showFeeds(CommonConstants.TAB_FEEDS tab) {
        LinearLayout list = (LinearLayout) pages[tab.ordinal()].findViewById(R.id.feed_submitted);
        // The old rows are cleared first so a repeated event does not duplicate them.
        list.removeAllViews();
        ArrayList<RDItem> feeds = getFeeds(tab);
        // A placeholder row appears only when the tab has no stories.
        if (feeds.size() == 0) {
            View empty = getLayoutInflater().inflate(R.layout.feed_empty, null);
            setFont(empty);
            list.addView(empty);
        }
        for (RDItem item : feeds) {
            list.addView(getFeedRowView(item));
        }
    }

    public View getFeedRowView(RDItem item) {
        View child = getLayoutInflater().inflate(R.layout.inflat_feed_item, null);
        TextView heading = (TextView) child.findViewById(R.id.feed_heading);
        String headingVal = item.getValueString("heading");
        // The heading falls back to the description; if neither passes isValidString, the layout's
        // own text stays.
        if (!CommonUtils.isValidString(headingVal)) {
            headingVal = item.getValueString("description");
        }
        if (CommonUtils.isValidString(headingVal)) heading.setText(headingVal);
        ((TextView) child.findViewById(R.id.feed_sub_heading)).setText(item.getValueString("location"));

        String imageURL = item.getValueString("primaryImageUrl");
        // The image is loaded only for a usable URL; otherwise the layout's default stays.
        if (CommonUtils.isValidString(imageURL)) {
            CommonUtils.setImageInView(this, (ImageView) child.findViewById(R.id.feed_img), imageURL);
        }
        // the status icon marks a story sent back to the reporter
        String state = item.getValueString("state");
        child.findViewById(R.id.feed_status).setVisibility(RDNewsFeedModel.isReOpened(state) || RDNewsFeedModel.isRejected(state) ? View.VISIBLE : View.GONE);

        RelativeLayout row = (RelativeLayout) child.findViewById(R.id.relativeLayout_feedItem);
        // The story id goes in the tag, and onClick reads it back for both the row and its delete
        // icon.
        row.setTag(item.getItemId());
        row.setOnClickListener(this);
        // an accepted story stays, as on its details screen
        View delete = child.findViewById(R.id.feed_delete);
        delete.setVisibility(RDNewsFeedModel.isAccepted(state) ? View.GONE : View.VISIBLE);
        delete.setTag(item.getItemId());
        delete.setOnClickListener(this);
        setFont(child);
        return child;
    }

    /** Asks before a story is deleted; the story detail screen asks the same way. */
    static void confirmDelete(Context context, final String itemId) {
        // The dialog is styled through dialogBox; only the positive button deletes, and the
        // negative button just dismisses.
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialogBox))
                .setMessage(R.string.feed_delete_confirm)
                .setPositiveButton(R.string.feed_delete_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RDNewsFeedModel.getModel().deleteNewsFeed(itemId);
                    }
                })
                .setNegativeButton(R.string.feed_delete_no, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        // Row and delete ids repeat in every row, so their tag, not the id, tells which story was
        // tapped.
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.feeds_tab_pending:
            case R.id.feeds_tab_submitted:
            case R.id.feeds_tab_reviewed:
                // Moving the pager triggers onPageSelected, which updates currentTab and the
                // labels.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == v.getId()) pager.setCurrentItem(i);
                }
                break;
            case R.id.feed_delete:
                confirmDelete(this, (String) v.getTag());
                break;
            case R.id.relativeLayout_feedItem:
                RDAppNavigation.openFeedDetails(this, (String) v.getTag(), CommonConstants.NEWS_TYPE.FEED);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotify(EventData data) {
        Logger.info(TAG, "on notify in feeds activity " + data.getEventName());
        // A null tab means every page is rebuilt; this happens for UPDATE_ALL_FEED_VIEWS and any
        // other event.
        final CommonConstants.TAB_FEEDS tab;
        switch (data.getEventName()) {
            case ADD_PENDING_FEED:
            case UPDATE_PENDING_FEED:
            case DELETE_PENDING_FEED:
                tab = CommonConstants.TAB_FEEDS.PENDING;
                break;
            case ADD_SUBMITTED_FEED:
            case UPDATE_SUBMITTED_FEED:
            case DELETE_SUBMITTED_FEED:
                tab = CommonConstants.TAB_FEEDS.SUBMITTED;
                break;
            case ADD_REVIEWED_FEED:
            case UPDATE_REVIEWED_FEED:
            case DELETE_REVIEWED_FEED:
                tab = CommonConstants.TAB_FEEDS.REVIEWED;
                break;
            default:
                tab = null;
        }
        // model events come on their own threads
        runOnUiThread(new Runnable() {
            public void run() {
                for (CommonConstants.TAB_FEEDS t : TABS) {
                    if (tab == null || tab == t) showFeeds(t);
                }
                // All labels are recomputed, since their counts come from the model's current
                // lists.
                showTabs();
            }
        });
    }
}
