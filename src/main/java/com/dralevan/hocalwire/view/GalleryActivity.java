/*
 * Shows a swipeable, full-screen gallery of items that callers hand in through the static setItems
 * before launching it. onCreate builds the pager adapter from that shared static list, sets the
 * heading, and registers for dialog-button events. When the list is empty, it shows an error
 * dialog instead, and clicking that dialog's button closes the screen. Page changes update the "i
 * of n" heading and send analytics events. onDestroy clears the shared list and the adapter state,
 * so setItems must run again before each launch.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.gallery.GalleryAdapter;
import com.dralevan.hocalwire.gallery.GalleryItem;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity implements Observer {

    private static final String TAG = "GalleryActivity";
    private int currentIndex = -1;
    private int totalPages = 0;
    /**
     * Static list shared by setItems, onCreate and onDestroy; setItems and the adapter-building
     * block in onCreate both lock on GalleryActivity.class.
     */
    private static ArrayList<GalleryItem> items;
    private ViewPager viewPager;
    private TextView text;
    private GalleryAdapter adapter;
    ImageButton closeBtn;
    /**
     * The text doubles as a key: onNotify compares the dialog's description against it to tell
     * whether the click came from this screen's error dialog.
     */
    private static String ErrorMessage = "Error in opening gallery. Try again later.";

    @Override
    public void onNotify(EventData data) {

        // Only DIALOG_BTN_CLICKED1 is handled, and the activity finishes only when the description
        // equals ErrorMessage, so dialogs with other text are ignored.
        if(data.getEventName().equals(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1)){
            String heading = (String)data.getProps("description");
            Logger.info(TAG,"Dialog heading is:" + heading + "error message is:" + ErrorMessage);
            if(CommonUtils.isValidString(heading) && heading.equals(ErrorMessage)){
                finish();
            }
        }
    }

    /**
     * Copies the elements into the existing static list instead of keeping the caller's list; a
     * null argument leaves the list empty.
     */
    public static synchronized void setItems(ArrayList<GalleryItem> passedItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        else{
            items.clear();
        }
        if (passedItems != null) {
            for (int i = 0; i < passedItems.size(); ++i) {
                items.add(passedItems.get(i));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before the empty check because the empty path relies on this dialog event to
        // finish the activity.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1, this);

        // With no items, the layout is still inflated, but the pager, close button and heading are
        // never set up.
        if (items == null || items.size() == 0){
            CommonUtils.showValidationDialogue(this,ErrorMessage);
            setContentView(R.layout.activity_gallery);
            return;
        }
        Logger.info(TAG, "on create for gallery" + "***************" + items);
        setContentView(R.layout.activity_gallery);
        viewPager = (ViewPager) findViewById(R.id.pager);

        closeBtn = (ImageButton)findViewById(R.id.closeGallery);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent i = getIntent();
        int position = i.getIntExtra("position", 0);
        // title of the image if passed, else shown as "i of n"
        String displayName = i.getStringExtra("displayName");
        if (!CommonUtils.isValidString(displayName)) {
            // Example: position 2 with 5 items and no displayName gives "3 of 5".
            displayName = (position + 1) + " of " + items.size();

        }
        text = (TextView) findViewById(R.id.image_gallery_heading);
        text.setText(displayName);

        // Same lock as setItems, so the list cannot be replaced while the adapter is built and its
        // size is read.
        synchronized (GalleryActivity.class) {
            Logger.info(TAG, "waiting for set items to be finished");
            adapter = GalleryAdapter.getImageAdapter(items, this);
            totalPages = items.size();
        }
        PageListener pageListener = new PageListener();

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageListener);
        viewPager.setCurrentItem(position);
        CommonUtils.setPageTransform(viewPager);

        FrameLayout fl = (FrameLayout) findViewById(R.id.top_header_control_bar_viewer);
        fl.bringToFront();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After this clear, a relaunch without a new setItems call takes the empty-list error path
        // in onCreate.
        if (items != null)
            items.clear();
        GalleryAdapter.clearAdapter();
        if(GalleryAdapter.bm != null)
            GalleryAdapter.bm.recycle();
        System.gc();

    }

    private class PageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (currentIndex < position) {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.gallery, AnalyticsTrackerUtils.Action.slide_next, "gallery-" + RDUserModel.getModel().getUserLocality());
            } else {
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.gallery, AnalyticsTrackerUtils.Action.slide_prev, "gallery-" + RDUserModel.getModel().getUserLocality());
            }
            // The label uses the zero-based position, for example "gallery-0-" plus locality for
            // the first page.
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.gallery, AnalyticsTrackerUtils.Action.viewed, "gallery-" + position + "-" + RDUserModel.getModel().getUserLocality());

            Logger.info(TAG, "page selected " + position);
            // Uses totalPages captured in onCreate; position 0 of 4 pages shows "1 of 4".
            String displayString = (position + 1) + " of" + " " + totalPages;
            text.setText(displayString);
        }
    }

}
