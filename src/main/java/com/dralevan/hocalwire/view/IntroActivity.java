/*
 * Runs a three-page swipeable introduction, then hands off to the splash screen once a current
 * location is known. A fragment-state adapter builds one IntroFragment per page and tags each page
 * view with its position. The page transformer uses that tag to fade the matching layer of the
 * pager's layered background. A page-change listener updates three dot indicators and the next
 * button label, and logs slide analytics. The next button, the skip link and swiping past the last
 * page all lead to the same check: with a stored location the activity finishes toward
 * SplashScreen, otherwise MyLocationActivity is started for result and a valid returned coordinate
 * completes the hand-off.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

/**
 * This class rendering the ViewPager
 * 
 */
public class IntroActivity extends BaseFragmentActivity implements Observer, View.OnClickListener {
    private static final String TAG = "IntroActivity";
    private float mInitialMotionX;
    private float mInitialMotionY;
    private RDViewPager viewPager = null;
    private ImageView pagerImage1;
    private ImageView pagerImage2;
    private ImageView pagerImage3;
    private TextView nextButton;
    /**
     * Last selected page. It starts at -1, so the first page selection counts as a forward slide,
     * and it is reported in the skip analytics label.
     */
    private int currentPosition = -1;
    /**
     * Page count returned by the adapter; it must match the three dot views, the three background
     * layers and the cases in onPageSelected.
     */
    private int numberOfViewPagerChildren = 3;
    /**
     * Computed once at construction, so it stays 2 and does not follow later changes to the page
     * count.
     */
    private int lastIndexOfViewPagerChildren = numberOfViewPagerChildren - 1;
    private boolean requestingSelfLocation = false;

    private TextView skipScreen = null;
    private TextView gotoNext = null;
    IntroActivity instance = null;
    private String locationRequestId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        this.viewPager = (RDViewPager) this.findViewById(R.id.introPager);
        Logger.debug(TAG, "viewPager = +viewPager");
        pagerImage1 = (ImageView) findViewById(R.id.pagerImage1);
        pagerImage2 = (ImageView) findViewById(R.id.pagerImage2);
        pagerImage3 = (ImageView) findViewById(R.id.pagerImage3);
        nextButton = (TextView) findViewById(R.id.intro_next);

        skipScreen = (TextView) findViewById(R.id.skip_intro_screen);
        skipScreen.setOnClickListener(this);

        // Same view as nextButton, looked up again to attach the click listener.
        gotoNext = (TextView) findViewById(R.id.intro_next);
        gotoNext.setOnClickListener(this);

