/*
 * Runs the main news screen: a ViewPager of stories inside a sliding-up panel laid over a Google
 * map, with a header, a footer, a floating action menu and first-run tooltips. onCreate subscribes
 * this activity to the news, user, category, assignment and connection models. onNotify then posts
 * each event to the UI thread, where it rebuilds pager pages, map markers, or the empty and
 * loading states. Swipes, marker taps and panel expand or collapse all end in jumpToView, which
 * sets currentPosition, moves the pager and animates the camera to the story's point_lat and
 * point_long at the current zoomLevel. Map work is skipped until onMapReady sets loadedMap, and
 * handleNewIntent routes push-notification extras in the launch intent or a new intent to dialogs,
 * screens or a browser.
 */
package com.dralevan.hocalwire.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.gcm.GCMServiceReceiver;
import com.dralevan.hocalwire.maps.LocationClient;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;
import com.dralevan.hocalwire.utils.NewsUtils;
import com.dralevan.hocalwire.utils.SlidingUpPanelLayout;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity implements five listener interfaces itself, so onClick, onNotify, the panel
 * callbacks, onMapReady and onToolTipViewClicked all receive events from the views and models that
 * register this instance.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseFragmentActivity implements Observer, SlidingUpPanelLayout.PanelSlideListener, OnMapReadyCallback, View.OnClickListener, ToolTipView.OnToolTipViewClickedListener {

    /**
     * Log tag for this class; several log calls pass the same string as a literal instead of using
     * this constant.
     */
    private static final String TAG = "NewsActivity";

    /**
     * Stays null until onMapReady assigns it; the map methods below check loadedMap rather than
     * testing this field for null.
     */
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    /**
     * Pin for the selected story; moveMarker removes the previous pin before adding a new one, so
     * at most one exists at a time.
     */
    private Marker mLocationMarker;
    /**
     * Dot marking the device location, replaced the same way by moveCurrentLocationMarker.
     */
    private Marker mCurrentLocationMarker;
    private NewsAdapter pageAdapter;
    /**
     * Debounces map moves after swipes: each onPageSelected cancels the pending timer, so only the
     * last page selected within 1.5 seconds recentres the map.
     */
    private Timer mapJumpTimer;
    /**
     * Set to true only in onMapReady; every marker and camera method returns early while it is
     * false.
     */
    private boolean loadedMap = false;
    public TextView newsSource;
    public TextView viewStory;
    /**
     * Static, so it outlives a single activity instance; onDestroy and the MODEL_RELOAD event
     * reset it to false so doInitialSetup will run its centring again.
     */
    public static boolean initialSetupComplete = false;

    /*
     All Tooltip
     **/
    private ToolTipRelativeLayout toolTipRelativeLayout;
    private ToolTip toolTipFilter;
    private ToolTip toolTipBecomeJ;
    private ToolTip toolTipShareNews;
    private ToolTip toolTipReadFullStory;
    private ToolTip toolTipSwipeUp;
    private ToolTip toolTipCreateStory;
    private ToolTip toolTipNewsCurrLoc;
    private ToolTip toolTipGoToMyLoc;
    private ToolTip toolTipSelectOtherNews;

    private ToolTipView toolTipFilterView;
    private ToolTipView toolTipBecomeJView;
    private ToolTipView toolTipShareNewsView;
    private ToolTipView toolTipReadFullStoryView;
    private ToolTipView toolTipSwipeUpView;
    private ToolTipView toolTipCreateStoryView;
    private ToolTipView toolTipNewsCurrLocView;
    private ToolTipView toolTipGoToMyLocView;

    private ToolTipView toolTipSelectOtherNewsView;

    /*
     END - All Tooltip
     */
    private int currentPosition = 0;
    /**
     * Shared scratch value: getMaxHeight (85%), getMinHeight (10%) and getMapInitialHeight all
     * overwrite it, so it holds whichever of these ran last.
     */
    private int maxHeight = 0;

    private FloatingActionsMenu floatingActionMenu;
    private FloatingActionButton fabReportButton;
    private FloatingActionButton fabAddMoreButton;
    private FloatingActionButton fabCommentButton;
    private FloatingActionButton fabShareButton;
    private FloatingActionButton fabBookmarkButton;
    private FloatingActionButton fabUsefulButton;
    private FloatingActionButton fabFollowButton;
    private TextView moreOptionsText;
    private ImageView moreOptionsImage;
    private FrameLayout moreOptionsWrapper;
    private SlidingUpPanelLayout slidingLayout;
    private RelativeLayout slidingContainer = null;
    private FrameLayout header = null;
    private FrameLayout footer = null;
    private View mapMyLocBtn;
    /**
     * True between onPanelExpanded and onPanelCollapsed; it selects the zoom level, decides which
     * of header or footer the toggles may show, and feeds the analytics labels.
     */
    private boolean panelSlidedUp = false;
    private TextView headerCatName = null;
    private TextView headerLocationName = null;
    /**
     * Set for one second by disablesetHeaderState; toggleHeaderState ignores calls while it is
     * set, so a second toggle during the header animation has no effect.
     */
    private boolean settingHeaderState = false;
    /**
     * Footer counterpart of settingHeaderState, set for one second by disablesetFooterState and
     * checked by toggleFooterState.
     */
    private boolean settingFooterState = false;
    /**
     * 11.5 while the panel is collapsed and 10.0 while it is expanded; every camera update uses it
     * except a jumpToView call that asks to keep the current zoom.
     */
    private float zoomLevel = 11.5f;
    private LinearLayout shareNewsMainView = null;
    private LinearLayout shareNewsContentView = null;
    private ImageView shareNewsImageView = null;
    private TextView shareNewsHeading = null;
    private TextView shareNewsDescription = null;
    private TextView shareNewsLocationTime = null;


    private boolean isActivityCreated = false;
    private String currentCat = "";
    /**
     * Scratch bitmap reused by getMarkerBitMap for each news marker; it is recycled after each
     * descriptor is built and again in onDestroy if still set.
     */
    private Bitmap markerIconBitMap = null;
    private LinearLayout emptyPage = null;
    private LinearLayout emptyNewsPage = null;
    /**
     * A single inflated view that showEmpty moves between emptyPage and emptyNewsPage depending on
     * which empty state is requested.
     */
    private View emptyView = null;
    /**
     * Ten-second timeout started on NEWS_SHOW_LOADER; the reload, add, remove and clear news
     * events cancel it once data arrives.
     */
    private Timer loadingTimer;

    /**
     * Pixel text size for the category letter drawn on news markers; onCreate replaces the default
     * 20 with 10dp converted to pixels.
     */
    private float catNameFontSize = 20;
    /**
     * True for one second after a news-marker tap; while set, jumpToView keeps the camera's
     * current zoom and onPageSelected skips its news-state update and delayed map jump.
     */
    private boolean ignoreZoom = false;
    private boolean ignoreMapJump = false;
    private Timer zoomTimer;

    /**
     * Guards showInitialTooltip so first-run tooltips are placed at most once per activity
     * instance, even though several events call it.
     */
    private boolean initialTooltipShown = false;

    private ImageView selfBtn = null;
    /**
     * True from a location request in selfLocBtnClick until the matching CURRENT_LOCATION_CHANGED
     * event is handled; location events are ignored while it is false.
     */
    private boolean requestingSelfLoc = false;
    private boolean ignoreLocationFetchErrorDialog = false;

    FrameLayout selfBtnWrapper = null;
    FrameLayout footerArrow = null;


    private boolean useVerticalTransition = false;
    private boolean slidingEnabled = true;
    private ViewTreeObserver.OnScrollChangedListener scrollChangeListener;

    private ImageView bottomBookMark;
    /**
     * Height left for the description below the heading and image, passed to
     * NewsAdapter.getAdapter in onCreate.
     */
    public double descHeight = 0;
    private LinearLayout becomeJournalistLayout;
    private LinearLayout createStoryLayout;

    private View.OnClickListener newsChangeClickListener;
    private View.OnClickListener similarNewsClickListener;
    private View.OnClickListener nextClickListener;
    private View.OnClickListener prevClickListener;
    private View.OnClickListener newsImageClickListener;

     /*
        To get the news click listener
     */

    public View.OnClickListener getNextClickListener() {
        if (nextClickListener == null) {
            instance.setNextPrevClickListeners();
        }
        return nextClickListener;
    }

    public View.OnClickListener getPrevClickListener() {
        if (prevClickListener == null) {
            instance.setNextPrevClickListeners();
        }
        return prevClickListener;
    }

    /*
     Setting next and prev click listener on click of site
    */
    private void setNextPrevClickListeners() {
        // Both listeners share toastCount: next shows the swipe hint while the count is below 2,
        // prev while it is below 3. For example, two next taps raise it to 2, after which next
        // stays silent and one more prev tap still shows the hint.
        nextClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.info("NewsActivity", "Next clicked**************" + currentPosition + " count:" + pageAdapter.getCount());
                if (currentPosition < (pageAdapter.getCount())) {
                    // The analytics label has the form news-<panel expanded>-<locality>-<story
                    // id>, for example news-false-<locality>-42 while the panel is collapsed.
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.click_next, "news-" + (panelSlidedUp ? "true" : "false") + "-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
                    jumpToView(currentPosition + 1, null);
                    if (toastCount < 2) {
                        toastCount++;
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.use_swipe_for_navigation), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        prevClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.info("NewsActivity", "prev clicked**************");
                // Going back is only allowed from index 1 upward, so the first story has no
                // previous page.
                if (currentPosition > 0) {
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.click_prev, "news-" + (panelSlidedUp ? "true" : "false") + "-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
                    jumpToView(currentPosition - 1, null);
                    if (toastCount < 3) {
                        toastCount++;
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.use_swipe_for_navigation), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

    }

    private Locale locale = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When a locale has been set, it is reapplied to the incoming configuration and made the
        // default, so a configuration change does not replace the app's language.
        if (locale != null) {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /*
    The news change listener
     */
    private void setNewsChangeClickListener() {

        newsChangeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        };

    }

    /*
    The similar news listener
     */
    private void setSimilarNewsClickListener() {

        similarNewsClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        };

    }

    /*
    The news image listener
     */
    private void setNewsImageClickListener() {

        newsImageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        };

    }

    /**
     * Static reference to the most recently created activity; the listener getters and the
     * location dialogs in onNotify reach the activity through it.
     */
    public static MainActivity instance = null;

    AnimatedViewPager pager;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Assigned first so that anything called later in onCreate that goes through instance
        // finds this activity.
        instance = this;
        Logger.info(TAG, "Activity on create called********************");
        // Must be true before createAllNewsFragment, showEmpty and hideEmpty run, because each of
        // them does nothing otherwise.
        isActivityCreated = true;
        setContentView(R.layout.main);

        setFont();
        // Find sliding up panel layout
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
        slidingLayout.setEnableDragViewTouchEvents(true);
        RDAppNavigation.setMainActivity(this);
        // Collapsed panel height is heading + image + 84dp. For example, a 200px heading, a 600px
        // image and 84dp at 3x density (252px) give 1052px.
        Double partialHeight = new Double(CommonUtils.getNewsHeadingHeight() + CommonUtils.getNewsImageHeight() + CommonUtils.convertDpToPixel(84));
        slidingLayout.setPanelHeight(partialHeight.intValue());
        becomeJournalistLayout = (LinearLayout) findViewById(R.id.become_journalist_layout_wrapper);
        createStoryLayout = (LinearLayout) findViewById(R.id.create_story_layout_wrapper);
        // Logged-in users see the create-story bar and others see the become-journalist bar;
        // USER_UPDATED in onNotify repeats this choice when the login state changes.
        if (RDConnectionManager.getInstance().isLoggedInUser()) {
            becomeJournalistLayout.setVisibility(View.GONE);
            createStoryLayout.setVisibility(View.VISIBLE);
        } else {
            becomeJournalistLayout.setVisibility(View.VISIBLE);
            createStoryLayout.setVisibility(View.GONE);
        }

        slidingLayout.setPanelSlideListener(this);
        slidingLayout.setCoveredFadeColor(getResources().getColor(R.color.transparent));

        slidingContainer = (RelativeLayout) findViewById(R.id.slidingContainer);

        moreOptionsText = (TextView) findViewById(R.id.more_options_text_view);
        moreOptionsImage = (ImageView) findViewById(R.id.more_options_image);

        moreOptionsWrapper = (FrameLayout) findViewById(R.id.frameLayout_more_options_wrapper);

        newsSource = (TextView) findViewById(R.id.news_source_text_view);
        header = (FrameLayout) findViewById(R.id.framelayoutheader);
        footer = (FrameLayout) findViewById(R.id.framelayoutfooter);
        footer.setVisibility(View.VISIBLE);

        pager = (AnimatedViewPager) findViewById(R.id.pager);
        // Keeps three pages on each side of the current one alive, so nearby stories are not
        // rebuilt on every swipe.
        pager.setOffscreenPageLimit(3);

        // For example, a 1920px screen gives getMaxHeight 1632; minus a 200px heading and a 600px
        // image this leaves 832px for the description.
        descHeight = getMaxHeight() - (new Double(CommonUtils.getNewsHeadingHeight() + CommonUtils.getNewsImageHeight()).doubleValue());
        Logger.info("NewsActivity","desc height is:"+descHeight);

        pager.setOnPageChangeListener(new MyPageChangeListener());
        pageAdapter = NewsAdapter.getAdapter(this, pager, descHeight);
        pager.setAdapter(pageAdapter);
        // If the map fragment cannot be created, the map container is hidden, a placeholder is
        // shown, and mMapFragment stays null, which disables all later map setup.
        try {
            mMapFragment = SupportMapFragment.newInstance();
        } catch (Exception e) {
            mMapFragment = null;
            ((RelativeLayout) findViewById(R.id.mapContainer)).setVisibility(View.GONE);

            ((RelativeLayout) findViewById(R.id.emptyMapContainer)).setVisibility(View.VISIBLE);
        }

        toolTipRelativeLayout = (ToolTipRelativeLayout) findViewById(R.id.activity_main_tooltipRelativeLayout);
        /*
         *Create tooltip to be displayed on startUp
         */
        createAllTooltips();

        // Tooltips are shown now only if stories are already loaded; otherwise MODEL_RELOAD or
        // MODEL_ADD_MULTIPLE call showInitialTooltip when stories arrive.
        if (RDNewsModel.getModel().getItems().size() > 0) {
            showInitialTooltip();
        }

        headerCatName = (TextView) findViewById(R.id.headerCatName);
        // Bookmark mode shows a fixed heading in place of the category name.
        if (RDNewsModel.getModel().getShowBookMarkedNews()) {
            headerCatName.setText(getResources().getString(R.string.bookmark_followup_top_heading));
        } else {
            headerCatName.setText(RDCategoriesModel.getModel().getCurrentCatName());
        }
        headerCatName.setOnClickListener(this);

        headerLocationName = (TextView) findViewById(R.id.headerLocName);
        headerLocationName.setOnClickListener(this);
        String txt = RDNewsModel.getModel().getHeaderLocationDisplay();
        // In bookmark mode the location label is blanked. Otherwise it is shown only when the
        // display string passes isValidString, and hidden when it does not.
        if (RDNewsModel.getModel().getShowBookMarkedNews()) {
            headerLocationName.setText("");
        } else if (CommonUtils.isValidString(txt)) {
            headerLocationName.setText(txt);
            headerLocationName.setVisibility(View.VISIBLE);
        } else {
            headerLocationName.setText(txt);
            headerLocationName.setVisibility(View.GONE);
        }

        fabReportButton = (FloatingActionButton) findViewById(R.id.fab_report);
        fabAddMoreButton = (FloatingActionButton) findViewById(R.id.fab_add_more);
        fabCommentButton = (FloatingActionButton) findViewById(R.id.fab_comment);
        fabShareButton = (FloatingActionButton) findViewById(R.id.fab_share);
        fabBookmarkButton = (FloatingActionButton) findViewById(R.id.fab_bookmark);
        fabUsefulButton = (FloatingActionButton) findViewById(R.id.fab_useful);
        fabFollowButton = (FloatingActionButton) findViewById(R.id.fab_follow);


        // The add-more action is hidden at startup, although it still gets the shared click
        // listener below.
        fabAddMoreButton.setVisibility(View.GONE);

        fabReportButton.setOnClickListener(this);
        fabAddMoreButton.setOnClickListener(this);
        fabCommentButton.setOnClickListener(this);
        fabShareButton.setOnClickListener(this);
        fabBookmarkButton.setOnClickListener(this);
        fabUsefulButton.setOnClickListener(this);
        fabFollowButton.setOnClickListener(this);

        bottomBookMark = (ImageView) findViewById(R.id.bottom_icon_news_bookmark);
        bottomBookMark.setOnClickListener(this);
        ((ImageView) findViewById(R.id.bottom_icon_news_comment)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.bottom_icon_news_details)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.bottom_icon_news_report_abuse)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.bottom_icon_news_share)).setOnClickListener(this);

        viewStory = (TextView) findViewById(R.id.full_story_text_view);

        moreOptionsText.setOnClickListener(this);
        moreOptionsImage.setOnClickListener(this);
        viewStory.setOnClickListener(this);
        newsSource.setOnClickListener(this);

        findViewById(R.id.full_story_text_view_wrapper).setOnClickListener(this);


        emptyPage = (LinearLayout) (findViewById(R.id.emptyPageContainer));
        emptyNewsPage = (LinearLayout) (findViewById(R.id.emptyNewsContainer));
        // Inflated without a parent so showEmpty can attach it to whichever container it needs.
        emptyView = this.getLayoutInflater().inflate(R.layout.fragment_home_empty, null);
        ((TextView) emptyView.findViewById(R.id.reset_filter)).setOnClickListener(this);


        // Adds the map fragment to the layout; the GoogleMap itself arrives later in onMapReady,
        // requested by setUpMapIfNeeded.
        if (mMapFragment != null) {
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();

            // Add the map fragment to the map container
            fragmentTransaction.add(R.id.mapContainer, mMapFragment, "map");
            fragmentTransaction.commit();
        } else {
            ((RelativeLayout) findViewById(R.id.mapContainer)).setVisibility(View.GONE);

            ((RelativeLayout) findViewById(R.id.emptyMapContainer)).setVisibility(View.VISIBLE);
        }
        // Marker letters are drawn at 10dp, converted to pixels for the current density.
        catNameFontSize = CommonUtils.convertDpToPixel(10);

        selfBtnWrapper = (FrameLayout) findViewById(R.id.framelayoutheader_self);

        selfBtn = (ImageView) findViewById(R.id.self_btn_on_map);
        floatingActionMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
        selfBtn.setOnClickListener(this);

        footerArrow = (FrameLayout) findViewById(R.id.framelayoutfooter_arrow);
        ImageView left = (ImageView) findViewById(R.id.arrowleft);
        ImageView right = (ImageView) findViewById(R.id.arrowright);

        left.setOnClickListener(this);
        right.setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewBack)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewMenu)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewCreateStory)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewOpenCommonBoard)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewBecomeJournalist)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.imageViewOpenCommonBoardNonLoggedIn)).setOnClickListener(this);


        // Requests the map asynchronously only when the fragment exists and no map is held yet.
        setUpMapIfNeeded();

        setMapHeight();

        // Pages are built from the model's items before the emptiness check, so checkForEmptyPager
        // sees the real page count.
        createAllNewsFragment();
        checkForEmptyPager();
        // With stories, the footer starts hidden; with none and no CONNECTED state, the
        // full-screen no-internet view is shown instead.
        if (RDNewsModel.getModel().getItems().size() > 0) {
            hideFooter();
        } else {
            if (!RDConnectionManager.getInstance().getConnectionState().equals(RDConnectionManager.CONNECTION_STATE.CONNECTED)) {
                showEmpty(true);
                hideAllFooterViews();
            }
        }


        addModelListeners();
        setMaxHeight();
        initializeShareNewsView();
        // Prefills the share view with the current story; doShare is false, so nothing is sent
        // yet.
        if (getCurrentNewsItem() != null) {
            populateDataInShareNewsView(getCurrentNewsItem(), false);
        }

        // The list must exist before addAssignmentMarkers runs. That call does nothing until the
        // map has loaded, and onMapReady repeats it.
        assignmentMarkers = new ArrayList<>();
        addAssignmentMarkers();
        RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.CAT_UPDATED, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_REPORT_STATUS, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_USEFUL_STATUS, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_FOLLOW_STATUS, this);
        RDAssignmentModel.getModel().addListener(CommonConstants.ALL_EVENTS.UPDATE_ASSIGNMENT_MARKERS, this);
        RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.CAT_LOCATION_UPDATED, this);
        setPagerListeners();
        // The become-journalist prompt appears on every launch until the stored flag reads "true".
        String isBecomeJournalistShown = PropertiesDatabase.getInstance().getString("becomeJournalistShown", "false");
        if (!"true".equals(isBecomeJournalistShown)) {
            CommonUtils.showBecomeJournalistDialog(this);
        }
        // The launch intent is processed the same way as one delivered later through onNewIntent.
        Intent intent = getIntent();
        handleNewIntent(intent);
        checkUpdate();
        setFabListener();
        setNextPrevClickListeners();
    }

    /**
     * When the stored needUpdate flag is "true", builds an external-URL dialog from the stored
     * message and button label that points to the app's store page.
     */
    private void checkUpdate() {
        String needUpdate = PropertiesDatabase.getInstance().getString("needUpdate", "false");
        if ("true".equals(needUpdate)) {
            String updateMessage = PropertiesDatabase.getInstance().getString("updateMessage", "");
            String updateButtonHeading = PropertiesDatabase.getInstance().getString("updateButtonHeading", "");
            RDM rdm = new RDM("");
            rdm.setRDMProperty("heading", "");
            rdm.setRDMProperty("description", updateMessage);
            rdm.setRDMProperty("dialogType", CommonConstants.DIALOG_TYPE.EXT_URL.name());
            rdm.setRDMProperty("url", "https://play.google.com/store/apps/details?id=com.dralevan.hocalwire");
            rdm.setRDMProperty("actionButton", updateButtonHeading);
            CommonUtils.showDialog(this, rdm);
        }
    }


    /**
     * Links the floating menu to a background overlay: it is transparent while the menu is
     * collapsed and dimmed while it is expanded.
     */
    private void setFabListener() {
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        // An alpha of 0 out of 255 makes the overlay fully transparent until the menu expands,
        // when it is raised to 160.
        frameLayout.getBackground().setAlpha(0);
        final FloatingActionsMenu fabMenu = (FloatingActionsMenu) findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                // Dim the background and collapse the menu on any outside touch
                frameLayout.getBackground().setAlpha(160);
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        // Returning true consumes the touch, so a tap outside the expanded menu
                        // only collapses it and does not reach the views underneath.
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.getBackground().setAlpha(0);
                // Removing the touch listener lets touches reach the views under the overlay again
                // once the menu is collapsed.
                frameLayout.setOnTouchListener(null);


            }
        });
    }

    /**
     * The pager's click and long-click listeners only log. The long click returns false, so it
     * does not consume the event.
     */
    private void setPagerListeners() {
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("NewsActivity", "clicked*****************");

            }
        };
        View.OnLongClickListener olcl = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Logger.info("NewsActivity", "Long pressed*****************");

                return false;
            }
        };
        pager.setOnClickListener(ocl);
        pager.setOnLongClickListener(olcl);
    }

    private void showInitialTooltip() {

        if (!initialTooltipShown) {
            initialTooltipShown = true;
            // Each tooltip appears only while its stored flag reads "0"; the hide methods and
            // onToolTipViewClicked call setTooltipDisplayed with the same key when it is
            // dismissed.
            if (isTooltipDisplayed("toolTipFilter").equals("0")) {
                toolTipFilterView = showTooltip(toolTipFilter, findViewById(R.id.imageViewBack));
            }
            if (isTooltipDisplayed("toolTipSwipeUp").equals("0")) {
                toolTipSwipeUpView = showTooltip(toolTipSwipeUp, findViewById(R.id.pager));
            }
            if (isTooltipDisplayed("toolTipNewsCurrLoc").equals("0")) {
                toolTipNewsCurrLocView = showTooltip(toolTipNewsCurrLoc, findViewById(R.id.tooltipMapCenter));
            }

            final ImageView becomeJ = (ImageView) findViewById(R.id.imageViewBecomeJournalist);
            final ImageView createS = (ImageView) findViewById(R.id.imageViewCreateStory);
            // Only the tooltip for the bar that is visible for the current login state is shown,
            // since the other bar's icon is hidden.
            if (isTooltipDisplayed("toolTipBecomeJ").equals("0") && becomeJournalistLayout.getVisibility() == View.VISIBLE) {
                toolTipBecomeJView = showTooltip(toolTipBecomeJ, becomeJ);
            }
            if (isTooltipDisplayed("toolTipCreateStory").equals("0") && createStoryLayout.getVisibility() == View.VISIBLE) {
                toolTipCreateStoryView = showTooltip(toolTipCreateStory, createS);
            }

        }
    }

    /**
     * Attaches the tooltip to its anchor view inside toolTipRelativeLayout and routes clicks on it
     * to onToolTipViewClicked.
     */
    private ToolTipView showTooltip(ToolTip tip, View v) {
        ToolTipView view = toolTipRelativeLayout.showToolTipForView(tip, v);
        view.setOnToolTipViewClickedListener(this);
        return view;
    }

    /**
     * Only builds tooltip definitions that share one style; no tooltip is displayed until
     * showTooltip attaches it to an anchor.
     */
    private void createAllTooltips() {
        /*
         * tooltip for filter
         */
        toolTipFilter = new ToolTip()
                .withText(getResources().getString(R.string.tooltip_select_filter))
                .withShadow()
                .withColor(getResources().getColor(R.color.tooltip_bg))
                .withTextColor(getResources().getColor(R.color.tooltip_foreground_color))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        /*
         * location of the current news
         */
        toolTipNewsCurrLoc = new ToolTip()
                .withText(getResources().getString(R.string.tooltip_curr_news_loc))
                .withShadow()
                .withColor(getResources().getColor(R.color.tooltip_bg))
                .withTextColor(getResources().getColor(R.color.tooltip_foreground_color))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        /*
         * to become journalist
         */
        toolTipBecomeJ = new ToolTip()
                .withText(getResources().getString(R.string.tooltip_become_journalist))
                .withShadow()
                .withColor(getResources().getColor(R.color.tooltip_bg))
                .withTextColor(getResources().getColor(R.color.tooltip_foreground_color))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        /*
         * to share news
         */
        toolTipShareNews = new ToolTip()
                .withText(getResources().getString(R.string.tooltip_share_news))
                .withShadow()
                .withColor(getResources().getColor(R.color.tooltip_bg))
                .withTextColor(getResources().getColor(R.color.tooltip_foreground_color))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        /*
         * to read full news
         */
        toolTipReadFullStory = new ToolTip()
                .withText(getResources().getString(R.string.tooltip_read_full_story))
                .withShadow()
                .withColor(getResources().getColor(R.color.tooltip_bg))
                .withTextColor(getResources().getColor(R.color.tooltip_foreground_color))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        /*
         * swipe up
         */
        toolTipSwipeUp = new ToolTip()
                .withText(getResources().getString(R.string.tooltip_swipe_up))
                .withShadow()
                .withColor(getResources().getColor(R.color.tooltip_bg))
                .withTextColor(getResources().getColor(R.color.tooltip_foreground_color))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);

        /*
         * create news
         */
        toolTipCreateStory = new ToolTip()
                .withText(getResources().getString(R.string.tooltip_create_story))
                .withShadow()
                .withColor(getResources().getColor(R.color.tooltip_bg))
                .withTextColor(getResources().getColor(R.color.tooltip_foreground_color))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
        /*
         * go to my location
         */
        toolTipGoToMyLoc = new ToolTip()
                .withText(getResources().getString(R.string.tooltip_goto_my_curr_loc))
                .withShadow()
                .withColor(getResources().getColor(R.color.tooltip_bg))
                .withTextColor(getResources().getColor(R.color.tooltip_foreground_color))
                .withAnimationType(ToolTip.AnimationType.FROM_TOP);
    }

    /**
     * The java.util.Timer runs the reset on its own background thread after 1000ms, so the flag is
     * cleared off the UI thread.
     */
    public void disablesetFooterState() {
        settingFooterState = true;
        Timer t = new Timer();
        TimerTask tsk = new TimerTask() {
            @Override
            public void run() {
                settingFooterState = false;
            }
        };
        t.schedule(tsk, 1000);
    }

    private void setFooterPosition(boolean extra) {
        if (footerArrow != null) {
            if (extra) {

            }
        }
    }

    /**
     * Hides the footer and its arrow; both are null-checked because the method can run from event
     * callbacks.
     */
    public void hideAllFooterViews() {
        if (footerArrow != null) {
            footerArrow.setVisibility(View.GONE);
        }
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }

    public void showAllFooterViews() {
        if (footerArrow != null) {
        }
        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooter() {
        if (footerArrow != null) {
        }
        // A tooltip that is still on screen is hidden and recorded as displayed, so it is not
        // offered again.
        if (toolTipShareNewsView != null && (toolTipShareNewsView.isShown() || toolTipShareNewsView.getVisibility() == View.VISIBLE)) {
            toolTipShareNewsView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipShareNews");
        }
        if (toolTipReadFullStoryView != null && (toolTipReadFullStoryView.isShown() || toolTipReadFullStoryView.getVisibility() == View.VISIBLE)) {
            toolTipReadFullStoryView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipReadFullStory");
        }
        // Starts the one-second window during which toggleFooterState ignores further calls.
        disablesetFooterState();
        AnimatorListenerAdapter adp = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                footer.setVisibility(View.GONE);
            }
        };
    }

    public void showFooter() {
        // The read-full-story tooltip is shown here the first time the footer opens, anchored to
        // the details icon.
        if (isTooltipDisplayed("toolTipReadFullStory").equals("0")) {
            toolTipReadFullStoryView = showTooltip(toolTipReadFullStory, findViewById(R.id.bottom_icon_news_details));
        }
        // Opening the footer also dismisses the go-to-my-location tooltip and records it as seen.
        if (toolTipGoToMyLocView != null && (toolTipGoToMyLocView.isShown() || toolTipGoToMyLocView.getVisibility() == View.VISIBLE)) {
            toolTipGoToMyLocView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipGoToMyLoc");
        }
        // Footer work is done only when the news list has items.
        if (RDNewsModel.getModel().getItems().size() != 0) {
            disablesetFooterState();
            AnimatorListenerAdapter adp = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    footer.setVisibility(View.VISIBLE);
                }
            };
        }
    }

    public void showEmpty(boolean page) {

        // Does nothing before onCreate has run or after onDestroy, because the views may not be
        // usable then.
        if (isActivityCreated) {
            Logger.info(TAG, "SHOW EMPTY IS CALLED *************************");


            hideFooter();

            emptyView.findViewById(R.id.layout_progress).setVisibility(View.GONE);
            emptyView.findViewById(R.id.layout_no_item).setVisibility(View.VISIBLE);
            // emptyView is removed from both containers first, because addView throws
            // IllegalStateException when the child already has a parent.
            emptyPage.removeAllViews();
            emptyNewsPage.removeAllViews();
            // true means the full-screen no-internet state, which hides the whole sliding layout;
            // false means the in-panel no-news state with the reset_filter button shown.
            if (page) {
                emptyPage.addView(emptyView);
                (emptyView.findViewById(R.id.reset_filter)).setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.error_message)).setText(R.string.empty_news_fragment_heading_no_internet);
                ((TextView) emptyView.findViewById(R.id.error_message2)).setText(R.string.empty_news_fragment_no_internet);
                slidingLayout.setVisibility(View.GONE);
                emptyPage.setVisibility(View.VISIBLE);

                emptyNewsPage.setVisibility(View.GONE);
                if (footerArrow != null) {
                    footerArrow.setVisibility(View.GONE);
                }
            } else {
                // Only the pager is hidden here, so the header and panel stay visible around the
                // no-news message.
                pager.setVisibility(View.GONE);
                ((TextView) emptyView.findViewById(R.id.error_message)).setText(R.string.empty_news_fragment_heading);
                ((TextView) emptyView.findViewById(R.id.error_message2)).setText(R.string.empty_news_fragment);

                emptyNewsPage.addView(emptyView);
                (emptyView.findViewById(R.id.reset_filter)).setVisibility(View.VISIBLE);
                emptyNewsPage.setVisibility(View.VISIBLE);
                emptyPage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the pager and sliding layout, hides both empty containers and shows the footer
     * again.
     */
    public void hideEmpty() {
        if (isActivityCreated) {
            pager.setVisibility(View.VISIBLE);
            slidingLayout.setVisibility(View.VISIBLE);
            emptyNewsPage.setVisibility(View.GONE);
            emptyPage.setVisibility(View.GONE);
            showAllFooterViews();
        }
    }

    /**
     * Reuses the no-news layout with the spinner: showEmpty(false) first shows the no-item block,
     * then the two lines below switch it to the progress block.
     */
    public void showLoader() {
        showEmpty(false);
        hideAllFooterViews();
        Logger.info(TAG, "Show Loader called **********************");
        emptyView.findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.layout_no_item).setVisibility(View.GONE);
    }

    /**
     * Ends in the no-item state of the empty layout, with the footer hidden.
     */
    public void hideLoader() {
        showEmpty(false);
        hideAllFooterViews();
    }

    public void toggleFooterState() {
        // The footer is shown only if it is currently hidden and the panel is expanded; in every
        // other case it is hidden. Calls within a second of the last change are ignored.
        if (!settingFooterState) {
            if (footer.getVisibility() != View.VISIBLE && (panelSlidedUp)) {
                showFooter();
            } else {
                hideFooter();
            }
        }

    }

    /**
     * Same one-second debounce as disablesetFooterState, applied to the header flag.
     */
    public void disablesetHeaderState() {
        settingHeaderState = true;
        Timer t = new Timer();
        TimerTask tsk = new TimerTask() {
            @Override
            public void run() {
                settingHeaderState = false;
            }
        };
        t.schedule(tsk, 1000);
    }

    /**
     * Before fading out, hides the header-area tooltips that are still showing and records each as
     * displayed.
     */
    public void hideHeader() {
        if (selfBtnWrapper != null) {
            selfBtnWrapper.setVisibility(View.GONE);
        }
        if (toolTipNewsCurrLocView != null && (toolTipNewsCurrLocView.isShown() || toolTipNewsCurrLocView.getVisibility() == View.VISIBLE)) {
            toolTipNewsCurrLocView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipNewsCurrLoc");
        }
        if (toolTipFilterView != null && (toolTipFilterView.isShown() || toolTipFilterView.getVisibility() == View.VISIBLE)) {
            toolTipFilterView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipFilter");
        }
        if (toolTipBecomeJView != null && (toolTipBecomeJView.isShown() || toolTipBecomeJView.getVisibility() == View.VISIBLE)) {
            toolTipBecomeJView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipBecomeJ");
        }
        if (toolTipCreateStoryView != null && (toolTipCreateStoryView.isShown() || toolTipCreateStoryView.getVisibility() == View.VISIBLE)) {
            toolTipCreateStoryView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipCreateStory");
        }
        if (toolTipSwipeUpView != null && (toolTipSwipeUpView.isShown() || toolTipSwipeUpView.getVisibility() == View.VISIBLE)) {
            toolTipSwipeUpView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipSwipeUp");
        }
        disablesetHeaderState();
        AnimatorListenerAdapter adp = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                header.setVisibility(View.GONE);
            }
        };
        // Fades the header to transparent; GONE is applied only in the end listener, so the view
        // disappears after the fade rather than at once.
        header.animate().translationY(0).alpha(0.0f)
                .setListener(adp);
    }

    public void showHeader() {
        if (toolTipGoToMyLocView != null && (toolTipGoToMyLocView.isShown() || toolTipGoToMyLocView.getVisibility() == View.VISIBLE)) {
            toolTipGoToMyLocView.setVisibility(View.GONE);
            setTooltipDisplayed("toolTipGoToMyLoc");
        }
        disablesetHeaderState();
        AnimatorListenerAdapter adp = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                header.setVisibility(View.VISIBLE);

            }
        };
        // The header is made VISIBLE and transparent before animating to full opacity, since a
        // GONE view would not show the fade.
        header.setVisibility(View.VISIBLE);

        if (selfBtnWrapper != null) {
            selfBtnWrapper.setVisibility(View.VISIBLE);
        }
        // The go-to-my-location tooltip is offered only with the panel collapsed and once
        // mapMyLocBtn has been found.
        if (!panelSlidedUp) {
            if (mapMyLocBtn != null && isTooltipDisplayed("toolTipGoToMyLoc").equals("0")) {
                toolTipGoToMyLocView = showTooltip(toolTipGoToMyLoc, mapMyLocBtn);
            }
        }
        header.setAlpha(0.0f);
        header.animate().alpha(1.0f)
                .setListener(adp);
    }

    public void toggleHeaderState() {
        if (!settingHeaderState) {
            // The header is shown only if it is hidden and the panel is collapsed; otherwise it is
            // hidden, subject to the same one-second debounce.
            if (header.getVisibility() != View.VISIBLE && !panelSlidedUp) {
                showHeader();
            } else {
                hideHeader();
            }
        }
    }

    /**
     * Sets the sliding container to 85% of the screen height, for example floor(1920 × 0.85) =
     * 1632px.
     */
    private void setMaxHeight() {
        int height = RDAppManager.getInstance().getScreenHeight();

        ViewGroup.LayoutParams lp = slidingContainer.getLayoutParams();
        Double partialHeight = Math.floor((height) * 0.85);
        maxHeight = partialHeight.intValue();
        lp.height = maxHeight;
        slidingContainer.setLayoutParams(lp);

    }

    public int getStatusBarHeight() {
        int result = 0;

        // Reads the platform's status_bar_height dimension; returns 0 if the resource is not
        // found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Returns the heading-plus-image height as a fraction of the usable panel height. For example,
     * an anchor of 800, a max of 1632 and a 72px status bar give 800 / 1560 ≈ 0.513.
     */
    private float getAnchorPoint() {
        int total = (getMaxHeight() - getStatusBarHeight());
        Logger.info(TAG, "total height is************" + total);
        int anc = getAnchorHeight();
        float res = (float) anc / total;
        Logger.info(TAG, "***********************************anchor point is **************height" + total + " anc" + anc + "res " + res);

        return res;
    }

    private int getAnchorHeight() {
        // The anchor is the heading height plus the image height, truncated to an int.
        Double partialHeight = new Double(CommonUtils.getNewsHeadingHeight() + CommonUtils.getNewsImageHeight());
        return partialHeight.intValue();
    }

    /**
     * 85% of the screen height, rounded down, and stored in maxHeight as well as returned.
     */
    private int getMaxHeight() {
        int height = RDAppManager.getInstance().getScreenHeight();

        Double partialHeight = Math.floor((height) * 0.85);
        maxHeight = partialHeight.intValue();
        return maxHeight;
    }

    /**
     * 10% of the screen height, for example 192 for a 1920px screen; it also overwrites maxHeight.
     */
    private int getMinHeight() {
        int height = RDAppManager.getInstance().getScreenHeight();

        Double partialHeight = Math.floor((height) * 0.1);
        maxHeight = partialHeight.intValue();
        return maxHeight;
    }

    /**
     * Pins the map container to the top of its FrameLayout at the height from getMapInitialHeight.
     */
    public void setMapHeight() {
        RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.mapContainer);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapLayout.getLayoutParams();
        params.height = getMapInitialHeight();
        params.gravity = Gravity.TOP;
        mapLayout.setLayoutParams(params);
    }

    /**
     * 60% of the screen minus the status bar, for example 1152 − 72 = 1080 on a 1920px screen; the
     * result is also stored in maxHeight.
     */
    public int getMapInitialHeight() {
        int height = RDAppManager.getInstance().getScreenHeight();

        Double partialHeight = Math.floor((height) * 0.6);
        maxHeight = partialHeight.intValue() - getStatusBarHeight();
        return maxHeight;
    }

    private void setUpMapIfNeeded() {
        if ((mMapFragment != null) && (mMap == null)) {
            mMapFragment.getMapAsync(this);
        }
    }


    /**
     * Replaces the story pin at latLng. The anchor (0.5, 1) puts the bottom centre of the icon on
     * the point. address is only logged.
     */
    private void moveMarker(LatLng latLng, String address, String time) {


        if (mLocationMarker != null) {

            mLocationMarker.remove();
        }
        mLocationMarker = mMap.addMarker(
                new MarkerOptions().position(latLng)
                        .anchor(0.5f, 1));

        Logger.info(TAG, "show info window is called:" + address);

    }

    private void moveCurrentLocationMarker(LatLng latLng) {

        // Returns without change when there is no location or the map is not ready; otherwise the
        // previous dot is removed and a new one is added with the current_loc_dot icon.
        if (latLng == null) {
            return;
        }

        if (!loadedMap || (mMap == null)) {
            return;
        }
        if (mCurrentLocationMarker != null) {

            mCurrentLocationMarker.remove();
        }
        MarkerOptions o = new MarkerOptions().position(latLng)
                .anchor(0.5f, 1);
        if (o != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.current_loc_dot);

            o.icon(icon);
            mCurrentLocationMarker = mMap.addMarker(o);
        }

    }

    @Override
    public void onPanelClick(View panel) {


        Logger.info(TAG, "on panel click***" + panelSlidedUp);

        // A YouTube story plays its video on tap. Otherwise a tap expands a collapsed panel, and
        // on an expanded panel it toggles the footer.
        RDItem currentItem = getCurrentNewsItem();
        Logger.info(TAG ,"currentItem == " + currentItem );

        if (currentItem!=null&&CommonUtils.isYouTubeVideo(currentItem)) {

            String primaryImageId = currentItem.getValueString("primaryImageId");
            Logger.info(TAG, "primaryImageId == " + primaryImageId );

            // The video id is primaryImageId without its yt_ prefix, for example yt_abc123 becomes
            // abc123.
            String videoId = primaryImageId.replace("yt_","");
            CommonUtils.playVideo(this,videoId);

            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.videoPlay, AnalyticsTrackerUtils.Action.clicked, "story");

        } else if (!panelSlidedUp) {

            slidingLayout.expandPane();

        } else {
            toggleFooterState();
        }

        // The story-click event is tracked whichever branch ran above.
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "story");


    }


    @Override
    public void onPanelLongPress(View panel) {
        Logger.info(TAG, "Long pressed");
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.selected, "story");


    }


    @Override
    public void onPanelTouchedOut(View v) {
        // A touch outside the panel toggles both bars, each under its own debounce and panel-state
        // rule.
        toggleHeaderState();
        toggleFooterState();
    }

    @Override
    public void onPanelDragUp(View panel, MotionEvent motionEvent) {
    }

    @Override
    public void onPanelDragLeftRight(View panel, MotionEvent motionEvent) {

    }

    @Override
    public void onPanelDragDown(View panel, MotionEvent motionEvent) {

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
        Logger.info(TAG, "panel not slidedup************");
        // Collapsing restores the header, hides the footer, and switches to the closer 11.5 zoom.
        panelSlidedUp = false;
        showHeader();
        hideFooter();
        zoomInMap();
        // Jumping to the same story again re-animates the camera with the zoom level just set.
        jumpToView(currentPosition, null);
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.scrolldown, "news-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
    }

    @Override
    public void onPanelExpanded(View panel) {
        Logger.info(TAG, "panel slidedup************");
        // Expanding hides the header, shows the footer, and switches to the wider 10.0 zoom.
        panelSlidedUp = true;
        hideHeader();
        showFooter();
        zoomOutMap();
        jumpToView(currentPosition, null);
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.scrollup, "news-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
        // Expanding the panel counts as reading the story, so it is marked READ.
        setNewsState(RDNewsModel.NEWS_STATE.READ);
    }

    @Override
    public void onPanelAnchored(View panel) {

    }


    @Override
    protected void onDestroy() {
        Logger.info(TAG, "Activity on destroy called********************");
        super.onDestroy();
        // Static and shared state is reset here so a later instance starts its setup again; the
        // marker scratch bitmap is released.
        initialSetupComplete = false;
        isActivityCreated = false;
        NewsAdapter.clearAdapter();
        if (markerIconBitMap != null) {
            markerIconBitMap.recycle();
            markerIconBitMap = null;
        }
    }

    public void checkForEmptyPager() {
        if (pageAdapter != null) {
            // With no pages, the map is centred on the user's location without the fetching
            // dialog, and ignoreLocationFetchErrorDialog is set before the request. The no-news
            // state is then shown.
            if (pageAdapter.getCount() == 0) {
                ignoreLocationFetchErrorDialog = true;
                selfLocBtnClick(false);
                showEmpty(false);
                hideAllFooterViews();
            } else {
                hideEmpty();
                showAllFooterViews();
            }
        }
    }

    /**
     * Switches the footer bookmark icon between bookmarked and not bookmarked according to the
     * user model.
     */
    private void setbookMarkStatus(String newsId) {

        Logger.info(TAG, "Setting bookmark status" + RDUserModel.getModel().isNewsBookmarked(newsId));
        if (RDUserModel.getModel().isNewsBookmarked(newsId)) {
            Logger.info(TAG, "News bookmared*****");
            bottomBookMark.setImageDrawable(getResources().getDrawable(R.drawable.icon_bookmarked));
        } else {
            Logger.info(TAG, "News not bookmarked*****");
            bottomBookMark.setImageDrawable(getResources().getDrawable(R.drawable.icon_bookmark));
        }
    }

    public void doInitialSetup() {

        // Runs only until initialSetupComplete is set and only with at least one page: it sets the
        // bookmark icon and centres the map on story 0.
        if (!initialSetupComplete) {
            if (pageAdapter.getCount() > 0) {
                if (getCurrentNewsItem() != null) {
                    setbookMarkStatus(getCurrentNewsItem().getItemId());

                }
                centerMapToLocation(0, null);
            }
        }

    }

    private void createAllNewsFragment() {
        Logger.info(TAG, "creating all news fragment***************" + isActivityCreated);
        // Skipped unless onCreate has run. The adapter is rebuilt when it is missing or has lost
        // its pager, and the pager is looked up again if needed.
        if (isActivityCreated) {

            Logger.info(TAG, "creating all news fragment after***************");
            if (pageAdapter == null || pageAdapter.getPager() == null) {
                if (pageAdapter != null) {
                    NewsAdapter.clearAdapter();
                }
                if (pager == null) {
                    pager = (AnimatedViewPager) findViewById(R.id.pager);
                    pager.setOffscreenPageLimit(3);
                    pager.setOnPageChangeListener(new MyPageChangeListener());
                }
                // This getAdapter overload takes no description height, unlike the call in
                // onCreate.
                pageAdapter = NewsAdapter.getAdapter(this, pager);
                pager.setAdapter(pageAdapter);
            }
            // The pages are rebuilt from the model's current items, followed by the initial
            // centring, the emptiness check and the Accordion transition.
            pageAdapter.initWithViews(RDNewsModel.getModel().getItems());
            Logger.info(TAG, "inside init with views : before settings source");
            doInitialSetup();
            checkForEmptyPager();
            pager.setTransitionEffect(AnimatedViewPager.TransitionEffect.Accordion);

        }

    }

    public void callFilter(View v) {
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "filter");
        startActivity(new Intent(this, FilterActivity.class));
        // Opens the filter screen with a diagonal slide-in while the current screen stays still.
        overridePendingTransition(R.anim.diagslide_topleft, R.anim.stable);
    }

    public void callCreateStory(View v) {
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "report-news-" + RDUserModel.getModel().getUserLocality());
        RDAppNavigation.openCreateStory(this);
    }

    public void callBecomeJournalist(View v) {
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "register-" + RDUserModel.getModel().getUserLocality());
        RDAppNavigation.openLoginPreview(this);
    }

    public void callMenu(View v) {

        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "menu-" + RDUserModel.getModel().getUserLocality());
        RDAppNavigation.openRightMenu(this);
    }


    /**
     * Subscribes this activity to news list changes, loader and connectivity events, user dialogs
     * and updates, and device location changes. onCreate adds further subscriptions.
     */
    public void addModelListeners() {
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_UPDATE, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_ADD, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_ADD_MULTIPLE, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_REMOVE, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);

        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_SHOW_LOADER, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_NO_INTERNET, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.NEWS_HIDE_LOADER, this);
        RDNewsModel.getModel().addListener(CommonConstants.ALL_EVENTS.LOADING_BOOKMARKED_NEWS, this);

        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.SHOW_DIALOG, this);
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_UPDATED, this);

        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);

    }

    @Override
    public void onNotify(EventData data) {

        // Called by the models, possibly off the UI thread, so every view change below is wrapped
        // in runOnUiThread.
        Logger.info(TAG, "on Notify in main Activity********************" + data);
        // On an assignment update the assignment markers are redrawn. If a notification asked for
        // an assignment that had not loaded yet, its details open now and the pending id is
        // cleared.
        if (data.getModelName().equals(RDAssignmentModel.getModel().modelName) && data.getEventName().equals(CommonConstants.ALL_EVENTS.UPDATE_ASSIGNMENT_MARKERS)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addAssignmentMarkers();
                    CommonUtils.hideDialog();
                    if (CommonUtils.isValidString(assignmentGCMPending)) {
                        RDItem item = RDAssignmentModel.getModel().getItem(assignmentGCMPending);
                        if (item != null) {
                            assignmentGCMPending = "";
                            RDAppNavigation.openAssignmentDetails(MainActivity.this, item.getItemId());
                        }
                    }
                }
            });
        }
        if (requestingSelfLoc && data.getEventName().equals(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED)) {

            // Location events from other requests are ignored: isMyLocationRequest compares the
            // event with the id saved in selfLocBtnClick.
            if (!CommonUtils.isMyLocationRequest(data, locationRequestId)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.hideDialog();
                }
            });
            requestingSelfLoc = false;
            final double point_lat = CommonUtils.getDouble((String) data.getProps("point_lat"));
            // A latitude of exactly 0.0 is treated as a failed fetch. A valid fix centres the map
            // with position -1, which leaves the story pin alone, and moves the location dot.
            if (point_lat != 0.0) {
                final double point_long = CommonUtils.getDouble((String) data.getProps("point_long"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LatLng ll = new LatLng(point_lat, point_long);
                        if (ll == null) {
                            CommonUtils.showValidationDialogue(instance, getResources().getString(R.string.error_fetching_current_location_title),
                                    getResources().getString(R.string.error_fetching_current_location_desc), "OK", false);

                        } else {
                            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMap, AnalyticsTrackerUtils.Action.fetched, "my-location-" + RDUserModel.getModel().getUserLocality());
                            centerMapToLocation(-1, ll);
                            moveCurrentLocationMarker(ll);
                        }
                    }
                });

            } else {

                // The error dialog is shown only when ignoreLocationFetchErrorDialog is false.
                if (!ignoreLocationFetchErrorDialog) {
                    ignoreLocationFetchErrorDialog = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (instance != null) {
                                CommonUtils.showValidationDialogue(instance, getResources().getString(R.string.error_fetching_current_location_title),
                                        getResources().getString(R.string.error_fetching_current_location_desc), "OK", false);

                            }
                        }
                    });
                }
            }

        } else if (CommonConstants.ALL_EVENTS.NEWS_REPORT_STATUS == data.getEventName() || CommonConstants.ALL_EVENTS.NEWS_USEFUL_STATUS == data.getEventName() || CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS == data.getEventName() || CommonConstants.ALL_EVENTS.NEWS_FOLLOW_STATUS == data.getEventName()) {


            // The four user-action status events compare by identity; errorCode "0" on a bookmark
            // event for the story on screen updates the stored bookmark and the icon.
            String errorCode = (String) data.getProps("errorCode");
            final RDItem item = getCurrentNewsItem();
            if (item != null && (errorCode.equals("0")) && CommonConstants.ALL_EVENTS.NEWS_BOOKMARK_STATUS == data.getEventName()) {

                String newsId = (String) data.getProps("newsId");
                String isAdd = (String) data.getProps("isAdd");
                Logger.debug(TAG, "News id = " + newsId + " : " + item.getItemId() + " : " + isAdd);
                // The bookmark is stored only when the event's newsId matches the story on screen,
                // so a late reply for another story does not change the icon.
                if (newsId != null && (newsId.equals(item.getItemId()))) {
                    RDUserModel.getModel().addBookmarkedNews(newsId, "true".equals(isAdd) ? true : false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setbookMarkStatus(item.getItemId());

                        }

                    });
                }
            }
            // A result dialog is shown for each of the four status events, success or not, based
            // on errorCode.
            NewsUtils.showUserActionDialog(this, errorCode, data);


        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.CAT_UPDATED)) {
            if (headerCatName != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The header shows the new current category name.
                        headerCatName.setText(RDCategoriesModel.getModel().getCurrentCatName());
                    }
                });
            }
        } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.CAT_LOCATION_UPDATED) && headerCatName != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The same visibility rule as in onCreate: the label is hidden when the
                    // location display string is not valid.
                    String txt = RDNewsModel.getModel().getHeaderLocationDisplay();
                    if (CommonUtils.isValidString(txt)) {
                        headerLocationName.setText(txt);
                        headerLocationName.setVisibility(View.VISIBLE);
                    } else {
                        headerLocationName.setText(txt);
                        headerLocationName.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Loader, connectivity, dialog, user and news-list events are handled only once the pager
        // adapter exists.
        if (pageAdapter != null) {
            if (data.getEventName().equals(CommonConstants.ALL_EVENTS.NEWS_SHOW_LOADER)) {
                final MainActivity activity = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the loading dialog and starts a ten-second timer; if a dialog is
                        // still visible when it fires, an error dialog is shown instead.
                        CommonUtils.showNewsLoadingDialogue(activity, getResources().getString(R.string.loading_news));
                        loadingTimer = new Timer();
                        TimerTask tsk = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (CommonUtils.isDialogVisible()) {
                                            CommonUtils.showValidationDialogue(activity, null, getResources().getString(R.string.loading_news_error), "OK", false);
                                        }
                                    }
                                });
                            }
                        };
                        loadingTimer.schedule(tsk, 10000);
                    }
                });

            } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.NEWS_HIDE_LOADER)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoader();
                    }
                });
            } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.NEWS_NO_INTERNET)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmpty(true);
                        hideAllFooterViews();
                    }
                });
            } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.SHOW_DIALOG)) {
                Logger.debug(TAG, "Inside SHOW_DIALOG ");
                final RDM rdm = data.getRdm();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "Going to call showDialog");
                        // The dialog goes to the currently open activity, which may not be this
                        // one.
                        CommonUtils.showDialog(RDAppNavigation.getCurrentOpenActivity(), rdm);
                    }
                });
            } else if (data.getEventName().equals(CommonConstants.ALL_EVENTS.USER_UPDATED)) {
                if (isActivityCreated) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(TAG, "Going to call showDialog");

                            // Swaps the create-story and become-journalist bars to match the new
                            // login state.
                            if (RDConnectionManager.getInstance().isLoggedInUser()) {
                                becomeJournalistLayout.setVisibility(View.GONE);
                                createStoryLayout.setVisibility(View.VISIBLE);
                            } else {
                                becomeJournalistLayout.setVisibility(View.VISIBLE);
                                createStoryLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
            if (data.getModelName().equals(RDNewsModel.getModel().modelName)) {
                Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + RDNewsModel.getModel().modelName);

                // The single item carried by the event; MODEL_REMOVE removes it, and
                // MODEL_ADD_MULTIPLE reads its coordinates when the pager holds exactly one page.
                final RDItem item = data.getAddedItem();
                switch (data.getEventName()) {

                    case LOADING_BOOKMARKED_NEWS:
                        Logger.info(TAG, "LOADING BOOKMARKED news display");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                headerCatName.setText(getResources().getString(R.string.bookmark_followup_top_heading));
                                headerLocationName.setText("");
                            }
                        });
                        break;

                    case MODEL_RELOAD:
                        Logger.info(TAG, "MAIN ACTIVITY MODEL RELOAD CASE*********************************************" + RDNewsModel.getModel().items.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.hideDialog();
                                // A reload resets initialSetupComplete, so createAllNewsFragment
                                // centres on story 0 again. The map is then cleared and all story
                                // markers are redrawn.
                                initialSetupComplete = false;
                                showInitialTooltip();
                                if (loadingTimer != null) {
                                    loadingTimer.cancel();
                                }
                                createAllNewsFragment();
                                clearMap();
                                addAllMarkersToMap();
                            }
                        });
                        break;
                    case MODEL_ADD_MULTIPLE: {

                        final ArrayList<RDItem> items = data.getAddedItems();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.hideDialog();
                                showInitialTooltip();
                                if (loadingTimer != null) {
                                    loadingTimer.cancel();
                                }

                                // Emptiness is captured before addViews, so checkForEmptyPager
                                // runs again only when the pager goes from zero pages to some.
                                boolean isEmpty = false;
                                if (pageAdapter.getCount() == 0) {
                                    isEmpty = true;
                                }
                                pageAdapter.addViews(items);
                                if (isEmpty) {
                                    checkForEmptyPager();
                                }

                                addMarkers(items);
                                if (!initialSetupComplete) {

                                    doInitialSetup();

                                }

                                // When the pager ends up with exactly one page, the map centres on
                                // the event's item. Any exception reading its coordinates leaves
                                // them null and falls back to the user's location.
                                if (pageAdapter.getCount() == 1) {
                                    Double lat = null;
                                    Double lng = null;
                                    try {
                                        lat = item.getValueDouble("point_lat");
                                        lng = item.getValueDouble("point_long");
                                    } catch (Exception e) {
                                    }
                                    if (lat != null && lng != null) {
                                        LatLng l = new LatLng(lat.doubleValue(), lng.doubleValue());
                                        zoomInMap();
                                        centerMapToLocation(0, l);

                                    } else {
                                        centerMapOnMyLocation();
                                    }
                                }
                            }

                        });
                        break;
                    }
                    case MODEL_REMOVE: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.hideDialog();
                                if (loadingTimer != null) {
                                    loadingTimer.cancel();
                                }
                                // The removed story's page is dropped and the empty state is
                                // rechecked; its marker stays on the map.
                                pageAdapter.removeView(item);
                                checkForEmptyPager();
                            }
                        });
                        break;
                    }
                    case MODEL_CLEAR: {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.hideDialog();
                                if (loadingTimer != null) {
                                    loadingTimer.cancel();
                                }
                                // Clearing removes all pages and every map marker, then restores
                                // the assignment markers.
                                pageAdapter.clearAllViews();
                                checkForEmptyPager();
                                clearMap();
                                addAssignmentMarkers();
                            }
                        });
                        break;
                    }

                    default:
                        break;
                }
            }

        }
    }

    /**
     * Runs 1.5 seconds after a swipe, from mapJumpTimer. A story with no coordinates, or no story
     * at all, centres on the user's location instead.
     */
    public void pageSelectedJump(int position) {
        Logger.info(TAG, "page selected **********************" + position);


        currentPosition = position;
        RDItem item = getItemFromIndex(position);
        if (item == null) {
            centerMapOnMyLocation();

        } else {
            Double lat = null;
            Double lng = null;
            try {
                lat = item.getValueDouble("point_lat");
                lng = item.getValueDouble("point_long");
            } catch (Exception e) {
            }
            if (lat != null && lng != null) {
                LatLng l = new LatLng(lat.doubleValue(), lng.doubleValue());
                if (panelSlidedUp) {
                    zoomOutMap();
                } else {
                    zoomInMap();
                }
                jumpToView(position, l);

                RDCategoriesModel m = RDCategoriesModel.getModel();
                // Announces the page change on the category model, with the index as a string, for
                // example "3".
                EventData d = new EventData(CommonConstants.ALL_EVENTS.NEWS_PAGE_CHANGE, m.modelName);
                d.setProps("currentPage", "" + position);
                m.dispatchEvent(d);
            } else {
                centerMapOnMyLocation();
            }
        }


    }

    private void initScroller() {
        // Re-enables sliding and attaches a touch hook to the current page's scroll view.
        slidingEnabled = true;
        Logger.info(TAG, "Slding enabled***********");
        slidingLayout.setSlidingEnabled(true);
        currentScrollView = pageAdapter.getCurrentViewScroller();
        if (currentScrollView != null) {
            currentScrollView.setOnTouchListener(new View.OnTouchListener() {
                private ViewTreeObserver observer;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The scroll listener is registered on first touch. If the saved observer is
                    // no longer alive, the listener is removed from it and added to the view's
                    // current observer.
                    if (observer == null) {
                        observer = currentScrollView.getViewTreeObserver();
                        observer.addOnScrollChangedListener(scrollChangeListener);
                    } else if (!observer.isAlive()) {
                        observer.removeOnScrollChangedListener(scrollChangeListener);
                        observer = currentScrollView.getViewTreeObserver();
                        observer.addOnScrollChangedListener(scrollChangeListener);
                    }

                    // Returning false leaves the touch to the scroll view itself.
                    return false;
                }

            });
        }
    }

    private ScrollView currentScrollView;

    /**
     * Reads the display's height in pixels from the window manager's default display metrics.
     */
    public int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        Logger.info(TAG, "heght***" + height);
        return height;

    }

    /**
     * Clips the coloured square into a circle and writes the category letter in white; the input
     * bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap, RDItem item) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        // The red oval only serves as a mask: SRC_IN below keeps the source bitmap's pixels only
        // where the oval was drawn.
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        paint.setTextSize(catNameFontSize);
        paint.setFakeBoldText(true);
        paint.setStrokeWidth(10);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setTypeface(myTypeface);
        paint.setTextAlign(Paint.Align.LEFT);
        // ascent() is negative, so drawing at y = -ascent puts the top of the letter at the top
        // edge; x = 5 is a small left inset.
        float baseline = -paint.ascent(); // ascent() is negative
        canvas.drawText(getMarkerCatInitials(item), 5, baseline, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Sizes a bitmap to fit the text exactly. For example, with ascent −30 and descent 8 the
     * height is (int)(30 + 8 + 0.5) = 38; the width is the measured text width rounded to the
     * nearest pixel.
     */
    public Bitmap textAsBitmap(String text, float textSize,
                               int textColor) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(myTypeface);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }


    /**
     * Builds a marker icon sized from the two dimension resources, filled with the category colour
     * and then clipped and labelled by getCircleBitmap.
     */
    public BitmapDescriptor getMarkerBitMap(String color, RDItem item) {
        int px = getResources().getDimensionPixelSize(R.dimen.news_map_marker_width);
        int py = getResources().getDimensionPixelSize(R.dimen.news_map_marker_height);
        markerIconBitMap = Bitmap.createBitmap(px, py, Bitmap.Config.ARGB_8888);

        if (CommonUtils.isValidString(color)) {

            try {
                // If the colour string cannot be parsed, the exception is swallowed and the bitmap
                // keeps its initial fill.
                markerIconBitMap.eraseColor(Color.parseColor(color));
            } catch (Exception e) {
                //Color string is not proper
            }
        }
        markerIconBitMap = getCircleBitmap(markerIconBitMap, item);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(markerIconBitMap);
        // The bitmap is recycled once the descriptor has been made from it.
        markerIconBitMap.recycle();
        return bd;
    }

    /**
     * Linear search of the categories for the story's category id; returns that category's
     * catColor, or "#000000" when none matches.
     */
    public String getMarkerColor(RDItem item) {

        RDCategoriesModel m = RDCategoriesModel.getModel();
        String cat = item.getValueString("category");
        ArrayList<RDItem> items = new ArrayList<RDItem>();
        items = m.getItems();
        RDItem catItem = null;
        for (int i = 0; i < items.size(); i++) {
            if (cat.equals(items.get(i).getItemId())) {
                catItem = items.get(i);
                break;
            }
        }
        return catItem != null ? catItem.getValueString("catColor") : "#000000";
    }

    /**
     * Returns the first character of the matching category's name, or "" when none matches.
     * Exceptions on a single entry, such as a null story category, are swallowed and the search
     * continues.
     */
    public String getMarkerCatInitials(RDItem item) {

        RDCategoriesModel m = RDCategoriesModel.getModel();
        String cat = item.getValueString("category");
        ArrayList<RDItem> items = new ArrayList<RDItem>();
        items = m.getItems();
        RDItem catItem = null;
        for (int i = 0; i < items.size(); i++) {
            try {
                if (cat.equals(items.get(i).getItemId())) {
                    catItem = items.get(i);
                    break;
                }
            } catch (Exception e) {
                // Errors on a single category are ignored
            }
        }
        Logger.info(TAG, "CAT item is************" + catItem);
        return catItem != null ? (catItem.getValueString("name").charAt(0) + "") : "";
    }

    /**
     * Handles for the assignment markers currently on the map, kept so they can be removed without
     * clearing the story markers.
     */
    private ArrayList<Marker> assignmentMarkers;

    public void addAssignmentMarkers() {
        // Holds the assignment model's MUTEXOBJECT lock while reading, so it cannot interleave
        // with other code that synchronizes on that object. All existing assignment markers are
        // removed first, then the red, blue and green groups are added in that order.
        synchronized (RDAssignmentModel.getModel().MUTEXOBJECT) {
            if (loadedMap) {
                Logger.info(TAG, "ADD ASSIGNMENT MARKERS CALLED");
                clearAssignmentMarkers();
                HashMap<String, ArrayList<RDItem>> items = RDAssignmentModel.getModel().getAssignmentMarkerObjects();
                ArrayList<RDItem> red = items.get("red");
                ArrayList<RDItem> blue = items.get("blue");
                ArrayList<RDItem> green = items.get("green");

                if (red != null && red.size() > 0) {

                    for (RDItem item : red) {
                        addAssignmentMarker(item, "red");
                    }
                }
                if (blue != null && blue.size() > 0) {

                    for (RDItem item : blue) {
                        addAssignmentMarker(item, "blue");
                    }
                }
                if (green != null && green.size() > 0) {

                    for (RDItem item : green) {
                        addAssignmentMarker(item, "green");
                    }
                }
            }
        }
    }

    public void addAssignmentMarker(RDItem item, String color) {

        // Needs the map and both coordinates; the colour picks the icon, and an empty or unknown
        // colour uses the common_board icon.
        if (loadedMap) {
            MarkerOptions options = new MarkerOptions();

            Double lat = item.getValueDouble("point_lat");
            Double lng = item.getValueDouble("point_long");

            if (lat != null && lng != null) {
                LatLng l = new LatLng(lat.doubleValue(), lng.doubleValue());


                options.draggable(false);
                options.position(l);
                Logger.info(TAG, "item is ***************" + item);

                BitmapDescriptor icon;
                if (CommonUtils.isValidString(color)) {
                    if (color.equals("green")) {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.assignment_green);
                    } else if (color.equals("red")) {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.assignment_red);
                    } else if (color.equals("blue")) {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.assignment_blue);
                    } else {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.common_board);
                    }
                } else {
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.common_board);
                }

                options.icon(icon);
                // The title assignment#<id> is what the marker-click handler splits on "#" to find
                // the assignment.
                options.title("assignment#" + item.getItemId());
                Logger.info(TAG, "Adding marker on Map" + item);
                Marker m = mMap.addMarker(options);
                assignmentMarkers.add(m);
                m.setFlat(true);
            }
        }
    }

    public void clearAssignmentMarkers() {
        if (loadedMap) {
            // Removes every tracked assignment marker from the map and empties the list; it does
            // nothing before the map loads.
            if (assignmentMarkers != null && assignmentMarkers.size() != 0) {

                for (Marker m : assignmentMarkers) {
                    m.remove();
                }
                assignmentMarkers.clear();
            }
        }
    }

    public void addMarkers(ArrayList<RDItem> items) {
        for (int i = 0; i < items.size(); i++) {
            addMarker(items.get(i));
        }
    }

    /**
     * Adds a flat story marker whose title is the story id, which the marker-click handler uses to
     * find the page; stories without coordinates get no marker.
     */
    public void addMarker(RDItem item) {

        if (loadedMap) {
            MarkerOptions options = new MarkerOptions();

            Double lat = item.getValueDouble("point_lat");
            Double lng = item.getValueDouble("point_long");

            if (lat != null && lng != null) {
                LatLng l = new LatLng(lat.doubleValue(), lng.doubleValue());


                options.draggable(false);
                options.position(l);
                Logger.info(TAG, "item is ***************" + item);
                BitmapDescriptor icon = getMarkerBitMap(getMarkerColor(item), item);
                options.icon(icon);
                options.title(item.getItemId());
                Logger.info(TAG, "Adding marker on Map" + item);
                mMap.addMarker(options).setFlat(true);
            }
        }
    }

    public void clearMap() {
        if (loadedMap) {
            Logger.info(TAG, "clear Map is called ***************");
            Logger.showCallStack();
            // GoogleMap.clear removes every marker, including the assignment markers, which are
            // then added back.
            mMap.clear();
            addAssignmentMarkers();
        }
    }

    /**
     * Id of the latest location request: the current time in milliseconds as a string, matched
     * against incoming CURRENT_LOCATION_CHANGED events.
     */
    private String locationRequestId = "";

    private void selfLocBtnClick(boolean showFetchingLocation) {
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMap, AnalyticsTrackerUtils.Action.clicked, "my-location-" + RDUserModel.getModel().getUserLocality());
        if (showFetchingLocation) {
            CommonUtils.showValidationDialogue(MainActivity.this, "Fetching location.....");
        }
        // A cached location is used directly unless the user pressed the button, which shows the
        // fetching dialog and always asks LocationClient for a fresh fix.
        if (RDNewsModel.getModel().getCurrentLatLong() != null && !showFetchingLocation) {
            centerMapToLocation(-1, RDNewsModel.getModel().getCurrentLatLong());
        } else {
            LocationClient l = LocationClient.getHandler(MainActivity.this);
            locationRequestId = System.currentTimeMillis() + "";
            l.getLastLocation(locationRequestId);
            requestingSelfLoc = true;
        }
    }

    /**
     * A position of -1 means a free location with no story: the camera moves, but the story pin is
     * left where it is.
     */
    public void centerMapToLocation(int position, LatLng latLng) {
        if (loadedMap) {
            RDItem item = null;
            // The position is used only if it is below the page count. With no latLng and no
            // usable item the method returns without moving.
            if (position != -1 && position < pageAdapter.getCount()) {
                item = getItemFromIndex(position);
            }
            if (latLng == null) {
                if (item == null) {

                    return;
                } else {
                    Double lat = item.getValueDouble("point_lat");
                    Double longitude = item.getValueDouble("point_long");
                    if (lat != null && longitude != null) {
                        latLng = new LatLng(lat, longitude);
                    } else {
                        // A story without coordinates keeps the camera's current target, so only
                        // the zoom changes.
                        latLng = mMap.getCameraPosition().target;
                    }
                }
            }
            Logger.info(TAG, "Centering map to Location:" + zoomLevel + " lng:" + latLng);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
            if (update != null) {
                mMap.animateCamera(update);
                // The story pin moves only for real page positions, with the story's location and
                // date when an item exists.
                if (position != -1) {
                    if (item == null) {
                        moveMarker(latLng, "", "");
                    } else {
                        moveMarker(latLng, item.getValueString("location"), NewsUtils.getNewsDateString(item.getValueString("date_news_local")));
                    }


                }
            }
        }
    }


    public void jumpToView(int position, LatLng latLng) {
        jumpToView(position, latLng, false);
    }

    /**
     * Resolves the target from latLng or from the story's coordinates, falling back to the current
     * camera target. It then updates currentPosition and the pager, marks the story READ, animates
     * the camera and moves the story pin.
     */
    public void jumpToView(int position, LatLng latLng, boolean ignoreZoom) {
        if (loadedMap) {

            RDItem item = getItemFromIndex(position);

            if (latLng == null) {
                if (item == null) {

                    return;
                } else {
                    Double lat = item.getValueDouble("point_lat");
                    Double longitude = item.getValueDouble("point_long");
                    if (lat != null && longitude != null) {
                        latLng = new LatLng(lat, longitude);
                    } else {
                        latLng = mMap.getCameraPosition().target;
                    }
                }
            }
            currentPosition = position;

            pageAdapter.setPagerPosition(position);
            setNewsState(RDNewsModel.NEWS_STATE.READ);

            Logger.info(TAG, "JUMP to view for index:" + position + "ignore zooom" + ignoreZoom + " this.ignoreZoom" + this.ignoreZoom + " zoom Lvel" + zoomLevel + "lat long" + latLng);
            // The zoom level is kept from the camera when either the ignoreZoom argument or the
            // ignoreZoom field is set; otherwise zoomLevel is applied.
            CameraUpdate update = (!ignoreZoom) && !(this.ignoreZoom) ? CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel) : CameraUpdateFactory.newLatLngZoom(latLng, mMap.getCameraPosition().zoom);
            if (update != null) {

                mMap.animateCamera(update);
                if (item == null) {
                    moveMarker(latLng, "", "");
                } else {
                    moveMarker(latLng, item.getValueString("location"), NewsUtils.getNewsDateString(item.getValueString("date_news_local")));
                }


            }
        }
    }

    /**
     * Toggles the floating menu and the more-options wrapper: when opening, the expand button is
     * hidden and the wrapper shown; when closing, the wrapper is hidden.
     */
    public void showMoreOptions() {
        AddFloatingActionButton button = (AddFloatingActionButton) findViewById(R.id.fab_expand_menu_button);
        if (floatingActionMenu.isExpanded()) {
            moreOptionsWrapper.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.GONE);
            moreOptionsWrapper.setVisibility(View.VISIBLE);
        }
        floatingActionMenu.toggle();
    }

    public RDItem getItemFromIndex(int index) {
        return pageAdapter.getItemFromIndex(index);
    }

    public RDItem getCurrentNewsItem() {
        // The current story is looked up by currentPosition through the adapter, which may return
        // null.
        return getItemFromIndex(currentPosition);
    }

    private String getCurrentNewsItemId() {
        RDItem item = getCurrentNewsItem();
        return item != null ? item.getItemId() : "";
    }

    /**
     * Switches to the wider 10.0 zoom used while the panel is expanded; the level does not change
     * when there is no current story.
     */
    public void zoomOutMap() {
        Logger.showCallStack();
        RDItem item = getCurrentNewsItem();
        if (item != null) {
            zoomLevel = 10.0f;
            Logger.info(TAG, "current zoom level************" + zoomLevel);
        }
    }

    /**
     * Switches to the closer 11.5 zoom used while the panel is collapsed; as with zoomOutMap,
     * nothing changes without a current story.
     */
    public void zoomInMap() {
        RDItem item = getCurrentNewsItem();
        if (item != null) {
            zoomLevel = 11.5f;
            Logger.info(TAG, "current zoom level************" + zoomLevel);
        }
    }

    public TextView getNewsSource() {
        return newsSource;
    }


    /**
     * Logged-in users go straight to create-story. Others get a login prompt that starts
     * LoginActivity with CREATE_FEED as its activity extra.
     */
    private void reportnewsFromEmptyFilter() {
        if (RDConnectionManager.getInstance().isLoggedInUser()) {
            RDAppNavigation.openCreateStory(this);
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "empty-report-news-" + RDUserModel.getModel().getUserLocality());

        } else {
            CommonUtils.showConfirmDialogue(this, "Please login to report news", "Login", "Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent params = new Intent(MainActivity.this, LoginActivity.class);
                    params.putExtra("activity", CommonConstants.SCREEN.CREATE_FEED.name());
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.fail, "empty-report-login-" + RDUserModel.getModel().getUserLocality());

                    startActivity(params);

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The floating-menu actions call NewsUtils.updateFeedUserAction for
        // the current story and then toggle the menu; the header labels and the back icon all open
        // the filter screen.
        switch (v.getId()) {

            case R.id.imageViewBack:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "filter-btn-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
                callFilter(null);
                break;

            case R.id.imageViewMenu:
                callMenu(null);
                break;

            case R.id.headerCatName:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "filter-label-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
                callFilter(null);
                break;
            case R.id.fab_useful:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "moreoption-usefull-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItem().getItemId());
                NewsUtils.updateFeedUserAction(this, getCurrentNewsItem(), CommonConstants.USER_ACTION_TYPE.USEFUL);
                floatingActionMenu.toggle();
                break;
            case R.id.fab_follow:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "moreoption-follow-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItem().getItemId());
                NewsUtils.updateFeedUserAction(this, getCurrentNewsItem(), CommonConstants.USER_ACTION_TYPE.FOLLOW);
                floatingActionMenu.toggle();
                break;
            case R.id.reset_filter:
                reportnewsFromEmptyFilter();
                break;

            case R.id.imageViewOpenCommonBoardNonLoggedIn:
                RDAppNavigation.openCommonBoardsPage(this);
                break;

            case R.id.imageViewBecomeJournalist:
                callBecomeJournalist(null);
                break;

            case R.id.imageViewOpenCommonBoard:
                RDAppNavigation.openCommonBoardsPage(this);
                break;

            case R.id.imageViewCreateStory:
                callCreateStory(null);
                break;

            case R.id.headerLocName:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "filter-label-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
                callFilter(null);
                break;

            case R.id.full_story_text_view:
            case R.id.full_story_text_view_wrapper:
            case R.id.bottom_icon_news_details:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "full-story-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
                showFullStory();
                break;

            case R.id.fab_bookmark:
            case R.id.bottom_icon_news_bookmark:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "moreoption-bookmark-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItem().getItemId());
                NewsUtils.updateFeedUserAction(this, getCurrentNewsItem(), CommonConstants.USER_ACTION_TYPE.BOOKMARK);
                floatingActionMenu.toggle();
                break;
            case R.id.fab_share:
            case R.id.bottom_icon_news_share:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "moreoption-share-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItem().getItemId());
                NewsUtils.updateFeedUserAction(this, getCurrentNewsItem(), CommonConstants.USER_ACTION_TYPE.SHARE);
                floatingActionMenu.toggle();
                // The share view is set up on demand if it is not ready yet, then filled with the
                // current story and shared.
                if (shareNewsMainView == null) {
                    initializeShareNewsView();
                }
                RDItem currentItem = getCurrentNewsItem();
                if (currentItem != null) {
                    populateDataInShareNewsView(currentItem, true);
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "sharestory");

                }
                break;

            case R.id.fab_report:
            case R.id.bottom_icon_news_report_abuse:

                NewsUtils.updateFeedUserAction(this, getCurrentNewsItem(), CommonConstants.USER_ACTION_TYPE.REPORT);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "moreoption-abuse-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
                floatingActionMenu.toggle();
                break;

            case R.id.fab_comment:
            case R.id.bottom_icon_news_comment:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "moreoption-comment-" + RDUserModel.getModel().getUserLocality() + "-" + getCurrentNewsItemId());
                NewsUtils.updateFeedUserAction(this, getCurrentNewsItem(), CommonConstants.USER_ACTION_TYPE.COMMENTS);
                floatingActionMenu.toggle();
                break;

            case R.id.more_options_text_view:
            case R.id.more_options_image:
                showMoreOptions();
                break;

            case R.id.arrowleft:
                // The footer arrows reuse the next/prev listeners, including their bounds checks
                // and hint toasts.
                getPrevClickListener().onClick(v);
                break;

            case R.id.arrowright:
                getNextClickListener().onClick(v);
                break;

            case R.id.self_btn_on_map:
                selfLocBtnClick(true);
                break;
            default:
                break;
        }
    }

    private void initializeShareNewsView() {
        shareNewsMainView = (LinearLayout) findViewById(R.id.share_news_main_view);
        shareNewsContentView = (LinearLayout) findViewById(R.id.share_content);
        shareNewsImageView = (ImageView) findViewById(R.id.share_news_image);
        shareNewsHeading = (TextView) findViewById(R.id.share_news_heading);
        shareNewsDescription = (TextView) findViewById(R.id.share_news_description);
        shareNewsLocationTime = (TextView) findViewById(R.id.share_news_location_time);
        // A 40px margin is taken off the screen width, for example 1080 − 40 = 1040px, for the
        // image, the content and the outer share view.
        int padding  = 40;
        shareNewsImageView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth() - padding;
        shareNewsImageView.getLayoutParams().height = CommonUtils.getNewsImageHeight();
        //checking to define max height for description
        int maxHeight = RDAppManager.getInstance().getScreenHeight() - padding -  CommonUtils.convertDpToPixel(90);
        shareNewsContentView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth() - padding;
        shareNewsMainView.getLayoutParams().width = RDAppManager.getInstance().getScreenWidth()-padding;


    }


    /**
     * Copies the visible page's image and the story's text into the hidden share view and returns
     * the heading, or "" when no current page view exists. With doShare set, it shares a snapshot
     * of the view after its next layout.
     */
    private String populateDataInShareNewsView(final RDItem currentItem ,boolean doShare){
        NewsAdapter adp = pageAdapter;
        View currView = adp.getCurrentView();
        String heading;
        if(adp != null && currView != null){
            ImageView mainImage = (ImageView) currView.findViewById(R.id.fragment_img);
            Bitmap bm = CommonUtils.getBitmapFromImageView(mainImage);
            // Without a bitmap, the share image keeps whatever it showed before.
            if(bm!=null){
            shareNewsImageView.setImageBitmap(bm);
            }
            heading =  currentItem.getValueString("heading");
            Logger.debug(TAG,  " populateDataInShareNewsView :  " + heading);
            String descriptionString = currentItem.getValueString("description");
            String location = currentItem.getValueString("location");
            String source = currentItem.getValueString("source");
            String newsTime = currentItem.getValueString("date_news_local");
            shareNewsHeading.setText(heading);
            // The description is set only when it is valid, so an invalid description leaves the
            // previous story's text in place.
            if (CommonUtils.isValidString(descriptionString)){
                shareNewsDescription.setText( NewsUtils.getNewsDescriptionString(descriptionString,location));
            }
            shareNewsLocationTime.setText(NewsUtils.getNewsSourceDateString(source,newsTime));
            if (doShare) {
                ViewTreeObserver viewTreeObserver = shareNewsMainView.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    final String shareHeading = heading;
                    // Share the rendered view once it has been laid out
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so the share runs once per
                            // request rather than on every later layout.
                            shareNewsMainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Bitmap bitmap = CommonUtils.getViewBitmap(shareNewsMainView);
                            // The shared text is the heading on one line, followed by the default
                            // byline string.
                            String sig = shareHeading + "\n" + getResources().getString(R.string.default_gcm_message_by);
                            CommonUtils.shareMultipleContentOnOtherApps(MainActivity.this, getResources().getString(R.string.news_share_heading), sig, bitmap);
                        }
                    });
                }
            }
        }else{
            heading = "";
        }
        return heading;
    }

    private void showFullStory(){
        RDItem item = getCurrentNewsItem();
        // A story field holding an external URL opens in a browser; otherwise the in-app news
        // details screen opens for this story.
        if(item != null){
            String story = item.getValueString("story");
            if(story!=null && CommonUtils.isExternalURL(story)){
                CommonUtils.openURL(this, story);
            }else{
                RDAppNavigation.openNewsDetails(this,item.getItemId(), CommonConstants.NEWS_TYPE.NEWS);
            }
        }
    }
    private void openMoreOptions()
    {

    }

    private void centerMapOnMyLocation() {
        if (loadedMap) {
            // Centres on the map's own my-location value. It does nothing when that is null, and
            // any exception is printed and swallowed.
            try {
                Location location = mMap.getMyLocation();
                if (location != null) {
                    LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, zoomLevel));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // From here on loadedMap is true, so every marker and camera method can run.
        loadedMap = true;
        mMap = map;
        mMap.setMyLocationEnabled(false);

        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        LatLng update = RDCategoriesModel.getModel().getCurrentLatLong();
        zoomInMap();
        // The first camera position is the current category location at the 11.5 zoom, set without
        // animation.
        if (update != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    CameraPosition.fromLatLngZoom(update, zoomLevel)));
        }
        mMap.setBuildingsEnabled(false);
        mMap.setIndoorEnabled(false);
        mMap.setTrafficEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);

        mMap.getUiSettings().setRotateGesturesEnabled(false);
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMap, AnalyticsTrackerUtils.Action.viewed, "map");
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {

                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "marker");
                // Marker titles tell the two kinds apart: an assignment#<id> title opens that
                // assignment, or a login prompt for guests, and any other title is treated as a
                // story id.
                String id = marker.getTitle();
                Logger.info(TAG, "marker id" + id);
                if (CommonUtils.isValidString(id)) {
                    // Any title that contains the word assignment takes this branch, and it needs
                    // at least two parts after splitting on "#".
                    if (id.indexOf("assignment") > -1) {
                        String[] a = id.split("#");
                        if (a.length >= 2) {
                            final String itemId = a[1];
                            final RDItem item = RDAssignmentModel.getModel().getItem(itemId);
                            if (item != null) {
                                if (!RDConnectionManager.getInstance().isLoggedInUser()) {
                                    CommonUtils.showConfirmDialogue(MainActivity.this, "Please login to complete an assignment", "Login", "Cancel", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent params = new Intent(MainActivity.this, LoginActivity.class);
                                            params.putExtra("activity", CommonConstants.SCREEN.ASSIGNMENT_DETAILS.name());
                                            params.putExtra("assignmentId", itemId);
                                            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.fail, "empty-report-login-" + RDUserModel.getModel().getUserLocality());
                                            startActivity(params);

                                        }
                                    });
                                } else {
                                    //Open Item
                                    RDAppNavigation.openAssignmentDetails(MainActivity.this, itemId);
                                }
                            }
                        }
                    } else {
                        try {
                            RDItem item = pageAdapter.getItemFromId(id);
                            int index = pageAdapter.getCurrentPosition(item);
                            // ignoreZoom is held for one second, so this jump keeps the user's
                            // zoom and the page change it triggers does not schedule its own map
                            // jump.
                            ignoreZoom = true;
                            if (zoomTimer != null) {
                                zoomTimer.cancel();
                            }
                            zoomTimer = new Timer();
                            TimerTask tsk = new TimerTask() {
                                @Override
                                public void run() {
                                    ignoreZoom = false;
                                }
                            };
                            zoomTimer.schedule(tsk, 1000);

                            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userMap, AnalyticsTrackerUtils.Action.clicked, "news-marker-" + (panelSlidedUp ? "true" : "false") + "-" + RDUserModel.getModel().getUserLocality() + "-" + id);
                            jumpToView(index, marker.getPosition(), true);
                        } catch (Exception e) {
                            Logger.info(TAG, "Error in fetching pager element");
                        }
                    }
                }
                // Returning true consumes the tap, so the map does not add its default camera move
                // or info window.
                return true;
            }
        });
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "map");
                // A tap on the map dismisses the current-story-location tooltip and records it as
                // seen.
                if (toolTipNewsCurrLocView != null && (toolTipNewsCurrLocView.isShown() || toolTipNewsCurrLocView.getVisibility() == View.VISIBLE)) {
                    toolTipNewsCurrLocView.setVisibility(View.GONE);
                    setTooltipDisplayed("toolTipNewsCurrLoc");
                }
            }
        });
        // Markers are added only after the map exists; story 0 is then centred if the pager has
        // pages.
        addAllMarkersToMap();
        addAssignmentMarkers();
        if (pageAdapter != null && pageAdapter.getCount() > 0) {
            centerMapToLocation(0, null);
        }
        new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.clicked, "mylocation");
                return false;
            }
        };
    }

    private void setMapMyLocBtn() {
        if (mMapFragment != null) {
            try {
                View v1 = mMapFragment.getView().findViewById(Integer.parseInt("1"));
                if (v1 != null) {
                    mapMyLocBtn = ((View) v1.getParent()).findViewById(Integer.parseInt("2"));
                }
            } catch (Exception e) {
                mapMyLocBtn = null;
            }
        }
    }

    /**
     * Adds a marker for every story in the model, then jumps to story 0 at the 11.5 zoom if it has
     * coordinates.
     */
    public void addAllMarkersToMap() {
        if (loadedMap) {
            ArrayList<RDItem> items = RDNewsModel.getModel().getItems();
            Logger.info(TAG, "Adding All markers on Map" + items.size());
            for (int i = 0; i < items.size(); i++) {
                addMarker(items.get(i));
            }
            if (items.size() > 0) {
                RDItem item = items.get(0);

                Double lat = item.getValueDouble("point_lat");
                Double lng = item.getValueDouble("point_long");
                if (lat != null && lng != null) {
                    LatLng l = new LatLng(lat.doubleValue(), lng.doubleValue());
                    zoomInMap();
                    jumpToView(0, l);

                }
            }
        }
    }

    public void openLocationSettings() {
        // Opens the system location settings through the platform's LOCATION_SOURCE_SETTINGS
        // action.
        Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        startActivity(viewIntent);
    }


    /**
     * Counts the swipe-hint toasts shown by the next/prev listeners, across both directions.
     */
    private int toastCount = 0;

    /**
     * Marks the current story in the news model, for example VIEWED or READ; it does nothing
     * without a current story.
     */
    private void setNewsState(RDNewsModel.NEWS_STATE state) {
        RDItem currItem = getCurrentNewsItem();
        RDNewsModel m = RDNewsModel.getModel();
        if (currItem != null) {

            m.setNewsState(state, currItem);
        }
    }

    /**
     * With no event, the pager and all pages go back to their normal orientation. With an event,
     * the event is first passed to the pager, which is then turned 90° for vertical or reset for
     * horizontal.
     */
    private void setPagerRotation(boolean vertical, MotionEvent ev) {
        Logger.info(TAG, "setting pager rotation:" + vertical);
        if (pager != null) {
            if (ev == null) {
                pager.setRotation(0);
                pageAdapter.rotateAllViews(false);
            } else {
                pager.onTouchEvent(ev);
                if (vertical) {
                    pager.setRotation(90);
                    pageAdapter.rotateAllViews(true);
                } else {
                    pager.setRotation(0);
                    pageAdapter.rotateAllViews(false);
                }
            }
        }
    }


    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {


            // The step is worked out before currentPosition is updated: moving from 3 to 4 logs
            // viewednext, and moving from 4 to 3 logs viewedprev.
            if (position - currentPosition == 1) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.viewednext, "story");
            } else if (position - currentPosition == -1) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.viewedprev, "story");
            }

            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.userStory, AnalyticsTrackerUtils.Action.viewed, "story");

            currentPosition = position;
            // The source label is updated only when the story has a valid source, so otherwise the
            // previous source text stays.
            String source = getItemFromIndex(position).getValueString("source");
            if (CommonUtils.isValidString(source)) {
                newsSource.setText("By: " + source);
            }
            if (getCurrentNewsItem() != null) {
                setbookMarkStatus(getCurrentNewsItem().getItemId());

            }
            // During the one-second window after a marker tap, nothing here touches the story's
            // state or the map.
            if (!ignoreZoom) {
                if (panelSlidedUp) {
                    // With the panel expanded the story counts as READ; with it collapsed, only as
                    // VIEWED.
                    setNewsState(RDNewsModel.NEWS_STATE.READ);
                } else {
                    setNewsState(RDNewsModel.NEWS_STATE.VIEWED);
                }

                Logger.info(TAG, "mapJumpTimer ******************" + String.valueOf(mapJumpTimer));
                if (mapJumpTimer != null) {
                    mapJumpTimer.cancel();
                }
                mapJumpTimer = new Timer();
                final MainActivity activity = MainActivity.this;
                TimerTask tsk = new TimerTask() {
                    @Override
                    public void run() {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mapJumpTimer = null;
                                pageSelectedJump(currentPosition);
                            }
                        });

                    }
                };
                // The jump runs on the UI thread after 1.5 seconds and uses currentPosition at
                // that moment, so only the last page of a fast swipe series moves the map.
                mapJumpTimer.schedule(tsk, 1500);


            }
        }
    }

    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        // A tapped tooltip records its key through setTooltipDisplayed, the flag the show methods
        // check before showing it again.
        if (toolTipView.equals(toolTipFilterView)) {
            setTooltipDisplayed("toolTipFilter");
        } else if (toolTipView.equals(toolTipBecomeJView)) {
            setTooltipDisplayed("toolTipBecomeJ");
        } else if (toolTipView.equals(toolTipShareNewsView)) {
            setTooltipDisplayed("toolTipShareNews");
        } else if (toolTipView.equals(toolTipReadFullStoryView)) {
            setTooltipDisplayed("toolTipReadFullStory");
        } else if (toolTipView.equals(toolTipSwipeUpView)) {
            setTooltipDisplayed("toolTipSwipeUp");
        } else if (toolTipView.equals(toolTipNewsCurrLocView)) {
            setTooltipDisplayed("toolTipNewsCurrLoc");
        } else if (toolTipView.equals(toolTipCreateStoryView)) {
            setTooltipDisplayed("toolTipZoomMap");
        } else if (toolTipView.equals(toolTipGoToMyLocView)) {
            setTooltipDisplayed("toolTipGoToMyLoc");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an expanded floating menu and consumes the key; only otherwise does
        // normal back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && floatingActionMenu.isExpanded()) {
            floatingActionMenu.toggle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a story item from the notification extras, marked with gcmItem "true". date_created
     * and date_news are set to the current GMT time when not already present.
     */
    private RDItem getGCMItemFromIntent(final Intent data) {
        String newsId = data.getStringExtra("newsId");
        String heading = data.getStringExtra("message");
        String description = data.getStringExtra("messageBody");
        String primaryImageId = data.getStringExtra("primaryImageId");
        String imageURL = data.getStringExtra("imageURL");
        RDItem item = new RDItem(newsId, RDNewsModel.getModel().modelName);
        item.addValue("description", description);
        item.addValue("heading", heading);
        item.addValue("primaryImageURL", imageURL);
        item.addValue("primaryImageId", primaryImageId);
        item.addValue("id", newsId);
        item.addValue("gcmItem", "true");
        if (!CommonUtils.isValidString(item.getValueString("date_created"))) {
            item.addValue("date_created", DateTimeUtil.getCurrentTimeGMTString());
        }
        if (!CommonUtils.isValidString(item.getValueString("date_news"))) {
            item.addValue("date_news", DateTimeUtil.getCurrentTimeGMTString());
        }
        return item;
    }

    /**
     * Assignment id from a notification that had not loaded yet; the UPDATE_ASSIGNMENT_MARKERS
     * handling in onNotify opens it once it appears.
     */
    private String assignmentGCMPending = "";

    /**
     * Handles the GCM payload carried by the intent, if any.
     *
     * @param intent
     */
    private void handleNewIntent(final Intent intent) {

        // Intents without a valid type extra are ignored. DIALOG builds a dialog, SCREEN navigates
        // to a screen and URL opens a browser.
        String type = intent.getStringExtra("type");
        if (CommonUtils.isValidString(type)) {
            CommonConstants.GCM_TYPE gcm_type = GCMServiceReceiver.getGCMType(type);
            switch (gcm_type) {
                case DIALOG:
                    //New dialog
                    String heading = intent.getStringExtra("heading");
                    String description = intent.getStringExtra("description");
                    String dialogType = intent.getStringExtra("dialogType");
                    String cancelButton = intent.getStringExtra("cancelButton");
                    String actionButton = intent.getStringExtra("actionButton");
                    String durl = intent.getStringExtra("url");
                    String actionCode = intent.getStringExtra("action");
                    // Only the extras that pass isValidString are copied into the dialog model;
                    // the others are left unset.
                    RDM rdm = new RDM("");

                    if (CommonUtils.isValidString(heading)) {
                        rdm.setRDMProperty("heading", heading);
                    }
                    if (CommonUtils.isValidString(description)) {
                        rdm.setRDMProperty("description", description);
                    }
                    if (CommonUtils.isValidString(dialogType)) {
                        rdm.setRDMProperty("dialogType", dialogType);
                    }
                    if (CommonUtils.isValidString(cancelButton)) {
                        rdm.setRDMProperty("cancelButton", cancelButton);
                    }
                    if (CommonUtils.isValidString(actionButton)) {
                        rdm.setRDMProperty("actionButton", actionButton);
                    }
                    if (CommonUtils.isValidString(durl)) {
                        rdm.setRDMProperty("url", durl);
                    }
                    if (CommonUtils.isValidString(actionCode)) {
                        rdm.setRDMProperty("action", actionCode);
                    }

                    CommonUtils.showDialog(this, rdm);
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.GCM, AnalyticsTrackerUtils.Action.clicked, "dialog");
                    break;
                case SCREEN:
                    String screen = intent.getStringExtra("screen");
                    CommonConstants.SCREEN s = CommonUtils.getScreen(screen);
                    String message = intent.getStringExtra("message");
                    if (CommonUtils.isValidString(message)) {
                        // The message is normalised for the analytics label by removing spaces and
                        // lower-casing, for example "Big News" becomes "bignews"; a missing
                        // message becomes "empty".
                        message = message.replaceAll(" ", "").toLowerCase();

                    } else {
                        message = "empty";
                    }
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.GCM, AnalyticsTrackerUtils.Action.clicked, "screen-" + screen + "-" + message);
                    switch (s) {
                        case STORY:
                            checkAndOpenGCMItem(intent);
                            break;
                        case CREATE_FEED:
                            RDAppNavigation.openCreateStory(this);
                            break;
                        case COMMON_BOARD:
                            RDAppNavigation.openCommonBoardsPage(this);
                            break;
                        case ASSIGNMENT:
                            String tab = intent.getStringExtra("tab");
                            if (CommonUtils.isValidString(tab)) {
                                if (tab.equals("NEW")) {
                                    RDAppNavigation.openMyAssignmentsPage(this, CommonConstants.TAB_ASSIGNMENTS.NEW);
                                } else if (tab.equals("IN_PROGRESS")) {
                                    RDAppNavigation.openMyAssignmentsPage(this, CommonConstants.TAB_ASSIGNMENTS.IN_PROGRESS);
                                } else if (tab.equals("COMPLETED")) {
                                    RDAppNavigation.openMyAssignmentsPage(this, CommonConstants.TAB_ASSIGNMENTS.COMPLETED);
                                } else {
                                    RDAppNavigation.openMyAssignmentsPage(this);
                                }
                            } else {
                                RDAppNavigation.openMyAssignmentsPage(this);
                            }
                            break;
                        case ASSIGNMENT_DETAILS:
                            String id = intent.getStringExtra("assignmentId");
                            // If the assignment has not loaded yet, its id is remembered, the
                            // assignments are requested, and a wait dialog is shown until the
                            // update event opens it.
                            if (RDAssignmentModel.getModel().getItem(id) == null) {
                                assignmentGCMPending = id;

                                RDAssignmentModel.getModel().getMyAssignments();
                                CommonUtils.showValidationDialogue(this, getResources().getString(R.string.opening_assignment_page_gcm_wait));
                            } else {
                                RDAppNavigation.openAssignmentDetails(this, id);
                            }
                            break;
                        case DASHBOARD:
                            RDAppNavigation.openDashboard(this);
                            break;
                        case FEED_DETAILS:
                            String feedId = intent.getStringExtra("feedId");
                            RDAppNavigation.openFeedDetails(this, feedId, CommonConstants.NEWS_TYPE.FEED);
                            break;
                        case FEEDS:

                            String feedTab = intent.getStringExtra("tab");
                            if (CommonUtils.isValidString(feedTab)) {
                                if (feedTab.equals("DRAFT")) {
                                    RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.PENDING);
                                } else if (feedTab.equals("SUBMITTED")) {
                                    RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.SUBMITTED);
                                } else if (feedTab.equals("REVIEWED")) {
                                    RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.REVIEWED);
                                } else {
                                    RDAppNavigation.openMyFeedsPage(this);
                                }
                            } else {
                                RDAppNavigation.openMyFeedsPage(this);
                            }
                            break;
                        case NEWS_DETAILS:
                            String news_id = intent.getStringExtra("newsId");
                            RDAppNavigation.openNewsDetails(this, news_id, CommonConstants.NEWS_TYPE.NEWS);
                            break;
                        case MENU:
                            RDAppNavigation.openRightMenu(this);
                            break;
                        case FILTER:
                            callFilter(null);
                            break;
                        default:
                            break;

                    }
                    break;
                case URL:

                    try {
                        String url = intent.getStringExtra("url");
                        Logger.info(TAG, "url is:" + url);
                        if (!CommonUtils.isValidString(url)) {
                            url = "www.newsportal.example";
                        }

                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        Logger.info(TAG, "url final is:" + url);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No application can handle this request."
                                + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on, and the notification is
        // handled the same way as in onCreate.
        setIntent(intent);
        handleNewIntent(intent);
    }

    private void checkAndOpenGCMItem(final Intent intent) {
        String type = intent.getStringExtra("type");
        // Runs only when the type extra is the literal "SCREEN". The notification story is put
        // into the news model, and after one second the pager is re-sorted and moved to page 0 on
        // the UI thread.
        if (CommonUtils.isValidString(type) && "SCREEN".equals(type)) {
            final RDItem item = getGCMItemFromIntent(intent);
            RDNewsModel.getModel().setGCMItem(item);
            Timer t = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pageAdapter != null) {
                                pageAdapter.reSortViews();
                                pageAdapter.setPagerPosition(0);
                            }
                        }
                    });
                }
            };
            t.schedule(task, 1000);
        }
    }
}