        this.viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));

        // The pager background must be a LayerDrawable with at least three layers, one per page,
        // or the cast and layer lookups fail. Only the third layer starts opaque; the transformer
        // below sets each layer's alpha as pages scroll.
        final LayerDrawable background = (LayerDrawable) this.viewPager.getBackground();
        background.getDrawable(0).setAlpha(0);
        background.getDrawable(1).setAlpha(0);
        background.getDrawable(2).setAlpha(255);

        // Fades each page's background layer according to its scroll offset
        this.viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

            @Override
            public void transformPage(final View view, final float position) {

                // The tag is the page position set in MyAdapter.isViewFromObject; an untagged view
                // falls back to the middle layer.
                Integer index = (Integer) view.getTag();
                if (index == null) {
                    index = 1;
                }

                Drawable currentDrawableInLayerDrawable = background.getDrawable(index);

                // Position is the page's offset from the centre in page widths: at or beyond one
                // full width away the layer is hidden, and when centred it is fully opaque.
                if ((position <= -1.0f) || (position >= 1.0f)) {
                    currentDrawableInLayerDrawable.setAlpha(0);
                } else if (position == 0.0f) {
                    currentDrawableInLayerDrawable.setAlpha(255);
                } else {
                    // Linear fade with distance from the centre. For example, position 0.5 gives
                    // 255 - 127.5, truncated to alpha 127, and -0.25 gives 191.
                    currentDrawableInLayerDrawable.setAlpha((int) (255.0f - Math.abs(position * 255)));
                }
            }
        });

        this.viewPager.setOnPageChangeListener(new MyPageChangeListener());

        this.viewPager.setOnSwipeOutListener(new RDViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {
            }

            /*
             * Swiping past the last page moves to the next activity, or asks for a location first
             */
            @Override
            public void onSwipeOutAtEnd() {

                // Same check as the next button and skip link: a stored location allows the
                // hand-off, otherwise one is requested first.
                if (RDNewsModel.getModel().getCurrentLatLong() != null) {
                    finishActivityAndMoveNext();
                }
                else {
                    fetchCurrentLocation();
                }
            }
        });

        instance = this;
    }

    /**
     * Opens MyLocationActivity with fetch_location set, under request code 100, which
     * onActivityResult matches to read the chosen point.
     */
    private void fetchCurrentLocation() {

        Intent myLocationIntent = new Intent(this, MyLocationActivity.class);
        myLocationIntent.putExtra("fetch_location", true);
        Logger.info(TAG, "Starting activity for result");
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.intro,
                AnalyticsTrackerUtils.Action.open, "my-location");
        startActivityForResult(myLocationIntent, 100);
        overridePendingTransition(R.anim.bottom_up, R.anim.stable);
    }

    /**
     * Before the last page (indexes 0 and 1) it advances one page; on the last page it finishes or
     * asks for a location, like the other exits.
     */
    public void goToNextIntroScreen(View v) {

        Logger.debug(TAG, "Current Item = " + this.viewPager.getCurrentItem());
        if (this.viewPager.getCurrentItem() < this.lastIndexOfViewPagerChildren) {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1);
        } else {
            if (RDNewsModel.getModel().getCurrentLatLong() != null)
            {
                finishActivityAndMoveNext();
                // Logged after finish has been requested; calling finish does not stop the rest of
                // this method.
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.intro, AnalyticsTrackerUtils.Action.finish, "news-view");
            }
            else {
                fetchCurrentLocation();
            }
        }
    }

    /**
     * Skip all IntroScreen and move to next activity
     */
    public synchronized void skipIntroScreens() {

        // Logs the page last selected, or -1 if no page selection has happened yet.
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.intro,
                AnalyticsTrackerUtils.Action.clicked, "skip-" + currentPosition);
        if (RDNewsModel.getModel().getCurrentLatLong() != null)
        {
            finishActivityAndMoveNext();
        }
        else {
            fetchCurrentLocation();
        }

    }

    @Override
    public void onNotify(EventData data) {

    }

    /**
     * Method finish current activity and move to SplashScreen
     */
    public void finishActivityAndMoveNext() {

        // Stores the isIntroShown flag before starting SplashScreen, then finishes so this
        // activity leaves the back stack.
        Intent newIntent = new Intent(this, SplashScreen.class);
        PropertiesDatabase.getInstance().addProperty("isIntroShown", "true");
        this.startActivity(newIntent);
        this.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.info(TAG, "on activity result");
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location picker's result (code 100) with RESULT_OK is handled; any other result
        // leaves the user on the intro.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Logger.info(TAG, "MyLocationActivity activity on result");
            String point_lat = data.getStringExtra("point_lat");
            String point_long = data.getStringExtra("point_long");
            String address = data.getStringExtra("address");
            String locality = data.getStringExtra("locality");

            // Both coordinates must be valid strings before parsing; otherwise nothing is stored
            // and the activity stays open. When valid, the point, address and locality are saved
            // to RDCategoriesModel.
            if (CommonUtils.isValidString(point_lat) && CommonUtils.isValidString(point_long)) {
                RDCategoriesModel categoriesModel = RDCategoriesModel.getModel();

                categoriesModel.setCurrentAddress(address);
                // new Double(String) parses the text and throws NumberFormatException on a
                // non-numeric value.
                categoriesModel.setCurrentLatLong(new LatLng(new Double(point_lat), new Double(point_long)));
                categoriesModel.setCurrentLocality(locality);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.intro, AnalyticsTrackerUtils.Action.finish, "news-onresult-view");
                finishActivityAndMoveNext();
            }

        }

    }


    private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {


        @Override
        public void onPageSelected(final int position) {

            // Direction is judged against the previous position, which is also what gets logged,
            // because currentPosition is updated only afterwards. For example, moving from page 1
            // to page 0 logs slide_prev with position-1.
            if (position > currentPosition) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.intro, AnalyticsTrackerUtils.Action.slide_next, "position-"+currentPosition);
            } else {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.intro, AnalyticsTrackerUtils.Action.slide_prev, "position-"+currentPosition);
            }
            currentPosition = position;
            // Highlights the dot for the selected page and labels the button DONE only on the last
            // page; positions outside 0 to 2 change nothing.
            switch (position) {

            case 0:
                pagerImage1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot_selected));
                pagerImage2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot));
                pagerImage3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot));
                nextButton.setText("NEXT");
                break;
            case 1:
                pagerImage1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot));
                pagerImage2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot_selected));
                pagerImage3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot));
                nextButton.setText("NEXT");
                break;
            case 2:
                pagerImage1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot));
                pagerImage2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot));
                pagerImage3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dot_selected));
                nextButton.setText("DONE");
                break;
            default:
                break;
            }
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            // Only logs scroll progress; the background fading is done by the page transformer.
            Logger.debug(TAG, "position : " + position + " : " + positionOffset + " : " + positionOffsetPixels + " :"
                    + currentPosition);

        }
    }

    @Override
    public void onClick(View v) {

        // Both the skip and next routes reach the location check. The next id is the view held by
        // both nextButton and gotoNext.
        switch (v.getId()) {
        case R.id.skip_intro_screen:
            skipIntroScreens();
            break;
        case R.id.intro_next:
            goToNextIntroScreen(v);
            break;
        default:
            break;
        }
    }

    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(final FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each call builds a fresh IntroFragment carrying its position under
            // FragmentPositionKey, which isViewFromObject reads back.
            Fragment fragment = new IntroFragment();
            Bundle pageOrderBundle = new Bundle();
            pageOrderBundle.putInt("FragmentPositionKey", position);
            fragment.setArguments(pageOrderBundle);
            return fragment;
        }

        @Override
        public int getCount() {

            return numberOfViewPagerChildren;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {

            // Tags the page view with its fragment's position each time the pager matches views to
            // fragments, so transformPage can pick the background layer. The match result itself
            // is left to the superclass.
            if (object instanceof IntroFragment) {
                Fragment fragment = (Fragment) object;
                int position = fragment.getArguments().getInt("FragmentPositionKey");
                view.setTag(position);
            }

            return super.isViewFromObject(view, object);
        }
    }

}
